/*
 * Part of the stand-in for the app's HTTP server: what a route handler gets for one request
 * (path and query params, JSON body, signed-in user) and how it answers.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Ctx {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson OUT = GSON.newBuilder().serializeNulls().create();

    /** Thrown by a handler to answer a failure. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final HttpExchange exchange;
    public final byte[] bytes;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();
    /** Parsed JSON body (object or array), or null. */
    public JsonElement body;
    /** The signed-in user (live store object), its id and token; null when not signed in. */
    public JsonObject user;
    public String userId;
    public String token;

    String contentType = "application/json; charset=utf-8";
    byte[] out;

    Ctx(HttpExchange exchange, byte[] bytes) {
        this.exchange = exchange;
        this.bytes = bytes;
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    void parseBody() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (bytes.length == 0 || (type != null && !type.contains("json"))) return;
        try {
            body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw fail("请求数据格式错误");
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The body as an object (empty when absent or not an object). */
    public JsonObject obj() {
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A string member of the body object, trimmed; null when missing. */
    public String str(String key) {
        JsonElement e = obj().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    /** Fails with code 500 and the message unless ok. */
    public void require(boolean ok, String msg) {
        if (!ok) throw fail(msg);
    }

    public Fail fail(String msg) {
        return fail("500", msg);
    }

    public Fail fail(String code, String msg) {
        return new Fail(code, msg);
    }

    /** Answers success with data (a JsonElement or any object gson can write). */
    public void ok(Object data) {
        answer("0", "成功", data);
    }

    /** Answers a body that is not the JSON envelope (pages, files). */
    public void raw(String contentType, byte[] data) {
        this.contentType = contentType;
        this.out = data;
    }

    void answer(String code, String msg, Object data) {
        out = envelope(code, msg, data);
    }

    static byte[] envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("returnMsg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return OUT.toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}
