/*
 * Covers the CN privacy flow: the local agreement popup, the server-backed config from
 * updatePrivacy, agreePrivacy, account restore and the account delete page. Popups are looked up
 * through KGWindowManager and clicked by Android ids. Privacy results arrive in order in results
 * from SdkTestBase, while the account calls report to their own list. Server calls answer on other
 * threads, so those checks wait with waitForResult or waitUntil.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorlabex.SdkTestBase;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGWindowManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CnPrivacyTest extends SdkTestBase {

    /**
     * Results from restoreAccount and openAccountDelete, which take their own callback instead of
     * the privacy one.
     */
    private final List<JSONObject> accountResults = new ArrayList<>();

    private void update(String gameId, String fpid) {
        // The config points at the test server through baseUrl and holds one privacy entry, key
        // child, whose link openPrivacyWeb should load; the JSON is concatenated, so arguments
        // must not hold quotes.
        KGPrivacy.getInstance().updatePrivacy("{\"baseUrl\":\"" + baseUrl + "\",\"gameId\":\"" + gameId + "\",\"fpid\":\""
                + fpid + "\",\"pkg_channel\":\"cn-store\",\"uiMode\":1,\"privacy\":[{\"key\":\"child\",\"value\":\"儿童隐私\","
                + "\"link\":\"https://privacy-cdn.example/cn/child.html\"}]}");
    }

    private KGLocalPrivacyPopView localPopup() {
        // null when no such window is open, which is how the tests check that the popup closed.
        return KGWindowManager.getNativeWindow(KGLocalPrivacyPopView.class);
    }

    @Test
    public void localPrivacyLinksAgreeIsRememberedDisagreeIsNot() throws Exception {
        KGPrivacy.getInstance().openLocalPrivacy();
        KGLocalPrivacyPopView view = localPopup();
        assertEquals("用户协议与隐私政策", ((TextView) view.findViewById(android.R.id.title)).getText().toString());
        TextView message = view.findViewById(android.R.id.message);
        Spanned spanned = (Spanned) message.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        assertEquals(3, spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class).length);
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // The third link opens a web dialog on a fixed rules page; no config was loaded in this
        // test.
        links[2].onClick(message);
        assertEquals("http://privacy-cdn.example/regist-rules_files/regist-rule.html", latestWebUrl());

        // button1 disagrees: code -1, the popup closes, and nothing is remembered, so the next
        // open shows it again.
        click(view, android.R.id.button1);
        assertEquals(-1, results.get(0).getInt("code"));
        assertNull(localPopup());

        KGPrivacy.getInstance().openLocalPrivacy();
        // button2 agrees with code 0 and message allowed!; that choice is remembered, so the third
        // open reports code 1 at once and shows no popup.
        click(localPopup(), android.R.id.button2);
        assertEquals("allowed!", results.get(1).getString("message"));
        assertEquals(0, results.get(1).getInt("code"));

        KGPrivacy.getInstance().openLocalPrivacy();
        assertEquals(1, results.get(2).getInt("code"));
        assertNull(localPopup());
    }

    @Test
    public void cnLocalPrivacyOpensTheSameDialog() throws Exception {
        KGPrivacy.getInstance().openCNLocalPrivacy();
        click(localPopup(), android.R.id.button2);
        assertEquals(0, results.get(0).getInt("code"));
    }

    @Test
    public void updatePrivacyReplacesTheConfigOnlyWithAGameId() {
        update("game-1", "fp-1");
        KGConfig config = KGPrivacy.getInstance().getConfig();
        // The config reports lang cn though the JSON it came from has no lang.
        assertEquals("cn", config.getLang());
        KGPrivacy.getInstance().openPrivacyWeb("child");
        assertEquals("https://privacy-cdn.example/cn/child.html", latestWebUrl());

        // Without a gameId the update is ignored; the identity check proves the old config object
        // is kept.
        KGPrivacy.getInstance().updatePrivacy("{\"baseUrl\":\"" + baseUrl + "\",\"fpid\":\"fp-2\"}");
        assertSame(config, KGPrivacy.getInstance().getConfig());
    }

    @Test
    public void agreePrivacyClosesTheWindowsAndReports() throws Exception {
        update("game-1", "fp-1");
        KGPrivacy.getInstance().openLocalPrivacy();
        // The loading view shows at once while the request runs; both it and the local popup are
        // gone by the time the result arrives.
        KGPrivacy.getInstance().agreePrivacy();
        assertNotNull(KGWindowManager.getNativeWindow(KGLoadingView.class));

        assertEquals("agree privacy", waitForResult(1).getString("message"));
        assertEquals(0, results.get(0).getInt("code"));
        assertNull(KGWindowManager.getNativeWindow(KGLoadingView.class));
        assertNull(localPopup());
    }

    @Test
    public void agreePrivacyServerErrorsGiveCodeTwo() throws Exception {
        // An empty fpid ends in code 2 with the message server error!200.
        update("game-1", "");
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals("server error!200", waitForResult(1).getString("message"));
        assertEquals(2, results.get(0).getInt("code"));

        update("game-1", "fp-1");
        // With the server stopped the request cannot connect; that is also code 2, and the loading
        // view is still removed.
        server.stop(0);
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(2, waitForResult(2).getInt("code"));
        assertNull(KGWindowManager.getNativeWindow(KGLoadingView.class));
    }

    @Test
    public void restoreAccountOnlyForADeletedAccount() throws Exception {
        update("game-1", "fp-1");
        // Restoring an account that was never deleted reports code 2 with a message saying so.
        KGPrivacy.getInstance().restoreAccount("game-1", "user-1", result -> accountResults.add(JsonUtil.buildJSONObject(result)));
        waitUntil(() -> accountResults.size() == 1);
        assertEquals(2, accountResults.get(0).getInt("code"));
        assertEquals("account is not deleted", accountResults.get(0).getString("message"));

        // Deleting through the server's form first makes the second restore succeed with code 0.
        post("/account/delete", "game_id=game-1&open_id=user-1");
        KGPrivacy.getInstance().restoreAccount("game-1", "user-1", result -> accountResults.add(JsonUtil.buildJSONObject(result)));
        waitUntil(() -> accountResults.size() == 2);
        assertEquals(0, accountResults.get(1).getInt("code"));
    }

    @Test
    public void accountDeletePageReportsWhenClosed() throws Exception {
        update("game-1", "fp-1");
        KGPrivacy.getInstance().openAccountDelete("game-1", "user 1", result -> accountResults.add(JsonUtil.buildJSONObject(result)));
        // The open id is percent-encoded, a space becoming %20; nothing is reported until the
        // page's close control is clicked, which gives code 0.
        assertEquals(baseUrl + "/account/delete?game_id=game-1&open_id=user%201", latestWebUrl());
        assertTrue(accountResults.isEmpty());

        click(ShadowDialog.getLatestDialog(), android.R.id.closeButton);
        assertEquals(0, accountResults.get(0).getInt("code"));
    }
}
