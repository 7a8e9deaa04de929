/*
 * Static holder of the game's Activity and package name, which SDK classes read instead of taking
 * a context.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;

import com.lorlabex.common.view.KGWindow;

/** Holds the game's Activity, which the game hands in with init before it calls the SDK. */
public class KGTools {

    public static String pkgName;
    private static Activity activity;

    public static void init(Activity gameActivity) {
        activity = gameActivity;
        pkgName = gameActivity.getPackageName();
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getAppContext() {
        // Throws a NullPointerException if init has not run.
        return activity.getApplicationContext();
    }

    public static void showKGView(KGWindow view) {
        // Moves show onto the main thread, so callers on any thread can use it.
        ThreadUtil.runOnUI(view::show);
    }
}
