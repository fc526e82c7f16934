/*
 * Shows a paged list of evaluations for one repair service, with the total count and praise rate
 * above it. loadData builds the request from REPAIR_ID in the host activity's intent plus the
 * current page index and size. showEvaluates then replaces or appends to the list depending on
 * which of two flags is set. onRefresh and onLoadMore set those flags and adjust pageIndex after a
 * 2000 ms delay, then call loadData, and the response handlers clear the flags again.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.EvalList;
import com.brirono.xbs.data.bean.RepairServiceEvaluates;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.EvaluateListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ServiceCommentFragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {

    private TextView countView;
    private TextView rateView;
    private XRecyclerView recyclerView;
    /**
     * Set by onRefresh and cleared when the response arrives; tells showEvaluates to replace the
     * list rather than append to it.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * One-based page number sent to the server: reset to 1 on refresh, incremented on load more
     * and decremented again if that load fails.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Passed to the adapter at construction and changed in place by showEvaluates.
     */
    private List<EvalList> evalList;
    private EvaluateListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_comment;
    }

    @Override
    protected void initView() {
        countView = (TextView) findView(R.id.tv_service_count);
        rateView = (TextView) findView(R.id.tv_service_rate);

        recyclerView = (XRecyclerView) findView(R.id.rv_service);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        evalList = new ArrayList<>();
        adapter = new EvaluateListAdapter(evalList, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        String repairId = getActivity().getIntent().getStringExtra("REPAIR_ID");
        // For example, page 2 with size 10 requests a/repairService/findEvaluates/ followed by the
        // id, then /2/10.
        String url = "a/repairService/findEvaluates/" + repairId + "/" + pageIndex + "/" + pageSize;

        httpHelper.request(getActivity(), url, new HttpCallback() {

            @Override
            public void onSuccess(String data, Call call, Response response) {
                RepairServiceEvaluates repairServiceEvaluates = JsonUtils.fromJson(data, RepairServiceEvaluates.class);
                showEvaluates(repairServiceEvaluates);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.stopRefresh(false); // 结束刷新状态
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Undoes the increment from onLoadMore so the failed page is requested again
                    // on the next load more.
                    pageIndex--;
                    recyclerView.stopLoadMore();
                }
            }

        });
    }

    /**
     * 显示评价列表
     */
    private void showEvaluates(RepairServiceEvaluates evaluates) {
        if (isRefreshing) {
            recyclerView.stopRefresh(true); // 结束刷新状态
        } else if (isLoadingMore) {
            recyclerView.stopLoadMore();
        }

        if (evaluates != null) {
            countView.setText("(" + evaluates.getEvalCount() + "人)");
            Double rate = evaluates.getPraiseRate();
            if (rate != null) {
                // The rate is treated as a fraction, so 0.5 is shown as 50.0%, because the double
                // product is concatenated as it is.
                rateView.setText("好评率: " + rate * 100 + "%");
            }

            List<EvalList> temp = evaluates.getEvalList();
            // A page of at least 10 items, matching pageSize, means more may follow; a shorter or
            // missing page turns load more off.
            if (temp != null && temp.size() >= 10) {
                recyclerView.setLoadMore(true);
            } else {
                recyclerView.setLoadMore(false);
            }

            if (isRefreshing) {
                isRefreshing = false;
                evalList.clear();
                if (temp != null) {
                    evalList.addAll(temp);
                    adapter.setData(evalList);
                }
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (temp != null) {
                    // Appended items are announced as a range, so 10 existing plus 10 new notifies
                    // positions 10 through 19.
                    evalList.addAll(evalList.size(), temp);
                    adapter.notifyItemRangeInserted(evalList.size() - temp.size(), temp.size());
                } else {
                    recyclerView.stopLoadMore();
                }
            } else {
                // With neither flag set, as on the first load, the list is replaced as a whole.
                evalList.clear();
                adapter.notifyDataSetChanged();
                if (temp != null) {
                    evalList.addAll(temp);
                    adapter.setData(evalList);
                }
            }
        }
    }

    @Override
    public void onRefresh() { // 刷新
        // The request waits 2000 ms, and the activity check skips it if the fragment has been
        // detached in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                isRefreshing = true;
                pageIndex = 1;
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {  // 加载更多
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                isLoadingMore = true;
                // The page moves forward before loadData reads it, so the request asks for the
                // next page.
                pageIndex++; // 自增当前页数
                loadData();
            }
        }, 2000);
    }
}
