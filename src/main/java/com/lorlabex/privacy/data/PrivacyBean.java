/*
 * One privacy entry read from server JSON; it cannot change once built.
 */
package com.lorlabex.privacy.data;

import org.json.JSONObject;

/** One privacy entry of the server: its key, the link text and the page's URL. */
public class PrivacyBean {

    private final String key;
    private final String value;
    private final String link;

    public PrivacyBean(JSONObject object) {
        // optString gives "" for a missing field, so absent parts are empty strings, never null,
        // and SpanUtil skips an empty value.
        this.key = object.optString("key");
        this.value = object.optString("value");
        this.link = object.optString("link");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
