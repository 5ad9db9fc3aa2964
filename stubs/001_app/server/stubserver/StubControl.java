// The tests' side of the stand-in server (StubServer): it talks to the server's control host over HTTP, so it works
// from Robolectric's sandbox, which shares no static fields with the JVM that started the server.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StubControl {
    private static final String CONTROL = "control.stub.example";

    private StubControl() {
    }

    /** A request the server was sent for one URL. */
    public static final class Received {
        public final String method;
        /** The query string as sent (not decoded), "" when none. */
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Received(JSONObject json) throws JSONException {
            method = json.getString("method");
            query = json.getString("query");
            body = json.getString("body");
            JSONObject h = json.getJSONObject("headers");
            for (Iterator<String> names = h.keys(); names.hasNext(); ) {
                String name = names.next();
                headers.put(name, h.getString(name));
            }
        }
    }

    /** From now on that URL (query ignored, http and https alike) answers with this status and body (UTF-8). */
    public static void answer(String url, int status, String body) {
        call("PUT", "/answer/" + key(url), status, body);
    }

    /** That URL answers from its file again (404 when it has none). */
    public static void restore(String url) {
        call("DELETE", "/answer/" + key(url), 0, null);
    }

    /** What the server was sent for that URL (query ignored), oldest first, since the start or the last reset. */
    public static List<Received> received(String url) {
        try {
            JSONArray array = new JSONArray(call("GET", "/received/" + key(url), 0, null));
            List<Received> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new Received(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every URL answers from its file again and the record of what was sent is emptied. */
    public static void reset() {
        call("POST", "/reset", 0, "");
    }

    private static String key(String url) {
        URI uri = URI.create(url);
        return uri.getHost().toLowerCase() + (uri.getPath().isEmpty() ? "/" : uri.getPath());
    }

    private static String call(String method, String path, int status, String body) {
        try {
            URL url = new URI("http", CONTROL, path, null).toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            if (status != 0) {
                connection.setRequestProperty("X-Status", String.valueOf(status));
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException(method + " " + url + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }
}
