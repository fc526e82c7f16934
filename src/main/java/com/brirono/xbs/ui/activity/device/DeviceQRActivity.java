/*
 * Lets the user type the code a QR scan would produce and returns it to the calling screen through
 * setResult.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;

/**
 * Stand-in for the QR scanner screen (camera and decoder are a device): the code a scan would
 * decode is typed in instead. Hands it back as a scan does: "result_type" 1 with the text in
 * "result_string", or "result_type" 2 (decoding failed) when nothing was entered.
 */
public class DeviceQRActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText codeEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_qr);
        codeEdit = (EditText) findViewById(R.id.et_qr_code);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.btn_qr_ok).setOnClickListener(this);
    }

    /**
     * Both the back view and the OK button end here. Only OK sets a result, so back returns the
     * Activity default: RESULT_CANCELED with no data.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_qr_ok) {
            // The text is trimmed first, so input of only spaces counts as empty. For example, "
            // " becomes "", which sends result_type 2 and result_string "", still with RESULT_OK.
            String code = codeEdit.getText().toString().trim();
            Intent data = new Intent();
            data.putExtra("result_type", TextUtils.isEmpty(code) ? 2 : 1);
            data.putExtra("result_string", code);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
