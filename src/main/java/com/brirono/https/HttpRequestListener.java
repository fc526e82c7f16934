/*
 * Adapts NoHttp's response callbacks to HttpListener, wrapping each outcome in an HttpResponse;
 * start and finish events are dropped.
 */
package com.brirono.https;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Hands the queue's answer to a request on to the screen's HttpListener.
 */
public class HttpRequestListener<T> implements OnResponseListener<T> {
    private final Request<T> request;
    private final HttpListener listener;

    public HttpRequestListener(Request<T> request, HttpListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // A success never carries a message; its result is whatever parseResponse returned, null
        // included.
        listener.onSucceed(what, new HttpResponse(response.get(), null));
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        Exception e = response.getException();
        // A failure never carries a result; a non-zero returnCode arrives as the server's
        // returnMsg, and the message is null when no exception is attached.
        listener.onFailed(what, new HttpResponse(null, e == null ? null : e.getMessage()));
    }

    @Override
    public void onFinish(int what) {
    }
}
