/*
 * Shows a withdrawal form for a balance handed in through the launching Intent, checks the typed
 * amount against that balance as it changes, and posts the withdrawal. onCreate binds the views
 * before reading the extras, because loadIntentData writes straight into those views. Each edit of
 * the amount goes either to updateBalanceState or to the empty-input branch, which switch the
 * submit button, the withdraw-all link and the balance line's text and colour. A tap on submit
 * checks login, then the minimum of 100, then picks the endpoint from the wallet-type extra. On
 * success it opens MyWalletActivity and closes this screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.xbs.R;
import com.brirono.xbs.tool.json.JsonUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class WithdrawActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Comes from the "WALLET_TYPE" extra and is false when that extra is absent; when true,
     * submitWithdraw posts to the org account path, otherwise to the user account path.
     */
    private boolean isBankWallet;

    // 可提现金额
    private String balanceMoney;
    // 可提现金额
    private BigDecimal balanceDecimal;

    private TextView bankNameText;
    private TextView documentNameText;
    private TextView userNameText;
    private TextView balanceText;
    private TextView withdrawAllText;

    private EditText amountEdit;

    private Button withdrawButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Order matters: loadIntentData sets text on views that only exist after initViews has
        // looked them up.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 返回
        findView(R.id.tv_left).setOnClickListener(this);

        TextView centerText = (TextView) findView(R.id.tv_center);
        centerText.setText("提现");

        amountEdit = (EditText) findView(R.id.edit_withdraw);
        bankNameText = (TextView) findView(R.id.tv_open_bankName);
        documentNameText = (TextView) findView(R.id.tv_document_name);
        userNameText = (TextView) findView(R.id.tv_open_userName);

        balanceText = (TextView) findView(R.id.tv_balance);

        withdrawAllText = (TextView) findView(R.id.tv_all_withdraw);
        withdrawAllText.setOnClickListener(this);

        withdrawButton = (Button) findView(R.id.btn_balance_withdraw);
        withdrawButton.setOnClickListener(this);

        // Empty input disables submit and restores the neutral balance line, and any other text is
        // parsed by updateBalanceState, so the button state always follows the last edit.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String amountStr = editable.toString().trim();
                if (!TextUtils.isEmpty(amountStr)) {
                    updateBalanceState(amountStr);
                } else {
                    withdrawButton.setEnabled(false);

                    withdrawAllText.setVisibility(View.VISIBLE);

                    balanceText.setText("当前余额" + balanceMoney + "，");
                    balanceText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_all_withdraw:
                // Setting the text fires the watcher, so the full balance is checked like typed
                // input; it compares equal to balanceDecimal and so enables the button.
                amountEdit.setText(balanceMoney);
                break;
            case R.id.btn_balance_withdraw:
                // Login is checked before the amount is parsed, so a logged-out user is sent to
                // login even if the field holds an amount under the minimum.
                if(!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                submitWithdraw();
                break;
        }
    }

    private void loadIntentData() {
        isBankWallet = getIntent().getBooleanExtra("WALLET_TYPE", false);

        String bankName = getIntent().getStringExtra("BANK_NAME");
        String bankDocument = getIntent().getStringExtra("BANK_CODE");
        String userName = getIntent().getStringExtra("BANK_USERNAME");
        balanceMoney = getIntent().getStringExtra("DOCUMENT_MONEY");
        // 剩余提现余额
        balanceDecimal = new BigDecimal(balanceMoney);

        if (!TextUtils.isEmpty(bankName)) {
            bankNameText.setText(bankName);
        }

        if (!TextUtils.isEmpty(bankDocument)) {
            documentNameText.setText(bankDocument);
        }

        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        }

        if (!TextUtils.isEmpty(balanceMoney)) {
            balanceText.setText("当前余额" + balanceMoney + "，");
        }
    }

    /**
     * Parses the amount and updates the form. Text that is not a number, such as ".", only
     * disables the button and leaves the balance line as it was; e.g. balance "250", input "300"
     * gives compareTo 1 and a red warning, while input "250" gives 0 and enables the button.
     */
    private void updateBalanceState(String amountStr) {
        BigDecimal amountValue;
        try {
            amountValue = new BigDecimal(amountStr);
        } catch (NumberFormatException e) {
            // 金额不完整，暂不可提现
            withdrawButton.setEnabled(false);
            return;
        }
        // BigDecimal.compareTo returns -1, 0 or 1, so this branch is taken only for amounts
        // strictly above the balance, and an amount equal to it may be withdrawn.
        if (amountValue.compareTo(balanceDecimal) == 1) {
            // 大于余额不可以提现
            withdrawButton.setEnabled(false);

            withdrawAllText.setVisibility(View.GONE);

            balanceText.setText("金额已超过可提现余额");
            balanceText.setTextColor(Color.parseColor("#FF0000"));
        } else {
            // 小于余额可以提现
            withdrawButton.setEnabled(true);

            withdrawAllText.setVisibility(View.VISIBLE);

            balanceText.setText("当前余额" + balanceMoney + "，");
            balanceText.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void submitWithdraw() {
        String withdrawMoney = amountEdit.getText().toString().trim();

        // The minimum is enforced only here and not in the watcher, so an amount like 99.99 still
        // enables the button; it compares -1 against 100 and is rejected with a toast on tap.
        BigDecimal amountDecimal = new BigDecimal(withdrawMoney);
        // 提现金额小于100元
        if (amountDecimal.compareTo(new BigDecimal(100)) == -1) {
            showToast("提现金额不能小于100元！");
            return;
        }

        HashMap<String, String> paramsMap = new HashMap<>();
        // The trimmed text goes to the server exactly as typed under the single key totalFee, not
        // in BigDecimal's normalised form.
        paramsMap.put("totalFee", withdrawMoney);

        String requestApi;
        if (isBankWallet) {
            requestApi = "a/u/org/account/withdraw2Bank";
        } else {
            requestApi = "a/u/user/account/withdraw2Bank";
        }

        ApiClient.post(this, requestApi,
                JsonUtils.toJson(paramsMap), new HttpCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        // Opens the wallet screen and finishes this one, so Back does not return
                        // to a form that was already submitted.
                        startActivity(new Intent(WithdrawActivity.this, MyWalletActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception error) {
                        WithdrawActivity.this.showError(response);
                    }
                });
    }
}
