/*
 * Lists account flow entries page by page, for the user or the organisation wallet as chosen by
 * the WALLET_TYPE extra, filtered by the STATE_TYPE value placed in the url. The first load runs
 * from onCreate with neither flag set. Pull-to-refresh and load-more wait 2 seconds, set their
 * flag and page, then call the same loader. showStatements completes the widget's pending gesture,
 * decides whether another page may exist, and then replaces or appends to the list the adapter
 * holds. A failed load-more steps the page back, so the next attempt asks for the same page.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.pay.BankStatement;
import com.brirono.xbs.ui.adapter.PayStatementAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class PayStatementActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private PayStatementAdapter adapter;

    private List<BankStatement> statements;
    /**
     * pageIndex is 1-based and advances by one per load-more. pageSize is both the request size
     * and the threshold for enabling load-more.
     */
    private int stateType, pageIndex = 1, pageSize = 10;
    /**
     * The flags tell showStatements and onFailed which gesture a response belongs to; with neither
     * set it is the first load.
     */
    private boolean isRefreshing, isLoadingMore, walletType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_statement);

        initViews();
        loadStatements();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_deal);
        findViewById(R.id.iv_deal_back).setOnClickListener(this);

        stateType = getIntent().getIntExtra("STATE_TYPE", 0);
        walletType = getIntent().getBooleanExtra("WALLET_TYPE", false);

        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        // The same list instance goes to the adapter, so later clear and addAll calls change what
        // it shows once it is notified.
        statements = new ArrayList<>();
        recyclerView.setXRecyclerViewListener(this);
        adapter = new PayStatementAdapter(statements, this, stateType, walletType);
        recyclerView.setAdapter(adapter);
    }

    private void loadStatements() {
        // 企业钱包加载企业流水列表，否则加载个人流水列表
        String url = "/a/u/user/account/accountFlowList/" + stateType + "/" + pageIndex + "/" + pageSize;
        if (walletType) {
            url = "/a/u/org/account/accountFlowList/" + stateType + "/" + pageIndex + "/" + pageSize;
        }
        // Example: stateType 0, page 2 and size 10 give accountFlowList/0/2/10 under the user or
        // org path.
        sendRequest(new BeanListRequest<>(url, RequestMethod.GET, BankStatement.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<BankStatement>>)response);
            }

            public void handleResponse(BaseResp<List<BankStatement>> resp) {
                List<BankStatement> d = resp.getData();
                showStatements(d);
            }

            @Override
            public void onFailed(String code, String message) {
                // When the first load fails neither flag is set, so nothing changes; a failed
                // refresh keeps the old rows and ends the spinner.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Undoes the increment from onLoadMore, so retrying requests the same page.
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showStatements(List<BankStatement> result) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        // 如果集合大小等于默认分页数据，则有可能还有下一页 ， 开启加载更多
        if (result != null && result.size() >= pageSize) {
            // Example: 10 rows with pageSize 10 keep load-more on, while 7 rows or a null list
            // turn it off.
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        if (isRefreshing) {
            isRefreshing = false;
            // Old rows are cleared and the adapter is notified before the new rows are added and
            // handed over with setStatements.
            statements.clear();
            adapter.notifyDataSetChanged();
            if (result != null) {
                statements.addAll(result);
                adapter.setStatements(statements);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (result != null) {
                statements.addAll(statements.size(), result);
                // The start index is the old size: 10 existing rows plus 10 new ones notify the
                // range starting at 10 with count 10.
                adapter.notifyItemRangeInserted(statements.size() - result.size(), result.size());
            }
        } else {
            // With no gesture flag the list is replaced and passed to setStatements; a null result
            // leaves it empty.
            statements.clear();
            if (result != null) {
                statements.addAll(result);
                adapter.setStatements(statements);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_deal_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The flag is set only after the 2 second delay, so isRefreshing stays false until the
        // request actually starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageIndex = 1;
                loadStatements();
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
                loadStatements();
            }
        }, 2000);
    }
}
