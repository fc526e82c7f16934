/*
 * Wraps one NoHttp request queue in a singleton, so all screens queue into it and cancel by sign.
 */
package com.brirono.https;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The one queue of the screens' queued requests; a screen cancels what it queued by the
 * cancel sign it gave its requests.
 */
public class RequestTagManager {
    private static final RequestTagManager INSTANCE = new RequestTagManager();
    private final RequestQueue queue = new RequestQueue(3);

    public static RequestTagManager getInstance() {
        return INSTANCE;
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        // what comes back unchanged in the listener's callbacks, letting one listener tell its
        // requests apart.
        queue.add(what, request, listener);
    }

    public void cancelByTag(Object tag) {
        // Matches the cancel sign each request carries, not the what number.
        queue.cancelBySign(tag);
    }
}
