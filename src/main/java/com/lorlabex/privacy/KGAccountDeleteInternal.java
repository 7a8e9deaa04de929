/*
 * Runs two account actions against the privacy server set in KGPrivacy's config. Restore goes
 * through an HTTP request, and deletion goes through the server's own web page. Each action
 * reports once to the AccountCallback, with a result built by KGPrivacy.getResult, on the main
 * thread, because KGHttp callbacks and dialog dismissal are delivered there.
 */
package com.lorlabex.privacy;

import android.net.Uri;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/** Account restore and deletion on the privacy server; codes: 0 done, 2 refused or failed. */
public enum KGAccountDeleteInternal {
    INSTANCE;

    public void restoreAccount(String gameId, String openId, AccountCallback callback) {
        ApiManager.restoreAccount(gameId, openId, new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.d(KGPrivacy.TAG, "[ApiManager|restoreAccount|onResponse]==> ", response);
                JSONObject result = response.toJSONObject();
                // The server's JSON "code" field decides the outcome. A missing code counts as -1,
                // so only an explicit 0 reports success.
                if (result.optInt("code", -1) == 0) {
                    callback.onAccountCallback(KGPrivacy.getInstance().getResult(0, "account restored"));
                } else {
                    // Uses the server's "msg" text when it is present, and otherwise the whole
                    // response body.
                    callback.onAccountCallback(KGPrivacy.getInstance().getResult(2, result.optString("msg", response.string())));
                }
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.e(KGPrivacy.TAG, "[ApiManager|restoreAccount|onError]==> ", response);
                // Reached only when no HTTP status came back at all; a status such as 500 goes to
                // onResponse instead.
                callback.onAccountCallback(KGPrivacy.getInstance().getResult(2, "server error!" + response.message()));
            }
        });
    }

    /** Shows the server's deletion page for the account; closing it reports to the callback. */
    public void openDeleteAccountWeb(String gameId, String openId, AccountCallback callback) {
        // Uri.encode escapes both ids, so an id containing & or spaces stays a single query value.
        String url = KGPrivacy.getInstance().getConfig().getBaseUrl() + "/account/delete?game_id="
                + Uri.encode(gameId) + "&open_id=" + Uri.encode(openId);
        // The callback fires with code 0 whenever the page is closed, whatever was done on it.
        PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url)
                .setOnDismissListener(dialog -> callback.onAccountCallback(KGPrivacy.getInstance().getResult(0, "account delete page closed")));
    }
}
