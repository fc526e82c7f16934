/*
 * Lets a user change their password, provided a mobile number is already stored in
 * AppConfig.mobile. Without one, the screen opens CompleteInfoActivity and closes right away.
 * Otherwise it shows HttpsContext.account and wires up the three password fields and the action
 * button. submit checks the fields on the device, posts the old, new and repeated password through
 * sendRequest, and on success shows a toast, opens LoginActivity and finishes.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class PwdManagerActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * These three are bound only in the branch where a mobile number exists. submit relies on
     * that, because the button that calls it is wired in the same branch.
     */
    private TextView oldPwdView;
    private TextView newPwdView;
    private TextView confirmPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manager);
        // initViews may call finish before onCreate returns, when profile data is incomplete.
        initViews();
    }

    private void initViews() {
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //左边
        findViewById(R.id.tv_left).setOnClickListener(this);
        //中间
        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("密码管理");

        //资料未完善时先跳转到完善资料页
        TextView accountView = findViewById(R.id.tv_account);
        // With no stored mobile number the fields and the action button are never bound, so submit
        // cannot run from this instance.
        if (TextUtils.isEmpty(AppConfig.mobile)) {
            startActivity(new Intent(PwdManagerActivity.this, CompleteInfoActivity.class));
            finish();
        } else {
            accountView.setText(HttpsContext.account);
            oldPwdView = findViewById(R.id.et_old_pwd);
            newPwdView = findViewById(R.id.et_new_pwd);
            confirmPwdView = findViewById(R.id.et_sure_pwd);
            findViewById(R.id.btn_action).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                submit();
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order (old, new, confirm, then equality), and the first failure shows
     * its toast and returns, so a tap shows at most one message. Values are trimmed, so a field
     * holding only spaces counts as empty, and surrounding spaces are never part of the password
     * sent.
     */
    private void submit() {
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

        // The server expects the keys origenPass, password and repeatPass; the repeated value is
        // sent even though equality was already checked here.
        Map<String, Object> params = new HashMap<>();
        params.put("origenPass", oldPwd);
        params.put("password", newPwd);
        params.put("repeatPass", confirmPwd);

        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/editPassword", RequestMethod.POST, Void.class);
        request.setRequestBody(params);

        // Only the success callback is overridden, so this screen adds no handling of its own for
        // a failed request.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // The raw BaseResp is passed on as BaseResp<Void>; the type argument is not
                // checked at runtime.
                handleSucceed((BaseResp) o);
            }

            public void handleSucceed(BaseResp<Void> response) {
                showToast("修改成功！");
                // After a successful change the login screen opens and this one closes.
                startActivity(new Intent(PwdManagerActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
