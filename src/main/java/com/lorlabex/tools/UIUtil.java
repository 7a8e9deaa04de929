/*
 * Resolves string resources by name at run time.
 */
package com.lorlabex.tools;

import android.content.Context;

public class UIUtil {

    /** A string resource looked up by its name. */
    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
