/*
 * Form for an organisation's bank details. The read-only name and phone come from AppConfig, and
 * the editable bank fields are prefilled from the extras BANK_NAME, BANK_CODE, BANK_USERNAME and
 * ID_TAX. The toolbar's left text closes the screen and its right text submits; submitting needs a
 * login, and without one toLogin is called instead. Submitting checks the four fields, wraps them
 * in a SysOrgExtendInfo and posts it, and the screen closes once the request succeeds.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysOrgExtendInfo;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 添加银行卡。
 */
public class AddOrgBankCardActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView orgNameView;
    private TextView orgMobileView;

    private EditText bankNameEdit;
    private EditText accountEdit;
    private EditText accountNameEdit;
    private EditText taxNoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_add_bank_card);

        initViews();
        fillFields();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both toolbar side texts route to this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("添加银行卡");
        TextView tvRight = ((TextView) findViewById(R.id.tv_right));
        tvRight.setText("完成");
        tvRight.setOnClickListener(this);

        orgNameView = findViewById(R.id.tv_org_name);
        orgMobileView = findViewById(R.id.tv_org_mobile);
        bankNameEdit = findViewById(R.id.et_bank);
        accountEdit = findViewById(R.id.et_account);
        accountNameEdit = findViewById(R.id.et_name);
        taxNoEdit = findViewById(R.id.et_tax);
    }

    private void fillFields() {
        // Nickname and mobile are shown only when non-empty; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(AppConfig.userNickname)) {
            orgNameView.setText(AppConfig.userNickname);
        }

        if (!TextUtils.isEmpty(AppConfig.mobile)) {
            orgMobileView.setText(AppConfig.mobile);
        }

        // Extras are copied in as they are; a missing extra leaves its field empty, so the screen
        // also works as a blank add form.
        String bankName = getIntent().getStringExtra("BANK_NAME");

        bankNameEdit.setText(bankName);
        accountEdit.setText(getIntent().getStringExtra("BANK_CODE"));
        accountNameEdit.setText(getIntent().getStringExtra("BANK_USERNAME"));
        taxNoEdit.setText(getIntent().getStringExtra("ID_TAX"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                // Without a login the form is neither validated nor sent; toLogin runs instead.
                if (HttpsContext.isLogin) {
                    submitBankInfo();
                } else {
                    toLogin();
                }
                break;
        }
    }

    /**
     * /a/u/org/setBankInfo
     * 设置银行卡信息 post
     */
    private void submitBankInfo() {
        // Fields are checked in screen order, and the first empty one shows a toast and stops, so
        // one tap reports at most one missing field; values are trimmed, so whitespace-only input
        // counts as empty.
        String bankName = bankNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bankName)) {
            showToast("请填写开户支行名");
            return;
        }

        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("请填写开户账号");
            return;
        }

        String accountName = accountNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(accountName)) {
            showToast("请填写开户名");
            return;
        }
        String taxNo = taxNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(taxNo)) {
            showToast("请填写企业税号");
            return;
        }

        // The branch field goes to bankSubbranch and the account-holder field goes to bankName.
        SysOrgExtendInfo extendInfo = new SysOrgExtendInfo();
        extendInfo.setBankSubbranch(bankName);
        extendInfo.setBankAccount(account);
        extendInfo.setBankName(accountName);
        extendInfo.setTaxNo(taxNo);

        // The response type is Void: only success matters here, and success closes the screen.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/org/setBankInfo", RequestMethod.POST, Void.class);
        request.setRequestBody(extendInfo);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> response) {
                finish();
            }
        });
    }
}
