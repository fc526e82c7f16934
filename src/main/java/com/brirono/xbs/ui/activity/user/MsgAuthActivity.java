/*
 * Verifies a phone number by SMS before password setup. requestCheckCode asks the server to send a
 * code, disables the button and, once the request succeeds, starts a 60-second countdown that
 * re-enables it. submitCheckCode posts the typed code for that phone. On success it opens
 * PwdSetActivity with the code and number and closes this screen. The phone field is shared by
 * both steps, but each step reads the input again.
 */
package com.brirono.xbs.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证
 */
public class MsgAuthActivity extends AppBaseActivity implements View.OnClickListener {

    private String phone;
    private Button getCodeButton;
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgauth);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("短信验证");

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);

        getCodeButton = (Button) findViewById(R.id.btn_get_check_code);
        getCodeButton.setOnClickListener(this);

        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_get_check_code:
                requestCheckCode();
                break;
            case R.id.btn_next:
                submitCheckCode();
                break;
        }
    }

    private void requestCheckCode() {
        phone = phoneEdit.getText().toString().trim();
        // Only the length is checked. For example, "1381234567" (10 digits) is rejected, but any
        // 11 characters pass.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请检查手机号格式!");
            return;
        }
        // The button is disabled before the request so repeated taps cannot send several requests.
        // Failure restores it, and success hands it to the countdown.
        getCodeButton.setEnabled(false);
        getCodeButton.setText("正在发送");
        sendRequest(new BeanRequest("/a/forget/getMsgVerificationCode/" + phone, RequestMethod.GET, Void.class),
                new HttpListener<BaseResp<Void>>() {
                    @Override
                    public void onSucceed(BaseResp<Void> response) {
                        getCodeButton.setText("已发送");
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailed(String failureCode, String failureMsg) {
                        getCodeButton.setText("获取验证码");
                        getCodeButton.setEnabled(true);
                    }
                });
    }

    private void submitCheckCode() {
        // The number is read again, so an edit made after requesting the code is what gets
        // verified.
        phone = phoneEdit.getText().toString().trim();
        if (phone.length() != 11) {
            showToast("请检查手机号格式!");
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码！");
            return;
        }

        Map<String, String> postData = new HashMap<>();
        postData.put("code", code);

        // The phone goes in the URL path and the code goes in the POST body.
        BeanRequest<Void> request = new BeanRequest<>("/a/forget/valiMsgVerificationCode/" + phone, RequestMethod.POST, Void.class);
        request.setRequestBody(postData);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                Intent intent = new Intent(MsgAuthActivity.this, PwdSetActivity.class);
                // Both values travel on to PwdSetActivity, and this screen finishes so the back
                // button skips it.
                intent.putExtra("MSG_CODE", code);
                intent.putExtra("PHONE_NUM", phone);
                MsgAuthActivity.this.startActivity(intent);

                MsgAuthActivity.this.finish();
            }
        });
    }

    /**
     * Runs for 60 000 ms with 1 000 ms ticks. onTick uses integer division, so 59 400 ms left
     * shows as "59 s". onFinish re-enables the button with a retry label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(String.format("%d s", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the finish callback directly, so the button text and enabled state are reset to
        // the retry state.
        countDownTimer.onFinish();
    }
}
