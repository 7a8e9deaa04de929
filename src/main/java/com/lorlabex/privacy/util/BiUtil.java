/*
 * Logs privacy-popup events as JSON at INFO level under one tag. Every event carries the shared
 * static Version, Area and PopType, which other code assigns, plus the config's game_id and fpid,
 * and then the event's own pairs.
 */
package com.lorlabex.privacy.util;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/** BI events of the privacy popups. No BI server exists: each event is one JSON line in the log. */
public class BiUtil {

    public static final String TAG = "[sdk-log-bi]";

    /**
     * Static and shared by all events; these are 0 and null until something assigns them.
     */
    public static long Version;
    public static String PopType;
    public static String Area;

    public static void checkVersionStart(String lang) {
        event("check_version_start", lang);
    }

    public static void checkVersionResult(String lang, int status, String msg) {
        event("check_version_result", lang, "status", status, "msg", msg);
    }

    public static void showPopup(String lang) {
        event("show_popup", lang);
    }

    public static void click(String action, String lang) {
        event("click", lang, "action", action);
    }

    /** fields: the event's own names and values, in turn. */
    private static void event(String name, String lang, Object... fields) {
        // Read straight from the field, so an event logged before any config is set has no game_id
        // or fpid, because putting null removes the key in org.json.
        KGConfig config = KGPrivacy.getInstance().mConfig;
        JSONObject event = JsonUtil.put("event", name);
        JsonUtil.put(event, "lang", lang);
        JsonUtil.put(event, "version", Version);
        JsonUtil.put(event, "area", Area);
        JsonUtil.put(event, "pop_type", PopType);
        JsonUtil.put(event, "game_id", config == null ? null : config.getGameId());
        JsonUtil.put(event, "fpid", config == null ? null : config.getFpid());
        // Example: click("agree","en") passes "action","agree", which adds "action":"agree" after
        // the shared fields.
        for (int i = 0; i < fields.length; i += 2) {
            JsonUtil.put(event, (String) fields[i], fields[i + 1]);
        }
        KGLog.i(TAG, event);
    }
}
