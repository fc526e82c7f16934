/*
 * Wraps one NoHttp RequestQueue of size 4 and one DownloadQueue of size 2 behind a singleton. The
 * HttpListener overload adds HttpResponseListener's envelope and sign-in handling, while the
 * OnResponseListener overload passes raw outcomes through.
 */
package com.brirono.common.https;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The one queue every request of the app goes through.
 */
public final class HttpQueue {

    private static final HttpQueue INSTANCE = new HttpQueue();

    private final RequestQueue queue = new RequestQueue(4);

    private HttpQueue() {
    }

    public static HttpQueue getInstance() {
        return INSTANCE;
    }

    public <T> void request(Request<T> request, OnResponseListener<T> listener) {
        // Every request is added with what = 0, so listeners cannot tell requests apart by what;
        // cancel them by sign instead.
        queue.add(0, request, listener);
    }

    public <T> void request(Request<T> request, HttpListener<T> listener) {
        // No context is passed, so failure toasts go through the application context.
        queue.add(0, request, new HttpResponseListener<>(request, listener));
    }

    public void cancelRequestSign(Object sign) {
        queue.cancelBySign(sign);
    }

    /** Drops every request still waiting for its answer. */
    public void cancelAll() {
        queue.cancelAll();
    }

    /** True when no request waits for its answer. */
    public boolean isIdle() {
        return queue.isIdle();
    }

    private final com.yanzhenjie.nohttp.download.DownloadQueue downloads = new com.yanzhenjie.nohttp.download.DownloadQueue(2);

    /** Fetches a file into the request's folder; the listener hears start, progress and the end. */
    public void download(int what, com.yanzhenjie.nohttp.download.DownloadRequest request, com.yanzhenjie.nohttp.download.DownloadListener listener) {
        // Downloads keep the caller's what.
        downloads.add(what, request, listener);
    }
}
