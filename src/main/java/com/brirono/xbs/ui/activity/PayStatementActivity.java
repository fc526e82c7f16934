/*
 * Shows account flow records page by page in a refreshable list, from the user endpoint or, when
 * WALLET_TYPE is true, the organization endpoint. onCreate builds the list and makes the first
 * fetch. onRefresh and onLoadMore wait, set isRefreshing or isLoadingMore and pageIndex, then call
 * fetchStatements. showStatements reads those flags to replace or extend the shared statements
 * list, which the adapter also holds.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.BankStatement;
import com.brirono.xbs.data.resp.BankStatementResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.BankStatementAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PayStatementActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {


    private XRecyclerView dealList;
    private BankStatementAdapter adapter;

    private boolean isRefreshing;
    private boolean isLoadingMore;

    /**
     * Pages start at 1. The page size of 10 is repeated as a literal in showStatements to detect
     * the last page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private List<BankStatement> statements;

    private int stateType;
    private boolean isWalletType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_statement);

        initList();

        fetchStatements();
    }

    private void initList() {
        dealList = (XRecyclerView) findView(R.id.rv_deal);

        findView(R.id.iv_deal_back).setOnClickListener(this);

        stateType = getIntent().getIntExtra("STATE_TYPE", 0);
        isWalletType = getIntent().getBooleanExtra("WALLET_TYPE", false);

        dealList.setRefresh(true);
        dealList.setLoadMore(true);

        statements = new ArrayList<>();
        dealList.setXRecyclerViewListener(this);
        // The adapter gets this same list object, so the additions in showStatements change its
        // rows once it is notified.
        adapter = new BankStatementAdapter(statements, this, stateType, isWalletType);
        dealList.setAdapter(adapter);
    }

    private void fetchStatements() {
        // With stateType 1 on the second page the path ends ".../accountFlowList/1/2/10".
        String userUrl = "a/u/user/account/accountFlowList/" + stateType + "/" + pageIndex + "/" + pageSize;
        String orgUrl = "a/u/org/account/accountFlowList/" + stateType + "/" + pageIndex + "/" + pageSize;
        String url = isWalletType ? orgUrl : userUrl;
        httpClient.get(this, url, new HttpCallback() {

            @Override
            public void onSuccess(String json, Call call, Response response) {
                BankStatementResp resp = JsonUtils.fromJson(json, BankStatementResp.class);
                showStatements(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    dealList.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Stepping back lets the next load-more ask for the same page again: if page 3
                    // fails, pageIndex returns to 2 and the retry asks for 3.
                    pageIndex--;
                    dealList.loadMoreComplete();
                }
            }
        });
    }

    private void showStatements(BankStatementResp resp) {
        // The spinner is stopped before the response is checked, so it also stops when parsing
        // failed.
        if (isRefreshing) {
            dealList.refreshComplete(true);
        } else if (isLoadingMore) {
            dealList.loadMoreComplete();
        }
        if (resp == null) {
            dealList.setLoadMore(false);
        } else {
            List<BankStatement> body = resp.getData();
            // A page shorter than 10 is taken as the last one, so load-more turns off; exactly 10
            // keeps it on even if nothing follows.
            if (body == null || body.size() < 10) {
                dealList.setLoadMore(false);
            } else {
                dealList.setLoadMore(true);
            }

            if (isRefreshing) {
                isRefreshing = false;
                statements.clear();
                if (body != null) {
                    statements.addAll(body);
                }
                adapter.setData(statements);
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (body != null) {
                    statements.addAll(statements.size(), body);
                    // With 10 rows present and 4 new ones, the list grows to 14 and rows 10 to 13
                    // are reported as inserted.
                    adapter.notifyItemRangeInserted(statements.size() - body.size(), body.size());
                }
            } else {
                // Neither flag is set, which is the case for the first fetch from onCreate, so the
                // list is replaced.
                statements.clear();
                if (body != null) {
                    statements.addAll(body);
                    adapter.setData(statements);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_deal_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page change happen only after the 2000 ms delay, so fetchStatements sees
        // the new state when it runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageIndex = 1;
                fetchStatements();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageIndex++;
                fetchStatements();
            }
        }, 2000);
    }
}
