/*
 * Sets a new password for the phone number in the PHONE_NUM extra, using the verification code
 * from the MSG_CODE extra. initViews shows the number and wires the back and finish buttons.
 * submitPassword validates locally, then posts the code and both passwords as JSON to an endpoint
 * whose path ends in the phone number. The screen closes on success.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 密码设置
 */

public class PwdSetActivity extends BaseActivity implements View.OnClickListener {
    private EditText passwordInput;
    private EditText confirmInput;

    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_center);
        textView.setText("设置密码");

        TextView textView2 = (TextView) findView(R.id.tv_phone_num);
        passwordInput = (EditText) findView(R.id.et_set_pwd);
        confirmInput = (EditText) findView(R.id.et_set_confirm);

        // Read once here and reused by submitPassword, both for the account check and as the last
        // path segment.
        phoneNum = getIntent().getStringExtra("PHONE_NUM");
        textView2.setText(phoneNum);

        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.btn_over).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_over:
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        // Both values are trimmed, so surrounding spaces neither count toward the six-character
        // minimum nor reach the server.
        String password = passwordInput.getText().toString().trim();
        String confirm = confirmInput.getText().toString().trim();

        // Validation order is the account first, then both fields non-empty, then equality, then
        // length; only the first failing rule shows its toast. Example: matching passwords "12345"
        // pass the first three checks but fail the length rule, because 5 < 6.
        if (isEmptyAccount(phoneNum) || !AccountChecker.isValidAccount(phoneNum)) {
            showToast("请检查账号格式！");
        } else {
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
                showToast("密码和确认密码不能为空！");
            } else {
                if (!password.equals(confirm)) {
                    showToast("密码与确认密码不同！");
                } else {
                    if (password.length() < 6) {
                        showToast("密码不能少于6位！");
                    } else {

                        // The code is taken from the intent at submit time, not from any field on
                        // this screen.
                        String  msgCode = getIntent().getStringExtra("MSG_CODE");

                        Map<String, String> map = new HashMap<>();
                        map.put("code", msgCode);
                        map.put("password", password);
                        map.put("rePassword", confirm);

                        // The body is built with org.json's JSONObject from the string map,
                        // holding code, password and rePassword.
                        String params = new JSONObject(map).toString();
                        String url = "a/forget/editPass/" + phoneNum;
                        ApiClient.post(this, url, params, new HttpCallback() {
                            // Only success is handled here, and it closes the screen.
                            @Override
                            public void onSuccess(String responseBody, Call call, Response response) {
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }
}
