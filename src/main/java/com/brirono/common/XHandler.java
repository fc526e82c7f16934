/*
 * One static main-looper handler for delayed posts; because it is shared, clearing all its
 * messages cancels every caller's work.
 */
package com.brirono.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One shared handler on the main thread, for delayed work.
 */
public final class XHandler {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private XHandler() {
    }

    public static Handler getHandler() {
        return HANDLER;
    }
}
