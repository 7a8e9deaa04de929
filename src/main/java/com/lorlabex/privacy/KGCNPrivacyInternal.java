/*
 * Entry points for the CN flow: they feed privacy entries into KGConfig and open the local privacy
 * popup through KGPrivacy.
 */
package com.lorlabex.privacy;

import com.lorlabex.tools.JsonUtil;

/** The CN server's side of KGPrivacy. */
public enum KGCNPrivacyInternal {
    INSTANCE;

    /** Puts the data's "privacy" entries into the config, where openPrivacyWeb finds them. */
    public void updatePrivacy(String data) {
        // Text that is not a JSON object, or that has no "privacy" array, gives null here, and
        // updatePrivacyBean then adds nothing.
        KGPrivacy.getInstance().getConfig().updatePrivacyBean(JsonUtil.buildJSONObject(data).optJSONArray("privacy"));
    }

    /** The same job as KGPrivacy.openLocalPrivacy, which reports to the callback set there. */
    public void openLocalPrivacy(PrivacyCallback callback) {
        KGPrivacy.getInstance().openLocalPrivacy();
    }
}
