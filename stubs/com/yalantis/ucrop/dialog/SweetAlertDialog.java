// Stub: stands in for com.yalantis.ucrop.dialog.SweetAlertDialog (picture picker's ucrop fork, not served).
// A plain progress dialog (spinner + title text) built in code.
package com.yalantis.ucrop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    private final TextView titleView;

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setPadding(pad, 0, 0, 0);
        root.addView(titleView);
        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }
}
