/*
 * Keeps a static list of open SDK windows in the order they were shown, used to look windows up by
 * class and to close them by group and identifier.
 */
package com.lorlabex.tools;

import com.lorlabex.common.view.KGWindow;

import java.util.ArrayList;
import java.util.List;

/** The SDK windows that are open now; a KGWindow adds itself when shown and leaves when dismissed. */
public class KGWindowManager {

    private static final List<KGWindow> WINDOWS = new ArrayList<>();

    public static void add(KGWindow window) {
        // Keeps one entry per window, even if show runs twice.
        if (!WINDOWS.contains(window)) {
            WINDOWS.add(window);
        }
    }

    public static void remove(KGWindow window) {
        WINDOWS.remove(window);
    }

    /**
     * Returns the earliest-registered open window of that class or a subclass, or null when none
     * is open.
     */
    public static <T extends KGWindow> T getNativeWindow(Class<T> type) {
        for (KGWindow window : WINDOWS) {
            if (type.isInstance(window)) {
                return type.cast(window);
            }
        }
        return null;
    }

    public static void closeWindowsByGroup(String group) {
        // Iterates over a copy because dismiss calls remove on WINDOWS, which would break
        // iteration over the live list.
        for (KGWindow window : new ArrayList<>(WINDOWS)) {
            if (group.equals(window.getWindowGroup())) {
                window.dismiss();
            }
        }
    }

    public static void closeWindow(String group, String id) {
        for (KGWindow window : new ArrayList<>(WINDOWS)) {
            if (group.equals(window.getWindowGroup()) && id.equals(window.getWindowIdentifier())) {
                window.dismiss();
            }
        }
    }
}
