// The game's side of the SDK, run under Robolectric. Start the privacy server stand-in first:
//   java stubs/privacyserver/PrivacyServer.java 8765
// then: mvn -B test -Pexample   (another server: -Dprivacy.url=http://localhost:PORT)
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Set by the privacy callback, which runs on the main thread while the looper idles; once it
     * is true the polling loop also stops.
     */
    static boolean privacyAnswered;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before the SDK builds any window, because KGWindow and KGHintView take
            // their Activity and context from KGTools.
            KGTools.init(this);
            KGPrivacy.getInstance().initCallback(result -> {
                privacyAnswered = true;
                System.out.println("privacy callback: " + result);
            });
            KGGuard.Instance().initWithConfig("{\"appId\":\"example-game\"}", data -> System.out.println("guard callback: " + data));
            // The privacy.url system property replaces the default local server, so the same test
            // can target another port.
            KGPrivacy.getInstance().openGlobalPrivacy("{\"baseUrl\":\"" + System.getProperty("privacy.url", "http://localhost:8765")
                    + "\",\"gameId\":\"example-game\",\"fpid\":\"player-1\",\"lang\":\"en\"}");
        }
    }

    @Test
    public void play() throws InterruptedException {
        // setup drives the Activity through create, start and resume, so onCreate has issued every
        // SDK call before the loop starts.
        Robolectric.buildActivity(GameActivity.class).setup();
        GlobalPrivacyPopView popup = null;
        // At most 1000 rounds of 10 ms, about ten seconds of sleep, ending early once the popup is
        // open or the callback has answered.
        for (int i = 0; i < 1000 && popup == null && !privacyAnswered; i++) {
            Thread.sleep(10);
            // KGHttp delivers its callbacks by posting to the main looper; idling runs them here,
            // and without it no response would reach the SDK.
            shadowOf(Looper.getMainLooper()).idle();
            // Finds the popup only between its show and dismiss, since those add it to and remove
            // it from KGWindowManager.
            popup = KGWindowManager.getNativeWindow(GlobalPrivacyPopView.class);
        }
        if (popup != null) {
            System.out.println("popup title: " + ((TextView) popup.findViewById(android.R.id.title)).getText());
            System.out.println("popup message: " + ((TextView) popup.findViewById(android.R.id.message)).getText());
            System.out.println("buttons: " + ((TextView) popup.findViewById(android.R.id.button1)).getText()
                    + " | " + ((TextView) popup.findViewById(android.R.id.button2)).getText());
            System.out.println("pressing: " + ((TextView) popup.findViewById(android.R.id.button2)).getText());
            // Clicks the second button, whose listener gives the player's answer.
            popup.findViewById(android.R.id.button2).performClick();
        }
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"getSmDeviceId\"}");
    }
}
