/*
 * Searches the user's equipment by keyword and shows the matches in a pull-to-refresh list. A
 * search-button tap, a pull-down refresh and a load-more each end in search(), which POSTs the
 * keyword with the page number and size in the URL. showResult then replaces or appends rows. The
 * refreshing and loadingMore flags, set inside delayed runnables, tell search() and showResult
 * which indicator to close and whether to replace or append. pageNum is shared by all three entry
 * points: it is reset to 1 by the button and by refresh, raised by load-more, and lowered again
 * when a load-more fails.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.MyEquipment;
import com.brirono.xbs.data.resp.DeviceListResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.EquipmentSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class DeviceSearchActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private EditText searchEdit;
    private XRecyclerView deviceList;

    private EquipmentSearchAdapter adapter;
    private List<MyEquipment> equipmentList;

    /**
     * Refresh is checked before load-more wherever both flags are tested, so only one pending
     * indicator is closed per result.
     */
    private boolean refreshing;
    private boolean loadingMore;

    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);

        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.tv_right).setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);
        deviceList = (XRecyclerView) findView(R.id.rv_search_device);

        deviceList.setXRecyclerViewListener(this);
        // Load-more stays off until a result holds at least 10 items.
        deviceList.setRefresh(true);
        deviceList.setLoadMore(false);

        equipmentList = new ArrayList<>();
        // showResult changes equipmentList in place and then notifies this adapter, so the field
        // must keep pointing at the list given here.
        adapter = new EquipmentSearchAdapter(context, equipmentList);
        deviceList.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // A button search sets neither flag, so showResult takes its last branch and
                // replaces the whole list.
                pageNum = 1;
                search();
                break;
        }
    }

    private void search() {
        String searchStr = searchEdit.getText().toString().trim();
        // The keyword is rejected when it is blank or one character long after trimming; for
        // example " a " trims to "a", which has length 1, and shows the toast.
        boolean flag = TextUtils.isEmpty(searchStr)|(searchStr.length()<2)?true:false;
        if (flag) {
            showToast("至少要有两个关键字！");
            // A rejected keyword still closes the pending indicator, so the refresh or load-more
            // animation does not hang.
            if (refreshing) {
                refreshing = false;
                deviceList.refreshComplete(false);
            } else if (loadingMore) {
                loadingMore = false;
                deviceList.loadMoreComplete();
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("search", searchStr);
        // The body is only {"search": keyword}; the page and size go in the path, so load-more of
        // page 2 posts to "a/u/equipment/searchMyEquipment/2/10".
        String req = new JSONObject(map).toString();

        httpClient.post(this, "a/u/equipment/searchMyEquipment/" + pageNum + "/" + pageSize, req, new HttpCallback() {
            @Override
            public void onSuccess(String resp, Call call, Response response) {
                DeviceListResp deviceListResp = JsonUtils.fromJson(resp, DeviceListResp.class);
                showResult(deviceListResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    deviceList.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    // This undoes the increment made in onLoadMore, so the next load-more asks for
                    // the same page again.
                    pageNum--;
                    deviceList.loadMoreComplete();
                }
            }
        });
    }

    private void showResult(DeviceListResp deviceListResp) {
        if (deviceListResp == null) {
            deviceList.loadMoreComplete();
            return;
        }
        List<MyEquipment> deviceList = deviceListResp.getData();
        // With a null data list the rows stay as they were, and load-more is turned off.
        if(deviceList==null){
            showToast("没有找到您想找的设备!");
            this.deviceList.setLoadMore(false);
            if (refreshing) {
                refreshing = false;
                this.deviceList.refreshComplete(true);
            } else if (loadingMore) {
                loadingMore = false;
                this.deviceList.loadMoreComplete();
            }
        }else{
            //隐藏加载更多
            if (deviceList.size() < 10) {
                this.deviceList.setLoadMore(false);
            } else {
                this.deviceList.setLoadMore(true);
            }
            //下拉刷新
            if (refreshing) {
                refreshing = false;
                this.deviceList.refreshComplete(true);
                // Refresh replaces all rows with the first page.
                equipmentList.clear();
                equipmentList.addAll(deviceList);
                adapter.notifyDataSetChanged();
                //上拉加载
            } else if (loadingMore) {
                loadingMore = false;
                this.deviceList.loadMoreComplete();
                // New rows go at the end; with 10 rows shown and 10 added, the size is 20, so the
                // insert is reported from index 20 - 10 = 10 for 10 items.
                equipmentList.addAll(equipmentList.size(), deviceList);
                adapter.notifyItemRangeInserted(equipmentList.size() - deviceList.size(), deviceList.size());
                //刷新加载
            } else {
                equipmentList.clear();
                equipmentList.addAll(deviceList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page are set only when the runnable runs, 2000 ms later, just before the
        // request that reads them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageNum = 1;
                search();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // The page is raised before the request; onError lowers it again if the request
                // fails.
                pageNum++;
                search();
            }
        }, 2000);
    }
}
