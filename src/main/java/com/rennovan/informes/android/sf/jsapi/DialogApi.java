/*
 * Serves the page's JavaScript bridge as the service named by API_NAME and lets the page open a
 * URL in the app's WebViewActivity. getInitJson only announces the path. call routes the open
 * method to openUrl, which starts the activity from whichever activity MainApplication reports as
 * current.
 */
package com.rennovan.informes.android.sf.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.WebViewActivity;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DialogApi extends JsApiService {

    @Inject
    public DialogApi() {
    }

    @Override
    public String getName() {
        return API_NAME;
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject results = null;

        try {
            results = new JSONObject();
            results.put("path", getName());
        } catch (JSONException e) {
            // Reset to null after a JSON failure, so no partial object is returned.
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            results = null;
        }

        return results;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            // Both method and url must be strings. A missing url also falls into the catch below
            // and is logged with the same method-not-found warning.
            if (method.equals("open")) {
                openUrl(action.data.getString("url"));
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE,
                        "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private void openUrl(String url) {
        // If no activity is current, the URL is not opened and only an error is logged.
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, WebViewActivity.class);
            intent.putExtra("url", url);
            // Brings an existing WebViewActivity in the task to the front instead of launching
            // another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    protected static final String API_NAME = "dialogService";
}
