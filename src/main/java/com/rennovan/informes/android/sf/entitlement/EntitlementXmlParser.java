package com.rennovan.informes.android.sf.entitlement;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementsRetrievalException;
import com.rennovan.informes.android.sf.entitlement.exceptions.ReceiptRegistrationException;
import com.rennovan.informes.android.sf.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the entitlement server's replies. The server writes them in this form, element and
 * attribute names taken from the fields they fill:
 * <pre>
 * &lt;ticketResponse isLoggedIn="true" ticket="..."/&gt;              (every ticket-bearing reply; ticket optional)
 * &lt;entitlementsResponse&gt;
 *     &lt;ticketResponse isLoggedIn="true" ticket="..."/&gt;
 *     &lt;entitlements&gt;
 *         &lt;entitlement productId="..." type="..." subscriberId="..." subscriberType="..."/&gt;
 *     &lt;/entitlements&gt;
 * &lt;/entitlementsResponse&gt;
 * &lt;error code="INVALID_CREDENTIALS" temporary="false" message="..."/&gt;   (the body of a non-2xx reply)
 * </pre>
 * The error code is a {@link ViewerExceptionCode} name. It keeps no per-call state, so one shared
 * instance serves all callers.
 */
@Singleton
public class EntitlementXmlParser extends BaseXmlParser {

    public static final String TICKET_RESPONSE_TAG = "ticketResponse";
    public static final String IS_LOGGED_IN_ATTR = "isLoggedIn";
    public static final String TICKET_ATTR = "ticket";
    public static final String ENTITLEMENTS_RESPONSE_TAG = "entitlementsResponse";
    public static final String ENTITLEMENTS_TAG = "entitlements";
    public static final String ENTITLEMENT_TAG = "entitlement";
    public static final String PRODUCT_ID_ATTR = "productId";
    public static final String TYPE_ATTR = "type";
    public static final String SUBSCRIBER_ID_ATTR = "subscriberId";
    public static final String SUBSCRIBER_TYPE_ATTR = "subscriberType";
    public static final String ERROR_TAG = "error";
    public static final String CODE_ATTR = "code";
    public static final String TEMPORARY_ATTR = "temporary";
    public static final String MESSAGE_ATTR = "message";

    @Inject
    EntitlementXmlParser() {
    }

    /**
     * The reply must be a ticketResponse stating the login state; anything else, an unreadable
     * body or a null stream is a parser exception. The stream is always closed.
     */
    public TicketResponse parseTicketResponse(InputStream stream) throws EntitlementParserException {
        try {
            XmlPullParser parser = startDocument(stream, TICKET_RESPONSE_TAG);
            return readTicketResponse(parser);
        } catch (IOException | XmlPullParserException ex) {
            throw new EntitlementParserException(ex);
        } finally {
            close(stream);
        }
    }

    /**
     * The reply must hold a ticketResponse. Without an entitlements element the list stays null;
     * an empty one gives an empty list.
     */
    public EntitlementsResponse parseEntitlementsResponse(InputStream stream) throws EntitlementParserException {
        try {
            XmlPullParser parser = startDocument(stream, ENTITLEMENTS_RESPONSE_TAG);
            EntitlementsResponse response = new EntitlementsResponse();

            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }

                String tag = parser.getName();
                if (tag.equals(TICKET_RESPONSE_TAG)) {
                    response.ticketResponse = readTicketResponse(parser);
                } else if (tag.equals(ENTITLEMENTS_TAG)) {
                    response.entitlements = new ArrayList<Entitlement>();
                } else if (tag.equals(ENTITLEMENT_TAG) && response.entitlements != null) {
                    response.entitlements.add(new Entitlement(
                            parser.getAttributeValue(null, PRODUCT_ID_ATTR),
                            parser.getAttributeValue(null, TYPE_ATTR),
                            parser.getAttributeValue(null, SUBSCRIBER_ID_ATTR),
                            parser.getAttributeValue(null, SUBSCRIBER_TYPE_ATTR)));
                }
            }

            // Every reply refreshes the login state, so one without it is not a valid reply.
            if (response.ticketResponse == null) {
                throw new XmlPullParserException("No " + TICKET_RESPONSE_TAG + " in the entitlements reply");
            }
            return response;
        } catch (IOException | XmlPullParserException ex) {
            throw new EntitlementParserException(ex);
        } finally {
            close(stream);
        }
    }

    /**
     * Always throws: the server's error as an EntitlementException, or a parser exception when
     * the error body is missing or unreadable.
     */
    public void throwTicketParseError(InputStream errorStream) throws EntitlementException, EntitlementParserException {
        ServerError error = parseError(errorStream);
        throw new EntitlementException(error.code, error.message, error.temporary);
    }

    public void throwEntitlementsRetrievalError(InputStream errorStream) throws EntitlementException, EntitlementParserException {
        ServerError error = parseError(errorStream);
        throw new EntitlementsRetrievalException(error.code, error.message, error.temporary);
    }

    public void throwReceiptRegistrationError(InputStream errorStream) throws EntitlementException, EntitlementParserException {
        ServerError error = parseError(errorStream);
        throw new ReceiptRegistrationException(error.code, error.message, error.temporary);
    }

    private static class ServerError {
        ViewerExceptionCode code = ViewerExceptionCode.UNKNOWN_ERROR;
        String message = null;
        boolean temporary = false;
    }

    /**
     * A code that names no ViewerExceptionCode, or none at all, reads as UNKNOWN_ERROR.
     */
    private ServerError parseError(InputStream errorStream) throws EntitlementParserException {
        try {
            XmlPullParser parser = startDocument(errorStream, ERROR_TAG);
            ServerError error = new ServerError();
            String code = parser.getAttributeValue(null, CODE_ATTR);
            if (!Strings.isNullOrEmpty(code)) {
                try {
                    error.code = ViewerExceptionCode.valueOf(code);
                } catch (IllegalArgumentException ex) {
                    error.code = ViewerExceptionCode.UNKNOWN_ERROR;
                }
            }
            error.message = parser.getAttributeValue(null, MESSAGE_ATTR);
            error.temporary = Boolean.parseBoolean(parser.getAttributeValue(null, TEMPORARY_ATTR));
            return error;
        } catch (IOException | XmlPullParserException ex) {
            throw new EntitlementParserException(ex);
        } finally {
            close(errorStream);
        }
    }

    /**
     * Returns the parser on the document's root tag, which must be the expected one.
     */
    private XmlPullParser startDocument(InputStream stream, String rootTag) throws IOException, XmlPullParserException {
        if (stream == null) {
            throw new IOException("No reply body");
        }
        return startRoot(stream, rootTag);
    }

    /**
     * The login state is required: a reply that does not state it must not sign the user out.
     */
    private TicketResponse readTicketResponse(XmlPullParser parser) throws XmlPullParserException {
        String isLoggedIn = parser.getAttributeValue(null, IS_LOGGED_IN_ATTR);
        if (isLoggedIn == null) {
            throw new XmlPullParserException("No " + IS_LOGGED_IN_ATTR + " in the reply");
        }

        TicketResponse response = new TicketResponse();
        response.isLoggedIn = Boolean.parseBoolean(isLoggedIn);
        response.ticket = Strings.emptyToNull(parser.getAttributeValue(null, TICKET_ATTR));
        return response;
    }
}
