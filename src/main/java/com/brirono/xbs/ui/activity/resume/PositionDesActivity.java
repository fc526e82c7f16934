/*
 * Edits a position's duties and requirements. Both fields are prefilled from the POSITION_DUTY and
 * POSITION_REQUIRE extras. Saving needs both to be non-empty and then returns them under the same
 * keys with RESULT_OK.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;

/**
 * 填写岗位
 */
public class PositionDesActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText dutyEdit;
    private EditText requireEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_des);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        String require = getIntent().getStringExtra("POSITION_REQUIRE");
        String duty = getIntent().getStringExtra("POSITION_DUTY");
        dutyEdit = findViewById(R.id.edit_position_duty);
        requireEdit = findViewById(R.id.edit_position_require);
        // Only non-empty extras are written, so a missing one leaves the field as the layout
        // defines it.
        if (!TextUtils.isEmpty(duty)) {
            dutyEdit.setText(duty);
        }
        if (!TextUtils.isEmpty(require)) {
            requireEdit.setText(require);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save_position).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save_position:
                savePosition();
                break;
            default:
                break;
        }
    }

    /**
     * 保存岗位信息
     */
    private void savePosition() {
        String duty = dutyEdit.getText().toString();
        String require = requireEdit.getText().toString();
        // Duty is checked before require, so when both are empty only the duty toast shows.
        if (TextUtils.isEmpty(duty)) {
            showToast("请填写岗位职责");
            return;
        }
        if (TextUtils.isEmpty(require)) {
            showToast("请填写岗位要求");
            return;
        }
        // Uses the same extra keys as the input, so the caller reads the result back under the
        // keys it sent.
        Intent intent = new Intent();
        intent.putExtra("POSITION_DUTY", duty);
        intent.putExtra("POSITION_REQUIRE", require);
        setResult(RESULT_OK, intent);
        finish();
    }
}
