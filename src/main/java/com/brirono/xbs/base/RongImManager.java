package com.brirono.xbs.base;

import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Holds the app's one connection to the IM service: connected with the imToken that sign-in gives,
 * dropped when the app leaves the foreground, ended at log-out.
 */
public final class RongImManager {

    private static final RongImManager INSTANCE = new RongImManager();

    private RongImManager() {
    }

    public static RongImManager getInstance() {
        return INSTANCE;
    }

    public void connect(String imToken) {
        if (TextUtils.isEmpty(imToken)) {
            return;
        }
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** Drops the connection; the next connect takes it up again. */
    public void disconnect2() {
        RongIM.getInstance().disconnect();
    }

    /** Ends the IM session of the user who logs out. */
    public void logout2() {
        RongIM.getInstance().logout();
    }
}
