/*
 * Has a single abstract method, so an implementation can be given as a lambda.
 */
package com.brirono.xbs.callback;

/**
 * Told when a count shown on the screen (e.g. unread messages) changes.
 */
public interface ProgressListener {

    void onIndexChanged(int count);
}
