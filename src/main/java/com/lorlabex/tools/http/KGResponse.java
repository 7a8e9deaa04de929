/*
 * Wraps one HTTP reply as an immutable status code, status message and body string. The body stays
 * text until toJSONObject parses it through JsonUtil.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class KGResponse {

    private final int code;
    private final String message;
    private final String body;

    public KGResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** The HTTP status, or -1 when the server could not be reached. */
    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String string() {
        return body;
    }

    public JSONObject toJSONObject() {
        // Parses the body again on every call and caches nothing, so keep the result if it is
        // needed twice.
        return JsonUtil.buildJSONObject(body);
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
    }
}
