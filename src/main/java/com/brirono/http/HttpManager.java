/*
 * Shares one OkHttp client through a static singleton and cancels that client's calls by request
 * tag.
 */
package com.brirono.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client of ApiClient's requests; a screen cancels the calls it tagged with
 * itself when its view goes.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient client() {
        return client;
    }

    public void cancel(Object tag) {
        // Queued calls are checked before running ones, so a call that starts between the two
        // loops still shows up in the running list; tag must be non-null because equals is called
        // on it.
        for (Call call : client.dispatcher().queuedCalls()) if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls()) if (tag.equals(call.request().tag())) call.cancel();
    }
}
