/*
 * Has the same two methods as LoginCallback but is a separate type, so one cannot be passed where
 * the other is expected.
 */
package com.brirono.xbs.callback;

/**
 * Told whether a piece of work such as a sign-in succeeded, or why it failed.
 */
public interface ResultCallback {

    void onSuccess();

    void onFailure(String msg);
}
