/*
 * Holds the game's connection settings for the privacy server, which ApiManager and the account
 * calls read, together with the privacy entries keyed by their "key" for later lookup. The strings
 * start empty rather than null, so a config built with the no-argument constructor still returns
 * "" from every getter.
 */
package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/** The game's ids for the privacy server, and the privacy entries it sent, by key. */
public class KGConfig {

    private String baseUrl = "";
    private String gameId = "";
    private String fpid = "";
    private String lang = "";
    private String pkgChannel = "";
    private int uiMode;
    public String tipMessage;
    private final Map<String, PrivacyBean> privacyBeans = new HashMap<>();

    public KGConfig() {
    }

    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    /** Adds the entries of the array (null adds nothing); an entry replaces one with its key. */
    public void updatePrivacyBean(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            PrivacyBean bean = new PrivacyBean(array.optJSONObject(i));
            // Example: entries with the keys "terms", "privacy" and "terms" leave two beans, and
            // the second "terms" entry wins.
            privacyBeans.put(bean.getKey(), bean);
        }
    }

    public PrivacyBean getPrivacyBean(String key) {
        // Null when no entry with that key has been added.
        return privacyBeans.get(key);
    }
}
