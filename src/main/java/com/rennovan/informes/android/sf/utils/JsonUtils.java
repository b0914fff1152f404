/*
 * Builds a single-entry JSON object from a key and a value, recording a null value as JSON null.
 */
package com.rennovan.informes.android.sf.utils;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class JsonUtils {

    @Inject
    public JsonUtils() {
        // Do nothing.
    }

    /**
     * Helper method for creating and populating a JSONObject using a key/value pair.
     */
    public JSONObject createJsonObject(final String k, final Object v) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put removes the key when given null, so JSONObject.NULL keeps the key
            // present: createJsonObject("a", null) yields {"a":null}.
            if (v == null) {
                jsonObject.put(k, JSONObject.NULL);
            } else {
                jsonObject.put(k, v);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.UTILS, e);
        }
        return jsonObject;
    }

}
