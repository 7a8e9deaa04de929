// Stand-in for the game platform SDK's base, which is not served here: it only keeps the
// Activity for the fingerprint stand-in.
package com.fun.sdk.base;

import android.app.Activity;

public class FunSdk {

    private static Activity activity;

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
