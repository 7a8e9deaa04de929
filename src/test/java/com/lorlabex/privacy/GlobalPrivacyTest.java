/*
 * Covers openGlobalPrivacy against the test server: which popup each lang gets (a generic one for
 * en, a checkbox one for ko, a message layout for ja), what agreeing, disagreeing and closing
 * report, and the version kept in SharedPreferences through SPUtil. Agreeing stores the popup's
 * version (3 for en, 2 for ko, 5 for ja here) and reports code 0. A stored version that matches,
 * or an fpid that already agreed, reports code 1 with no popup. Exiting reports -1 and finishes
 * the Activity, and failures report 2. BI events are read back from the log under BiUtil.TAG.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.SdkTestBase;
import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class GlobalPrivacyTest extends SdkTestBase {

    private void open(String base, String gameId, String lang) {
        // The config JSON is concatenated with a fixed fpid, so base, gameId and lang must not
        // hold quotes.
        KGPrivacy.getInstance().openGlobalPrivacy("{\"baseUrl\":\"" + base + "\",\"gameId\":\"" + gameId
                + "\",\"fpid\":\"fp-1\",\"lang\":\"" + lang + "\"}");
    }

    private <T extends KGHintView> T popup(String lang, Class<T> type) throws InterruptedException {
        open(baseUrl, "game-1", lang);
        // The popup is added only after the server thread replies, so this polls until a window of
        // the wanted class is registered.
        waitUntil(() -> KGWindowManager.getNativeWindow(type) != null);
        return KGWindowManager.getNativeWindow(type);
    }

    private static String text(KGHintView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private long storedVersion() {
        // 0 when nothing is stored; tests treat 0 as not yet agreed and write 0 to reset it.
        return SPUtil.getLong(activity, "last_global_privacy_version", 0L);
    }

    private static void clickLink(KGHintView view, String linkText) {
        TextView message = view.findViewById(android.R.id.message);
        Spanned spanned = (Spanned) message.getText();
        // Finds the link by its visible text; the first character of the first match must lie in a
        // ClickableSpan, or the [0] index throws.
        int start = spanned.toString().indexOf(linkText);
        spanned.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(message);
    }

    @Test
    public void globalAgreeStoresTheVersion() throws Exception {
        GlobalPrivacyPopView view = popup("en", GlobalPrivacyPopView.class);
        assertEquals("Privacy Policy", text(view, android.R.id.title));
        // In this popup button1 is Disagree and button2 is Agree.
        assertEquals("Disagree", text(view, android.R.id.button1));
        assertEquals("Agree", text(view, android.R.id.button2));
        clickLink(view, "Privacy Policy");
        assertEquals("https://privacy-cdn.example/en/privacy.html", latestWebUrl());

        click(view, android.R.id.button2);
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals(3L, storedVersion());
        assertNull(KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class));

        // The stored 3 now matches, so opening again shows no popup and reports code 1 with
        // already allowed!.
        open(baseUrl, "game-1", "en");
        assertEquals("already allowed!", waitForResult(2).getString("message"));
        assertEquals(1, results.get(1).getInt("code"));
    }

    @Test
    public void globalDisagreeAsksThenExits() throws Exception {
        GlobalPrivacyPopView view = popup("en", GlobalPrivacyPopView.class);
        // Disagree only opens the exit dialog; Back closes it and leaves the privacy popup open
        // with no result, so Disagree can be pressed again.
        click(view, android.R.id.button1);
        ExitAppPopView exit = KGWindowManager.getNativeWindow(ExitAppPopView.class);
        assertEquals("Back", text(exit, android.R.id.button1));
        click(exit, android.R.id.button1);
        assertNull(KGWindowManager.getNativeWindow(ExitAppPopView.class));
        assertTrue(results.isEmpty());

        click(view, android.R.id.button1);
        exit = KGWindowManager.getNativeWindow(ExitAppPopView.class);
        assertEquals("Exit", text(exit, android.R.id.button2));
        // Exit reports -1, finishes the Activity and leaves the stored version at 0.
        click(exit, android.R.id.button2);
        assertEquals(-1, results.get(0).getInt("code"));
        assertTrue(activity.isFinishing());
        assertEquals(0L, storedVersion());
    }

    @Test
    public void krAgreeNeedsEveryBoxChecked() throws Exception {
        KRPrivacyPopView view = popup("ko", KRPrivacyPopView.class);
        // In the ko popup button1 agrees only when every checkbox is checked; otherwise a toast
        // asks for all and the same popup stays open.
        click(view, android.R.id.button1);
        assertEquals("모든 항목에 동의해 주세요.", ShadowToast.getTextOfLatestToast());
        assertSame(view, KGWindowManager.getNativeWindow(KRPrivacyPopView.class));
        assertTrue(results.isEmpty());

        LinearLayout boxes = view.findViewById(android.R.id.list);
        assertEquals(2, boxes.getChildCount());
        // Both checkboxes are checked directly, so the next button1 click agrees and stores
        // version 2.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(true);
        }
        click(view, android.R.id.button1);
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals(2L, storedVersion());
    }

    @Test
    public void krCloseAsksWithMatchingLabelsAndAgreeAllAgrees() throws Exception {
        KRPrivacyPopView view = popup("ko", KRPrivacyPopView.class);
        // The close control also opens the exit dialog, but with the buttons the other way round:
        // button2 goes back and button1 exits.
        click(view, android.R.id.closeButton);
        ExitAppPopView exit = KGWindowManager.getNativeWindow(ExitAppPopView.class);
        assertEquals("돌아가기", text(exit, android.R.id.button2));
        click(exit, android.R.id.button2);
        assertNull(KGWindowManager.getNativeWindow(ExitAppPopView.class));
        assertFalse(activity.isFinishing());

        // button2 agrees to everything at once, whatever the checkboxes say, and stores 2.
        click(view, android.R.id.button2);
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals(2L, storedVersion());

        // Resetting to 0 makes the ko popup show again so the exit path can be tried.
        SPUtil.putLong(activity, "last_global_privacy_version", 0L);
        KRPrivacyPopView again = popup("ko", KRPrivacyPopView.class);
        click(again, android.R.id.closeButton);
        exit = KGWindowManager.getNativeWindow(ExitAppPopView.class);
        assertEquals("종료", text(exit, android.R.id.button1));
        click(exit, android.R.id.button1);
        assertEquals(-1, results.get(1).getInt("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageLayoutListsLinksAndOkAgrees() throws Exception {
        KGMessagePrivacyPopViewImp view = popup("ja", KGMessagePrivacyPopViewImp.class);
        // The ja layout's single button carries the platform OK text; clicking it agrees and
        // stores 5.
        assertEquals(activity.getString(android.R.string.ok), text(view, android.R.id.button1));
        clickLink(view, "利用規約");
        assertEquals("https://privacy-cdn.example/ja/terms.html", latestWebUrl());

        click(view, android.R.id.button1);
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals(5L, storedVersion());
    }

    @Test
    public void versionRulesEqualAndAllowedPass() throws Exception {
        // A stored version equal to the popup's version gives code 1 and no popup.
        SPUtil.putLong(activity, "last_global_privacy_version", 3L);
        open(baseUrl, "game-1", "en");
        assertEquals(1, waitForResult(1).getInt("code"));
        assertNull(KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class));

        // The server reports "allowed" once this fpid agreed: the version is stored without a popup.
        SPUtil.putLong(activity, "last_global_privacy_version", 0L);
        // agreePrivacy takes no arguments and acts on the config from the previous open, so the
        // agreement is for fp-1.
        KGPrivacy.getInstance().agreePrivacy();
        assertEquals(0, waitForResult(2).getInt("code"));
        open(baseUrl, "game-1", "en");
        assertEquals(1, waitForResult(3).getInt("code"));
        assertEquals(3L, storedVersion());
        // The pass is also logged as the newest BI event, with pop_type pass.
        assertTrue(lastBiEvent().toString().contains("\"pop_type\":\"pass\""));
    }

    @Test
    public void serverErrorsGiveCodeTwo() throws Exception {
        // An empty gameId gives code 2 and a BI status of 1.
        open(baseUrl, "", "en");
        assertEquals(2, waitForResult(1).getInt("code"));
        assertEquals(1, lastBiEvent().getInt("status"));

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with nothing listening, so
        // the connection is refused: code 2 and BI status 3.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        open("http://localhost:" + closedPort, "game-1", "en");
        assertEquals(2, waitForResult(2).getInt("code"));
        assertEquals(3, lastBiEvent().getInt("status"));

        // A config that is not JSON also reports code 2, and its BI event has version -1.
        KGPrivacy.getInstance().openGlobalPrivacy("not json");
        assertEquals(2, waitForResult(3).getInt("code"));
        assertEquals(-1L, lastBiEvent().getLong("version"));
    }

    @Test
    public void openPrivacyWebOpensAFetchedEntry() throws Exception {
        // With the config cleared, openPrivacyWeb has nothing to look in and shows no dialog,
        // checked by the count of shown dialogs.
        KGPrivacy.getInstance().mConfig = null;
        int before = ShadowDialog.getShownDialogs().size();
        KGPrivacy.getInstance().openPrivacyWeb("payment");
        assertEquals(before, ShadowDialog.getShownDialogs().size());

        // Opening the global popup loads a config that has a payment entry, whose link then opens.
        popup("en", GlobalPrivacyPopView.class);
        KGPrivacy.getInstance().openPrivacyWeb("payment");
        assertEquals("https://privacy-cdn.example/en/payment.html", latestWebUrl());

        int shown = ShadowDialog.getShownDialogs().size();
        // A key the config lacks also shows nothing.
        KGPrivacy.getInstance().openPrivacyWeb("unknown");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static JSONObject lastBiEvent() throws Exception {
        // Parses the newest log line under BiUtil.TAG as one JSON object; it throws if no BI event
        // was logged.
        var logs = ShadowLog.getLogsForTag(BiUtil.TAG);
        return new JSONObject(logs.get(logs.size() - 1).msg);
    }
}
