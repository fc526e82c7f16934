/*
 * Drives login by SMS code: the user enters an 11-character phone, asks for a code, and then logs
 * in with it. Requesting a code disables the button until the request fails or the 60-second
 * countdown ends. Login hands the endpoint path and a combined "phone,code" credential to
 * LoginManager. initData prefills the account field from the saved "account" preference; as an
 * AppBaseFragment it runs only on first inflation.
 */
package com.brirono.xbs.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brirono.common.SpHelper;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.callback.ResultCallback;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.user.MsgAuthActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class CodeLoginFragment extends AppBaseFragment implements View.OnClickListener {

    private EditText    accountEdit;
    private EditText    passwordEdit;
    private Button      getCodeButton;
    private String      phone;

    /**
     * Runs for 60000 ms with 1000 ms ticks and shows the remaining whole seconds, for example
     * 59400 ms becomes "59 s" through integer division. onFinish re-enables the button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        @SuppressLint("DefaultLocale")
        public void onTick(long l) {
            getCodeButton.setText(String.format("%d s", l / 1000));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_code;
    }

    @Override
    protected void initView() {
        accountEdit = findView(R.id.et_account);
        passwordEdit = findView(R.id.et_pwd);
        getCodeButton = findView(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        findView(R.id.tv_forgot_pwd).setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String account = new SpHelper().getString(getContext(), "account");
        if (!TextUtils.isEmpty(account))
            accountEdit.setText(account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                sendVerifyCode();
                break;
            case R.id.tv_forgot_pwd:
                startActivity(new Intent(getActivity(), MsgAuthActivity.class));
                break;
            case R.id.btn_login:
                loginWithCode();
                break;
        }
    }

    private void sendVerifyCode() {
        phone = accountEdit.getText().toString().trim();
        // Only the length is checked, not whether the characters are digits, so "1380000000x"
        // passes.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请检查手机号格式");
            return;
        }
        // The button is disabled before sending to block repeat requests; onFailed re-enables it,
        // and after onSucceed the countdown's onFinish does.
        getCodeButton.setEnabled(false);
        getCodeButton.setText("正在发送");
        // The trimmed phone is appended directly to the request path.
        BeanRequest request = new BeanRequest<>("/a/login/getMsgVerificationCode/" + phone, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> baseResp) {
                getCodeButton.setText("已发送");
                countDownTimer.start();
            }

            @Override
            public void onFailed(String returnCode, String message) {
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
        });
    }

    private void loginWithCode() {
        phone = accountEdit.getText().toString().trim();
        String verifyCode = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码！");
            return;
        }
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请检查手机号码格式！");
            return;
        }
        LoginManager loginManager = new LoginManager(getContext());
        // The endpoint path goes in as the login name and "phone,code" as the password; for
        // example phone 12345678901 with code 4821 gives "12345678901,4821".
        loginManager.setLoginName("/a/login/loginOnSmsCode");
        loginManager.setPassword(phone + "," + verifyCode);
        loginManager.setCallback(new ResultCallback() {
            @Override
            public void onSuccess() {
                dismissProgress();
            }

            @Override
            public void onFailure(String msg) {
                dismissProgress();
                showToast("登录错误:" + msg);
            }
        }).login();
    }

    @Override
    public void onDestroyView() {
        // Calls onFinish directly to put back the retry text and enabled state before the view is
        // torn down.
        countDownTimer.onFinish();
        super.onDestroyView();
    }

}
