/*
 * Sends JSON messages to KGGuard, each naming a method with optional parameters, and checks the
 * JSON objects it reports to the callback given to initWithConfig. Captcha tests take the latest
 * shown dialog and click its buttons by Android id; tracking is checked through the lines
 * ShadowLog captured under the SmAntiFraud tag.
 */
package com.lorlabex.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.lorlabex.SdkTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGGuardTest extends SdkTestBase {

    private final List<JSONObject> received = new ArrayList<>();

    @Before
    public void setCallback() {
        // A config that is not JSON sets the callback and reports a failed init.
        KGGuard.Instance().initWithConfig("not json", received::add);
        // The failed init still installs received as the callback; removing its report lets each
        // test start from an empty list and count only its own reports.
        assertEquals(KGGuard.ERROR_INIT_FAILED, received.remove(0).optInt("code"));
    }

    private Dialog captcha(String captchaId, boolean hideClose, String lang) {
        // The message is joined as a string, so captchaId and lang must not hold quotes; the
        // returned dialog is whatever was shown last, the captcha only if one appeared.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\",\"parameters\":{\"captchaId\":\"" + captchaId
                + "\",\"isHideCloseButton\":" + hideClose + ",\"lang\":\"" + lang + "\"}}");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void initWithConfigReportsFingerprintIdAndToken() {
        KGGuard.Instance().initWithConfig("{\"appId\":\"game-1\"}", received::add);

        // Two reports in order: the fingerprint id, then the anti-fraud id with code 0; the two
        // ids must differ.
        assertEquals(2, received.size());
        assertEquals("fp_deviceId", received.get(0).optString("type"));
        assertEquals("sm_device_id", received.get(1).optString("type"));
        assertEquals(0, received.get(1).optInt("code"));
        assertFalse(received.get(0).optString("data").isEmpty());
        assertNotEquals(received.get(0).optString("data"), received.get(1).optString("data"));
    }

    @Test
    public void getSmDeviceIdReportsTheAntiFraudId() {
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
        // Asked twice in one process, the anti-fraud id is the same both times.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");

        assertEquals("sm_device_id", received.get(0).optString("type"));
        assertEquals(0, received.get(0).optInt("code"));
        assertEquals(received.get(0).optString("data"), received.get(1).optString("data"));
    }

    @Test
    public void smTrackHandsTheIdsToTheAntiFraudSdk() {
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"smTrack\",\"parameters\":{\"eventId\":\"login\",\"viewId\":\"main\"}}");
        // smTrack without parameters logs nothing, and neither call reports to the callback, so
        // exactly one log line is expected.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"smTrack\"}");

        assertEquals(1, ShadowLog.getLogsForTag("SmAntiFraud").size());
        assertTrue(ShadowLog.getLogsForTag("SmAntiFraud").get(0).msg.contains("eventId=login viewId=main"));
        assertTrue(received.isEmpty());
    }

    @Test
    public void captchaVerifyReportsSuccessAndCloseReportsNothing() {
        Dialog dialog = captcha("cid-1", false, "ko");
        assertEquals("LANG_KO", shadowOf(dialog).getTitle().toString());
        // Verify reports verification_success with code 0 and a non-empty validate token.
        click(dialog, android.R.id.button1);

        assertEquals("verification_success", received.get(0).optString("type"));
        assertEquals(0, received.get(0).optInt("code"));
        assertFalse(received.get(0).optString("validate").isEmpty());

        Dialog second = captcha("cid-1", false, "en");
        // The close control dismisses the dialog without any report, so received still holds only
        // the earlier success.
        click(second, android.R.id.closeButton);
        assertTrue(shadowOf(second).hasBeenDismissed());
        assertEquals(1, received.size());
        // With isHideCloseButton true the dialog has no close view at all.
        assertNull(captcha("cid-1", true, "en").findViewById(android.R.id.closeButton));
    }

    @Test
    public void captchaLanguagesErrorCodesAndBadMessages() {
        // Pairs of requested lang and expected title: zh-TW and zh-CN get their own types, while
        // bare zh and upper-case EN both give LANG_EN.
        String[][] langs = {{"ja", "LANG_JA"}, {"zh-TW", "LANG_ZH_TW"}, {"zh-CN", "LANG_ZH_CN"}, {"it", "LANG_IT"},
                {"zh", "LANG_EN"}, {"EN", "LANG_EN"}};
        for (String[] lang : langs) {
            assertEquals(lang[0], lang[1], shadowOf(captcha("cid-1", true, lang[0])).getTitle().toString());
        }

        // An empty captchaId gives a verification_error report whose code is ERROR_INIT_FAILED.
        captcha("", true, "en");
        assertEquals(KGGuard.ERROR_INIT_FAILED, received.get(0).optInt("code"));
        assertEquals("verification_error", received.get(0).optString("type"));

        // A message without a method, text that is not JSON and displayCaptcha without parameters
        // all report nothing, so the single error stays the only report.
        KGGuard.Instance().sendMessageToSdk("{\"parameters\":{}}");
        KGGuard.Instance().sendMessageToSdk("not json");
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"displayCaptcha\"}");
        assertEquals(1, received.size());
    }
}
