/*
 * Displays the executed service bills for one task in a pull-to-refresh list. onCreate reads
 * TASK_ID and SERVICE_TYPE from the intent and builds a RepairOrderAdapter with the service type.
 * It then calls autoRefresh, so the first load goes through the same refresh listener as a manual
 * pull. Each refresh schedules the spinner to stop and fetches the bills. A null list replaces the
 * refresh content with an empty-state layout, and a later non-null list puts the RecyclerView back
 * before passing the bills to the adapter.
 */
package com.brirono.xbs.ui.activity.repair;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.ui.adapter.RepairOrderAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * Lists the executed service bills for the task in "TASK_ID". The "SERVICE_TYPE" value is passed to
 * the adapter.
 */
public class ServiceOrderActivity extends AppBaseActivity {

    private SmartRefreshLayout refreshLayout;
    /**
     * Read once in onCreate and added to the request path on every refresh.
     */
    private String taskId;
    private RepairOrderAdapter adapter;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(view -> onLeftClick(view));
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText("全部服务单");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl);
        // All bills come from a single request, so the layout is told there is no further data to
        // load.
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(refresh -> onRefreshRequested(refresh));
        taskId = getIntent().getStringExtra("TASK_ID");
        getIntent().getStringExtra("SERVICE_ID");
        String serviceType = getIntent().getStringExtra("SERVICE_TYPE");
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RepairOrderAdapter(this, serviceType);
        rv.setAdapter(adapter);
        // Starts the first load by firing onRefreshRequested, not by calling loadOrders directly.
        refreshLayout.autoRefresh();
    }

    private void onLeftClick(View view) {
        finish();
    }

    private void onRefreshRequested(RefreshLayout refresh) {
        // Stops the refresh indicator after a fixed 1500 ms delay, whenever the response arrives.
        refresh.finishRefresh(1500);
        loadOrders();
    }

    //加载服务单
    private void loadOrders() {
        BeanListRequest request = new BeanListRequest("/a/u/repair/exec/base/findExecutedBill/" + taskId, RequestMethod.GET, RepairExecutedBill.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                BaseResp<List<RepairExecutedBill>> resp = (BaseResp<List<RepairExecutedBill>>) result;
                List<RepairExecutedBill> bills = resp.getData();
                if (bills == null) {
                    refreshLayout.finishRefresh();
                    View emptyView = LayoutInflater.from(ServiceOrderActivity.this).inflate(R.layout.layout_empty, null);
                    refreshLayout.setRefreshContent(emptyView);
                } else {
                    // Once an empty response has replaced rv as the refresh content, rv has no
                    // parent, and attaching it again here brings the list back. An empty but
                    // non-null list also takes this branch and reaches the adapter.
                    if (rv.getParent() == null) {
                        refreshLayout.setRefreshContent(rv);
                    }
                    adapter.setBills(bills);
                }
            }
        });
    }

}
