/*
 * Shows the evaluations of one repair service: a count, a praise rate and a paged comment list in
 * an XRecyclerView. initData reads REPAIR_ID from the host activity's intent and GETs one page.
 * refreshData and loadNextPage set the refreshing or loadingMore flag and the page number before
 * calling it. showEvaluates and onFailed read those flags to stop the right indicator and to
 * replace or append evalList; with neither flag set, the result is treated as a first load.
 * Refresh and load-more gestures run after a 2-second delay.
 */
package com.brirono.xbs.ui.fragment.service;

import android.os.Handler;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.EvalList;
import com.brirono.xbs.bean.repair.RepairServiceEvaluates;
import com.brirono.xbs.ui.adapter.RepairCommentAdapter;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServiceCommentFragment extends AppLoadFragment implements XRecyclerView.IRecyclerViewListener {
    private TextView countText;
    private TextView rateText;
    private XRecyclerView recyclerView;
    private RepairCommentAdapter adapter;

    /**
     * Set before initData and cleared when the response or failure is handled; they tell the
     * callbacks what kind of load is in flight.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private List<EvalList> evalList;

    private int page = 1;
    /**
     * A returned page shorter than this turns load-more off.
     */
    private final int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_comment;
    }

    @Override
    protected void initView() {
        countText = (TextView) findView(R.id.tv_service_count);
        rateText = (TextView) findView(R.id.tv_service_rate);
        recyclerView = (XRecyclerView) findView(R.id.rv_service);

        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        evalList = new ArrayList<>();
        adapter = new RepairCommentAdapter(evalList, getActivity());

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String repairId = getActivity().getIntent().getStringExtra("REPAIR_ID");
        BeanRequest<RepairServiceEvaluates> request = new BeanRequest<>("/a/repairService/findEvaluates/", RequestMethod.GET, RepairServiceEvaluates.class);
        // Path values go in this order: repair id, page number, page size.
        request.path(repairId).path(page).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                BaseResp<RepairServiceEvaluates> response = (BaseResp<RepairServiceEvaluates>) o;
                handleResponse(response);
            }

            public void handleResponse(BaseResp<RepairServiceEvaluates> response) {
                showEvaluates(response.getData());
            }

            @Override
            public void onFailed(String errCode, String err) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    // Stepping page back lets the next load-more ask for the same page again.
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showEvaluates(RepairServiceEvaluates evaluates) {
        if (refreshing) {
            // The indicator is stopped before the flags are cleared further down, so the test here
            // still sees them.
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }

        if (evaluates != null) {
            countText.setText("(" + evaluates.getEvalCount() + "人)");
            Double rate = evaluates.getPraiseRate();
            // The rate is a fraction printed as a percentage with two decimals, so 0.9567 gives
            // 95.67%; %% prints the percent sign.
            if (rate != null) rateText.setText(String.format(Locale.CHINESE,"好评率: %.2f%%", rate * 100));
            List<EvalList> list = evaluates.getEvalList();

            // With pageSize 10, a page of 10 keeps load-more on, and a page of 7 or no list turns
            // it off.
            if (list == null || list.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            if (refreshing) {
                refreshing = false;
                evalList.clear();
                if (list != null) {
                    evalList.addAll(list);
                    adapter.setEvalList(evalList);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (list != null) {
                    evalList.addAll(evalList.size(), list);
                    // New rows start at the old size: 10 shown plus 10 received notifies rows 10
                    // to 19.
                    adapter.notifyItemRangeInserted(evalList.size() - list.size(), list.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // Neither flag set means a first load, which replaces whatever is shown.
                evalList.clear();
                adapter.notifyDataSetChanged();
                if (list != null) {
                    evalList.addAll(list);
                    adapter.setEvalList(evalList);
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(() -> {
            // The delayed task skips loading if the fragment has lost its activity in the
            // meantime.
            if (getActivity() != null) refreshData();
        }, 2000);
    }

    private void refreshData() {
        refreshing = true;
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            if (getActivity() != null) loadNextPage();
        }, 2000);
    }

    private void loadNextPage() {
        loadingMore = true;
        // The page is raised before initData builds the request, so the request asks for the next
        // page.
        page += 1;
        initData();
    }
}
