/*
 * Lists recruitment positions in an XRecyclerView with pull-to-refresh and paging. initData posts
 * an empty JSON object with the page in the URL, and showPositions replaces or appends based on
 * the isRefreshing and isLoadingMore flags. The delayed refresh and load-more handlers set those
 * flags. The response body is parsed directly as a list rather than as a wrapper object.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RecruitPosition;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.RecruitPositionAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PositionFragment extends BaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;

    private List<RecruitPosition> positions;
    private RecruitPositionAdapter adapter;

    private boolean isRefreshing;
    private boolean isLoadingMore;

    private int pageNo = 1;
    private int pageSize = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        positions = new ArrayList<>();
        adapter = new RecruitPositionAdapter(this, positions);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // pageNo 3 requests a/recruit/getListRecruitPosition/3/6; the body carries no filter
        // fields.
        requestHelper.post(this, "a/recruit/getListRecruitPosition/" + pageNo + "/" + pageSize, "{}", new HttpCallback() {

            @Override
            public void onSuccess(String response, Call call, Response response1) {
                // This local list shadows the field of the same name, so showPositions receives
                // the parsed page, not the adapter's list.
                List<RecruitPosition> positions = JsonUtils.fromJsonList(response, RecruitPosition.class);
                showPositions(positions);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed load-more steps pageNo back so the next attempt asks for the same page;
                // a failed refresh reports failure to the refresh header.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageNo = pageNo - 1;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showPositions(List<RecruitPosition> data) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        // A null page or one shorter than 6 switches load-more off.
        if (data != null && data.size() >= pageSize) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        if (isRefreshing) {
            isRefreshing = false;
            // The refresh branch clears the list before the null check, so a refresh whose data is
            // null still empties it.
            positions.clear();
            if (data != null) {
                positions.addAll(data);
                adapter.setData(positions);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (data != null) {
                positions.addAll(positions.size(), data);
                // 6 items plus a page of 6 gives size 12, so items 6 through 11 are announced as
                // inserted.
                adapter.notifyItemRangeInserted(positions.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            positions.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                positions.addAll(data);
                adapter.setData(positions);
            }
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNo = 1;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageNo = pageNo + 1;
                initData();
            }
        }, 2000);
    }
}
