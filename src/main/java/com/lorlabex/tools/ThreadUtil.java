/*
 * Runs code on the main thread, whichever thread asks.
 */
package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * Bound to the main looper when the class loads, so posts from any thread land on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs now when called on the main thread, else posts to it. */
    public static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
