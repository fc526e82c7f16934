/*
 * Shows the devices of one classify, whose id and name come from the launching intent, in pages
 * from a GET endpoint, or from a POST search endpoint once the search button is tapped. Both
 * request methods pass their data to showDevices, which reads the refreshing and loadingMore flags
 * to decide between replacing the list, appending a page, or a plain load. onRefresh and
 * onLoadMore wait two seconds on a Handler. refreshData or loadMoreData then set the matching flag
 * and page counter before sending, and the response handlers clear that flag and end its
 * indicator.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.EsMyEquipment;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.device.MyEquipmentClassify;
import com.brirono.xbs.ui.adapter.DeviceSortAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's devices in one classify, page by page. Tapping search with a keyword switches
 * refresh and load-more over to the search endpoint, which has its own page counter.
 */
public class DeviceSortActivity extends AppBaseActivity
        implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private String classifyId;

    private TextView searchButton;
    private EditText searchEdit;
    /**
     * Set when a search is run from the button and cleared when the search box is emptied.
     * Refresh and load-more read it to choose between searchDevices and loadClassifyDevices.
     */
    private boolean searchActive = false;
    private TextView sortNameView;
    private XRecyclerView recyclerView;
    private DeviceSortAdapter2 adapter;
    /**
     * Refresh and load-more change this list in place and then only notify the adapter. Only the
     * plain-load branch of showDevices passes it to the adapter, through setEquipments.
     */
    private List<EsMyEquipment> deviceList;
    /**
     * Set only by refreshData and loadMoreData, just before a request, and cleared by the handler
     * that ends the indicator. Neither flag is set for the first load or for a search started from
     * the button.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * One-based page number for the classify endpoint, sent with pageSize through path(). Refresh
     * resets it to 1, and load-more adds one before the request.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * The same pair for the search endpoint, so load-more in search mode leaves pageIndex
     * untouched.
     */
    private int searchPageIndex = 1;
    private int searchPageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sort);

        findViewById(R.id.tv_left).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_device_search);
        searchEdit.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.tv_right);
        searchButton.setOnClickListener(this);
        sortNameView = (TextView) findViewById(R.id.tv_sort_device);

        recyclerView = (XRecyclerView) findViewById(R.id.xrv_device_sort);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        deviceList = new ArrayList<>();
        adapter = new DeviceSortAdapter2(this);
        recyclerView.setAdapter(adapter);

        // Either extra may be absent. A null classifyId is still passed to path() by
        // loadClassifyDevices, but it makes searchDevices stop with a toast.
        String name = getIntent().getStringExtra("DEVICE_SORT_NAME");
        sortNameView.setText(name);
        classifyId = getIntent().getStringExtra("DEVICE_SORT_ID");

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing only shows or hides the search button, and emptying the box leaves search
                // mode. No request is sent and search mode is not entered until that button is tapped.
                if (TextUtils.isEmpty(s)) {
                    searchButton.setVisibility(View.GONE);
                    searchActive = false;
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Neither flag is set yet, so the result lands in the plain branch of showDevices.
        loadClassifyDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // Clearing the list and resetting the counter to 1 start the search from an empty
                // first page. No flag is set, so the result goes to the plain branch and replaces
                // the list. searchActive is read only by later refresh and load-more.
                deviceList.clear();
                adapter.notifyDataSetChanged();
                searchPageIndex = 1;
                searchActive = true;
                searchDevices();
                break;
        }
    }

    private void loadClassifyDevices() {
        BeanListRequest request = new BeanListRequest("/a/u/equipment/getMyEquipmentByClassify/", RequestMethod.GET, EsMyEquipment.class);
        // classifyId, page number and page size are added through path() in that order.
        request.path(classifyId).path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<EsMyEquipment>>) response);
            }

            public void handleResponse(BaseResp<List<EsMyEquipment>> resp) {
                List<EsMyEquipment> data = resp.getData();
                showDevices(data);
            }

            @Override
            public void onFailed(String errorCode, String errorResult) {
                // Only a pending refresh or load-more is ended here, and a failed load-more steps
                // the page back. A failed first load leaves the list as it was.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void searchDevices() {
        String search = searchEdit.getText().toString().trim();
        // A keyword that is blank after trimming, or a missing classifyId, stops here before any
        // request. completeIndicators ends a pending refresh or load-more so its spinner does not
        // stay up.
        if (TextUtils.isEmpty(search) | TextUtils.isEmpty(classifyId)) {
            showToast("没有搜索就关键字或找不到分类!");
            completeIndicators();
            return;
        }
        // The keyword and classify go in the POST body, while the search page number and size are
        // added through path().
        MyEquipment query = new MyEquipment();
        query.setSearch(search);
        query.setMyEquipmentClassify(new MyEquipmentClassify(classifyId));
        BeanListRequest request = new BeanListRequest("/a/u/equipment/searchMyEquipment/", RequestMethod.POST, EsMyEquipment.class);
        request.setRequestBody(query);
        request.path(searchPageIndex).path(searchPageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<EsMyEquipment>>) response);
            }

            public void handleResponse(BaseResp<List<EsMyEquipment>> resp) {
                List<EsMyEquipment> data = resp.getData();
                showDevices(data);
            }

            @Override
            public void onFailed(String errorCode, String errorResult) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    searchPageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /** Ends whichever of refresh or load-more is pending, as not succeeded. */
    private void completeIndicators() {
        if (refreshing) {
            refreshing = false;
            recyclerView.refreshComplete(false);
        } else if (loadingMore) {
            loadingMore = false;
            recyclerView.loadMoreComplete();
        }
    }

    private void showDevices(List<EsMyEquipment> equipments) {
        // A null payload turns load-more off and ends any indicator, and the list stays as it is.
        if (equipments == null) {
            recyclerView.setLoadMore(false);
            completeIndicators();
            return;
        }
        // A page of fewer than ten items is taken as the last one. With 7 items load-more is
        // turned off. With exactly 10 it stays on, and the next load-more may bring back an empty
        // page that turns it off.
        if (equipments.size() < 10) recyclerView.setLoadMore(false);
        else recyclerView.setLoadMore(true);

        if (refreshing) {
            refreshing = false;
            recyclerView.refreshComplete(true);
            deviceList.clear();
            deviceList.addAll(equipments);
            adapter.notifyDataSetChanged();
        } else if (loadingMore) {
            loadingMore = false;
            recyclerView.loadMoreComplete();
            // Appends at the end and notifies only the new range. With 10 items shown and 4
            // arriving, the size becomes 14 and the range starts at 14 - 4 = 10 with a count of 4.
            deviceList.addAll(deviceList.size(), equipments);
            adapter.notifyItemRangeInserted(deviceList.size() - equipments.size(), equipments.size());
        } else {
            deviceList.clear();
            deviceList.addAll(equipments);
            adapter.setEquipments(deviceList);
        }
    }

    @Override
    public void onRefresh() {
        // The delay runs on a Handler bound to the thread that called onRefresh. refreshData does
        // the actual work after 2000 ms.
        new Handler().postDelayed(() -> refreshData(), 2000);
    }

    private void refreshData() {
        refreshing = true;
        // Both counters return to 1 whichever mode is active. The flag is set first so the
        // response replaces the list instead of appending to it.
        pageIndex = 1;
        searchPageIndex = 1;
        if (searchActive) {
            searchDevices();
        } else {
            loadClassifyDevices();
        }
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> loadMoreData(), 2000);
    }

    private void loadMoreData() {
        loadingMore = true;
        if (searchActive) {
            // The counter moves forward before the request, and the failure handler takes it back
            // by one, so a failed page is requested again on the next load-more.
            searchPageIndex += 1;
            searchDevices();
        } else {
            pageIndex += 1;
            loadClassifyDevices();
        }
    }
}
