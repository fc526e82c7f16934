/*
 * Immutable pair of a request's parsed result and its failure message, built by
 * HttpRequestListener.
 */
package com.brirono.https;

/**
 * The outcome of an HttpRequest: the envelope's data as the request's type (a list of it for a
 * list request), or the message why it failed (the server's returnMsg, or the network error).
 */
public class HttpResponse {
    /**
     * Also null on a success without data, so a null result alone does not mean failure.
     */
    private final Object result;
    private final String message;

    public HttpResponse(Object result, String message) {
        this.result = result;
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
