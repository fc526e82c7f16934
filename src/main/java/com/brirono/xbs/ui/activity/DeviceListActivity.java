/*
 * Shows the user's equipment categories as a paged list with pull-to-refresh and load-more.
 * loadDeviceClasses fetches one page, and handleDeviceClasses uses the refreshing and loadingMore
 * flags to replace the list, append to it, or fill it on the first load. The listener callbacks
 * set those flags and move the page counter after a delay, and the search field opens
 * DeviceSearchActivity.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.DeviceClass;
import com.brirono.xbs.data.resp.DeviceClassListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.DeviceClassAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备列表展示
 */

public class DeviceListActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private DeviceClassAdapter adapter;
    /**
     * 设备列表集合
     */
    private List<DeviceClass> deviceClasses;

    /**
     * 设备列表页数
     */
    private int page = 1;

    /**
     * 设备列表每页条数
     */
    private int pageSize = 10;

    /**
     * 正在刷新
     */
    private boolean refreshing;

    /**
     * 正在加载更多
     */
    private boolean loadingMore;

    /**
     * Refresh and load-more are both enabled before the first request for page 1.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.et_search).setOnClickListener(this);

        deviceClasses = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.xrv_device_list);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new DeviceClassAdapter(this);
        recyclerView.setAdapter(adapter);
        loadDeviceClasses();
    }

    /**
     * 加载设备列表数据
     */
    private void loadDeviceClasses() {
        // The path carries the page, then the size, so page 2 with size 10 ends in "/2/10".
        String url = String.format("a/u/equipment/getMyEquipmentClassify/%s/%s", page, pageSize);
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                DeviceClassListResp deviceClassListResp = JsonUtils.fromJson(data, DeviceClassListResp.class);
                handleDeviceClasses(deviceClassListResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed load-more rolls page back so the next attempt asks for the same page
                // again. A failed refresh closes its header with a false result.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 处理设备列表
     */
    private void handleDeviceClasses(DeviceClassListResp deviceClassListResp) {
        // The indicators are closed before the result is read, but the flags are cleared further
        // down only when a list arrives.
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (deviceClassListResp == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<DeviceClass> deviceClasses = deviceClassListResp.getData();
            if (deviceClasses == null) {
                recyclerView.setLoadMore(false);
                return;
            }
            // A page shorter than 10 items is treated as the last one and disables load-more; a
            // full page keeps it on.
            if (deviceClasses.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            // Refresh and the first load replace the list. Load-more appends and notifies only the
            // new range, so 10 existing plus 7 new items notifies 7 items from position 10.
            if (refreshing) {
                refreshing = false;
                this.deviceClasses.clear();
                this.deviceClasses.addAll(deviceClasses);
                adapter.setData(this.deviceClasses);
            } else if (loadingMore) {
                loadingMore = false;
                this.deviceClasses.addAll(this.deviceClasses.size(), deviceClasses);
                adapter.notifyItemRangeInserted(this.deviceClasses.size() - deviceClasses.size(), deviceClasses.size());
            } else {
                this.deviceClasses.clear();
                this.deviceClasses.addAll(deviceClasses);
                adapter.setData(this.deviceClasses);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                startActivity(new Intent(this, DeviceSearchActivity.class));
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After 2000 ms the flag is set and the page reset to 1, just before the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadDeviceClasses();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced only when the delayed task runs, and onError undoes the step if the
        // request fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                loadDeviceClasses();
            }
        }, 2000);
    }
}
