/*
 * Lets the user pick one item under a chosen service and returns it. loadServiceItems fetches the
 * items for SERVICE_ID1 and gives them to the adapter with SERVICE_ID2. The right toolbar button
 * calls submitSelection, which returns the adapter's selected id and name under result code 1, or
 * shows a prompt when nothing is selected.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairServiceItem;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ServiceItemAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 服务内容
 */

public class ServiceItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hidden only after a non-empty item list arrives; otherwise it keeps the visibility the
     * layout gives it.
     */
    private RelativeLayout emptyView;
    private ServiceItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        loadServiceItems();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar1);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tv_center = (TextView) findView(R.id.tv_center);
        tv_center.setText("服务内容");
        findView(R.id.tv_right).setOnClickListener(this);
        emptyView = (RelativeLayout) findView(R.id.rl_empty);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServiceItemAdapter();
        recyclerView.setAdapter(adapter);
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

    private void loadServiceItems() {
        String serviceId1 = getIntent().getStringExtra("SERVICE_ID1");
        // Declared final because the anonymous callback reads it after this method has returned.
        final String serviceId2 = getIntent().getStringExtra("SERVICE_ID2");
        // With an empty or missing SERVICE_ID1 no request is made and the list stays empty.
        if (!TextUtils.isEmpty(serviceId1)) {
            httpClient.get(this, "a/repairService/findRepairServiceItem/" + serviceId1,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            List<RepairServiceItem> items = JsonUtils.fromJsonList(s, RepairServiceItem.class);
                            // A null or empty list returns early, leaving the empty view and the
                            // adapter untouched.
                            if (items == null || items.size() == 0) {
                                return;
                            }
                            emptyView.setVisibility(View.GONE);
                            adapter.setData(serviceId2, items);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            handleError(response);
                        }
                    });
        }
    }


    //提交选择的服务内容
    private void submitSelection() {
        // A null or empty selected id counts as no selection, so nothing is returned and the
        // screen stays open.
        if (TextUtils.isEmpty(adapter.getSelectedId())) {
            showToast("请选择服务类型");
        } else {
            Intent intent = new Intent();
            intent.putExtra("SERVICE_ID2", adapter.getSelectedId());
            intent.putExtra("SERVICE_NAME2", adapter.getSelectedName());
            setResult(1, intent);
            finish();
        }
    }
}
