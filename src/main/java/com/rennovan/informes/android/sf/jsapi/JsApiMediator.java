/*
 * Bridges a WebView page and the native API services by exchanging JSON messages. The page calls
 * out, which parses one message or an array of them and hands each to processJson. A
 * BridgeInitialized event records where the page-side bridge lives. LibraryAPIReady records the
 * page's API version and id, then activates every service and sends their initial data.
 * LibraryAPIActions routes each action to the service named by its path. Outgoing data goes
 * through sendToBridge, which loads a javascript: URL on the UI thread, so BridgeInitialized must
 * arrive before anything is sent or the command names null as its target.
 */
package com.rennovan.informes.android.sf.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.utils.Version;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {

    /**
     * Injection must run before the map is filled, because the service fields are null until then.
     * Services are keyed by getName, so two services with the same name would leave only the last
     * one in the map.
     */
    public JsApiMediator(WebView webView) {
        _webView = webView;

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_libraryApi.getName(), _libraryApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
    }

    /**
     * Exposed to page scripts through the JavaScript interface; WebView calls such methods on a
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    public void out(final String msg) {
        Object messageContents;

        try {
            // nextValue reads only the first JSON value. A top-level string or number matches
            // neither branch and is ignored without a log.
            messageContents = new JSONTokener(msg).nextValue();

            if (messageContents instanceof JSONArray) {
                JSONArray rawMessages = (JSONArray) messageContents;
                int messageCount = rawMessages.length();

                for (int i = 0; i < messageCount; i++) {
                    JSONObject rawMessage = rawMessages.getJSONObject(i);
                    processJson(rawMessage);
                }
            } else if (messageContents instanceof JSONObject) {
                JSONObject rawMessage = (JSONObject) messageContents;
                processJson(rawMessage);
            }
        } catch (JSONException e) {
            // For an array, one bad message stops the rest, because the loop shares this single
            // catch. Messages already processed stay processed.
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", msg);
        }
    }

    public void sendJsonUpdate(JSONObject json, String path) {
        try {
            // Adds path to the caller's object itself, then wraps it in a one-element array, the
            // same shape initializeServices sends.
            json.put("path", path);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(json);

            sendToBridge(jsonArray, "_update");
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private void initializeServices() {
        JSONArray initJsonArray = new JSONArray();

        for (JsApiService service : _services.values()) {
            // A service whose activate returns null is left out. If every service does, an empty
            // array is still sent with _initialize.
            JSONObject results = service.activate(this);

            if (results != null) {
                initJsonArray.put(results);
            }
        }

        sendToBridge(initJsonArray, "_initialize");
    }

    private void deactivateServices() {
        for (JsApiService service : _services.values()) {
            service.deactivate(this);
        }
    }

    private void processJson(JSONObject rawMessage) throws JSONException {
        JSONObject eventObj = rawMessage.getJSONObject("event");
        String type = eventObj.getString("type");

        if (type.equals("BridgeInitialized")) {
            _bridgeLocation = eventObj.getString("bridgeLocation");

        } else if (type.equals("LibraryAPIReady")) {
            // canSendPartialInput caches its answer from this version the first time it runs, so a
            // later LibraryAPIReady with another version does not change that answer.
            _apiVersion = Version.fromString(eventObj.getString("version"));
            _apiId = eventObj.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "LibraryAPIReady: version: %s id: %s", _apiVersion, _apiId);

            // Each LibraryAPIReady activates every service again and sends a fresh _initialize.
            initializeServices();

        } else if (type.equals("LibraryAPIActions")) {
            JSONArray actions = eventObj.getJSONArray("actions");

            int actionCount = actions.length();

            for (int i = 0; i < actionCount; i++) {
                // Each action has its own try, so one malformed action is logged and the rest
                // still run. An action whose destination has no registered service is skipped
                // without a log.
                try {
                    JSONObject actionObj = actions.getJSONObject(i);
                    JsApiAction action = new JsApiAction(actionObj);
                    String destination = action.getDestination();
                    if (_services.containsKey(destination)) {
                        _services.get(destination).processAction(action);
                    }
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        }
    }

    private boolean canSendPartialInput() {
        if (_canSendPartialInput == null) {
            // A version comparing above 1.0 gives true; 1.0 itself or anything comparing below it
            // gives false.
            _canSendPartialInput = !(_apiVersion.compareTo(new Version(1, 0)) <= 0);
        }

        return _canSendPartialInput;
    }

    private void sendToBridge(JSONArray messageArray, final String invocationType) {
        final String messageString = messageArray.toString();
        int messageStringLength = messageString.length();

        final boolean usePartialInput = (canSendPartialInput() && messageStringLength > MESSAGE_CHUNK_SIZE);

        //TODO implement partial input
        if (usePartialInput) {

        } else {

        }

        // The WebView must be used on the UI thread, so loading the command is posted there
        // through ThreadUtils.
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every % is escaped as %25 because a javascript: URL is percent-decoded before it
                // runs. For example, {"a":"5%"} becomes {"a":"5%25"} and decodes back to 5%. The
                // message is inserted as a JavaScript literal and the invocation type as a quoted
                // string.
                String command = String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString.replace("%", "%25"), invocationType);

                _webView.loadUrl(command);
            }
        });
    }

    public static final String JS_NAME = "_adobedps_native_bridge";
    /**
     * Compared against the string's length in characters, so the limit is 1048576 characters, not
     * bytes.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;

    @Inject
    AuthenticationApi _authenticationApi;
    @Inject
    LibraryApi _libraryApi;
    @Inject
    TransactionApi _transactionApi;
    @Inject
    DialogApi _dialogApi;
    @Inject
    DeviceApi _deviceApi;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Keyed by service name. Filled once in the constructor, then read when activating services
     * and routing actions.
     */
    private Map<String, JsApiService> _services = new HashMap<>();
    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    /**
     * Null until canSendPartialInput first computes it.
     */
    private Boolean _canSendPartialInput = null;

    private WebView _webView = null;

}
