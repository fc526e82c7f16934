/*
 * Collects an organisation's bank details and submits them. The form is prefilled from intent
 * extras and from AppConfig's organisation name and mobile. Tapping the right toolbar text checks
 * login, validates the trimmed fields in order and posts a SysOrgExtendInfo as JSON to
 * setBankInfo. The screen closes when the request succeeds.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysOrgExtendInfo;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddOrgBankCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOrgName, tvOrgMobile;
    private EditText etBank, etAccount, etName, etTax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_add_bank_card);

        initViews();

        // Runs after initViews because it writes into the views found there.
        fillForm();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("添加银行卡");
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setText("完成");
        tvRight.setOnClickListener(this);

        tvOrgName = findView(R.id.tv_org_name);
        tvOrgMobile = findView(R.id.tv_org_mobile);
        etBank = findView(R.id.et_bank);
        etAccount = findView(R.id.et_account);
        etName = findView(R.id.et_name);
        etTax = findView(R.id.et_tax);

    }

    /**
     * The organisation name and mobile replace the layout text only when they are non-empty.
     * Missing bank extras arrive as null, which setText shows as empty text.
     */
    private void fillForm() {
        //机构名称，机构联系方式
        if (!TextUtils.isEmpty(AppConfig.orgName)) {
            tvOrgName.setText(AppConfig.orgName);
        }
        if (!TextUtils.isEmpty(AppConfig.orgMobile)) {
            tvOrgMobile.setText(AppConfig.orgMobile);
        }

        etBank.setText(getIntent().getStringExtra("BANK_NAME"));
        etAccount.setText(getIntent().getStringExtra("BANK_CODE"));
        etName.setText(getIntent().getStringExtra("BANK_USERNAME"));
        etTax.setText(getIntent().getStringExtra("ID_TAX"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // Submitting requires login; otherwise requireLogin is called.
                if (LoginState.isLoggedIn) {
                    submitBankInfo();
                } else {
                    requireLogin();
                }
                break;
        }
    }

    /**
     * Validation stops at the first empty field in the order branch, account, holder name and tax
     * number, and shows a toast for that field. Whitespace-only input counts as empty because of
     * trim.
     */
    private void submitBankInfo() {
        String bank = etBank.getText().toString().trim();
        if (TextUtils.isEmpty(bank)) {
            showToast("请填写开户支行名");
        } else {
            String account = etAccount.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast("请填写开户账号");
            } else {
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写开户名");
                } else {
                    String tax = etTax.getText().toString().trim();
                    if (TextUtils.isEmpty(tax)) {
                        showToast("请填写企业税号");
                    } else {
                        SysOrgExtendInfo info = new SysOrgExtendInfo();

                        // The etBank text is stored as bankSubbranch and the etName text as
                        // bankName.
                        info.setBankSubbranch(bank);
                        info.setBankAccount(account);
                        info.setBankName(name);
                        info.setTaxNo(tax);

                        String json = JsonUtils.toJson(info);
                        // Success closes the screen without reading the response or setting a
                        // result; failures go to handleError.
                        ApiClient.post(this, "a/u/org/setBankInfo", json, new HttpCallback() {
                            @Override
                            public void onSuccess(String data, Call call, Response response) {

                                finish();
                            }
                            @Override
                            public void onFailure(Call call, Response response, Exception e) {
                                handleError(response);
                            }
                        });
                    }

                }
            }
        }
    }
}
