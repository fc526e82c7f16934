/*
 * Shows a paged list of project orders for one organization and lets the user pick from it.
 * onCreate builds the list and sends the first request. Pull-to-refresh and load-more each wait
 * two seconds, set their flag, adjust page and reuse loadOrders. handleOrderResult then reads
 * those flags to decide whether to replace the list, append to it, or, when neither is set, fill
 * it for the first time. The flags and page are shared between the gesture tasks and the HTTP
 * callbacks, and each flag is cleared only once its response has been handled.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.WorkClient;
import com.brirono.xbs.data.bean.WorkProjectOrder;
import com.brirono.xbs.data.resp.WorkProjectOrderListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.WorkProjectOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SelectProjectActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    private WorkProjectOrderAdapter adapter;
    private List<WorkProjectOrder> orders;
    /**
     * One-based page index sent in the request path. onRefresh resets it to 1, onLoadMore
     * increments it before the request, and a failed load-more decrements it again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Request body for every page. It is built once in initViews from the intent extras, so all
     * pages use the same filter.
     */
    private WorkProjectOrder orderQuery;
    /**
     * isRefreshing and isLoadingMore record which gesture the in-flight request belongs to. When
     * both are false, the response is treated as the initial load.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rvx);
        initViews();
        // The first load runs with both flags false, so handleOrderResult appends to the empty
        // list and rebinds.
        loadOrders();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar1);
        setSupportActionBar(toolbar);
        TextView tv_center = (TextView) findView(R.id.tv_center);
        tv_center.setText("项目");
        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.tv_right).setOnClickListener(this);
        orders = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.rvx);
        recyclerView.setXRecyclerViewListener(this);
        adapter = new WorkProjectOrderAdapter(this, orders);
        recyclerView.setAdapter(adapter);
        // getStringExtra gives null when ORG_ID is absent, and that null id then goes into the
        // client.
        String orgId = getIntent().getStringExtra("ORG_ID");
        boolean isScreen = getIntent().getBooleanExtra("IS_SCREEN", false);
        // IS_SCREEN defaults to false. It only chooses the first constructor argument, 2 when set
        // and 1 otherwise; both cases use the same client.
        if (isScreen) {
            orderQuery = new WorkProjectOrder(2, new WorkClient(orgId));
        } else {
            orderQuery = new WorkProjectOrder(1, new WorkClient(orgId));
        }
    }

    private void loadOrders() {
        //查询客户项目列表
        String address = "a/u/workProjectOrder/findWorkProjectOrder/" + page + "/" + pageSize;
        // For example, page 3 requests a/u/workProjectOrder/findWorkProjectOrder/3/10, and the
        // same query object is serialized as the body each time.
        String json = JsonUtils.toJson(orderQuery);
        httpClient.post(this, address, json, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A null resp is not checked here; handleOrderResult turns it into "no more
                // pages".
                WorkProjectOrderListResp resp = JsonUtils.fromJson(s, WorkProjectOrderListResp.class);
                handleOrderResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure the pending gesture's indicator is stopped and its flag cleared; a
                // failed load-more also steps page back. The list is left as it was.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleOrderResult(WorkProjectOrderListResp resp) {
        // The running indicator is stopped before any null check, so a spinner is halted even when
        // the response carries no data.
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<WorkProjectOrder> orderList = resp.getData();
        if (orderList == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        // A page shorter than 10 items counts as the last one. With 7 items load-more turns off;
        // with exactly 10 it stays on, and the next page may come back empty.
        if (orderList.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        // Refresh replaces the list with page 1. Load-more appends and notifies only the new
        // range: 10 rows plus 10 new ones inserts 10 items at position 10. The initial load just
        // appends and rebinds.
        if (isRefreshing) {
            isRefreshing = false;
            orders.clear();
            orders.addAll(orderList);
            adapter.setData(orders);
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (orderList != null) {
                orders.addAll(orders.size(), orderList);
                adapter.notifyItemRangeInserted(orders.size() - orderList.size(), orderList.size());
            } else {
                recyclerView.loadMoreComplete();
            }

        } else {
            orders.addAll(orderList);
            adapter.setData(orders);
        }
    }


    @Override
    public void onClick(View v) {
        // tv_left closes the screen; tv_right hands the choice to the adapter's submitSelection.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                adapter.submitSelection();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The Handler posts to the calling thread after two seconds, and flag and page only change
        // when that delayed task runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                page = 1;
                loadOrders();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                page++;
                loadOrders();
            }
        }, 2000);
    }
}
