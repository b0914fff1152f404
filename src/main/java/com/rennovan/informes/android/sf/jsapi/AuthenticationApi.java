/*
 * Exposes the user's authentication state to the page's JavaScript bridge as the service named by
 * API_NAME. getInitJson reports the current state when the service starts. onActivate subscribes
 * to the provider's authentication-changed signal, so each later change is pushed through
 * sendUpdate. call handles requests from the page and acts only on a sign-in request. Every
 * payload is built by getUpdateJson from the one provider given to the constructor.
 */
package com.rennovan.informes.android.sf.jsapi;

import android.app.Activity;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {

    @Override
    public String getName() {
        return API_NAME;
    }

    @Override
    public JSONObject onActivate() {
        // The handler is kept in a field so that the same instance added to the signal stays
        // reachable. A JSON failure inside it is logged and that update is dropped.
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    // Passes a null path, unlike getInitJson, which uses the service name.
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _authenticationProviderAPI.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // The signal subscription is made before the superclass activation, and the superclass
        // result is returned unchanged.
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        // Stays null if building the JSON throws, so the caller gets null rather than a partial
        // object.
        JSONObject results = null;

        try {
            results = getUpdateJson(getName(), _authenticationProviderAPI.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return results;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            // Any other method, and displaySignIn while already signed in, are ignored without a
            // log entry.
            if (method.equals("displaySignIn") && !_authenticationProviderAPI.isAuthenticated()) {
                final Activity currentActivity = MainApplication.getCurrentActivity();

                // The current activity may not be a LibraryActivity.
                if (currentActivity instanceof LibraryActivity) {
                    // Android views may only be touched on the UI thread, so showAuthentication is
                    // posted there. If the current activity is not a LibraryActivity, nothing
                    // happens.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LibraryActivity) currentActivity).showAuthentication();
                        }
                    });
                }

            }
        } catch (JSONException e) {
            // A missing or non-string method field ends up here and is logged as a warning.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getUpdateJson(String path, boolean isAuthenticated) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();

        String token = null;
        String username = null;

        // Token and user name stay null unless the provider is also an EntitlementService. Putting
        // a null value into a JSONObject removes the key, so a plain provider yields an update
        // holding only isUserAuthenticated.
        if (_authenticationProviderAPI instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService) _authenticationProviderAPI;
            token = entitlementService.getToken();
            username = entitlementService.getUserName();
        }

        // With the null path used for signal updates, this put leaves no path key in the outer
        // object.
        json.put("path", path);

        update.put("isUserAuthenticated", isAuthenticated);
        update.put("token", token);
        update.put("userName", username);

        json.put("update", update);

        return json;
    }

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProviderAPI) {
        _authenticationProviderAPI = authenticationProviderAPI;
    }

    protected static final String API_NAME = "authenticationService";
    protected static final String IS_USER_AUTHENTICATED_KEY = "isUserAuthenticated";
    protected static final String TOKEN_KEY = "token";
    protected static final String USERNAME_KEY = "userName";
    protected static final String PASSWORD_KEY = "password";

    private AuthenticationProvider _authenticationProviderAPI;
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
}
