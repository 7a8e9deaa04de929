// Stand-in for the game's privacy server, which cannot be had: it serves the per-language
// policies of privacy-data.json beside it and keeps who agreed and which accounts are deleted
// in memory. Runs with the JDK alone, on loopback:
//   java stubs/privacyserver/PrivacyServer.java PORT [DATA_FILE]
package privacyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyServer {

    public static final String DATA_FILE = "stubs/privacyserver/privacy-data.json";

    private final Map<String, String> policies = new HashMap<>();
    private final Set<String> agreed = new HashSet<>();
    private final Set<String> deleted = new HashSet<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("privacy server on http://localhost:" + server.getAddress().getPort());
    }

    /** Port 0 takes a free port: server.getAddress().getPort() tells which. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        PrivacyServer state = new PrivacyServer();
        String data = Files.readString(Path.of(dataFile));
        // The data file is one object of policies by language; each policy is cut out whole.
        Matcher key = Pattern.compile("\"([\\w-]+)\"\\s*:\\s*\\{").matcher(data);
        int from = data.indexOf('{') + 1;
        while (key.find(from)) {
            from = closingBrace(data, key.end() - 1) + 1;
            state.policies.put(key.group(1), data.substring(key.end() - 1, from));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    private static int closingBrace(String text, int open) {
        int depth = 0;
        boolean inString = false;
        for (int i = open; ; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> params = parse(post
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        String gameId = params.getOrDefault("game_id", "");
        String account = gameId + "|" + params.getOrDefault("open_id", "");

        if (path.equals("/account/delete")) {
            if (post) {
                deleted.add(account);
                reply(exchange, 200, "text/html", "<html><body><p>Account deleted.</p></body></html>");
            } else {
                reply(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"/account/delete\">"
                        + "<input type=\"hidden\" name=\"game_id\" value=\"" + html(gameId) + "\">"
                        + "<input type=\"hidden\" name=\"open_id\" value=\"" + html(params.get("open_id")) + "\">"
                        + "<p>Delete this account?</p><button type=\"submit\">Delete</button></form></body></html>");
            }
            return;
        }
        if (path.equals("/account/restore") && post) {
            json(exchange, deleted.remove(account) ? "{\"code\":0,\"msg\":\"restored\"}"
                    : "{\"code\":1,\"msg\":\"account is not deleted\"}");
            return;
        }
        String fpid = params.getOrDefault("fpid", "");
        if (gameId.isEmpty() || fpid.isEmpty()) {
            json(exchange, "{\"code\":1,\"msg\":\"game_id and fpid are required\"}");
            return;
        }
        String lang = params.getOrDefault("lang", "");
        String policy = policies.getOrDefault(lang, policies.get("en"));
        Matcher version = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(policy);
        String agreement = gameId + "|" + fpid + "|" + (policies.containsKey(lang) ? lang : "en") + "|"
                + (version.find() ? version.group(1) : "0");
        if (path.equals("/privacy/global")) {
            json(exchange, "{\"code\":0,\"ret\":{\"allowed\":" + agreed.contains(agreement) + "," + policy.substring(1) + "}");
        } else if (path.equals("/privacy/agree") && post) {
            agreed.add(agreement);
            json(exchange, "{\"code\":0,\"msg\":\"ok\"}");
        } else {
            reply(exchange, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        reply(exchange, 200, "application/json", body);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
