/*
 * Shows one classify's equipment, with its name and id taken from the intent. The first page is
 * loaded by GET when the screen opens. A search-button tap POSTs the keyword together with the
 * classify id. Both requests parse the reply as a list of EsMyEquipment and pass it to one
 * showResult. That method uses isRefreshing and isLoadingMore to decide whether to replace the
 * rows, append them, or hand them to the adapter. Refresh and load-more wait 2000 ms and then go
 * to search or to classify loading according to isSearching. Emptying the search box hides the
 * search button and leaves search mode.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.EsMyEquipment;
import com.brirono.xbs.data.bean.MyEquipment;
import com.brirono.xbs.data.bean.MyEquipmentClassify;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.EsMyEquipmentAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lists the equipment in one classify. Tapping search switches refresh and load-more over to
 * keyword search within that classify. Each mode keeps its own page counter.
 */
public class DeviceSortActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private TextView sortNameView;
    private TextView clearBtn;
    private EditText searchEdit;
    private XRecyclerView deviceList;

    private EsMyEquipmentAdapter adapter;
    private List<EsMyEquipment> equipmentList;
    /**
     * Taken from the "DEVICE_SORT_ID" extra; it is part of the GET path and the search body, and
     * an empty value blocks every search.
     */
    private String classifyId;

    /**
     * Set by the search button and cleared when the box is emptied. While set, refresh and
     * load-more go to searchEquipments, otherwise to loadClassifyEquipments.
     */
    private boolean isSearching = false;
    private boolean isRefreshing;
    private boolean isLoadingMore;

    /**
     * The classify list and the search each keep their own page counter, so a failed load-more
     * steps back only the counter of the mode that ran it.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private int searchPageNum = 1;
    private int searchPageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_sort);
        findView(R.id.tv_left).setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_device_search);
        searchEdit.setOnClickListener(this);
        clearBtn = (TextView) findView(R.id.tv_right);
        clearBtn.setOnClickListener(this);
        sortNameView = (TextView) findView(R.id.tv_sort_device);
        deviceList = (XRecyclerView) findView(R.id.xrv_device_sort);

        deviceList.setXRecyclerViewListener(this);
        deviceList.setRefresh(true);
        // Load-more is on from the start; after each result it is set again from the page size.
        deviceList.setLoadMore(true);

        equipmentList = new ArrayList<>();
        // The adapter is built without the list; the plain-load branch of showResult passes the
        // list in through setData.
        adapter = new EsMyEquipmentAdapter(this);
        deviceList.setAdapter(adapter);

        String sortName = getIntent().getStringExtra("DEVICE_SORT_NAME");
        sortNameView.setText(sortName);
        classifyId = getIntent().getStringExtra("DEVICE_SORT_ID");

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //隐藏或显示搜索按钮
                if (TextUtils.isEmpty(s)) {
                    clearBtn.setVisibility(View.GONE);
                    // Leaving search mode does not reload the rows; the classify list returns on
                    // the next refresh.
                    isSearching = false;
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The first load sets neither flag, so showResult goes to its setData branch.
        loadClassifyEquipments();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The rows are cleared and the search page is reset before searching, so the
                // results begin at page 1. No flag is set, so the result goes to the setData
                // branch.
                equipmentList.clear();
                adapter.notifyDataSetChanged();
                searchPageNum = 1;
                isSearching = true;
                searchEquipments();
                break;
        }
    }

    private void loadClassifyEquipments() {
        // For example, classify id "7" on page 1 gives
        // "a/u/equipment/getMyEquipmentByClassify/7/1/10".
        String url = "a/u/equipment/getMyEquipmentByClassify/" + classifyId + "/" + pageNum + "/" + pageSize;
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String resp, Call call, Response response) {
                // The reply is parsed as a JSON array; a null list goes to the null branch of
                // showResult.
                List<EsMyEquipment> equipments = JsonUtils.fromJsonList(resp, EsMyEquipment.class);
                showResult(equipments);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only the active indicator is closed on error, and a failed load-more steps the
                // page back. A plain load leaves the list as it was.
                if (isRefreshing) {
                    isRefreshing = false;
                    deviceList.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageNum--;
                	deviceList.loadMoreComplete();
            	} 
            }
        });
    }

    private void searchEquipments() {
        String searchStr = searchEdit.getText().toString().trim();
        // The keyword needs only to be non-blank after trimming. A missing classify id also blocks
        // the search.
        boolean flag = TextUtils.isEmpty(searchStr) | TextUtils.isEmpty(classifyId) ? true : false;
        if (flag) {
            showToast("没有搜索就关键字或找不到分类!");
            completeIndicators();
            return;
        }
        // The body is a serialized MyEquipment that holds the keyword and a classify object built
        // from the id alone.
        MyEquipment e = new MyEquipment();
        e.setSearch(searchStr);
        e.setMyEquipmentClassify(new MyEquipmentClassify(classifyId));
        String url = "a/u/equipment/searchMyEquipment/" + searchPageNum + "/" + searchPageSize;
        String req = JsonUtils.toJson(e);
        httpClient.post(this, url, req, new HttpCallback() {
            @Override
            public void onSuccess(String resp, Call call, Response response) {
                List<EsMyEquipment> equipments = JsonUtils.fromJsonList(resp, EsMyEquipment.class);
                showResult(equipments);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    deviceList.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // This undoes the searchPageNum increment made in onLoadMore.
                    searchPageNum--;
                    deviceList.loadMoreComplete();
        		} 
            }
        });
    }

    /** Ends whichever of refresh or load-more is pending, as not succeeded. */
    private void completeIndicators() {
        if (isRefreshing) {
            isRefreshing = false;
            deviceList.refreshComplete(false);
        } else if (isLoadingMore) {
            isLoadingMore = false;
            deviceList.loadMoreComplete();
        }
    }

    private void showResult(List<EsMyEquipment> equipments) {
        // A null list (failed parse or no data) turns load-more off and closes the active
        // indicator. The list is left as it is.
        if (equipments == null) {
            deviceList.setLoadMore(false);
            completeIndicators();
        } else {
            //隐藏加载更多
            if (equipments.size() < 10) {
                // A short page ends paging. With 25 matches the pages hold 10, 10 and 5, and the
                // third hides load-more. A last page of exactly 10 leaves load-more on for one
                // more request.
                deviceList.setLoadMore(false);
            } else {
                deviceList.setLoadMore(true);
            }
            //下拉刷新
            if (isRefreshing) {
                isRefreshing = false;
                deviceList.refreshComplete(true);
                equipmentList.clear();
                equipmentList.addAll(equipments);
                adapter.notifyDataSetChanged();
                //上拉加载
            } else if (isLoadingMore) {
                isLoadingMore = false;
                deviceList.loadMoreComplete();
                // Rows are added at the end; with 10 rows before and 10 new ones, the insert is
                // reported from 20 - 10 = 10 for 10 items.
                equipmentList.addAll(equipmentList.size(), equipments);
                adapter.notifyItemRangeInserted(equipmentList.size() - equipments.size(), equipments.size());
                //刷新加载
            } else {
                equipmentList.clear();
                equipmentList.addAll(equipments);
                // Only this branch hands the list to the adapter through setData; the two branches
                // above notify the adapter and do not call it.
                adapter.setData(equipmentList);
            }
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                // Both counters are reset, so changing mode after a refresh also begins at page 1.
                pageNum = 1;
                searchPageNum = 1;
                if (isSearching) {
                    searchEquipments();
                } else {
                    loadClassifyEquipments();
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // Only the counter of the active mode is raised; the other keeps its value.
                if (isSearching) {
                    searchPageNum++;
                    searchEquipments();
                } else {
                    pageNum++;
                    loadClassifyEquipments();
                }
            }
        }, 2000);
    }
}
