/*
 * A Dialog whose content is built in code: a horizontal row of a ProgressBar and a TextView whose
 * text setMsg replaces at any time.
 */
package com.brirono.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small waiting dialog: a spinner and a message.
 */
public class XBSProgressDialog extends Dialog {

    private final TextView msgView;

    public XBSProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px, used around the row and as the gap before
        // the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        msgView = new TextView(context);
        msgView.setPadding(padding, 0, 0, 0);
        layout.addView(msgView);
        setContentView(layout);
    }

    public void setMsg(String msg) {
        msgView.setText(msg);
    }
}
