/*
 * Lets a signed-in user change their password. initViews shows the account and wires the submit
 * button only when AppConfig.userId is non-empty. Otherwise it opens CompleteInfoActivity and
 * finishes, leaving the input fields unbound. submitPassword checks the three inputs locally,
 * posts them as JSON and, on success, sends the user to LoginActivity.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改密码
 */

public class PwdManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView oldPwdView;
    private TextView newPwdView;
    private TextView confirmPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manager);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_center);
        textView.setText("密码管理");

        TextView accountView = (TextView) findView(R.id.tv_account);
        // The submit button gets no listener on this branch, so submitPassword can only run after
        // the else branch has bound the inputs.
        if (TextUtils.isEmpty(AppConfig.userId)) {
            Intent intent = new Intent(this, CompleteInfoActivity.class);
            startActivity(intent);
            finish();
        } else {
            accountView.setText(AppConfig.userAccount);
            oldPwdView = (TextView) findView(R.id.et_old_pwd);
            newPwdView = (TextView) findView(R.id.et_new_pwd);
            confirmPwdView = (TextView) findView(R.id.et_sure_pwd);
            findView(R.id.btn_action).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_action:
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        // Inputs are trimmed before checking, so whitespace-only input counts as empty. The checks
        // run in order (old, new, confirm, then equality), and the first failure shows a toast and
        // stops.
        String oldPwd = oldPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码！");
            return;
        }
        String newPwd = newPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码！");
            return;
        }
        String confirmPwd = confirmPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认新密码！");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            showToast("新密码与确认密码不一致！");
            return;
        }
        // JsonUtils serialises the map into the request body. Both the new password and its
        // confirmation are sent, although they have already been checked equal.
        Map<Object, Object> pwdMap = new HashMap<>();
        pwdMap.put("origenPass", oldPwd);
        pwdMap.put("password", newPwd);
        pwdMap.put("repeatPass", confirmPwd);
        String params = JsonUtils.toJson(pwdMap);
        ApiClient.post(this, "a/u/user/editPassword", params, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                showToast("修改成功！");
                // After a successful change this screen closes and the login screen opens in its
                // place.
                Intent intent = new Intent(PwdManagerActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }
}
