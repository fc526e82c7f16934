/*
 * Lists the ratings of the repair service named by the host activity's "REPAIR_ID" extra, with a
 * total count and a praise rate above the list. The same request method, initData, sends the first
 * load, refreshes and load-mores. Flags set beforehand tell showEvaluates and onFailed which of
 * these is running. Refresh and load-more gestures wait 2 s before they set their flag and change
 * pageIndex.
 */
package com.brirono.xbs.ui.fragment.delivery;

import android.os.Handler;
import android.text.TextUtils;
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

/**
 * <b>功能描述：</b> 维修服务->评价
 */
public class DeliveryCommentFragment extends AppLoadFragment implements XRecyclerView.IRecyclerViewListener {

    private TextView countView; // 评价总条数

    private TextView rateView;  // 好评率

    private XRecyclerView recyclerView;

    private RepairCommentAdapter adapter;

    private List<EvalList> evals;

    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * At most one of these is set before a request. Neither being set marks the first load, and
     * each is cleared once its response has been handled.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_comment;
    }

    @Override
    protected void initView() {
        countView = findView(R.id.tv_service_count);
        rateView = findView(R.id.tv_service_rate);
        recyclerView = findView(R.id.rv_service);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        evals = new ArrayList<>();
        adapter = new RepairCommentAdapter(evals, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String repairId = getActivity().getIntent().getStringExtra("REPAIR_ID");
        // Without a repair id no request is sent.
        if (TextUtils.isEmpty(repairId)) {
            return;
        }
        BeanRequest<RepairServiceEvaluates> request = new BeanRequest<>("/a/repairService/findEvaluates/", RequestMethod.GET, RepairServiceEvaluates.class);
        // The path values go in the order repair id, page number, page size.
        request.path(repairId).path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<RepairServiceEvaluates>>() {
            @Override
            public void onSucceed(BaseResp<RepairServiceEvaluates> response) {
                showEvaluates(response.getData());
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // The indicator for the operation in progress is closed; a failed load-more also
                // steps pageIndex back.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showEvaluates(RepairServiceEvaluates evaluates) {
        // The indicator is closed before the null check, so it stops even when there is no data.
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (evaluates == null) {
            return;
        }
        // Shown like "(12人)".
        countView.setText("(" + evaluates.getEvalCount() + "人)");
        Double good = evaluates.getPraiseRate();
        if (good != null) {
            // The rate is multiplied by 100 and shown with two decimals, e.g. 0.9567 becomes "好评率:
            // 95.67%". A null rate leaves the earlier text.
            rateView.setText(String.format(Locale.CHINESE, "好评率: %.2f%%", good * 100));
        }

        List<EvalList> evalList = evaluates.getEvalList();
        // A page with fewer than 10 items counts as the last one: 7 items or a null list turn
        // load-more off, and exactly 10 leave it on.
        if (evalList == null || evalList.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (isRefreshing) {
            isRefreshing = false;
            // A refresh replaces the list; an empty page leaves it cleared.
            evals.clear();
            if (evalList != null) {
                evals.addAll(evalList);
                adapter.setEvalList(evals);
            }
        } else if(isLoadingMore){
            isLoadingMore = false;
            if (evalList != null) {
                evals.addAll(evals.size(), evalList);
                // e.g. 10 rows plus 10 new ones: the inserted range starts at 10 and has length
                // 10.
                adapter.notifyItemRangeInserted(evals.size() - evalList.size(), evalList.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // The first load, with neither flag set, clears the list and notifies before filling
            // it.
            evals.clear();
            adapter.notifyDataSetChanged();
            if (evalList != null) {
                evals.addAll(evalList);
                adapter.setEvalList(evals);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The request starts 2 s later on the handler's thread. It is skipped if the fragment has
        // lost its activity in the meantime.
        new Handler().postDelayed(() -> {
            if (getActivity() != null) refreshData();
        }, 2000);
    }

    private void refreshData() {
        isRefreshing = true;
        // The page is reset before initData, because initData reads pageIndex for the path.
        pageIndex = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            if (getActivity() != null) loadMoreData();
        }, 2000);
    }

    private void loadMoreData() {
        isLoadingMore = true;
        // The page is raised before the request; onFailed lowers it again if the request fails.
        pageIndex++;
        initData();
    }

}
