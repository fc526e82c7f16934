/*
 * Shows a paged list of device classes from "/a/u/equipment/getMyEquipmentClassify/", with the
 * page number and page size appended as path segments. Pull-to-refresh and load-more each wait two
 * seconds, set their flag, adjust page and call loadClasses. showClasses and the failure callback
 * read these flags to decide whether to replace or append rows and which completion call to make
 * on the list view. The search field opens DeviceSearchActivity.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceClass;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.DeviceSortAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备分类
 */
public class DeviceListActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;

    private List<DeviceClass> classes;
    private DeviceSortAdapter adapter;
    /**
     * refreshing is checked before loadingMore, and each flag is cleared once its response is
     * handled. When neither is set, the response is the initial load.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * One-based page number. Load-more raises it, refresh resets it to 1, and a failed load-more
     * steps it back.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.et_search).setOnClickListener(this);

        classes = new ArrayList<>();
        recyclerView = (XRecyclerView) findViewById(R.id.xrv_device_list);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new DeviceSortAdapter(this);
        recyclerView.setAdapter(adapter);

        loadClasses();
    }

    private void loadClasses() {
        BeanListRequest<DeviceClass> beanRequest = new BeanListRequest<>("/a/u/equipment/getMyEquipmentClassify/",
                RequestMethod.GET, DeviceClass.class);
        beanRequest.path(page)
                .path(pageSize);
        sendRequest(beanRequest, new HttpListener<BaseResp<List<DeviceClass>>>() {
            @Override
            public void onSucceed(BaseResp<List<DeviceClass>> result) {
                List<DeviceClass> data = result.getData();
                showClasses(data);
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed refresh or load-more clears its flag. A failed load-more also steps
                // page back, so the next load-more asks for the same page again. A failed initial
                // load changes nothing.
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

    private void showClasses(List<DeviceClass> data) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }

        // A null body turns load-more off. A page shorter than pageSize is treated as the last
        // page: with 10 per page, a reply of 7 rows disables load-more.
        if (data == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        if (data.size() < pageSize) {
            recyclerView.setLoadMore(false);
        }

        if (refreshing) {
            refreshing = false;
            classes.clear();
            classes.addAll(data);
            adapter.setData(classes);
        } else if (loadingMore) {
            loadingMore = false;
            // New rows go at the end, and only the inserted range is notified. For example, 10
            // existing rows plus 7 new ones notify positions 10 to 16.
            classes.addAll(classes.size(), data);
            adapter.notifyItemRangeInserted(classes.size() - data.size(), data.size());
        } else {
            classes.clear();
            classes.addAll(data);
            adapter.setData(classes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.et_search:
                startActivity(new Intent(this, DeviceSearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                // Refresh turns load-more back on, since an earlier short page may have switched
                // it off.
                recyclerView.setLoadMore(true);
                loadClasses();
            }
        }, 2000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                loadClasses();
            }
        }, 2000L);
    }
}
