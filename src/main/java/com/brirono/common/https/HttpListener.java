/*
 * onFailed has an empty default, so only onSucceed must be written and a lambda can implement the
 * interface.
 */
package com.brirono.common.https;

/**
 * Told on the main thread how a request ended: onSucceed with the parsed answer when the server
 * says success, onFailed with the server's code and message otherwise ("-1" when no answer came).
 */
public interface HttpListener<T> {

    void onSucceed(T result);

    default void onFailed(String code, String message) {
    }
}
