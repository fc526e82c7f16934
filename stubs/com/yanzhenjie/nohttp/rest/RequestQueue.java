/*
 * Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest), which no registry serves: runs
 * requests off the main thread through okhttp and tells the listener on the main thread. Answers
 * to requests in REQUEST_NETWORK_FAILED_READ_CACHE mode are kept, to answer when the network fails.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class RequestQueue {

    private final OkHttpClient            client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final ExecutorService         executor;
    private final Handler                 mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Request<?>, Boolean> running = new ConcurrentHashMap<>();
    /**
     * Cached answers live only in this map, so each queue starts empty and loses them when the
     * process ends. NoHttp instead keeps its cache in a store it is set up with, by default a
     * database that outlives queues and processes.
     */
    private final Map<String, byte[]>     cache = new ConcurrentHashMap<>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        running.put(request, Boolean.TRUE);
        mainHandler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response = execute(request);
            mainHandler.post(() -> {
                running.remove(request);
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    /** Runs the request on the calling thread. */
    public <T> Response<T> execute(Request<T> request) {
        Headers headers = new Headers();
        int code = 0;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            RequestBody body = null;
            if (request.getRequestMethod().allowRequestBody()) {
                byte[] bytes = request.getBody() == null ? new byte[0] : request.getBody();
                String type = request.getContentType() == null ? "application/json" : request.getContentType();
                body = RequestBody.create(MediaType.parse(type), bytes);
            }
            builder.method(request.getRequestMethod().name(), body);
            byte[] bytes;
            try (okhttp3.Response answer = client.newCall(builder.build()).execute()) {
                code = answer.code();
                for (String name : answer.headers().names()) {
                    for (String value : answer.headers(name)) {
                        headers.add(name, value);
                    }
                }
                bytes = answer.body() == null ? new byte[0] : answer.body().bytes();
            }
            if (code >= 500 && request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
                throw new IOException("HTTP " + code);
            }
            T result = request.parseResponse(headers, bytes);
            if (request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
                cache.put(request.url(), bytes);
            }
            return new Response<>(request, code, headers, result, null, false);
        } catch (IOException e) {
            byte[] cached = request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                    ? cache.get(request.url()) : null;
            if (cached != null) {
                try {
                    return new Response<>(request, code, headers, request.parseResponse(headers, cached), null, true);
                } catch (Exception parse) {
                    return new Response<>(request, code, headers, null, parse, true);
                }
            }
            return new Response<>(request, code, headers, null, e, false);
        } catch (Exception e) {
            return new Response<>(request, code, headers, null, e, false);
        }
    }

    public void cancelBySign(Object sign) {
        for (Request<?> request : running.keySet()) {
            if (sign != null && sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> request : running.keySet()) {
            request.cancel();
        }
        // cancelled requests are forgotten at once, and kept-alive connections are closed
        running.clear();
        client.connectionPool().evictAll();
    }

    /** True when every request added has been answered to its listener or cancelled. */
    public boolean isIdle() {
        return running.isEmpty();
    }
}
