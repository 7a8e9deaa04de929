/*
 * Base dialog for the SDK's windows, built on the Activity that KGTools holds. It keeps
 * KGWindowManager's list of open windows in step with show and dismiss, and its group and
 * identifier let other code find or close windows by name.
 */
package com.lorlabex.common.view;

import android.app.Dialog;
import android.view.Window;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

/**
 * The common base of the SDK's windows: a dialog on the game's Activity that KGWindowManager
 * knows by its group and identifier while it is shown.
 */
public class KGWindow extends Dialog {

    /**
     * Empty by default, so a window that was never given a group matches closeWindowsByGroup("").
     */
    private String windowGroup = "";
    private String windowIdentifier = "";

    public KGWindow() {
        super(KGTools.getActivity());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setWindowGroup(String group) {
        this.windowGroup = group;
    }

    public String getWindowGroup() {
        return windowGroup;
    }

    public void setWindowIdentifier(String identifier) {
        this.windowIdentifier = identifier;
    }

    public String getWindowIdentifier() {
        return windowIdentifier;
    }

    @Override
    public void show() {
        // The window is registered before the real show, so it can be found while it is showing.
        // Because add ignores repeats, showing it twice lists it once.
        KGWindowManager.add(this);
        super.show();
    }

    @Override
    public void dismiss() {
        KGWindowManager.remove(this);
        super.dismiss();
    }
}
