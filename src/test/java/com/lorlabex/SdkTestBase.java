/*
 * Before each test, builds a Robolectric Activity, initialises KGTools with it, starts
 * PrivacyServer and sends every privacy result, parsed to JSON, into results; after each test,
 * closes the privacy windows and stops the server. Replies come from other threads while UI work
 * is posted to the main looper, so tests poll with waitUntil or waitForResult, which idle the
 * looper between checks.
 */
package com.lorlabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import privacyserver.PrivacyServer;

/** A game's Activity handed to the SDK, the privacy server stand-in on a free loopback port, and the privacy results. */
public abstract class SdkTestBase {

    protected Activity activity;
    protected HttpServer server;
    protected String baseUrl;
    protected final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.init(activity);
        server = PrivacyServer.start(0, PrivacyServer.DATA_FILE);
        // The port actually bound is read back from the server's address, and every request in the
        // tests is built on this baseUrl.
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        KGPrivacy.getInstance().initCallback(result -> results.add(JsonUtil.buildJSONObject(result)));
    }

    @After
    public void tearDownSdk() {
        // Closing the whole KGPrivacy window group keeps a popup from one test out of the next.
        KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
        server.stop(0);
    }

    /** Runs what was posted to the main thread until the condition holds (replies come from other threads). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds, and each round runs what worker
        // threads posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected JSONObject waitForResult(int count) throws InterruptedException {
        waitUntil(() -> results.size() >= count);
        // count is 1-based: waitForResult(2) waits for two results and returns results.get(1).
        return results.get(count - 1);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL that the newest dialog's WebView loaded. */
    protected static String latestWebUrl() {
        return shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Depth-first: the view itself is tested first, then each child in index order, so the first
     * match wins; null when nothing in the tree matches.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a form to the server stand-in, as a page's form would. */
    protected String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST whose body is the
        // UTF-8 form text.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the exchange; a status of 400 or above makes it throw
        // and fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
