/*
 * Holds one parsed action message from the page and tells which service it targets.
 */
package com.rennovan.informes.android.sf.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction {
    public final String action;
    public final String path;
    public final JSONObject data;

    public JsApiAction(JSONObject action) throws JSONException {
        this.action = action.getString("action");
        this.path = action.getString("path");
        this.data = action.getJSONObject("data");
    }

    /**
     * Returns the text before the first dot, so "dialogService.open" gives "dialogService".
     */
    public String getDestination() {
        return _pathPattern.split(path)[0];
    }

    private static final Pattern _pathPattern = Pattern.compile("\\.");
}
