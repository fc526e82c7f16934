/*
 * Signs in with an account and a password, and links to registration and password reset. initData
 * pre-fills the account field from the value saved under "account". A login tap trims and checks
 * both fields, then hands them to a new LoginManager. The callback only hides the progress
 * indicator, and shows the error message on failure; anything that happens after a successful
 * login is left to LoginManager or other listeners.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.SpHelper;
import com.brirono.xbs.R;
import com.brirono.xbs.callback.ResultCallback;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.user.MsgAuthActivity;
import com.brirono.xbs.ui.activity.user.RegisterActivity;

/**
 * Login with account and password; also the way to register and to reset a forgotten password.
 */
public class PwdLoginFragment extends AppBaseFragment implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_pwd;
    }

    @Override
    protected void initView() {
        accountEdit = findView(R.id.et_account);
        passwordEdit = findView(R.id.et_pwd);
        findView(R.id.btn_login).setOnClickListener(this);
        findView(R.id.tv_register).setOnClickListener(this);
        findView(R.id.tv_forgot_pwd).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A saved account is shown again only when it is non-empty, so a first launch leaves the
        // field blank.
        String account = new SpHelper().getString(getContext(), "account");
        if (!TextUtils.isEmpty(account))
            accountEdit.setText(account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                loginWithPassword();
                break;
            case R.id.tv_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.tv_forgot_pwd:
                startActivity(new Intent(getActivity(), MsgAuthActivity.class));
                // Any other view id is ignored.
                break;
        }
    }

    private void loginWithPassword() {
        String account = accountEdit.getText().toString().trim();
        // The password is trimmed like the account, so leading and trailing spaces are never sent.
        String password = passwordEdit.getText().toString().trim();
        // The account is checked before the password, so with both empty only the account prompt
        // shows.
        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码！");
            return;
        }
        // A new LoginManager is built for each attempt, so settings from an earlier attempt do not
        // carry over.
        LoginManager loginManager = new LoginManager(getContext());
        loginManager.setLoginName(account);
        loginManager.setPassword(password);
        loginManager.setCallback(new ResultCallback() {
            // Success only hides the progress indicator; this fragment does not navigate anywhere
            // itself.
            @Override
            public void onSuccess() {
                dismissProgress();
            }

            @Override
            public void onFailure(String msg) {
                dismissProgress();
                // The server or network message is appended to a fixed prefix so the user sees the
                // cause.
                showToast("登录错误:" + msg);
            }
        });
        loginManager.login();
    }
}
