/*
 * Registers an account by phone number with an SMS code. requestCode checks the phone and password
 * fields and asks the server to send a code. On success it starts a 60-second countdown on the
 * send button, which re-enables the button at the end. register checks the code and the same
 * fields again, then posts the code and both passwords with the phone in the path, and closes the
 * screen on success. The fields are re-read on each call, so edits made after requesting a code
 * are what get registered.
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

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.tool.util.AccountChecker;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 用户注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountInput, passwordInput, confirmInput, codeInput;
    private Button registerButton, sendCodeButton;

    /**
     * Shared by requestCode and register; each overwrites them from the inputs before use.
     */
    private String phone, password, rePassword;

    /**
     * Counts 60 seconds in 1-second ticks; the send button stays disabled for the whole run.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60_000, 1000) {
        @SuppressLint("DefaultLocale")
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated, e.g. 59400 ms gives "59 s".
            sendCodeButton.setText(String.format("%d s", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Ending the countdown is what makes a new code request possible.
            sendCodeButton.setText("重新获取");
            sendCodeButton.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("用户注册");

        accountInput = (EditText) findView(R.id.et_account_register);
        passwordInput = (EditText) findView(R.id.et_pwd_register);
        confirmInput = (EditText) findView(R.id.et_pwd_confirm);

        sendCodeButton = (Button) findView(R.id.btn_get_check_code);
        sendCodeButton.setOnClickListener(this);

        codeInput = (EditText) findView(R.id.et_check_code);
        findView(R.id.tv_protocol).setOnClickListener(this);

        registerButton = (Button) findView(R.id.btn_register);
        registerButton.setOnClickListener(this);
    }

    /**
     * view的点击事件
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.btn_get_check_code:
                requestCode();
                break;

            case R.id.tv_protocol:
                startActivity(new Intent(this, LicenceServiceActivity.class));
                break;

            case R.id.btn_register:
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        phone = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        rePassword = confirmInput.getText().toString().trim();

        // This check is only on length, so any 11-character text passes; register checks the phone
        // with AccountChecker instead.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请检查账号格式!");

        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            showToast("密码和确认密码不能为空!");

        } else if (!password.equals(rePassword)) {
            showToast("确认密码与密码不相同!");

        } else if (password.length() < 6) {
            // Length is measured after trimming, so "  abc12 " counts as 5 characters and is
            // rejected.
            showToast("密码长度不低于6位");

        } else {
            // Disabled before the request so a second tap cannot send another code; only a failure
            // or the end of the countdown enables it again.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("正在发送");
            httpClient.get(this, "a/register/getMsgVerificationCode/" + phone,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(String string, Call call, Response response) {
                            sendCodeButton.setText("已发送");
                            // The button stays disabled, and the countdown text replaces this
                            // label from the first tick.
                            countDownTimer.start();// 开始计时
                        }

                        @Override
                        public void onFailure(Call call, Response response, Exception e) {
                            sendCodeButton.setText("获取验证码");
                            sendCodeButton.setEnabled(true);
                            showError(response);
                        }
                    });
        }
    }

    /**
     * 注册
     */
    private void register() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码！");
            // An empty code also re-enables the send button so the user can ask for a code again.
            sendCodeButton.setEnabled(true);
            return;
        }

        // Fields are read again here, so values changed since the code was requested are the ones
        // validated and sent.
        phone = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        rePassword = confirmInput.getText().toString().trim();
        if (isEmpty(phone) || !AccountChecker.isPhoneNumber(phone)) {
            showToast("请检查手机号码格式");

        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            showToast("密码、确认密码不能为空!");

        } else if (!password.equals(rePassword)) {
            showToast("确认密码与密码不同!");

        } else if (password.length() < 6) {
            showToast("密码长度不低于6位");

        } else {
            // Disabled during the request; only a failure enables it again, since success closes
            // the screen.
            registerButton.setEnabled(false);
            registerButton.setText("注册中...");

            // 请求注册
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("password", password);
            params.put("rePassword", rePassword);

            String json = new JSONObject(params).toString();
            // The phone goes in the path, while the code and both passwords go in the JSON body.
            httpClient.postJson(this, "a/register/registerByCode/" + phone, json,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(String string, Call call, Response response) {
                            registerButton.setText("注册成功,请登录");
                            finish();
                        }

                        @Override
                        public void onFailure(Call call, Response response, Exception e) {
                            registerButton.setEnabled(true);
                            registerButton.setText("注 册");
                            showError(response);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the timer's finish callback directly, which restores the send button's text and
        // enables it.
        countDownTimer.onFinish();
    }
}
