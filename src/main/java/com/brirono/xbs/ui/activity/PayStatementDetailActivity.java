/*
 * Shows one account flow record, fetched by the PAY_ID extra from the user endpoint or, when
 * WALLET_TYPE is true, the organization endpoint. initViews binds the views and reads STATE_TYPE,
 * then loadDetail uses it in the URL, so that order in onCreate matters. showDetail fills the
 * views from the response and leaves them as laid out when the response or its data is null.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.BankStatementDetail;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BankStatementDetailResp;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PayStatementDetailActivity extends BaseActivity implements View.OnClickListener {


    private TextView dealTypeText;
    private TextView dealTimeText;
    private TextView dealOrderText;
    private TextView orderTypeText;
    private TextView dealExtendText;
    private TextView dealPersonText;
    private TextView accountTypeText;
    private TextView accountMoneyText;
    private RelativeLayout dealUserLayout;

    private int stateType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_statement_detail);
        initViews();
        loadDetail();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));

        findView(R.id.tv_left).setOnClickListener(this);


        TextView textView = (TextView) findView(R.id.tv_center);
        textView.setText("明细");

        dealUserLayout = (RelativeLayout) findView(R.id.rl_deal_user);

        dealTypeText = (TextView) findView(R.id.tv_deal_type);
        dealTimeText = (TextView) findView(R.id.tv_deal_time);
        dealOrderText = (TextView) findView(R.id.tv_deal_order);
        dealExtendText = (TextView) findView(R.id.tv_deal_extend);
        dealPersonText = (TextView) findView(R.id.tv_deal_person);
        accountTypeText = (TextView) findView(R.id.tv_account_type);
        accountMoneyText = (TextView) findView(R.id.tv_account_money);
        orderTypeText = (TextView) findView(R.id.tv_order_type);

        stateType = getIntent().getIntExtra("STATE_TYPE", 0);
        // State types of 2 and above hide the two order rows; the value defaults to 0 when the
        // extra is absent.
        if (stateType >= 2) {
            findView(R.id.rl_order_type1).setVisibility(View.GONE);
            findView(R.id.rl_order_type4).setVisibility(View.GONE);
        }
    }

    private void loadDetail() {
        boolean isWallet = getIntent().getBooleanExtra("WALLET_TYPE", false);
        String id = getIntent().getStringExtra("PAY_ID");

        String userUrl = "a/u/user/account/getAccountFlowDetail/" + stateType + "/" + id;
        String orgUrl = "a/u/org/account/getAccountFlowDetail/" + stateType + "/" + id;
        // With stateType 0 and an id the path ends ".../getAccountFlowDetail/0/<id>"; a missing
        // PAY_ID puts "null" there through string concatenation.
        String url = isWallet ? orgUrl : userUrl;

        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                BankStatementDetailResp resp = JsonUtils.fromJson(json, BankStatementDetailResp.class);
                showDetail(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void showDetail(BankStatementDetailResp resp) {
        if (resp != null) {
            BankStatementDetail body = resp.getData();
            if (body != null) {

                // Only an expenses type of 2 is shown as an expense ("支出"); every other value,
                // including unknown ones, is shown as income ("收入").
                if (body.getExpensesType() == 2) {
                    accountTypeText.setText("支出");
                } else {
                    accountTypeText.setText("收入");
                }
                accountMoneyText.setText(body.getFeeLabel());
                dealTypeText.setText(body.getBalanceTypeLabel());
                dealTimeText.setText(body.getCreateDate());
                dealOrderText.setText(body.getBillCode());
                dealExtendText.setText(body.getChangeIssue());
                orderTypeText.setText(body.getBillTypeLabel());

                // The flag is a boxed Boolean, so it is null-checked before unboxing. Null or
                // false hides the user row. True with no user leaves the row visible with its
                // layout text.
                Boolean showUser = body.getShowUser();
                if (showUser != null && showUser) {
                    User user = body.getUser();
                    if (user != null)
                        dealPersonText.setText(user.getName());
                } else {
                    dealUserLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
