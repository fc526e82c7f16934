/*
 * Loads recruit positions page by page into a RecyclerView inside a SmartRefreshLayout. initView
 * wires pull-to-refresh to onRefresh and load-more to onLoadMore, and initData calls autoRefresh
 * so the first page comes through the refresh path. Both handlers set pageIndex and then call
 * requestPositions. That method posts pageIndex and pageSize and passes the returned list to
 * showPositions, where PageLoader picks a callback that replaces or appends rows. pageIndex and
 * noMoreData are shared by the handlers, the request and the callbacks.
 */
package com.brirono.xbs.ui.fragment.resume;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.util.PageLoader;
import com.brirono.xbs.ui.adapter.RecruitPositionAdapter;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class PositionFragment extends AppBaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Set by onNoMoreData; while it is true, requestPositions sends nothing, and only onRefresh
     * clears it.
     */
    private boolean noMoreData;
    /**
     * One-based page number: refresh resets it to 1, and load-more raises it before the request is
     * built.
     */
    private int pageIndex = 1;
    private int pageSize = 6;
    private List<RecruitPosition> items;
    private RecruitPositionAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl);
        recyclerView = (RecyclerView) findView(R.id.rv);

        refreshLayout.setOnRefreshListener(r -> this.onRefresh(r));
        refreshLayout.setOnLoadMoreListener(r -> this.onLoadMore(r));

        items = new ArrayList<>();
        adapter = new RecruitPositionAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Keeps up to 12 spare rows of view type 0, which is twice the page size of 6.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout layout) {
        // The spinner closes after a fixed 1500 ms, not when the response arrives.
        layout.finishRefresh(1500);

        // Both the layout's footer state and the field are reset, so load-more works again after a
        // refresh.
        refreshLayout.setNoMoreData(false);
        noMoreData = false;
        pageIndex = 1;
        requestPositions();
    }

    private void onLoadMore(RefreshLayout layout) {
        layout.finishLoadMore(1000);

        ++pageIndex;
        requestPositions();
    }

    private void requestPositions() {
        if (noMoreData) return;
        BeanListRequest<RecruitPosition> request = new BeanListRequest<>("/a/recruit/getListRecruitPosition/", RequestMethod.POST, RecruitPosition.class);
        request.setRequestBody(new Object());
        // The page number and then the page size go into the request through path(); the body is
        // an empty object.
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleResponse((BaseResp<List<RecruitPosition>>) o);
            }

            public void handleResponse(BaseResp<List<RecruitPosition>> o) {
                // A null response leaves the rows already shown unchanged.
                if (o != null) showPositions(o.getData());
            }

            // A failed load-more steps pageIndex back so the same page is asked again.
            @Override
            public void onFailed(String code, String message) {
                if (pageIndex > 1) --pageIndex;
            }
        });
    }

    @Override
    protected void initData() {
        refreshLayout.autoRefresh();
    }

    private void showPositions(List<RecruitPosition> positions) {
        // PageLoader gets this page's number, size and list and decides which callback below runs.
        new PageLoader(pageIndex, pageSize, positions)
                .load(new PageLoader.PageCallback() {
                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onFirstPage() {
                        // A first page replaces all rows and rebinds the whole list.
                        items.clear();
                        items.addAll(positions);
                        adapter.setPositions(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNextPage() {
                        items.addAll(items.size(), positions);
                        // The new range starts at the old size: with 6 rows shown and 6 received,
                        // items grows to 12 and rows 6 to 11 are inserted.
                        adapter.notifyItemRangeInserted(items.size() - positions.size(), positions.size());
                    }

                    @Override
                    public void onNoMoreData(boolean isNoMoreData) {
                        noMoreData = isNoMoreData;
                        refreshLayout.setNoMoreData(true);
                    }
                });
    }
}
