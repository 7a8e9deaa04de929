/*
 * Wraps org.json calls so that JSON failures are logged instead of thrown.
 */
package com.lorlabex.tools;

import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "[sdk-log-json]";

    /** Never throws: null or text that is not a JSON object gives an empty object. */
    public static JSONObject buildJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            KGLog.w(TAG, "[JsonUtil|buildJSONObject]==> not a JSON object: ", text);
            return new JSONObject();
        }
    }

    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            // org.json rejects a null key and NaN or infinite numbers; these are logged, and the
            // object comes back unchanged. A null value removes the key instead of failing.
            object.put(key, value);
        } catch (Exception e) {
            KGLog.w(TAG, "[JsonUtil|put]==> ", key, e);
        }
        return object;
    }

    public static JSONObject put(String key, Object value) {
        // Starts a fresh object, so chaining it with put(object, ...) builds up a single JSON
        // object.
        return put(new JSONObject(), key, value);
    }
}
