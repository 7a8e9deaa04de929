/*
 * Reads and writes SDK values in the private preferences file kg_sdk, looking the file up by name
 * on every call.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values on the device, all in one preferences file. */
public class SPUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kg_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent.
     */
    public static boolean getBool(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBool(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value even before it is saved.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
