/*
 * Registers a new account in two server steps: requestCheckCode validates the form and asks the
 * server to send a verification code for the 11-character account, then register posts that code
 * with both passwords. The register button first opens the licence screen, and register runs only
 * once that screen returns AGREE true. After that, the button's new label makes later taps call
 * register directly. A single countdown timer, started by the send callback, keeps the code button
 * disabled for 60 seconds after a successful send.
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

public class RegisterActivity extends AppBaseActivity implements View.OnClickListener {

    private Button registerButton, checkCodeButton;
    private EditText accountEdit, passwordEdit, confirmEdit, checkCodeEdit;
    /**
     * Both requestCheckCode and register re-read these from the inputs, so each request is built
     * from what is typed at that moment.
     */
    private String account, password, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("用户注册");
        accountEdit = (EditText) findViewById(R.id.et_account_register);
        passwordEdit = (EditText) findViewById(R.id.et_pwd_register);
        confirmEdit = (EditText) findViewById(R.id.et_pwd_confirm);
        checkCodeButton = (Button) findViewById(R.id.btn_get_check_code);
        checkCodeButton.setOnClickListener(this);
        checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_register:
                // The button reads "确定" only after the licence has been accepted
                if ("确定".equals(registerButton.getText().toString().trim())) {
                    register();
                } else {
                    // The licence screen is told it was opened from registration and answers under
                    // request code 200, which onActivityResult handles.
                    Intent intent = new Intent(this, LicenceServiceActivity.class);
                    intent.putExtra("ACTION_REGISTER", true);
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.btn_get_check_code:
                requestCheckCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result means the licence screen closed without answering, so the button keeps its
        // pre-licence label and a later tap opens the licence again; an explicit refusal closes
        // registration altogether.
        if (requestCode == 200) {
            if (data == null) {
                registerButton.setText("下一步");
                return;
            }
            boolean isAgree = data.getBooleanExtra("AGREE", false);
            if (isAgree) {
                // Changing the label records acceptance, so if register stops on a validation
                // error the next tap retries it without reopening the licence.
                registerButton.setText("确定");
                register();
            } else {
                finish();
            }
        }
    }

    private void requestCheckCode() {
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmEdit.getText().toString().trim();

        // Checks run in order and stop at the first failure, e.g. a 10-character account is
        // rejected before the passwords are looked at; length is tested last, once both passwords
        // match.
        if (TextUtils.isEmpty(account) || account.length() != 11) {
            showToast("请检查账号格式!");
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            showToast("密码和确认密码不能为空!");
        } else if (!password.equals(confirmPassword)) {
            showToast("确认密码与密码不相同!");
        } else if (password.length() < 6) {
            showToast("密码长度不低于6位");
        } else {
            // Disabling before the request blocks a second send while this one is pending; only
            // the failure callback or the countdown's onFinish turns it back on.
            checkCodeButton.setEnabled(false);
            checkCodeButton.setText("正在发送");

            // The account travels in the path rather than a body, and the response carries no data
            // (Void).
            BeanRequest request = new BeanRequest<>(
                    "/a/register/getMsgVerificationCode/" + account,
                    RequestMethod.GET, Void.class);
            sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object result) {
                    onCodeSent((BaseResp<Void>) result);
                }

                public void onCodeSent(BaseResp<Void> response) {
                    checkCodeButton.setText("已发送");
                    // Starts the shared 60-second countdown, whose ticks then overwrite this label
                    // each second.
                    countDownTimer.start();
                }

                @Override
                public void onFailed(String code, String message) {
                    checkCodeButton.setText("获取验证码");
                    checkCodeButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms; as a field initialiser it exists from
     * construction, before any send callback can start it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 45300 ms left shows "45 s".
            checkCodeButton.setText(String.format("%d s", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            checkCodeButton.setText("重新获取");
            checkCodeButton.setEnabled(true);
        }
    };

    private void register() {
        String code = checkCodeEdit.getText().toString().trim();
        // The code is checked before the form, so a missing code is reported first; this branch
        // also re-enables the code button.
        if (TextUtils.isEmpty(code)) {
            checkCodeButton.setEnabled(true);
            showToast("请输入短信验证码！");
            return;
        }

        // The form is validated again because the fields may have changed since the code was sent.
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        confirmPassword = confirmEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account) || account.length() != 11) {
            showToast("请检查手机号码格式");
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            showToast("密码、确认密码不能为空!");
        } else if (!password.equals(confirmPassword)) {
            showToast("确认密码与密码不同!");
        } else if (password.length() < 6) {
            showToast("密码长度不低于6位");
        } else {
            registerButton.setEnabled(false);
            registerButton.setText("注册中...");
            // The body holds the code and both passwords while the account goes in the path, the
            // same layout the code request uses.
            Map<String, String> map = new HashMap<>();
            map.put("code", code);
            map.put("password", password);
            map.put("rePassword", confirmPassword);
            BeanRequest request = new BeanRequest<>(
                    "/a/register/registerByCode/" + account,
                    RequestMethod.POST, Void.class);
            request.setRequestBody(map);
            sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object result) {
                    onRegistered((BaseResp<Void>) result);
                }

                public void onRegistered(BaseResp<Void> response) {
                    registerButton.setText("注册成功,请登录");
                    finish();
                }

                @Override
                public void onFailed(String code, String message) {
                    registerButton.setEnabled(true);
                    registerButton.setText("注 册");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        countDownTimer.onFinish();
        super.onDestroy();
    }
}
