/*
 * Keeps this device's session with an entitlement server: a ticket obtained by registering the
 * device, a logged-in flag, a queued-logout flag, a queued re-register flag, and the auth token
 * and user name. Each value is cached in a field and persisted to a private SharedPreferences
 * file. getTicket loads the ticket or registers to obtain one, and it replays a deferred logout.
 * Every server call (receipt registration, entitlement lookup, logout, token exchange) sends that
 * ticket as a parameter. Each call passes the parsed TicketResponse to updateFromTicketResponse,
 * which stores the new ticket and login state. Login changes are broadcast through a signal.
 */
package com.rennovan.informes.android.sf.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementsRetrievalException;
import com.rennovan.informes.android.sf.library.model.Marketplace;
import com.rennovan.informes.android.sf.purchasing.Receipt;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.HttpUtils;
import com.rennovan.informes.android.sf.utils.SharedPreferencesFactory;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One shared instance, so every caller sees the same cached ticket and flags.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

    /**
     * Parameter names sent to the entitlement server.
     */
    protected static final String TICKET_PARAM  = "ticket";
    protected static final String STORE_PARAM = "store";

    /**
     * Preference file name and the keys under which each cached value is stored.
     */
    private static final String ENTITLEMENT_PREFS = "EntitlementPrefs";
    private static final String ENTITLEMENT_TICKET = "entitlementTicket";
    private static final String ENTITLEMENT_TOKEN = "entitlementToken";
    private static final String ENTITLEMENT_USERNAME = "entitlementLoginName";
    private static final String ENTITLEMENT_LOGGED_IN = "entitlementLoggedIn";
    private static final String ENTITLEMENT_LOGOUT_QUEUED = "entitlementLogoutQueued";
    private static final String ENTITLEMENT_REREGISTER_QUEUED = "entitlementReregisterQueued";

    private static final String ANDROID_STORE = "android";
    private static final String AMAZON_STORE = "amazon";

    private static final String TARGET_DIMENSION_ALL = "all";
    protected static final String TARGET_DIMENSION_PARAM = "targetDimension";

    protected static final String PRODUCT_ID_PARAM = "productId";
    protected static final String APP_ID_PARAM = "appId";
    protected static final String APP_VERSION_PARAM = "appVersion";
    protected static final String AUTH_TOKEN_PARAM = "authToken";
    protected static final String RECEIPT_PARAM = "receipt";

    // dependencies
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntitlementXmlParser _xmlParser;
    @Inject DeviceUtils _deviceUtils;
    @Inject DirectEntitlementService _directEntitlementService;

    /**
     * A null field means the value has not yet been read from preferences. The Boolean flags use
     * the boxed type so that null can mean "not loaded" as opposed to true or false.
     */
    private String _ticket = null;
    private Boolean _logoutQueued = null;
    private Boolean _reregisterQueued = null;
    private Boolean _isAuthenticated = null;
    private SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal = null;

    private String _token = null;
    private String _userName = null;

    SharedPreferencesFactory _sharedPreferencesFactory;
    SignalFactory _signalFactory;
    BackgroundExecutor _backgroundExecutor;

    @Inject
    public EntitlementService(SignalFactory signalFactory, BackgroundExecutor backgroundExecutor, SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
        _signalFactory = signalFactory;
        _backgroundExecutor = backgroundExecutor;
        // The signal is created before seeding so that it exists before any state change can
        // dispatch on it.
        _authenticationChangedSignal = _signalFactory.createSignal();
        // Reads the stored login flag off the calling thread. isAuthenticated seeds the same value
        // on demand if this task has not run yet.
        _backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                seedAuthenticationValue();
            }
        });
    }

    /**
     * Synchronized so that loading, registering and replacing the ticket happen as one unit per
     * caller. The method returns null when no ticket is stored and registration fails.
     */
    public synchronized String getTicket() {
        if (_ticket == null) {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            _ticket = prefs.getString(ENTITLEMENT_TICKET, null);
        }

        if (_ticket == null) {
            try {
                // register our device if we don't have a ticket
                setTicket(registerDevice(null));
            } catch (IllegalArgumentException ex){
                // setTicket() rejects the empty result of a failed registration
                _ticket = null;
            }
        } else if (isReregisterQueued()) {
            // Re-register the existing device using the existing ticket
            String reregisteredTicket = registerDevice(_ticket);
            // A failed re-registration keeps the current ticket. The queued flag also stays set,
            // because registerDevice clears it only on success, so the next call retries.
            if (reregisteredTicket != null) {
                setTicket(reregisteredTicket);
            }
        }

        // logout the user if the logout was delayed until we had a ticket
        if (isLogoutQueued()) {
            // logout clears the queued flag before it calls getTicket again, so this nested call
            // does not repeat the logout. Without a ticket, the queued logout is dropped instead.
            if (_ticket != null) {
                logout();
            } else {
                setLogoutQueued(false);
            }
        }

        return _ticket;
    }

    /**
     * Writes only when the value changes. Passing null stores null, which SharedPreferences treats
     * as removing the key; logout relies on this.
     */
    private void setToken(String token){
        if(_token == null || !_token.equals(token)){

            _token = token;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ENTITLEMENT_TOKEN, _token);
            editor.apply();

        }
    }

    private void setUserName(String userName){
        if(_userName == null || !_userName.equals(userName)){

            _userName = userName;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ENTITLEMENT_USERNAME, _userName);
            editor.apply();

        }
    }

    /**
     * Returns null whenever the user is not logged in, even if a token is still stored. Otherwise
     * it reads the token from preferences the first time it is needed.
     */
    public String getToken(){
        String result = null;

        if(isAuthenticated()){
            if(_token == null){
                SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
                _token = prefs.getString(ENTITLEMENT_TOKEN, null);
            }

            result = _token;
        }

        return result;
    }

    /**
     * Follows the same rule as getToken: null when logged out, lazily read from preferences
     * otherwise.
     */
    public String getUserName(){
        String result = null;

        if(isAuthenticated()){
            if(_userName == null){
                SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
                _userName = prefs.getString(ENTITLEMENT_USERNAME, null);
            }

            result = _userName;
        }

        return result;
    }

    /**
     * Only sets the persisted flag. The re-registration itself happens on the next getTicket call.
     */
    public void queueReregisterDevice() {
        setReregisterQueued(true);
    }

    /**
     * getTicket may perform device registration before this request is built. The ticket travels
     * as a query parameter and the receipt text in the POST body.
     */
    public void registerReceipt(String issueId, Receipt receipt) throws EntitlementException, IOException {
        HttpURLConnection connection = null;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        List<NameValuePair> requestBody = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair(TICKET_PARAM, getTicket()));
        requestBody.add(new BasicNameValuePair(RECEIPT_PARAM, receipt.toString()));

        try {
            // With origin O, account A and issue 7, the URL is O/accounts/A/issues/7/receipt.
            String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                    "/accounts/" +
                    _settingsService.getString("AccountId") +
                    "/issues/" +
                    issueId +
                    "/receipt";
            connection = _httpUtils.createConnection(endpoint, parameters, requestBody, "POST");

            // If no connection is created, nothing is sent and the method returns quietly.
            if(connection != null) {
                connection.connect();
                if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    updateFromTicketResponse(response);
                } else {
                    // A non-success status hands the error stream to the parser's receipt-error
                    // handler.
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }
        } catch(EntitlementParserException ex) {
            // Parser failures are logged and swallowed. IOException from the connection still
            // reaches the caller.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same flow as registerReceipt, but posts to the account-level path O/accounts/A/receipt
     * without an issue id.
     */
    public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException, IOException {
        HttpURLConnection connection = null;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        List<NameValuePair> requestBody = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair(TICKET_PARAM, getTicket()));
        requestBody.add(new BasicNameValuePair(RECEIPT_PARAM, receipt.toString()));

        try {
            String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                              "/accounts/" +
                              _settingsService.getString("AccountId") +
                              "/receipt";
            connection = _httpUtils.createConnection(endpoint, parameters, requestBody, "POST");

            if(connection != null) {
                connection.connect();
                if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    updateFromTicketResponse(response);
                } else {
                    _xmlParser.throwReceiptRegistrationError(connection.getErrorStream());
                }
            }
        } catch(EntitlementParserException ex) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the request with no productId entries in the body.
     */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        return _getEntitlements(new ArrayList<String>());
    }

    /**
     * An empty list returns an empty result without any network call. This differs from the
     * no-argument overload, which always contacts the server.
     */
    public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException {
        return productIds.isEmpty() ?
               new ArrayList<Entitlement>() :
               _getEntitlements(productIds);
    }

    @Override
    public boolean isAuthenticated() {
        // Covers callers that arrive before the constructor's background seed has run.
        if (_isAuthenticated == null) {
            seedAuthenticationValue();
        }
        return _isAuthenticated;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    /**
     * Local state is cleared before the network call, so listeners see the logout immediately. The
     * request runs when the user is logged in or a logout is still queued from an earlier failure.
     */
    @Override
    public void logout() {
        HttpURLConnection connection = null;

        if(isAuthenticated() || isLogoutQueued()) {
            setAuthenticationValue(false);
            setToken(null);
            setUserName(null);
            setLogoutQueued(false);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair(TICKET_PARAM, getTicket()));
            try {
                String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                        "/user/logout";
                connection = _httpUtils.createConnection(endpoint, parameters, null, "POST");

                if (connection != null) {
                    connection.connect();
                    if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                        updateFromTicketResponse(response);
                    } else {
                        _xmlParser.throwTicketParseError(connection.getErrorStream());
                    }
                }
            } catch (Exception ex) {
                // Any failure, logged or not, re-queues the logout so that the next getTicket
                // retries it with a ticket. Only the three listed exception types are logged.
                setLogoutQueued(true);
                if (ex instanceof IOException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while authenticating.");
                } else if (ex instanceof EntitlementParserException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while parsing authentication response.");
                } else if (ex instanceof EntitlementException) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Unsuccessful response from the entitlement server.");
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    @Override
    public boolean authenticate(String username, String password) throws Exception {
        // Strings.isNullOrEmpty treats null and "" alike, so both fail with INVALID_CREDENTIALS
        // before any network call.
        if (Strings.isNullOrEmpty(username)
            || Strings.isNullOrEmpty(password)) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS, "Empty username or password", false);
        } else {
            DirectEntitlementResponse token = _directEntitlementService.getToken(username, password);
            // A token is accepted only if the status is successful and the token is non-empty. For
            // example, status 200 with an empty token is still rejected.
            if (!HttpUtils.isHttpSuccessful(token.httpResponseCode) || Strings.isNullOrEmpty(token.token)) {
                throw new EntitlementException(
                        ViewerExceptionCode.INVALID_CREDENTIALS,
                        "Invalid username and/or password",
                        false);
            } else {
                // The user name and token are stored before the exchange. If the exchange throws,
                // they remain stored, though getToken and getUserName return null while logged
                // out.
                setUserName(username);
                setToken(token.token);
            }

            // The boolean returned here is ignored; the public result is re-read afterwards.
            // Exceptions from the exchange propagate to the caller.
            authenticate(token.token);
        }
        return isAuthenticated();
    }

    /**
     * Passing the current ticket again is a no-op and never throws. A different ticket that is
     * null or empty throws IllegalArgumentException, which getTicket catches after a failed first
     * registration.
     */
    protected synchronized void setTicket(String ticket) {
        if (_ticket == null || !_ticket.equals(ticket)) {
            if (Strings.isNullOrEmpty(ticket)) {
                throw new IllegalArgumentException("Ticket must be non-empty. Ticket passed in was: " + ticket);
            }

            _ticket = ticket;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ENTITLEMENT_TICKET, _ticket);
            editor.apply();
        }
    }

    protected String registerDevice(String ticket) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Any marketplace other than AMAZON is reported as the android store.
        String store = _settingsService.getMarketplace() == Marketplace.AMAZON ? AMAZON_STORE : ANDROID_STORE;
        parameters.add(new BasicNameValuePair(STORE_PARAM, store));
        String supportedRenditionsAsServerString = _settingsService.getSupportedRenditionsAsServerString();
        // Without a supported-renditions string, the device asks for the "all" target dimension.
        if(supportedRenditionsAsServerString != null) {
            parameters.add(new BasicNameValuePair(TARGET_DIMENSION_PARAM, supportedRenditionsAsServerString));
        } else {
            parameters.add(new BasicNameValuePair(TARGET_DIMENSION_PARAM, TARGET_DIMENSION_ALL));
        }
        // A first registration omits the ticket. A re-registration sends the existing one.
        if(!Strings.isNullOrEmpty(ticket)) {
            parameters.add(new BasicNameValuePair(TICKET_PARAM, ticket));
        }

        HttpURLConnection connection = null;
        String ticketResult = null;
        try {
            // Register the device with the entitlement server
            String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                              "/ticket";
            connection = _httpUtils.createConnection(endpoint, parameters);
            if(connection != null){
                connection.connect();
                // A non-success status leaves ticketResult null without logging. IO and parser
                // errors are logged, not thrown, so callers only see null.
                if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    ticketResult = updateFromTicketResponse(response);
                }
            }
        } catch (IOException ex) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Error while registering the device.");
        } catch (EntitlementParserException ex) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ex);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }

        // Clears the flag after any successful registration, including a first registration.
        if (ticketResult != null) {
            // reregister completed, clear the flag
            setReregisterQueued(false);
        }

        return ticketResult;
    }

    protected String updateFromTicketResponse(TicketResponse response) {
        // A logged-out response means there is nothing left to log out, so a pending logout is
        // dropped.
        if(!response.isLoggedIn) {
            setLogoutQueued(false);
        }
        // This runs even when the response carries no ticket.
        setAuthenticationValue(response.isLoggedIn);
        // The stored ticket is replaced only when the response has one. The raw response ticket,
        // possibly null, is returned and used by registerDevice as its result.
        if(response.ticket != null) {
            setTicket(response.ticket);
        }

        return response.ticket;
    }

    private void seedAuthenticationValue() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
        // Defaults to false when nothing has been stored.
        _isAuthenticated = prefs.getBoolean(ENTITLEMENT_LOGGED_IN, false);
    }

    private void setAuthenticationValue(boolean value) {
        // Calling isAuthenticated seeds the cache first, so the comparison uses the stored value.
        // The value is written and the signal dispatched only on a real change, which means
        // listeners never get a repeated value.
        if (value != isAuthenticated()) {
            _isAuthenticated = value;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ENTITLEMENT_LOGGED_IN, _isAuthenticated);
            editor.apply();
            _authenticationChangedSignal.dispatch(_isAuthenticated);
        }
    }

    private boolean isLogoutQueued() {
        // Loaded lazily and defaults to false. The flag persists, so a logout that failed before a
        // restart still runs later.
        if (_logoutQueued == null) {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            _logoutQueued = prefs.getBoolean(ENTITLEMENT_LOGOUT_QUEUED, false);
        }
        return _logoutQueued;
    }

    private void setLogoutQueued(boolean value) {
        // Writes and persists only on change, comparing against the loaded value.
        if (value != isLogoutQueued()) {
            _logoutQueued = value;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ENTITLEMENT_LOGOUT_QUEUED, _logoutQueued);
            editor.apply();
        }
    }

    private boolean isReregisterQueued() {
        if (_reregisterQueued == null) {
            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            _reregisterQueued = prefs.getBoolean(ENTITLEMENT_REREGISTER_QUEUED, false);
        }

        return _reregisterQueued;
    }

    private void setReregisterQueued(boolean value) {
        // Same change-only pattern as the logout flag. registerDevice clears this flag;
        // queueReregisterDevice sets it.
        if (value != isReregisterQueued()) {
            _reregisterQueued = value;

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(ENTITLEMENT_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ENTITLEMENT_REREGISTER_QUEUED, _reregisterQueued);
            editor.apply();
        }
    }

    private List<Entitlement> _getEntitlements(List<String> productIds) throws EntitlementException {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        List<NameValuePair> requestBody = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair(TICKET_PARAM, getTicket()));

        // Each id becomes its own productId body pair. For example, ["p1","p2"] sends productId=p1
        // and productId=p2.
        for(String productId : productIds) {
            requestBody.add(new BasicNameValuePair(PRODUCT_ID_PARAM, productId));
        }

        HttpURLConnection connection = null;
        List<Entitlement> entitlements = null;

        try {
            String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                              "/accounts/" +
                              _settingsService.getString("AccountId");
            connection = _httpUtils.createConnection(endpoint, parameters, requestBody, "POST");

            // If no connection is created, the method returns null rather than a list.
            if(connection != null) {
                connection.connect();
                if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    EntitlementsResponse response = _xmlParser.parseEntitlementsResponse(connection.getInputStream());
                    // The response also carries ticket and login state, which are applied before
                    // the list is returned.
                    updateFromTicketResponse(response.ticketResponse);
                    entitlements = response.entitlements;
                    DpsLog.d(DpsLogCategory.ENTITLEMENT, "Got entitlements %s", entitlements);
                } else {
                    _xmlParser.throwEntitlementsRetrievalError(connection.getErrorStream());
                }
            }
        } catch(EntitlementParserException ex) {
            // Parser errors and IO errors are both rethrown as EntitlementsRetrievalException with
            // UNKNOWN_ERROR, keeping the cause.
            throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, "unable to parse entitlements response.", ex);
        } catch (IOException ex) {
            throw new EntitlementsRetrievalException(
                    ViewerExceptionCode.UNKNOWN_ERROR,
                    "IOException while trying to connect to communicate with entitlement server.",
                    ex);
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }

        return entitlements;
    }

    private boolean authenticate(String token) throws Exception {
        // A null or empty token returns false without contacting the server.
        if (Strings.isNullOrEmpty(token)) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "authToken was null or empty");
            return false;
        }

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        List<NameValuePair> requestBody = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair(TICKET_PARAM, getTicket()));

        // The token, application id and marketing version go in the POST body, and the ticket in
        // the query.
        requestBody.add(new BasicNameValuePair(AUTH_TOKEN_PARAM, token));
        requestBody.add(new BasicNameValuePair(APP_ID_PARAM, _deviceUtils.getApplicationId()));
        requestBody.add(new BasicNameValuePair(APP_VERSION_PARAM, _deviceUtils.getMarketingVersion()));

        HttpURLConnection connection = null;

        try {
            String endpoint = _settingsService.getString("Endpoints/EntitlementOrigin") +
                    "/integrators/" + _settingsService.getString("IntegratorId") +
                    "/accounts/" + _settingsService.getString("AccountId") +
                    "/tickets";
            connection = _httpUtils.createConnection(endpoint, parameters, requestBody, "POST");
        } catch (Exception ex) {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, ex.getMessage(), ex, true);
        }

        try {
            if(connection != null) {
                try {
                    connection.connect();
                } catch (Exception ex) {
                    throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, ex.getMessage(), ex, true);
                }

                // A success updates ticket and login state from the response. A failure passes the
                // error stream to the parser's ticket-error handler. Parser exceptions are not
                // caught here and propagate.
                if(HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                    TicketResponse response = _xmlParser.parseTicketResponse(connection.getInputStream());
                    updateFromTicketResponse(response);
                } else {
                    _xmlParser.throwTicketParseError(connection.getErrorStream());
                }
            }
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }

        // The result is whatever login state the response left, not merely whether the request
        // succeeded.
        return isAuthenticated();
    }

}
