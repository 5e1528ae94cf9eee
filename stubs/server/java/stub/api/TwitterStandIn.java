/*
 * Stand-in for the few Twitter endpoints twitter4j calls when the app shares to Twitter (OAuth 1.0a
 * sign-in: request token, the sign-in page, access token; and a status update with media).
 * Twitter's servers cannot be had: twitter4j is pointed here by its own configuration properties
 * (the twitter4j.* system properties in surefire's configuration). Served by ApiServer under
 * /twitter/. Its sign-in page signs the user in at once and sends the browser back to the
 * app's callback with a verifier.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class TwitterStandIn implements HttpHandler {

    /** request token -> the app's callback; request token -> verifier; access token -> user id */
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final Map<String, String> verifiers = new HashMap<String, String>();
    private final Map<String, String> users = new HashMap<String, String>();
    /** the statuses posted: text, and the media's size in bytes (0 without media) */
    final List<String[]> statuses = new ArrayList<String[]>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange ex) throws IOException, org.json.JSONException {
        String path = ex.getRequestURI().getPath().substring("/twitter".length());
        // Unlike Twitter, which rejects a request whose oauth_signature, timestamp or nonce does
        // not verify, this stub reads the OAuth parameters without checking any signature, so any
        // consumer key or secret is accepted.
        Map<String, String> oauth = oauth(ex.getRequestHeaders().getFirst("Authorization"));
        byte[] body = ApiServer.read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // oauth_callback and oauth_verifier come as form parameters
            oauth.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
            String token = UUID.randomUUID().toString();
            callbacks.put(token, oauth.get("oauth_callback"));
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authenticate") && callbacks.containsKey(query(ex, "oauth_token"))) {
            String token = query(ex, "oauth_token");
            String verifier = UUID.randomUUID().toString();
            verifiers.put(token, verifier);
            String callback = callbacks.get(token);
            ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(ex, 302, "text/plain", "");
        } else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null
                && oauth.get("oauth_verifier").equals(verifiers.remove(oauth.get("oauth_token")))) {
            String token = UUID.randomUUID().toString();
            // User ids here are 1, 2, 3 in order of access-token grants, unlike Twitter's large
            // account ids.
            String userId = String.valueOf(users.size() + 1);
            users.put(token, userId);
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + userId + "&screen_name=sharer" + userId);
        } else if (path.startsWith("/1.1/statuses/update") && users.containsKey(oauth.get("oauth_token"))) {
            String[] status = type != null && type.startsWith("multipart/form-data") ? media(type, body)
                    : new String[] {oauth.get("status"), "0"};
            statuses.add(status);
            String userId = users.get(oauth.get("oauth_token"));
            String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            JSONObject user = new JSONObject().put("id", Long.parseLong(userId)).put("id_str", userId)
                    .put("name", "Sharer " + userId).put("screen_name", "sharer" + userId).put("created_at", now);
            // The tweet id is the count of statuses posted so far (1 for the first), unlike
            // Twitter's large, non-sequential ids.
            send(ex, 200, "application/json", new JSONObject().put("id", statuses.size()).put("id_str", "" + statuses.size())
                    .put("text", status[0]).put("created_at", now).put("user", user).toString());
        } else {
            // Every request that matches no branch gets this 401 with code 89, including unknown
            // paths, unlike Twitter, which answers an unknown path with 404.
            send(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    /** The status text and media size from a multipart body. */
    private static String[] media(String type, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String status = "";
        int media = 0;
        for (String part : text.split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String content = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
            if (part.contains("name=\"status\"")) {
                status = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else if (part.contains("name=\"media")) {
                media = content.length();
            }
        }
        return new String[] {status, String.valueOf(media)};
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The oauth_* parameters of an "OAuth k="v", ..." header. */
    private static Map<String, String> oauth(String header) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        ApiServer.send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
