/*
 * Forwards each "MsgChange" broadcast to the ProgressListener given at construction by passing its
 * MSG_COUNT extra to onIndexChanged, and ignores every other action.
 */
package com.brirono.xbs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirono.xbs.callback.ProgressListener;

public class MsgChangeReceiver extends BroadcastReceiver {
    private ProgressListener msgCounter;

    public MsgChangeReceiver(ProgressListener msgCounter) {
        this.msgCounter = msgCounter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MsgChange".equals(action)) {
            // A broadcast without MSG_COUNT reports 0.
            int msgCount = intent.getIntExtra("MSG_COUNT", 0);
            msgCounter.onIndexChanged(msgCount);
        }
    }
}
