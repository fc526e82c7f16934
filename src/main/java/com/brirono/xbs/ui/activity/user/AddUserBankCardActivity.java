/*
 * Form for a user's personal bank card, with optional SMS verification of the phone number.
 * fillFields prefills the contact name and phone from AppConfig and the bank fields from the
 * intent. The code button is enabled only while the phone field holds exactly 11 characters, and
 * after a code is sent it shows a sent state. Submitting validates six fields, requires and
 * appends a code when no mobile is known, and posts a User carrying a SysUserExtendInfo; success
 * closes the screen.
 */
package com.brirono.xbs.ui.activity.user;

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

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 添加银行卡。
 */
public class AddUserBankCardActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Personal card form. Nickname and mobile from AppConfig may prefill and lock the contact
     * and phone fields; the other fields come from the extras BANK_NAME, BANK_CODE, BANK_USERNAME
     * and ID_CARD.
     */
    private EditText phoneEdit;

    private EditText bankNameEdit;
    private EditText accountEdit;
    private EditText idCardEdit;
    private EditText accountNameEdit;
    private EditText authCodeEdit;
    private EditText contactNameEdit;

    /**
     * Row holding the code field and its button; fillFields hides it when a mobile is known.
     */
    private RelativeLayout authLayout;
    /**
     * The phone watcher enables and disables this button, and a successful code request disables
     * it again.
     */
    private Button authCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);

        initViews();
        fillFields();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("添加银行卡");
        TextView tvRight = ((TextView) findViewById(R.id.tv_right));
        tvRight.setText("完成");
        tvRight.setOnClickListener(this);

        contactNameEdit = findViewById(R.id.et_user_name);
        authCodeEdit = findViewById(R.id.et_auth_code);
        phoneEdit = findViewById(R.id.et_phone);
        bankNameEdit = findViewById(R.id.et_bank);
        accountEdit = findViewById(R.id.et_account);
        accountNameEdit = findViewById(R.id.et_name);
        idCardEdit = findViewById(R.id.et_id_card);

        authLayout = findViewById(R.id.rl_auth);
        authCodeButton = findViewById(R.id.btn_auth_code);
        authCodeButton.setOnClickListener(this);

        // The watcher toggles the code button on every change, e.g. 10 characters disable it and
        // 11 enable it; it counts characters, not digits, and it also fires for the setText in
        // fillFields.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 11) {
                    authCodeButton.setEnabled(true);
                } else {
                    authCodeButton.setEnabled(false);
                }
            }
        });
    }

    private void fillFields() {
        if (!TextUtils.isEmpty(AppConfig.userNickname)) {
            contactNameEdit.setText(AppConfig.userNickname);
            // A known nickname is shown and locked, so the contact name cannot be edited.
            contactNameEdit.setEnabled(false);
        }

        // A non-empty mobile hides the verification row and locks the phone field. The same
        // condition in submitBankInfo then omits the code, so the two checks must stay in step.
        if (!TextUtils.isEmpty(AppConfig.mobile)) {
            authLayout.setVisibility(View.GONE);
            phoneEdit.setText(AppConfig.mobile);
            phoneEdit.setEnabled(false);
        }

        // Extras are copied in as they are; a missing one leaves its field empty.
        String bankName = getIntent().getStringExtra("BANK_NAME");

        bankNameEdit.setText(bankName);
        accountEdit.setText(getIntent().getStringExtra("BANK_CODE"));
        accountNameEdit.setText(getIntent().getStringExtra("BANK_USERNAME"));
        idCardEdit.setText(getIntent().getStringExtra("ID_CARD"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                // Both submitting and requesting a code need a login; otherwise toLogin runs and
                // nothing is sent.
                if (HttpsContext.isLogin) {
                    submitBankInfo();
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_auth_code:
                if (HttpsContext.isLogin) {
                    requestAuthCode();
                } else {
                    toLogin();
                }
                break;
        }
    }

    /**
     * /a/u/user/setUserBankInfo
     * 设置银行卡信息 post
     * /a/u/user/setUserBankInfo/{validCode}
     * 设置银行卡信息 post
     */
    private void submitBankInfo() {
        // Checks run in screen order on trimmed text, and the first empty field shows its toast
        // and stops; contact, phone, branch, account, holder name and ID number must all be
        // present before the code is looked at.
        String name = contactNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入联系人");
            return;
        }

        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        String bankName = bankNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bankName)) {
            showToast("请输入开户支行名");
            return;
        }

        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入开户账号");
            return;
        }

        String accountName = accountNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            showToast("请输入开户名");
            return;
        }
        String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号");
            return;
        }

        String strApi = "/a/u/user/setUserBankInfo";

        // Without a mobile the verification row is visible, so a code is required. It is appended
        // as a path segment, e.g. code "1234" posts to "/a/u/user/setUserBankInfo/1234".
        if (TextUtils.isEmpty(AppConfig.mobile)) {
            String authCode = authCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(authCode)) {
                showToast("请输入验证码");
                return;
            }

            strApi += "/" + authCode;
        }

        // The request body is a User with name and phone, holding a SysUserExtendInfo: the branch
        // goes to bankSubbranch, the account-holder name to bankName and the ID number to
        // idcardNo.
        User user = new User();
        user.setName(name);
        user.setMobile(phone);
        SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
        userExtendInfo.setBankSubbranch(bankName);
        userExtendInfo.setBankAccount(account);
        userExtendInfo.setBankName(accountName);
        userExtendInfo.setIdcardNo(idCard);
        user.setUserExtendInfo(userExtendInfo);

        BeanRequest<Void> request = new BeanRequest<>(strApi, RequestMethod.POST, Void.class);
        request.setRequestBody(user);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            // Only a successful reply closes the screen.
            public void handleResponse(BaseResp<Void> response) {
                finish();
            }
        });
    }

    /**
     * /a/u/user/getMsgVerificationCode/{mobile}
     * 获取手机验证码 get
     */
    private void requestAuthCode() {
        // The number is taken from the field rather than from AppConfig, so it is whatever the
        // user typed; the button can only be clicked while the watcher sees 11 characters.
        String mobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号码不能为空1");
            return;
        }

        // The mobile is sent as a path segment, e.g. typing 13800000000 requests
        // "/a/u/user/getMsgVerificationCode/13800000000".
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/getMsgVerificationCode/" + mobile, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> response) {
                // The button is disabled after sending, but any later edit to the phone field runs
                // the watcher, which can enable it again, e.g. deleting and retyping a digit.
                authCodeButton.setText("已发送");
                authCodeButton.setEnabled(false);
            }
        });
    }
}
