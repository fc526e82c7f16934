/*
 * Lets the user edit two texts, a duty and a requirement, filling them from the starting intent's
 * POSITION_DUTY and POSITION_REQUIRE extras. Saving returns both under the same keys with
 * RESULT_OK, so the caller can pass them straight back on its next call. Back finishes without
 * setting a result.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.xbs.R;

/**
 * @description 添加岗位职责
 */
public class PositionDesActivity extends BaseActivity implements View.OnClickListener {

    private EditText dutyEdit;
    private EditText requireEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_des);
        initViews();
    }

    private void initViews() {
        String require = getIntent().getStringExtra("POSITION_REQUIRE");//岗位要求
        String duty = getIntent().getStringExtra("POSITION_DUTY");//岗位职责
        dutyEdit = (EditText) findView(R.id.edit_position_duty);
        requireEdit = (EditText) findView(R.id.edit_position_require);

        // TextUtils.isEmpty also covers null, so a caller that omits either extra leaves that
        // field blank.
        if (!TextUtils.isEmpty(duty)) {
            dutyEdit.setText(duty);
        }
        if (!TextUtils.isEmpty(require)) {
            requireEdit.setText(require);
        }

        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_save_position).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_save_position:
                saveResult();
                break;
        }

    }

    /**
     * @description 保存结果
     */
    private void saveResult() {
        String dutyResult = dutyEdit.getText().toString();
        String requireResult = requireEdit.getText().toString();

        // The duty is checked before the requirement, so when both are blank only the duty toast
        // shows; either blank field stops the result from being set.
        if (TextUtils.isEmpty(dutyResult)) {
            showToast("请填写岗位职责");
            return;
        }
        if (TextUtils.isEmpty(requireResult)) {
            showToast("请填写岗位要求");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("POSITION_DUTY", dutyResult);
        intent.putExtra("POSITION_REQUIRE", requireResult);
        setResult(RESULT_OK, intent);
        finish();
    }

}
