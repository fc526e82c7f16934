/*
 * Two-method callback whose onFailure carries only a message string and no exception.
 */
package com.brirono.xbs.callback;

/**
 * Told whether a sign-in succeeded, or why it failed.
 */
public interface LoginCallback {

    void onSuccess();

    void onFailure(String msg);
}
