/*
 * Paged commodity list from the endpoint whose path starts with segment 3, filtered by the search
 * word held in ShopHotActivity.searchWord. initData sends one page request. The flags isRefreshing
 * and isLoadingMore tell the shared success and failure handlers whether to replace the list,
 * append to it, or do a plain reload. Pull-to-refresh and load-more wait two seconds, set their
 * flag and adjust pageIndex before calling initData. A resume after a pause reloads page 1 with
 * the current word.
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
 * 商城热销列表
 */
public class ShopHotFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {
    
    private XRecyclerView recyclerView;
    private ShopListAdapter adapter;
    /**
     * Backing list shared with the adapter, which was built over this same instance. Every load
     * changes it in place rather than replacing it.
     */
    private List<EsCommodityInfo> dataList;
    
    private int pageIndex = 1;
    /**
     * onDataLoaded's load-more threshold is the literal 10, which equals this value, so the two
     * have to change together.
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
        BeanListRequest<EsCommodityInfo> request = new BeanListRequest<>("/a/commodity/getCommodityInfoList/3/", RequestMethod.POST, EsCommodityInfo.class);
        request.setRequestBody(body);
        // Appends the page index and then the size to the base path, so page 2 requests
        // ".../3/2/10".
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                onDataResponse((BaseResp<List<EsCommodityInfo>>) object);
            }
            
            private void onDataResponse(BaseResp<List<EsCommodityInfo>> response) {
                onDataLoaded(response.getData());
            }
            
            // A failed refresh only ends the refresh indicator. A failed load-more also steps
            // pageIndex back, so if page 3 fails, the next attempt asks for page 3 again. A failed
            // plain load leaves the list and flags untouched.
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
     * First ends whichever indicator is pending. Load-more then stays enabled only if the page
     * came back full: 10 items keep it on, while 7 items or null turn it off.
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
                // Appends at the end. With 10 rows already present and 10 new ones,
                // notifyItemRangeInserted(10, 10) tells the adapter about only the new rows.
                dataList.addAll(dataList.size(), data);
                adapter.notifyItemRangeInserted(dataList.size() - data.size(), data.size());
            } else {
                recyclerView.finishLoadMore();
            }
        } else {
            // When neither flag is set, this is the first load or a reload after resume. The list
            // is cleared and redrawn even if the response holds no data.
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
        // Re-reads the shared search word on every resume so the next request filters by it.
        // isPaused is never reset, so after the first pause every resume reloads page 1, while the
        // very first resume does not.
        keyword = ShopHotActivity.searchWord;
        if (isPaused) {
            pageIndex = 1;
            initData();
        }
        super.onResume();
    }
    
    @Override
    public void onRefresh() {
        // Waits two seconds on the main thread before refreshing. isRefreshing is set only when
        // the delayed call runs.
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
        // pageIndex moves forward before the request is sent, and onFailed undoes this step if the
        // page fails.
        pageIndex++;
        initData();
    }
}
