/*
 * Verifies a phone number by SMS: the user asks the server to send a code, then posts the typed
 * code back. On success, PwdSetActivity opens with the code and phone, and this screen closes.
 * codeButton carries the state of the flow: it is disabled while the send request runs and through
 * a 60-second countdown, and it is enabled again when that request fails or the countdown
 * finishes.
 */
package com.brirono.xbs.ui.activity;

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

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.tool.util.AccountChecker;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class MsgAuthActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private String phone;

    /**
     * Runs for 60000 ms and ticks every 1000 ms. For example, 42500 ms remaining shows "42 s",
     * because integer division drops the fraction.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText(String.format("%d s", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            codeButton.setText("重新获取");
            codeButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgauth);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = findView(R.id.tv_center);
        tvTitle.setText("短信验证");
        phoneEdit = findView(R.id.et_phone);
        codeEdit = findView(R.id.et_code);
        codeButton = findView(R.id.btn_get_check_code);
        codeButton.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_get_check_code:
                requestCheckCode();
                break;
            case R.id.btn_next:
                verifyCode();
                break;
        }
    }

    private void requestCheckCode() {
        phone = phoneEdit.getText().toString().trim();
        // This step checks only for a non-empty 11-character string. verifyCode applies
        // AccountChecker.isPhoneNumber instead, so a number accepted here can still be rejected at
        // the next step.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showMessage("请检查手机号格式!");
            return;
        }
        // Disabled before the request so repeated taps send nothing more. It becomes enabled again
        // only in onError or in the timer's onFinish.
        codeButton.setEnabled(false);
        codeButton.setText("正在发送");
        String url = "a/forget/getMsgVerificationCode/" + phone;
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                codeButton.setText("已发送");
                countDownTimer.start();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                codeButton.setText("获取验证码");
                codeButton.setEnabled(true);
                handleError(response);
            }
        });
    }

    /**
     * 与服务端验证短信验证码
     */
    private void verifyCode() {
        // The phone is read again, so an edit made after sending the code takes effect. The phone
        // goes in the URL path and the code in a JSON body of the form {"code": value}.
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !AccountChecker.isPhoneNumber(phone)) {
            showMessage("请检查手机号格式!");
            return;
        }
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入短信验证码！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        String json = new JSONObject(params).toString();
        String url = "a/forget/valiMsgVerificationCode/" + phone;
        ApiClient.post(this, url, json, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // The verified code and phone are passed along as the MSG_CODE and PHONE_NUM
                // extras.
                Intent intent = new Intent(MsgAuthActivity.this, PwdSetActivity.class);
                intent.putExtra("MSG_CODE", code);
                intent.putExtra("PHONE_NUM", phone);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the timer's finish handler directly, which resets the button text and enables it.
        countDownTimer.onFinish();
    }
}
