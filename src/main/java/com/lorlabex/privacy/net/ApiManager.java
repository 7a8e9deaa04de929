/*
 * Builds the form parameters for three privacy-server calls and hands them to KGHttp, whose
 * callback runs on the main thread. getGlobalPrivacy takes every value as an argument, while the
 * other two read the base URL and ids from KGPrivacy's config, so that config must be set first.
 */
package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;

import java.util.LinkedHashMap;
import java.util.Map;

/** Requests to the privacy server. */
public class ApiManager {

    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang,
                                        String pkgChannel, String version, Callback callback) {
        // LinkedHashMap keeps insertion order, so the query always reads game_id, fpid, lang,
        // pkg_channel, version.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", gameId);
        params.put("fpid", fpid);
        params.put("lang", lang);
        params.put("pkg_channel", pkgChannel);
        // KGHttp.encode sends a null value as an empty string, giving for example version= with
        // nothing after it.
        params.put("version", version);
        KGHttp.request("GET", baseUrl + "/privacy/global", params, callback);
    }

    public static void agreePrivacy(Callback callback) {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", config.getGameId());
        params.put("fpid", config.getFpid());
        params.put("lang", config.getLang());
        params.put("pkg_channel", config.getPkgChannel());
        KGHttp.request("POST", config.getBaseUrl() + "/privacy/agree", params, callback);
    }

    public static void restoreAccount(String gameId, String openId, Callback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_id", gameId);
        params.put("open_id", openId);
        KGHttp.request("POST", KGPrivacy.getInstance().getConfig().getBaseUrl() + "/account/restore", params, callback);
    }
}
