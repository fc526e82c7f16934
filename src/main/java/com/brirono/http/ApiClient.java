/*
 * Static OkHttp request helpers: post and get build a request, and send adds the URL and token
 * header and enqueues it. The asynchronous callback decides from the JSON envelope which
 * HttpCallback methods run, always posted to the main looper. The HTTP status is not looked at;
 * only the envelope's returnCode decides. Every failure calls onError and then onFailure.
 */
package com.brirono.http;

import android.os.Handler;
import android.os.Looper;

import com.brirono.common.https.HttpsContext;
import com.brirono.http.callback.HttpCallback;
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
import okhttp3.ResponseBody;

/**
 * Request layer over OkHttp: posts JSON to a path ("a/...") under the server's base URL
 * with the session token. onSuccess gets the whole {"returnCode","returnMsg","data"} text when the
 * code is "0"; otherwise onFailure gets the response (its body that text, its message the
 * returnMsg), or null when no answer came. Callbacks run on the main thread.
 */
public class ApiClient {
    private static final OkHttpClient CLIENT = HttpManager.getInstance().client();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Object tag, String path, HttpCallback callback) {
        // With no body the request posts an empty JSON object "{}".
        post(tag, path, "{}", callback);
    }

    public static void postJson(Object tag, String path, String json, HttpCallback callback) {
        post(tag, path, json, callback);
    }

    public static void post(Object tag, String path, String json, HttpCallback callback) {
        send(new Request.Builder().post(RequestBody.create(JSON, json)), tag, path, callback);
    }

    public static void get(Object tag, String path, HttpCallback callback) {
        send(new Request.Builder().get(), tag, path, callback);
    }

    /** Loads the path (a GET). */
    public static void request(Object tag, String path, HttpCallback callback) {
        get(tag, path, callback);
    }

    private static void send(Request.Builder builder, Object tag, String path, HttpCallback callback) {
        // A "/" is inserted between the base URL and the path, so paths are written without a
        // leading slash, e.g. "a/u/user/getUserInfo".
        Request request = builder.url(HttpsContext.baseUrl + "/" + path).tag(tag)
                .header("userToken", HttpsContext.userToken == null ? "" : HttpsContext.userToken).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no response, so the callback gets null for it.
                MAIN.post(() -> fail(callback, call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so its text is copied into a fresh body on
                // kept that callbacks can read again.
                String text = response.body().string();
                Response kept = response.newBuilder().body(ResponseBody.create(JSON, text)).build();
                try {
                    JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                    // Example: {"returnCode":"401","returnMsg":"x"} reaches onError and onFailure
                    // with a response whose message is "x" and an IOException carrying "x"; a
                    // missing returnMsg becomes "".
                    if ("0".equals(envelope.get("returnCode").getAsString())) {
                        MAIN.post(() -> callback.onSuccess(text, call, kept));
                    } else {
                        String msg = envelope.has("returnMsg") ? envelope.get("returnMsg").getAsString() : "";
                        Response failed = kept.newBuilder().message(msg).build();
                        MAIN.post(() -> fail(callback, call, failed, new IOException(msg)));
                    }
                } catch (RuntimeException e) {
                    // Text that is not a JSON object, or one without returnCode, throws here and
                    // is reported as a failure carrying the unchanged response.
                    MAIN.post(() -> fail(callback, call, kept, e));
                }
            }
        });
    }

    private static void fail(HttpCallback callback, Call call, Response response, Exception e) {
        callback.onError(call, response, e);
        callback.onFailure(call, response, e);
    }
}
