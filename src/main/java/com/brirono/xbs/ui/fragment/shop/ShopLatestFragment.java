/*
 * Paged commodity list from the endpoint whose path starts with segment 6, using the same search
 * word from ShopHotActivity.searchWord. A single initData request serves the first load,
 * pull-to-refresh, load-more and reloads on resume. The isRefreshing and isLoadingMore flags
 * decide whether a response replaces the rows, appends to them, or clears and redraws them.
 * Refresh and load-more are delayed by two seconds before they set their flag and change
 * pageIndex.
 */
package com.brirono.xbs.ui.fragment.shop;

import android.os.Handler;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.adapter.ShopListAdapter;
import com.brirono.xbs.ui.activity.shop.ShopHotActivity;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城最新列表
 */
public class ShopLatestFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private ShopListAdapter adapter;
    /**
     * Same list instance the adapter was built with, so changes here plus adapter notifications
     * keep the rows in step.
     */
    private List<EsCommodityInfo> dataList;

    private int pageIndex = 1;
    /**
     * Equal to the literal 10 that onDataLoaded uses as its full-page threshold.
     */
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initView() {
        dataList = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        adapter = new ShopListAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        EsCommodityInfo body = new EsCommodityInfo();
        body.setSearch(keyword);
        BeanListRequest<EsCommodityInfo> request = new BeanListRequest<>("/a/commodity/getCommodityInfoList/6/", RequestMethod.POST, EsCommodityInfo.class);
        request.setRequestBody(body);
        // Page index and size become the last two path segments, so the first page requests
        // ".../6/1/10".
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                onDataResponse((BaseResp<List<EsCommodityInfo>>) object);
            }

            private void onDataResponse(BaseResp<List<EsCommodityInfo>> response) {
                onDataLoaded(response.getData());
            }

            // A failed load-more rolls pageIndex back, so after page 2 fails the next attempt
            // still asks for page 2. A refresh failure only ends its indicator.
            @Override
            public void onFailed(String code, String message) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.finishRefresh(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.finishLoadMore();
                }
            }
        });
    }

    /**
     * Load-more is enabled only after a full page, so 10 items allow another page while 9 items or
     * null stop further requests. The refresh branch replaces the rows only when data is non-null,
     * so a null refresh keeps the old rows.
     */
    private void onDataLoaded(List<EsCommodityInfo> data) {
        if (isRefreshing) {
            recyclerView.finishRefresh(true);
        } else if (isLoadingMore) {
            recyclerView.finishLoadMore();
        }

        if (data != null && data.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        if (isRefreshing) {
            isRefreshing = false;
            if (data != null) {
                dataList.clear();
                dataList.addAll(data);
                adapter.setCommodities(dataList);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (data != null) {
                dataList.addAll(dataList.size(), data);
                // Inserted range starts at the old size. For example, 20 rows plus 10 new ones
                // gives notifyItemRangeInserted(20, 10).
                adapter.notifyItemRangeInserted(dataList.size() - data.size(), data.size());
            } else {
                recyclerView.finishLoadMore();
            }
        } else {
            // The plain load path clears the rows first, so a null response leaves the list empty.
            dataList.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                dataList.addAll(data);
                adapter.setCommodities(dataList);
            }
        }
    }

    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean isPaused;
    private String keyword;

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        // Picks up the current search word before any reload. Only a resume that follows a pause
        // resets to page 1 and requests again.
        keyword = ShopHotActivity.searchWord;
        if (isPaused) {
            pageIndex = 1;
            initData();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Posts the refresh two seconds later through a Handler on the calling thread. The flag is
        // set only when that runs.
        new Handler().postDelayed(this::refreshData, 2000L);
    }

    private void refreshData() {
        isRefreshing = true;
        pageIndex = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(this::loadMoreData, 2000L);
    }

    private void loadMoreData() {
        isLoadingMore = true;
        // Advances to the next page before the request is sent. onFailed steps it back on error.
        pageIndex++;
        initData();
    }


}
