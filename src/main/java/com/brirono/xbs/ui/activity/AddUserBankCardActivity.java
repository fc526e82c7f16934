/*
 * Collects contact, phone and bank-account details and submits them as a user record with nested
 * extended info. initData pre-fills and locks the contact name and phone from AppConfig when they
 * are set; a bound phone also hides the verification-code row, and the bank fields are filled from
 * intent extras. When no phone is bound, the user first requests an SMS code, which submitBankInfo
 * then requires and appends to the save URL. The screen closes after a successful save, and server
 * failures go to handleError.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @description: 填写银行卡信息
 */
public class AddUserBankCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText etContactName, etAuthCode, etPhone, etBankName, etBankAccount, etRealName, etIdCard;
    private RelativeLayout authLayout;
    private Button btnAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = findView(R.id.tv_center);
        tvTitle.setText("添加银行卡");
        TextView tvComplete = findView(R.id.tv_right);
        tvComplete.setText("完成");
        tvComplete.setOnClickListener(this);

        etContactName = findView(R.id.et_user_name);
        etAuthCode = findView(R.id.et_auth_code);
        etPhone = findView(R.id.et_phone);
        etBankName = findView(R.id.et_bank);
        etBankAccount = findView(R.id.et_account);
        etRealName = findView(R.id.et_name);
        etIdCard = findView(R.id.et_id_card);
        authLayout = findView(R.id.rl_auth);
        btnAuthCode = findView(R.id.btn_auth_code);
        btnAuthCode.setOnClickListener(this);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the setText in initData, and enables the
                // code button only at exactly 11 characters.
                if (s.toString().length() == 11) {
                    btnAuthCode.setEnabled(true);
                } else {
                    btnAuthCode.setEnabled(false);
                }
            }
        });
    }

    private void initData() {
        // When AppConfig holds a value, the field is filled and disabled, so the stored value is
        // what gets submitted.
        if (!TextUtils.isEmpty(AppConfig.userName)) {
            etContactName.setText(AppConfig.userName);
            etContactName.setEnabled(false);
        }
        if (!TextUtils.isEmpty(AppConfig.bindPhone)) {
            // A bound phone needs no code, so the code row is hidden. submitBankInfo tests the
            // same AppConfig.bindPhone condition to choose its URL.
            authLayout.setVisibility(View.GONE);
            etPhone.setText(AppConfig.bindPhone);
            etPhone.setEnabled(false);
        }
        // The bank fields are pre-filled from extras so an existing card can be edited, and unlike
        // name and phone they stay editable.
        etBankName.setText(getIntent().getStringExtra("BANK_NAME"));
        etBankAccount.setText(getIntent().getStringExtra("BANK_CODE"));
        etRealName.setText(getIntent().getStringExtra("BANK_USERNAME"));
        etIdCard.setText(getIntent().getStringExtra("ID_CARD"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right://完成
                if (LoginState.loggedIn) {
                    submitBankInfo();
                } else {
                    showLoginTip();
                }
                break;
            case R.id.btn_auth_code://发送验证码
                if (LoginState.loggedIn) {
                    sendAuthCode();
                } else {
                    showLoginTip();
                }
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 提交银行卡信息
     */
    private void submitBankInfo() {
        String userName = etContactName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String bankName = etBankName.getText().toString().trim();
        String bankCode = etBankAccount.getText().toString().trim();
        String bankUsername = etRealName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();

        // Each check returns at the first empty field, so a tap shows at most one toast.
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入联系人");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(bankName)) {
            showToast("请输入开户支行名");
            return;
        }
        if (TextUtils.isEmpty(bankCode)) {
            showToast("请输入开户账号");
            return;
        }
        if (TextUtils.isEmpty(bankUsername)) {
            showToast("请输入开户名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入验证码");
            return;
        }
        String url = "a/u/user/setUserBankInfo";
        // Without a bound phone, the code in etAuthCode is required and becomes the last path
        // segment. With a bound phone, the plain URL is used and etAuthCode is not read.
        if (TextUtils.isEmpty(AppConfig.bindPhone)) {
            String authCode = etAuthCode.getText().toString().trim();
            if (TextUtils.isEmpty(authCode)) {
                showToast("请输入验证码");
                return;
            }
            url = "a/u/user/setUserBankInfo/" + authCode;
        }

        // Contact and phone go on the User itself, and the bank details are nested in
        // SysUserExtendInfo. The holder name from etRealName is stored through setBankName and the
        // branch name through setBankSubbranch.
        User user = new User();
        user.setName(userName);
        user.setMobile(phone);

        SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
        userExtendInfo.setBankSubbranch(bankName);
        userExtendInfo.setBankAccount(bankCode);
        userExtendInfo.setBankName(bankUsername);
        userExtendInfo.setIdcardNo(idCard);
        user.setUserExtendInfo(userExtendInfo);

        String json = JsonUtils.toJson(user);
        ApiClient.post(AddUserBankCardActivity.this, url, json, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendAuthCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号码不能为空1");
            return;
        }
        // The phone is sent as a path segment. The button is enabled only at 11 characters, so
        // this runs with a full-length entry unless the button state was set otherwise.
        String url = "a/u/user/getMsgVerificationCode/" + phone;
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                // After a successful send the button is disabled and relabelled. The text watcher
                // enables it again whenever the phone field changes and is 11 characters long.
                btnAuthCode.setText("已发送");
                btnAuthCode.setEnabled(false);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }
}
