/*
 * Shows the wallet balances of either the user or the organization, chosen by the WALLET_TYPE
 * extra, and leads to statements, recharge and withdrawal. loadAccountInfo fetches the balances,
 * fills the four amount views, stores the plain balance text and shows withdrawal only for a
 * positive balance. Each detail button, and recharge and withdraw, first checks
 * HttpsContext.isLogin and sends the user to login otherwise. Withdrawal first fetches the default
 * bank. With a bank, it opens the withdraw screen and closes this one; without one, it opens an
 * add-card screen. Returning from recharge (100) or add-card (101) reloads the balances.
 */
package com.brirono.xbs.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.pay.BalanceExtendInfo;
import com.brirono.xbs.bean.pay.BankInfo;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;

/**
 * 电子钱包
 */
public class MyWalletActivity extends AppBaseActivity implements View.OnClickListener {

    private Button withdrawButton;

    private TextView accountMoneyView;
    private TextView frozenMoneyView;
    private TextView marginMoneyView;
    private TextView creditMoneyView;

    private Button rechargeButton;
    /**
     * Set from the intent on every load. It selects the user or organization endpoints and is
     * passed along to every screen opened from here.
     */
    private boolean isOrgWallet;
    /**
     * Balance as a plain decimal string without the currency sign; openWithdraw sends it as
     * DOCUMENT_MONEY.
     */
    private String balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);

        initViews();
        loadAccountInfo();
    }

    /**
     * 初始化
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("钱包");

        accountMoneyView = (TextView) findViewById(R.id.tv_account_money);
        frozenMoneyView = (TextView) findViewById(R.id.tv_frozen_money);
        marginMoneyView = (TextView) findViewById(R.id.tv_margin_money);
        creditMoneyView = (TextView) findViewById(R.id.tv_credit_money);

        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        withdrawButton = (Button) findViewById(R.id.btn_charge);

        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        findViewById(R.id.btn_account_detail).setOnClickListener(this);
        findViewById(R.id.btn_frozen_detail).setOnClickListener(this);
        findViewById(R.id.btn_margin_detail).setOnClickListener(this);
        findViewById(R.id.btn_credit_detail).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadAccountInfo() {
        // Organization wallets hide the recharge button and use the org endpoint. The button is
        // never made visible again, since WALLET_TYPE does not change for this activity.
        isOrgWallet = getIntent().getBooleanExtra("WALLET_TYPE", false);
        String url = "/a/u/user/account/getAccountInfo";
        if (isOrgWallet) {
            rechargeButton.setVisibility(View.GONE);
            url = "/a/u/org/account/getAccountInfo";
        }

        sendRequest(new BeanRequest(url, RequestMethod.GET, BalanceExtendInfo.class),
                new HttpListener<BaseResp<BalanceExtendInfo>>() {
                    @Override
                    public void onSucceed(BaseResp<BalanceExtendInfo> response) {
                        BalanceExtendInfo info = response.getData();
                        if (info != null) {
                            BigDecimal balance = info.getBalance();
                            // toPlainString avoids exponent notation, so 1E+3 is stored as "1000".
                            // The text set on the view here is replaced below with the signed
                            // form.
                            balanceText = balance.toPlainString();

                            accountMoneyView.setText(balanceText);
                            frozenMoneyView.setText(info.getFreezeBalance().toString());
                            marginMoneyView.setText(info.getDepositBalance().toString());
                            creditMoneyView.setText(info.getCreditPoint().toString());

                            //save
                            if (!isOrgWallet) {
                                // Only the user's own balance is shared through AppConfig;
                                // organization balances are not.
                                AppConfig.walletBalance = balance;
                            }

                            // Withdrawal is offered only above zero. For example, 25.80 shows "¥
                            // 25.80" with withdraw visible, while 0 or -3.20 shows "¥ 0.00" with
                            // withdraw hidden. balanceText still holds the real value, such as
                            // "-3.20".
                            if (balance.doubleValue() > 0) {
                                withdrawButton.setVisibility(View.VISIBLE);
                                accountMoneyView.setText(String.format("\u00a5 %s", balance.toString()));
                            } else {
                                withdrawButton.setVisibility(View.GONE);
                                BigDecimal zero = new BigDecimal("0.00");
                                accountMoneyView.setText(String.format("\u00a5 %s", zero.toString()));
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_account_detail:
                // Every detail case follows the same pattern and differs only in STATE_TYPE:
                // account 1, margin 2, frozen 3, credit 4.
                if (HttpsContext.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 1);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_frozen_detail:
                if (HttpsContext.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 3);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_margin_detail:
                if (HttpsContext.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 2);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_credit_detail:
                if (HttpsContext.isLogin) {
                    intent = new Intent(this, PayStatementActivity.class);
                    intent.putExtra("STATE_TYPE", 4);
                    intent.putExtra("WALLET_TYPE", isOrgWallet);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_recharge:
                if (HttpsContext.isLogin) {
                    // Request code 100 makes onActivityResult reload the balances on return.
                    startActivityForResult(new Intent(this, RechargeActivity.class), 100);
                } else {
                    toLogin();
                }
                break;
            case R.id.btn_charge:
                if (HttpsContext.isLogin) {
                    // Withdrawal needs the default bank first, so the next screen is chosen in
                    // openWithdraw after this request succeeds.
                    loadDefaultBank();
                } else {
                    toLogin();
                }
                break;
        }
    }

    private void loadDefaultBank() {
        String url = "/a/u/user/account/getDefaultWithdrawBank";
        if (isOrgWallet) {
            url = "/a/u/org/account/getDefaultWithdrawBank";
        }

        sendRequest(new BeanRequest(url, RequestMethod.GET, BankInfo.class),
                new HttpListener<BaseResp<BankInfo>>() {
                    @Override
                    public void onSucceed(BaseResp<BankInfo> response) {
                        BankInfo info = response.getData();
                        openWithdraw(info);
                    }
                });
    }

    private void openWithdraw(BankInfo info) {
        // No bank data means nothing opens.
        if (info == null) {
            return;
        }
        if (info.isHasBank()) {
            Intent intent = new Intent(MyWalletActivity.this, WithdrawActivity.class);
            intent.putExtra("BANK_NAME", info.getBankSubbranch());
            intent.putExtra("BANK_CODE", info.getBankCode());
            intent.putExtra("BANK_USERNAME", info.getBankUserName());
            intent.putExtra("DOCUMENT_MONEY", balanceText);
            intent.putExtra("WALLET_TYPE", isOrgWallet);
            startActivity(intent);

            // This screen closes after opening withdrawal, so the balances are not reloaded here
            // afterwards.
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("BANK_NAME", info.getBankSubbranch());
            intent.putExtra("BANK_CODE", info.getBankCode());
            intent.putExtra("BANK_USERNAME", info.getBankUserName());
            // The add-card screen is pre-filled with any bank fields returned. Organizations also
            // get their tax number and users their ID card number.
            if (isOrgWallet) {
                intent.putExtra("ID_TAX", info.getTaxNo());
                intent.setClass(this, AddOrgBankCardActivity.class);
            } else {
                intent.putExtra("ID_CARD", info.getIdCardNo());
                intent.setClass(this, AddUserBankCardActivity.class);
            }
            // Request code 101 reloads the balances when the add-card screen returns.
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on any result code, so cancelling recharge or add-card also refreshes the
        // balances.
        if (requestCode == 100 || requestCode == 101) {
            loadAccountInfo();
        }
    }
}
