/*
 * Adds one check box per string in a list to KGHintView's content area and reports whether all of
 * them are ticked.
 */
package com.lorlabex.privacy.impl.view;

import android.widget.CheckBox;

import com.lorlabex.common.view.KGHintView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The KR popup: each item that the player must agree to is a check box. */
public class KRPrivacyPopView extends KGHintView {

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * Each call appends; after two calls both lists are shown, and checkAllAgree then needs every
     * box ticked.
     */
    public void setPrivacyList(JSONArray privacyList) {
        for (int i = 0; i < privacyList.length(); i++) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(privacyList.optString(i));
            checkBoxes.add(checkBox);
            contentLayout.addView(checkBox);
        }
    }

    /**
     * Returns true for an empty list, so with no items the check passes.
     */
    public boolean checkAllAgree() {
        for (CheckBox checkBox : checkBoxes) {
            if (!checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
