/*
 * Shows either a personal or an organization wallet, chosen by the boolean WALLET_TYPE extra,
 * which switches the balance and default-bank requests between the user and org endpoints.
 * loadAccountInfo fills the four amounts, stores the balance in walletBalance (and, for personal
 * wallets, in AppConfig.accountBalance), and shows the withdraw button only when the balance is
 * positive. A withdraw click fetches the default bank, then opens either the withdraw screen or an
 * add-card screen. Recharge and withdraw are started for a result with codes 100 and 101, so
 * returning from either reloads the balance.
 */
package com.brirono.xbs.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.BalanceExtendInfo;
import com.brirono.xbs.data.bean.BankInfo;
import com.brirono.xbs.tool.util.JsonUtils;

import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 钱包界面
 */

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView accountMoneyView;
    private TextView frozenMoneyView;
    private TextView marginMoneyView;
    private TextView creditMoneyView;

    private Button chargeButton;
    private Button rechargeButton;

    /**
     * Set by loadAccountInfo from the intent, then read by onClick and loadDefaultBank to pick
     * endpoints and pass the wallet type on.
     */
    private boolean isOrgWallet;

    /**
     * Balance of the wallet shown on this screen, set in loadAccountInfo.
     */
    private BigDecimal walletBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);

        initViews();
        loadAccountInfo();
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(mToolbar);

        //返回
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("钱包");

        accountMoneyView = (TextView) findView(R.id.tv_account_money);
        frozenMoneyView = (TextView) findView(R.id.tv_frozen_money);
        marginMoneyView = (TextView) findView(R.id.tv_margin_money);
        creditMoneyView = (TextView) findView(R.id.tv_credit_money);

        rechargeButton = (Button) findView(R.id.btn_recharge);
        chargeButton = (Button) findView(R.id.btn_charge);

        chargeButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        findView(R.id.btn_account_detail).setOnClickListener(this);
        findView(R.id.btn_frozen_detail).setOnClickListener(this);
        findView(R.id.btn_margin_detail).setOnClickListener(this);
        findView(R.id.btn_credit_detail).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadAccountInfo() {
        // The extra is read again on every load, so a reload after returning from another screen
        // keeps the same wallet type.
        isOrgWallet = getIntent().getBooleanExtra("WALLET_TYPE", false);
        String url = "a/u/user/account/getAccountInfo";
        if (isOrgWallet) {
            // Organization wallets hide the recharge button and switch to the org endpoint.
            rechargeButton.setVisibility(View.GONE);
            url = "a/u/org/account/getAccountInfo";
        }

        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                BalanceExtendInfo e = JsonUtils.fromJson(json, BalanceExtendInfo.class);
                if (e != null) {
                    BigDecimal balance = e.getBalance();
                    walletBalance = balance;
                    // The plain balance text set here is replaced below with the "¥ " form.
                    accountMoneyView.setText(e.getBalance().toString());
                    frozenMoneyView.setText(e.getFreezeBalance().toString());
                    marginMoneyView.setText(e.getDepositBalance().toString());
                    creditMoneyView.setText(e.getCreditPoint().toString());
                    if (!isOrgWallet) {
                        // Only a personal wallet's balance is published to
                        // AppConfig.accountBalance.
                        AppConfig.accountBalance = balance;
                    }
                    // Example: a balance of 12.50 shows the button and "¥ 12.50". A balance of 0
                    // or below hides it and shows "¥ 0.00".
                    if (balance.doubleValue() > 0) {
                        chargeButton.setVisibility(View.VISIBLE);
                        accountMoneyView.setText(String.format("¥ %s", balance.toString()));
                    } else {
                        chargeButton.setVisibility(View.GONE);
                        // Building from the string "0.00" keeps a scale of two, so toString prints
                        // "0.00" rather than "0".
                        BigDecimal b = new BigDecimal("0.00");
                        accountMoneyView.setText(String.format("¥ %s", b.toString()));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyWalletActivity.this.onRequestFailed(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            // This button opens the withdraw flow and is visible only while the balance is
            // positive.
            case R.id.btn_charge:
                if (LoginState.isLogin) {
                    loadDefaultBank();
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_recharge:
                if (LoginState.isLogin) {
                    //打开充值界面
                    intent = new Intent(this, RechargeActivity.class);
                    // Request code 100 is matched in onActivityResult to reload the balance.
                    startActivityForResult(intent, 100);
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_account_detail:
                if (LoginState.isLogin) {
                    //打开明细界面
                    intent = new Intent(this, PayStatementActivity.class);
                    // Each detail button opens the same statement screen with its own STATE_TYPE:
                    // 1 for account, 3 for frozen, 2 for margin and 4 for credit.
                    intent.putExtra("STATE_TYPE", 1);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_frozen_detail:
                if (LoginState.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 3);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_margin_detail:
                if (LoginState.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 2);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.btn_credit_detail:
                if (LoginState.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 4);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
        }
    }

    private void loadDefaultBank() {
        // The default withdraw bank is fetched from the user or org endpoint, matching the wallet
        // type.
        String url = "a/u/user/account/getDefaultWithdrawBank";
        if (isOrgWallet) {
            url = "a/u/org/account/getDefaultWithdrawBank";
        }
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                BankInfo info = JsonUtils.fromJson(json, BankInfo.class);
                showBankInfo(info);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyWalletActivity.this.onRequestFailed(response);
            }
        });
    }

    private void showBankInfo(BankInfo info) {
        if (info != null) {
            // With a bank on file, the withdraw screen opens with request code 101. Without one,
            // an add-card screen opens prefilled with any bank fields returned, plus a tax number
            // for org wallets or an ID card number for personal ones.
            if (info.isHasBank()) {
                Intent intent = new Intent(this, WithdrawActivity.class);
                intent.putExtra("BANK_NAME", info.getBankSubbranch());
                intent.putExtra("BANK_CODE", info.getBankCode());
                intent.putExtra("BANK_USERNAME", info.getBankUserName());
                // The amount is taken from walletBalance, set in loadAccountInfo,
                // rather than from the text shown here.
                intent.putExtra("DOCUMENT_MONEY", walletBalance.toString());
                intent.putExtra("WALLET_TYPE", isOrgWallet);
                startActivityForResult(intent, 101);
            } else {
                Intent intent = new Intent();
                intent.putExtra("BANK_NAME", info.getBankSubbranch());
                intent.putExtra("BANK_CODE", info.getBankCode());
                intent.putExtra("BANK_USERNAME", info.getBankUserName());
                if (isOrgWallet) {
                    intent.putExtra("ID_TAX", info.getTaxNo());
                    intent.setClass(this, AddOrgBankCardActivity.class);
                } else {
                    intent.putExtra("ID_CARD", info.getIdCardNo());
                    intent.setClass(this, AddUserBankCardActivity.class);
                }
                // The add-card screen is started without a result code, so returning from it does
                // not reload the balance.
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从充值界面回调或者体现界面回调
        //重新执行此方法以获取余额
        if (requestCode == 100 || requestCode == 101) {
            // resultCode is not checked, so the balance reloads whether the other screen finished
            // or was cancelled.
            loadAccountInfo();
        }
    }
}
