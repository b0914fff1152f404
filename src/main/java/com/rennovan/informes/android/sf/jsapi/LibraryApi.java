package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's own service in the JavaScript API. It only announces itself; the library's
 * actions go through the transaction manager.
 */
@Singleton
public class LibraryApi extends JsApiService {

    @Inject
    public LibraryApi() {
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
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            results = null;
        }

        return results;
    }

    protected static final String API_NAME = "libraryService";
}
