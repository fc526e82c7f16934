/*
 * Receives each queued request's result or failure message, keyed by the number it was queued
 * under.
 */
package com.brirono.https;

/**
 * Told on the main thread how a request queued by a screen went; what is the number the
 * screen queued it under.
 */
public interface HttpListener {
    void onSucceed(int what, HttpResponse response);

    void onFailed(int what, HttpResponse response);
}
