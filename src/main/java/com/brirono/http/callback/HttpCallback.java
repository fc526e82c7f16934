/*
 * Base of a request's answer: a subclass must implement onSuccess, while the two failure hooks are
 * empty, so a failure is ignored unless one of them is overridden.
 */
package com.brirono.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of a request of ApiClient or RequestHelper: onSuccess gets the envelope's data as
 * JSON text; a failure calls both onError and onFailure (screens override the one they use) with
 * the response (its message is the server's returnMsg; null when no answer came) and the cause.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(String data, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void onFailure(Call call, Response response, Exception e) {
    }
}
