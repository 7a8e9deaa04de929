/*
 * Closes the game from the SDK side: it finishes the Activity held by KGTools when there is one,
 * then kills the process.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;
import android.os.Process;

import com.lorlabex.tools.KGTools;

public class AppUtils {

    /** Finishes the game's Activity and ends the process. */
    public static void exitApp() {
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
