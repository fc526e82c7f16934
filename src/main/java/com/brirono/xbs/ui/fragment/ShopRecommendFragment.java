/*
 * Shows a pull-to-refresh, load-more list of commodities from the path with first segment 5, ten
 * per page, filtered by ShopHotActivity.searchWord. initViews sets up the list and adapter.
 * initData posts the keyword for pageIndex, and the parsed reply goes to handleResponse. The
 * refreshing and loadingMore flags, set by the delayed runnables in onRefresh and onLoadMore just
 * before initData, tell handleResponse whether to replace, append or start over, and tell
 * onFailure what to undo. After a pause has been seen, onResume reloads from page 1.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.EsCommodityInfo;
import com.brirono.xbs.data.resp.CommodityInfoResp3;
import com.brirono.xbs.tool.utils.JsonUtils;
import com.brirono.xbs.ui.adapter.CommodityListAdapter;
import com.brirono.xbs.ui.activity.ShopHotActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Desc: 推荐商品
 */
public class ShopRecommendFragment extends BaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private CommodityListAdapter commodityAdapter;

    private List<EsCommodityInfo> commodities;            //商品列表
    /**
     * Pages start at 1 and go into the path ahead of pageSize, so page 2 ends in /5/2/10.
     */
    private int pageIndex = 1;                            //当前页
    /**
     * A page with fewer items than this ends paging: handleResponse turns load-more off for it.
     */
    private int pageSize = 10;                            //每页商品数量

    private String searchKeyword;                        //搜索关键词
    private boolean refreshing;                            //是否为下拉刷新
    private boolean loadingMore;                        //是否为加载更多
    /**
     * Set by the first pause and not cleared in this class, so each later resume reloads the list.
     */
    private boolean paused;                                //onPause()

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        commodities = new ArrayList<>();
        recyclerView = findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        commodityAdapter = new CommodityListAdapter(getActivity(), commodities);
        recyclerView.setAdapter(commodityAdapter);
    }

    @Override
    protected void initData() {
        EsCommodityInfo bean = new EsCommodityInfo();
        // Only the search field is filled, so the JSON body holds just the keyword.
        bean.setSearch(searchKeyword);
        String json = JsonUtils.toJson(bean);
        requestHelper.request(this,
                "a/commodity/getCommodityInfoList/5/" + pageIndex + "/" + pageSize,
                json, new HttpCallback() {
                    @Override
                    public void onSuccess(String responseStr, Call call, Response response) {
                        CommodityInfoResp3 commodityInfo3 = JsonUtils.fromJson(responseStr, CommodityInfoResp3.class);
                        handleResponse(commodityInfo3);
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        // A failure clears the active flag and closes its indicator, with false
                        // marking an unsuccessful refresh; a failed load-more also steps pageIndex
                        // back so the same page is asked again. The list stays as it was.
                        if (refreshing) {
                            refreshing = false;
                            recyclerView.stopRefresh(false);
                        } else if (loadingMore) {
                            loadingMore = false;
                            pageIndex--;
                            recyclerView.loadMoreComplete();
                        }
                    }
                });
    }

    /**
     * Ends the active indicator first, then sets load-more by page size: ten items keep it on, and
     * fewer items, a null list or a null reply turn it off.
     */
    private void handleResponse(CommodityInfoResp3 response) {
        if (refreshing) {
            recyclerView.stopRefresh(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }

        if (response == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<EsCommodityInfo> commodityInfos = response.getData();
            if (commodityInfos == null || commodityInfos.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing) {
                refreshing = false;
                if (commodityInfos != null) {
                    commodities.clear();
                    commodities.addAll(commodityInfos);
                    commodityAdapter.setData(commodities);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (commodityInfos != null) {
                    // Appends at the end and notifies just the added range: 10 shown and 4
                    // received makes 14, with positions 10 to 13 inserted, and since 4 is below
                    // pageSize, load-more is also off.
                    commodities.addAll(commodities.size(), commodityInfos);
                    commodityAdapter.notifyItemRangeInserted(commodities.size() - commodityInfos.size(), commodityInfos.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // With neither flag set, as on a first load or a resume reload, the list is
                // emptied and the adapter notified before the new page is added, so a null page
                // leaves it empty.
                commodities.clear();
                commodityAdapter.notifyDataSetChanged();
                if (commodityInfos != null) {
                    commodities.addAll(commodityInfos);
                    commodityAdapter.setData(commodities);
                }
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
        // This assignment must come before initData, which sends the keyword. A reload happens
        // only after a pause and starts again from the first page.
        searchKeyword = ShopHotActivity.searchWord;
        if (paused) {
            pageIndex = 1;
            initData();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Nothing changes until the runnable fires two seconds later on the Handler's creating
        // thread; it then resets to page 1, and the result replaces the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex = 1;
                initData();
            }
        }, 2000L);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // Moved forward before the request so the following page is fetched; onFailure
                // moves it back, so after page 1 a failed load-more leaves pageIndex at 1.
                pageIndex++;
                initData();
            }
        }, 2000L);
    }
}
