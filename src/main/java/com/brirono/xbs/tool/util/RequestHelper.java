/*
 * Each call builds an OkHttp request, enqueues it on one shared client and returns at once. The
 * answer is parsed on OkHttp's thread and handed to the callback through a main-looper Handler. A
 * returnCode of "0" yields onSuccess with data as text, while any other code or an unreadable body
 * yields onError and then onFailure. get, request, post and postJson all go through send.
 */
package com.brirono.xbs.tool.util;

import android.os.Handler;
import android.os.Looper;

import com.brirono.common.https.HttpsContext;
import com.brirono.http.callback.HttpCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request layer over OkHttp: posts JSON to a path under the server's base URL with the
 * session token, reads the {"returnCode","returnMsg","data"} envelope and answers the callback on
 * the main thread.
 */
public class RequestHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread OkHttp
     * answers on.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Loads baseUrl/path (a GET); answered as post is. */
    public void get(Object tag, String path, HttpCallback callback) {
        send(new Request.Builder().get(), tag, path, callback);
    }

    /**
     * Another name for get.
     */
    public void request(Object tag, String path, HttpCallback callback) {
        get(tag, path, callback);
    }

    /**
     * Another name for post.
     */
    public void postJson(Object tag, String path, String json, HttpCallback callback) {
        post(tag, path, json, callback);
    }

    /** Posts json to baseUrl/path; tag marks the call as the caller's. */
    public void post(Object tag, String path, String json, HttpCallback callback) {
        send(new Request.Builder().post(RequestBody.create(JSON, json)), tag, path, callback);
    }

    private void send(Request.Builder builder, Object tag, String path, HttpCallback callback) {
        // Reads HttpsContext.baseUrl and userToken at send time, and a null token is sent as an
        // empty userToken header. A path that already starts with "/" produces a double slash,
        // e.g. baseUrl + "//a/b".
        Request request = builder.url(HttpsContext.baseUrl + "/" + path).tag(tag)
                .header("userToken", HttpsContext.userToken == null ? "" : HttpsContext.userToken).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure no Response exists, so the callbacks receive null for it.
                main.post(() -> fail(callback, call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text; an OkHttp body can be read this way only once.
                String text = response.body().string();
                try {
                    JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                    // A missing returnMsg becomes an empty message.
                    String msg = envelope.has("returnMsg") ? envelope.get("returnMsg").getAsString() : "";
                    // Success requires the exact text "0". A missing returnCode makes get return
                    // null, and the resulting NullPointerException is handled by the catch below.
                    if ("0".equals(envelope.get("returnCode").getAsString())) {
                        JsonElement data = envelope.get("data");
                        // Worked cases: data that is absent or JSON null gives null, the string
                        // "abc" gives abc without quotes, the number 5 gives "5", and the object
                        // {"id":1} gives its JSON text {"id":1}.
                        String body = data == null || data.isJsonNull() ? null
                                : data.isJsonPrimitive() ? data.getAsString() : data.toString();
                        main.post(() -> callback.onSuccess(body, call, response));
                    } else {
                        // Copies the response with its message set to returnMsg, so failure
                        // handlers can show the server's text through response.message().
                        Response answered = response.newBuilder().message(msg).build();
                        main.post(() -> fail(callback, call, answered, new IOException(msg)));
                    }
                } catch (RuntimeException e) {
                    // A body that is not a JSON object, such as an HTML error page, lands here and
                    // is reported with the original response.
                    main.post(() -> fail(callback, call, response, e));
                }
            }
        });
    }

    /**
     * Calls onError and then onFailure on the same callback, so a callback that overrides both
     * hears about one failure twice.
     */
    private static void fail(HttpCallback callback, Call call, Response response, Exception e) {
        callback.onError(call, response, e);
        callback.onFailure(call, response, e);
    }
}
