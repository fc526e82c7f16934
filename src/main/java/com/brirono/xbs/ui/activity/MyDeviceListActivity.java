package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.EsMyEquipment;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户已有设备列表
 */
public class MyDeviceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The empty view and the list are shown alternately, never both.
     */
    private TextView emptyView;
    private RecyclerView rvClass;
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_class);
        initViews();
        loadDevices();
    }

    private void initViews() {
        findView(R.id.tv_sure).setOnClickListener(this);
        findView(R.id.tv_left).setOnClickListener(this);
        emptyView = findView(R.id.tv_empty);
        rvClass = findView(R.id.rv_class);
        rvClass.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceAdapter(this);
        rvClass.setAdapter(adapter);
    }

    private void loadDevices() {
        // Both ids are concatenated into the URL path, and a missing extra becomes the text
        // "null".
        String orgId = getIntent().getStringExtra("ORG_ID");
        String serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Equipment selected earlier; it is handed to the adapter with the fetched list.
        final ArrayList<EsMyEquipment> selectList = (ArrayList<EsMyEquipment>) getIntent().getSerializableExtra("SELECT_LIST");
        apiClient.get(this, "a/u/equipment/getMyEquipmentList2Repair/" + orgId + "/" + serviceId, new HttpCallback() {
            @Override
            public void onSuccess(String string, Call call, Response response) {
                List<EsMyEquipment> list = JsonUtils.parseList(string, EsMyEquipment.class);
                // A null or empty list shows the empty view instead of the list.
                if (list == null || list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    rvClass.setVisibility(View.GONE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                rvClass.setVisibility(View.VISIBLE);
                adapter.setData(list, selectList);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // A failed request also shows the empty view before the error is handled.
                emptyView.setVisibility(View.VISIBLE);
                rvClass.setVisibility(View.GONE);
                handleErrorResponse(response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_sure:
                // The adapter carries out the confirmation of the selected items.
                adapter.confirmSelection();
                break;

        }
    }
}
