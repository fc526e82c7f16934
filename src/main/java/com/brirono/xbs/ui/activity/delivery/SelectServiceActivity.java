/*
 * Lists the service items for the SERVICE_ID1 extra so the user can pick one, with SERVICE_ID2
 * passed to the adapter alongside the list. autoRefresh at the end of initViews triggers the
 * refresh listener, which loads the items over HTTP. An empty or missing list swaps an inflated
 * empty layout in as the refresh content, and a later non-empty load swaps the RecyclerView back.
 * The right toolbar button returns the adapter's selected id, name and form key to the caller with
 * result code 1 and closes.
 */
package com.brirono.xbs.ui.activity.delivery;

import android.content.Intent;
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
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.ServiceItemAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * 报修服务项目
 */
public class SelectServiceActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Parent service id, used in the item list URL.
     */
    private String serviceId1;
    /**
     * Id handed to the adapter with every loaded list.
     */
    private String serviceId2;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created with no data; its list is only filled by update after a successful load.
     */
    private ServiceItemAdapter adapter;
    /**
     * Non-null only while the empty placeholder is the refresh content, which tells the next
     * successful load to put the RecyclerView back.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv_1);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.tv_center)).setText("预约类型");
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        refreshLayout = findViewById(R.id.srl);
        // Marks loading more as finished, so only pull-to-refresh reloads the list.
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(layout -> onRefreshRequested(layout));

        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServiceItemAdapter(null);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        serviceId1 = intent.getStringExtra("SERVICE_ID1");
        serviceId2 = intent.getStringExtra("SERVICE_ID2");

        // Runs after the extras are read, so serviceId1 is set before the first request URL is
        // built.
        refreshLayout.autoRefresh();
    }

    // 刷新
    private void onRefreshRequested(RefreshLayout refreshLayout) {
        // Schedules the refresh to end after 1500 ms even if no response arrives; a successful
        // response ends it earlier in handleResponse.
        refreshLayout.finishRefresh(1500);
        loadServiceItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                submitSelection();
                break;
        }
    }

    private void submitSelection() {
        Intent intent = new Intent();
        // The result carries whatever the adapter reports as selected, under the SERVICE_ID2,
        // SERVICE_NAME2 and SCREEN_FORM_KEY keys.
        intent.putExtra("SERVICE_ID2", adapter.getSelectedId());
        intent.putExtra("SERVICE_NAME2", adapter.getSelectedName());
        intent.putExtra("SCREEN_FORM_KEY", adapter.getSelectedFormKey());
        // Result code 1 is not RESULT_OK (-1), so the caller must check for 1.
        setResult(1, intent);
        finish();
    }

    // 项目列表
    private void loadServiceItems() {
        BeanListRequest request = new BeanListRequest("/a/repairService/findRepairServiceItem/" + serviceId1, RequestMethod.GET, RepairServiceItem.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                handleResponse((BaseResp<List<RepairServiceItem>>) t);
            }

            public void handleResponse(BaseResp<List<RepairServiceItem>> response) {
                refreshLayout.finishRefresh();
                List<RepairServiceItem> items = response.getData();
                // A null list is treated like an empty one and shows the placeholder.
                if (items != null && !items.isEmpty()) {
                    if (emptyView != null) {
                        refreshLayout.setRefreshContent(recyclerView);
                        emptyView = null;
                    }
                    adapter.update(serviceId2, items);
                } else {
                    // The placeholder is inflated with no parent and replaced by a fresh one on
                    // every empty load.
                    emptyView = LayoutInflater.from(SelectServiceActivity.this).inflate(R.layout.layout_empty, null);
                    refreshLayout.setRefreshContent(emptyView);
                }
            }
        });
    }
}
