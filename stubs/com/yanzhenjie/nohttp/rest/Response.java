/*
 * Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest), which no registry serves: the
 * outcome of one request, its parsed result or the exception that stopped it.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * A class with a public constructor here, whereas NoHttp declares Response as an interface, so
 * building one with new compiles only against this stub.
 */
public class Response<T> {

    private final Request<T> request;
    private final int        responseCode;
    private final Headers    headers;
    private final T          result;
    private final Exception  exception;
    private final boolean    fromCache;

    public Response(Request<T> request, int responseCode, Headers headers, T result, Exception exception,
                    boolean fromCache) {
        this.request = request;
        this.responseCode = responseCode;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
        this.fromCache = fromCache;
    }

    public Request<T> request() {
        return request;
    }

    public int responseCode() {
        return responseCode;
    }

    public Headers getHeaders() {
        return headers;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
