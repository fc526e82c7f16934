/*
 * Shows one account flow entry. The intent's PAY_ID, STATE_TYPE and WALLET_TYPE pick the user or
 * organisation detail endpoint, and the response fills the labelled text views. initViews must run
 * first: it reads STATE_TYPE into the field that loadDetail puts in the url, and it hides two
 * order-type rows when that value is 2 or more.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.pay.BankStatementDetail;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class PayStatementDetailActivity extends AppBaseActivity implements View.OnClickListener {

    private RelativeLayout userRow;
    private TextView balanceTypeText, createTimeText, billCodeText, billTypeText, changeIssueText, personText, accountTypeText, feeText;
    private int stateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_statement_detail);

        initViews();
        loadDetail();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_center)).setText("明细");

        userRow = findViewById(R.id.rl_deal_user);
        balanceTypeText = findViewById(R.id.tv_deal_type);
        createTimeText = findViewById(R.id.tv_deal_time);
        billCodeText = findViewById(R.id.tv_deal_order);
        changeIssueText = findViewById(R.id.tv_deal_extend);
        personText = findViewById(R.id.tv_deal_person);
        accountTypeText = findViewById(R.id.tv_account_type);
        feeText = findViewById(R.id.tv_account_money);
        billTypeText = findViewById(R.id.tv_order_type);

        // Defaults to 0 when absent, which keeps both order-type rows visible.
        stateType = getIntent().getIntExtra("STATE_TYPE", 0);
        if (stateType >= 2) {
            findViewById(R.id.rl_order_type1).setVisibility(View.GONE);
            findViewById(R.id.rl_order_type4).setVisibility(View.GONE);
        }
    }

    private void loadDetail() {
        boolean walletType = getIntent().getBooleanExtra("WALLET_TYPE", false);

        // A missing PAY_ID is concatenated into the url as the text null.
        String payId = getIntent().getStringExtra("PAY_ID");
        String url = "/a/u/user/account/getAccountFlowDetail/" + stateType + "/" + payId;
        if (walletType) {
            url = "/a/u/org/account/getAccountFlowDetail/" + stateType + "/" + payId;
        }
        sendRequest(new BeanRequest<>(url, RequestMethod.GET, BankStatementDetail.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<BankStatementDetail>)response);
            }

            public void handleResponse(BaseResp<BankStatementDetail> resp) {
                BankStatementDetail d = resp.getData();
                showDetail(d);
            }
        });
    }

    private void showDetail(BankStatementDetail d) {
        // A null payload leaves the layout as inflated.
        if (d == null) return;
        // Only type 2 shows the expense label; every other value, including 0, shows income.
        if (d.getExpensesType() == 2) {
            accountTypeText.setText("支出");
        } else {
            accountTypeText.setText("收入");
        }

        feeText.setText(d.getFeeLabel());
        balanceTypeText.setText(d.getBalanceTypeLabel());
        createTimeText.setText(d.getCreateDate());
        billCodeText.setText(d.getBillCode());
        changeIssueText.setText(d.getChangeIssue());
        billTypeText.setText(d.getBillTypeLabel());

        Boolean showUser = d.getShowUser();
        // showUser is a boxed Boolean, so null counts as false and hides the user row. True with
        // no user keeps the row with its layout text.
        if (showUser != null && showUser) {
            User user = d.getUser();
            if (user != null) {
                personText.setText(user.getName());
            }
        } else {
            userRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
