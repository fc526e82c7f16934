/*
 * Shows the service items for the service id in the SERVICE_ID1 extra and returns the user's
 * choice to the caller. onCreate builds the toolbar and list first, then loadServiceItems fetches
 * the items and hands them to ServiceItemAdapter2 together with SERVICE_ID2. The right toolbar
 * button reads the adapter's selection and finishes with result code 1, carrying SERVICE_ID2 and
 * SERVICE_NAME2. The left button finishes with no result. Only the adapter holds the current
 * selection, so confirmSelection depends on it.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.ui.adapter.ServiceItemAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class ServiceItemActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Created in initViews before loadServiceItems runs, so both the network callback and
     * confirmSelection find it set.
     */
    private ServiceItemAdapter2 adapter;
    /**
     * Stays visible until a non-empty item list arrives, and is hidden only in the success
     * callback.
     */
    private RelativeLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        // Must come after initViews, because the success callback writes to adapter and
        // emptyLayout.
        loadServiceItems();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText("服务内容");
        findViewById(R.id.tv_right).setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServiceItemAdapter2();
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                confirmSelection();
                break;
        }
    }

    //加载服务内容
    private void loadServiceItems() {
        final String serviceId1 = getIntent().getStringExtra("SERVICE_ID1");
        final String serviceId2 = getIntent().getStringExtra("SERVICE_ID2");

        // Without a first-level id, no request is sent and the empty placeholder stays on screen.
        if (TextUtils.isEmpty(serviceId1)) {
            return;
        }

        BeanListRequest request = new BeanListRequest("/a/repairService/findRepairServiceItem/" + serviceId1, RequestMethod.GET, RepairServiceItem.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                BaseResp<List<RepairServiceItem>> resp = (BaseResp<List<RepairServiceItem>>) result;
                List<RepairServiceItem> data = resp.getData();
                // A missing or empty list keeps the placeholder instead of showing an empty list.
                if (data == null || data.size() == 0) {
                    return;
                }
                emptyLayout.setVisibility(View.GONE);
                // SERVICE_ID2 is passed through exactly as received from the intent, even when it
                // is null.
                adapter.updateItems(serviceId2, data);
            }
        });
    }

    private void confirmSelection() {
        // If nothing is chosen yet (the id is null or empty), the screen stays open and shows a
        // prompt.
        if (TextUtils.isEmpty(adapter.getSelectedId())) {
            showToast("请选择服务类型");
        } else {
            Intent it = new Intent();
            it.putExtra("SERVICE_ID2", adapter.getSelectedId());
            it.putExtra("SERVICE_NAME2", adapter.getSelectedName());
            // The caller gets result code 1 in onActivityResult, with the chosen second-level id
            // and name as extras.
            setResult(1, it);
            finish();
        }
    }
}
