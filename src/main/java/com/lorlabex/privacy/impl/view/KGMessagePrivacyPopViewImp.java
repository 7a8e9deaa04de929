/*
 * Builds a one-button notice from the server's privacy array. Each entry's text becomes one line
 * of the message, and tapping it opens that entry's link in PrivacyWebUtils' web dialog. Agreeing
 * logs a BI click, reports code 0 to KGPrivacy, stores the version in preferences and closes the
 * window. The constructor only configures the notice; showing it is left to the caller.
 */
package com.lorlabex.privacy.impl.view;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The privacy_type 2 notice: each entry's text links to its page, and one OK button agrees. */
public class KGMessagePrivacyPopViewImp extends KGHintView {

    public KGMessagePrivacyPopViewImp(JSONArray privacy, long version) {
        List<PrivacyBean> beans = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < privacy.length(); i++) {
            PrivacyBean bean = new PrivacyBean(privacy.optJSONObject(i));
            beans.add(bean);
            // Example: the values "Terms" and "Privacy" give "Terms\nPrivacy", with a newline only
            // between entries.
            text.append(i == 0 ? "" : "\n").append(bean.getValue());
        }
        SpannableString message = new SpannableString(text);
        for (PrivacyBean bean : beans) {
            // SpanUtil marks the first occurrence, so a value that also appears earlier in the
            // text gets its link at that earlier place.
            SpanUtil.appendSpan(message, bean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), bean.getLink());
                }
            });
        }
        // The language is read once here, so the BI click reports the language as it was when the
        // notice was built.
        String lang = KGPrivacy.getInstance().getConfig().getLang();
        setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGMessagePrivacyPopViewImp.class.getName())
                .setMessage(message)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setFirstBtnText(getContext().getString(android.R.string.ok))
                .setFirstBtnClickListener((view, button) -> {
                    BiUtil.click("agree", lang);
                    // The callback is told before the version is stored and the window is closed.
                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                    // Written with apply, so the value is in memory at once and reaches disk
                    // later.
                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                    view.closeCurrentWindow();
                });
    }
}
