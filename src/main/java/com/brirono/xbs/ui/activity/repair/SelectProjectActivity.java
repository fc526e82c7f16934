/*
 * Shows a paged, pull-to-refresh list of project orders for the id in the ORG_ID extra and lets
 * the user confirm one. Each load POSTs queryOrder with pageNum and pageSize as path segments. The
 * delayed refresh and load-more callbacks set the isRefreshing and isLoadingMore flags.
 * showProjects and onFailed read these flags to decide whether to replace the list, append to it,
 * or treat the response as the first load. The right toolbar button hands the choice to the
 * adapter.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.screen.WorkClient;
import com.brirono.xbs.bean.screen.WorkProjectOrder;
import com.brirono.xbs.ui.adapter.ProjectOrderAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class SelectProjectActivity extends AppBaseActivity
        implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private ProjectOrderAdapter projectAdapter;
    /**
     * The same list instance is given to projectAdapter, so it is cleared and appended in place,
     * never replaced.
     */
    private List<WorkProjectOrder> projectOrders;
    /**
     * 1-based page index: refresh resets it to 1, and load-more increments it before the request.
     */
    private int pageNum=1;
    /**
     * Also the full-page threshold: a response shorter than this means there are no more pages.
     */
    private int pageSize =10;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private XRecyclerView recyclerView;
    /**
     * Request body sent for every page; its first constructor argument is 2 when IS_SCREEN is true
     * and 1 otherwise.
     */
    private WorkProjectOrder queryOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rvx);
        initViews();
        loadProjects();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar1));
        ((TextView) findViewById(R.id.tv_center)).setText("项目");
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        projectOrders = new ArrayList<>();
        recyclerView = findViewById(R.id.rvx);
        recyclerView.setXRecyclerViewListener(this);
        projectAdapter = new ProjectOrderAdapter(this, projectOrders);
        recyclerView.setAdapter(projectAdapter);
        Intent intent = getIntent();
        String orgId = intent.getStringExtra("ORG_ID");
        boolean isScreen = intent.getBooleanExtra("IS_SCREEN", false);
        if (isScreen) {
            queryOrder = new WorkProjectOrder(2, new WorkClient(orgId));
        } else {
            queryOrder = new WorkProjectOrder(1, new WorkClient(orgId));
        }
    }

    private void loadProjects() {
        BeanListRequest request = new BeanListRequest("/a/u/workProjectOrder/findWorkProjectOrder/"
                , RequestMethod.POST, WorkProjectOrder.class);
        request.setRequestBody(queryOrder);
        // Page number, then page size, are added as path segments in that order.
        request.path(pageNum).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<WorkProjectOrder>>>() {
            @Override
            public void onSucceed(BaseResp<List<WorkProjectOrder>> resp) {
                List<WorkProjectOrder> orders = resp.getData();
                showProjects(orders);
            }

            // A failure of the first load finds neither flag set, so nothing here is reset.
            @Override
            public void onFailed(String code, String msg) {
                // The flag of the load in progress is cleared and its indicator stopped.
                // A failed load-more steps pageNum back so the same page is requested again.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.finishRefresh(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageNum--;
                    recyclerView.finishLoadMore();
                }
            }
        });
    }

    private void showProjects(List<WorkProjectOrder> orders) {
        // The indicator is stopped before the data check, so it stops even when the response has
        // no data.
        if (isRefreshing) {
            recyclerView.finishRefresh(true);
        } else if (isLoadingMore) {
            recyclerView.finishLoadMore();
        }

        // Null data disables load-more and leaves the list unchanged.
        if (orders == null) {
            recyclerView.setLoadMore(false);
        } else {
            // For example, 7 orders on a 10-row page disable load-more, while exactly 10 keep it
            // on even if the next page turns out empty.
            if (orders.size() < pageSize ) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            if (isRefreshing) {
                isRefreshing = false;
                projectOrders.clear();
                projectOrders.addAll(orders);
                projectAdapter.setOrders(projectOrders);
            } else if (isLoadingMore) {
                isLoadingMore = false;
                // Appended at the end and announced as an inserted range: with 10 rows and a page
                // of 10 more, the list reaches 20 and the range starts at 20 - 10 = 10.
                projectOrders.addAll(projectOrders.size(), orders);
                projectAdapter.notifyItemRangeInserted(projectOrders.size() -
                        orders.size(), orders.size());
            } else {//第一次刷新
                // The load started by onCreate sets neither flag, so the first page is simply
                // added to the empty list.
                projectOrders.addAll(orders);
                projectAdapter.setOrders(projectOrders);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                projectAdapter.confirmSelection();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The request starts 2000 ms after the gesture; the flags are set only inside the delayed
        // task, so they still read false until then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNum = 1;
                loadProjects();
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
                // pageNum advances before the request; onFailed steps it back if the request
                // fails.
                pageNum++;
                loadProjects();
            }
        }, 2000);
    }
}
