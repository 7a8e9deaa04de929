/*
 * Sends one request per call on a new thread with HttpURLConnection, reads the body as UTF-8 text,
 * and hands a KGResponse to the callback through ThreadUtil.runOnUI. Any HTTP status counts as an
 * answer. Only an exception before a status arrives, such as a refused connection or a timeout,
 * becomes code -1 and goes to onError.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** GET with a query, or POST of a form, off the main thread; the callback runs on the main thread. */
public class KGHttp {

    public static void request(String method, String url, Map<String, String> params, Callback callback) {
        new Thread(() -> {
            KGResponse response;
            try {
                String form = encode(params);
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "GET".equals(method) ? url + "?" + form : url).openConnection();
                // Ten seconds each to connect and to read; past that, the exception path reports
                // code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(method);
                if ("POST".equals(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                // Statuses of 400 and above carry their body in the error stream, which may be
                // null, hence the check below.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        stream.transferTo(body);
                    }
                }
                response = new KGResponse(code, connection.getResponseMessage(), body.toString("UTF-8"));
            } catch (Exception e) {
                // e.toString gives the exception class and message, which are stored where a
                // normal response keeps the status message.
                response = new KGResponse(-1, e.toString(), "");
            }
            // Copied to an effectively final variable because the lambda cannot capture response,
            // which is assigned in two branches.
            KGResponse result = response;
            ThreadUtil.runOnUI(() -> {
                if (result.code() >= 0) {
                    callback.onResponse(result);
                } else {
                    callback.onError(result);
                }
            });
        }).start();
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder writes spaces as +, so a lang of "zh CN" is sent as lang=zh+CN.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
