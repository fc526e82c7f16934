/*
 * Shows a paged commodity list filtered by a search keyword, fetching up to pageSize items per
 * POST request. The list view's refresh and load-more callbacks wait two seconds, set the
 * refreshing or loadingMore flag, move page and call initData. updateList then reads whichever
 * flag is set to replace or append items, and clears it. After any pause, resume re-reads the
 * keyword from ShopHotActivity and reloads page 1 with no flag set, so updateList takes its
 * plain-replace branch.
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

public class ShopRecommendFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {

    /**
     * One-based page number sent in the request path; refresh and resume reset it to 1, and
     * load-more increments it before the request.
     */
    private int page = 1;
    private int pageSize = 10;
    private XRecyclerView recyclerView;
    private ShopListAdapter adapter;
    private List<EsCommodityInfo> commodities;
    /**
     * refreshing and loadingMore tell updateList and onFailed how to apply the result; with both
     * false the response is treated as a plain load.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private String searchKeyword;
    private boolean paused;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initView() {
        commodities = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        // The adapter is built over the same list object that updateList later clears and refills.
        adapter = new ShopListAdapter(getActivity(), commodities);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        EsCommodityInfo esCommodityInfo = new EsCommodityInfo();
        esCommodityInfo.setSearch(searchKeyword);
        BeanListRequest request = new BeanListRequest<EsCommodityInfo>("/a/commodity/getCommodityInfoList/5/", RequestMethod.POST, EsCommodityInfo.class);
        // page and pageSize are added as path segments after the base path, page first, so the
        // server sees both in that order.
        request.path(page).path(pageSize);
        request.setRequestBody(esCommodityInfo);
        sendRequest(request, new HttpListener<BaseResp<List<EsCommodityInfo>>>() {
            @Override
            public void onSucceed(BaseResp<List<EsCommodityInfo>> response) {
                updateList(response.getData());
            }

            @Override
            public void onFailed(String code, String message) {
                // Only the flag for the mode in progress is cleared, and a failed load-more steps
                // page back. A plain load that fails resets nothing.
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

    private void updateList(List<EsCommodityInfo> response) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // A full page (10 or more items with pageSize 10) keeps load-more enabled; a short, empty
        // or null page turns it off, because no later page is expected.
        if (response != null && response.size() >= pageSize) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        if (refreshing) {
            refreshing = false;
            if (response != null) {
                commodities.clear();
                commodities.addAll(response);
                adapter.setCommodities(commodities);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (response != null) {
                // New items go at the end and only that range is notified; with 10 items already
                // shown and 10 new ones, the insert is reported at position 10 for 10 items.
                commodities.addAll(commodities.size(), response);
                adapter.notifyItemRangeInserted(commodities.size() - response.size(), response.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // A plain load clears and notifies first, so the old rows disappear even when the
            // response is null.
            commodities.clear();
            adapter.notifyDataSetChanged();
            if (response != null) {
                commodities.addAll(response);
                adapter.setCommodities(commodities);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        // The keyword is read before the reload so the request that initData sends carries the
        // current search word.
        searchKeyword = ShopHotActivity.searchWord;
        if (paused) {
            page = 1;
            initData();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // The refresh runs two seconds later on the calling thread's looper; refreshData then sets
        // the flag and restarts at page 1.
        new Handler().postDelayed(()->refreshData(), 2000);
    }

    private void refreshData() {
        refreshing = true;
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // page advances before the request is sent; onFailed steps it back if this load
                // fails.
                page++;
                initData();
            }
        }, 2000);
    }
}
