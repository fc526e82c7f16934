/*
 * Loads the user's devices for the org and service ids in the launching intent and shows them in a
 * selectable list, passing along any earlier choice from SELECT_LIST. An empty or failed response
 * shows the empty view in place of the list. The confirm button hands off to the adapter's
 * confirmSelection, and the back button closes the screen.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.EsMyEquipment;
import com.brirono.xbs.ui.adapter.EquipmentSelectAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceListActivity extends AppBaseActivity implements View.OnClickListener {
    private RecyclerView listView;
    private TextView emptyView;
    private EquipmentSelectAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_class);
        initViews();
        loadDevices();
    }

    private void initViews() {
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_left).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView = (RecyclerView) findViewById(R.id.rv_class);
        listView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new EquipmentSelectAdapter(this);
        listView.setAdapter(deviceAdapter);
    }

    private void loadDevices() {
        String orgId = getIntent().getStringExtra("ORG_ID");
        String serviceId = getIntent().getStringExtra("SERVICE_ID");
        // getSerializableExtra returns null when the extra is missing, so selectList may be null.
        // The listener captures it and gives it to the adapter together with the data.
        ArrayList<EsMyEquipment> selectList = (ArrayList<EsMyEquipment>) getIntent().getSerializableExtra("SELECT_LIST");

        BeanListRequest request = new BeanListRequest<>("/a/u/equipment/getMyEquipmentList2Repair/", RequestMethod.GET, EsMyEquipment.class);
        // orgId, then serviceId, are added through path() in that order.
        request.path(orgId).path(serviceId);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<EsMyEquipment>>) response);
            }

            public void handleResponse(BaseResp<List<EsMyEquipment>> resp) {
                List<EsMyEquipment> data = resp.getData();
                // A null payload and an empty list are handled alike.
                if (data == null || data.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deviceAdapter.setData(data, selectList);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorResult) {
                // To the user, a failed request looks the same as an empty result.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Only the adapter is called here; this screen does not finish itself on confirm.
                deviceAdapter.confirmSelection();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
