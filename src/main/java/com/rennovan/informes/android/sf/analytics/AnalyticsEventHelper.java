package com.rennovan.informes.android.sf.analytics;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Provides helper functions to handle analytics event..
 */
public class AnalyticsEventHelper {

    /**
     * These are byte limits passed to trim. A full event context is at most 10+27+25+3+25 = 90
     * bytes of fields plus four " | " separators (12 bytes), which is 102 bytes.
     */
    private static final int TRUNCATION_SIZE_FOR_EVENT_NAME = 10;
    private static final int TRUNCATION_SIZE_FOR_FOLIO_NUMBER = 27;
    private static final int TRUNCATION_SIZE_FOR_SCREEN_ID = 3;
    private static final int TRUNCATION_SIZE_FOR_OVERLAY_ID = 25;
    private static final int TRUNCATION_SIZE_FOR_STACK_TITLE = 25;
    private static final String CHARSET = "UTF-8";

    /**
     * For folio purchase start/complete events, builds a products string
     * to be sent as "&&products".
     * format:
     * <product type>[.<market>];[<service-type>];[quantity];[price-in-currency]
     * @param event the tracking event
     * @return the products string, or null if the event is not a purchase event
     */
    public static String getProductsString(TrackEvent event) {
        // Ensure this is a purchase event and has the data we need
        String result = null;
        // Non-purchase events return null. The marketplace suffix goes after the product ID,
        // giving <purchaseType>;<productId>.<marketplace>. Completed purchases then add
        // ;<units>;<price>.
        if(event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START) ||
           event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
            result = String.format(Locale.US, "%s;%s", event.purchaseType, event.productId);
            // NONE has an empty label, so no suffix is added for it.
            if (event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString())) {
                result = String.format(Locale.US, "%s.%s", result, event.marketplace.toString());
            }
            if(event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
                String price = getPriceFromFormattedPrice(event.formattedPrice);
                result = String.format(Locale.US, "%s;%d;%s", result, event.units, price);
            }
        }
        return result;
    }

    /**
     * Digits, '.', ',', whitespace and '+' are stripped, and the rest must equal a locale's
     * localized or default currency symbol. The first matching locale wins, so a shared symbol
     * resolves to whichever locale is listed first.
     */
    private static Locale getLocaleOfFormattedPrice(String formattedPrice) {
        String priceNoDigits = formattedPrice.replaceAll("[0-9.,\\s+]", "");
        Locale[] locales = NumberFormat.getAvailableLocales();
        int localesLength = locales.length;
        for (int i = 0; i < localesLength; i++) {
            Locale locale = locales[i];
            if (NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale).equals(priceNoDigits) ||
                NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol().equals(priceNoDigits)) {
                return locale;
            }
        }
        //if we can't detect locale off of price string use the locale set by the users android device
        Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;
        DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.", formattedPrice, locale.toString());
        return locale;
    }

    /**
     * The code comes from the detected locale, or from the device locale when nothing matches.
     */
    public static String getCurrencyCodeFromFormattedPrice(String formattedPrice) {
        Locale locale = getLocaleOfFormattedPrice(formattedPrice);
        Currency currency = NumberFormat.getCurrencyInstance(locale).getCurrency();
        return currency.getCurrencyCode();
    }

    /**
     * Example: "€ 1,99" gives the symbol "€" at index 0, leaving "1,99", which becomes "1.99".
     * "12,50 kr" gives "kr" at index 6 and becomes "12.50". With no symbol, indexOf("") is 0 and
     * the whole trimmed string is kept.
     */
    private static String getPriceFromFormattedPrice(String formattedPrice) {
        String price = formattedPrice.trim();
        String priceWithoutDigits = price.replaceAll("[0-9.,\\s+]", "");
        int index = price.indexOf(priceWithoutDigits); // get index of currency symbol
        if(index == 0) { // is in the front of price (ie USD) or in the end (ie SEK/kr in somes Euro countries)
            price = price.substring(priceWithoutDigits.length()); // get number part from price string
        }
        else {
            price = price.substring(0, index); // get number part from price string
        }
        price = price.trim(); // remove extra space between price and currency symbol)
        int fractionDigits = NumberFormat.getCurrencyInstance(getLocaleOfFormattedPrice(formattedPrice)).getCurrency().getDefaultFractionDigits();
        int separator = Math.max(price.lastIndexOf('.'), price.lastIndexOf(','));
        if (separator < 0 || (price.length() - separator - 1 == 3 && fractionDigits != 3)) {
            return price.replaceAll("[.,]", ""); // only grouping separators are present
        }
        return price.substring(0, separator).replaceAll("[.,]", "") + "." + price.substring(separator + 1); // '.' as decimal separator
    }

    /**
     * Only single-orientation folios are forced to that orientation, and the device's flip state
     * is kept. Any other value passes orientation through unchanged.
     */
    public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations orientations, AnalyticsOrientation orientation) {
        if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            orientation = orientation.isFlipped() ?
                AnalyticsOrientation.LANDSCAPE_FLIPPED :
                AnalyticsOrientation.LANDSCAPE;
        } else if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            orientation = orientation.isFlipped() ?
                AnalyticsOrientation.PORTRAIT_FLIPPED :
                AnalyticsOrientation.PORTRAIT;
        }
        return orientation;
    }

    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent event, TrackEvent cachedEvent) {
        // Network status
        event.networkStatus = cachedEvent.networkStatus;

        // Orientation is not folio orientation for all events
        boolean shouldUseFolioOrientation = TrackEventType.isFolioRelatedEvent(event.eventTypes.get(0));
        if (shouldUseFolioOrientation) {
            event.orientation = AnalyticsEventHelper.getOrientationForFolio(
                event.folioSupportedOrientations,
                cachedEvent.orientation);
        } else {
            event.orientation = cachedEvent.orientation;
        }
    }

    /**
     * A stack title is preferred over a stack ID. Stack details are added only when a folio name
     * is present, e.g. "Name | Folio | Stack".
     */
    public static String getOmniturePageName(TrackEvent event) {
        String pageName = event.getName();
        if (!Strings.isNullOrEmpty(event.folioName)) {
            pageName += " | " + event.folioName;
            if (!Strings.isNullOrEmpty(event.stackTitle)) {
                pageName += " | " + event.stackTitle;
            } else if (!Strings.isNullOrEmpty(event.stackId)) {
                pageName += " | " + event.stackId;
            }
        }
        return pageName;
    }

    /**
     * Returns null when the first event type has no short name.
     */
    public static String getEventContext(TrackEvent event) {
        String eventContext = null;
        String shortEventName = event.eventTypes.get(0).getShortEventName();
        if (shortEventName != null && shortEventName.length() > 0) {
            eventContext = trim(shortEventName, TRUNCATION_SIZE_FOR_EVENT_NAME);
            if (!Strings.isNullOrEmpty(event.folioName)) {
                eventContext += " | " + trim(event.folioName, TRUNCATION_SIZE_FOR_FOLIO_NUMBER);
                boolean hasEnoughSpaceForAllFields = false;
                if (!Strings.isNullOrEmpty(event.stackTitle)) {
                    eventContext += " | " + trim(event.stackTitle, TRUNCATION_SIZE_FOR_STACK_TITLE);
                    hasEnoughSpaceForAllFields = true;
                } else if (!Strings.isNullOrEmpty(event.stackId)) {
                    eventContext += " | " + trim(event.stackId, TRUNCATION_SIZE_FOR_STACK_TITLE);
                    hasEnoughSpaceForAllFields = true;
                }
                // only include screen/overlay info when stack info was added
                if (hasEnoughSpaceForAllFields) {
                    if (!Strings.isNullOrEmpty(event.screenId)) {
                        eventContext += " | " + trim(event.screenId, TRUNCATION_SIZE_FOR_SCREEN_ID);
                    }
                    if (!Strings.isNullOrEmpty(event.overlayName)) {
                        eventContext += " | " + trim(event.overlayName, TRUNCATION_SIZE_FOR_OVERLAY_ID);
                    }
                }
            }
        }
        return eventContext;
    }

    /**
     * Truncates the given string on byte boundaries by character truncation to ensure it
     * is only using the given number of bytes.
     *
     * @param str  The string to truncate.
     * @param size The max number of bytes that the string should occupy.
     * @return The string truncated to fit within the specified number of bytes.
     */
    private static String trim(String str, int size) {
        // Example: "ñandú" is 7 bytes. With size 3, 'ñ' ends at byte 2 and 'a' at byte 3, and 'n'
        // would end at byte 4, so "ña" (3 bytes) is returned.
        try{
            byte[] bytes = str.getBytes(CHARSET);
            if ( bytes.length <= size){
                return str;
            }

            int utf8 = 0;
            int j = 0;
            do{
                // A lead byte 0xxxxxxx is one byte, 110xxxxx is two, 1110xxxx is three, and
                // anything else is taken as four.
                if ( (bytes[j] & 0x80) == 0){
                    j++;
                } else if ((bytes[j] & 0xE0 ) == 0xC0){
                    j+=2;
                } else if ((bytes[j] & 0xF0) == 0xE0 ){
                    j+=3;
                } else {
                    j+=4;
                }
                if(j <= size){
                    utf8++;
                }
            } while(j <= size);
            // utf8 counts only characters whose last byte fits within size.
            return str.substring(0, str.offsetByCodePoints(0, utf8));
        }catch(UnsupportedEncodingException e){
            //Can't trim the string. Fail safe by returning an empty string.
            return "";
        }
    }

    /**
     * Simplified check for moments we want to store analytics data to disk.
     * @param type event type as used in the mobile lib
     * @return true if the data needs to be persisted.
     */
    public static boolean isPersistedData(int type) {
        // Only these type codes return true; every other value, including 0 and negatives, returns
        // false.
        return (type == 2 ||
                type == 30 ||
                type == 18 ||
                type == 3 ||
                type == 33 ||
                type == 42 ||
                type == 25);
    }
}
