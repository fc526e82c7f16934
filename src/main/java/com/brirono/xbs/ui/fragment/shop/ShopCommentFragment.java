/*
 * Shows a product's reviews as a paged list with pull-to-refresh and load-more. initData requests
 * page `page` of `pageSize` reviews for goodsId. showEvaluates sets the count and praise-rate
 * headers and then either replaces or extends evalList, which is the same list the adapter holds.
 * onRefresh and onLoadMore wait two seconds, set the refreshing or loadingMore flag and adjust the
 * page, then call initData. The flags decide whether data is replaced or appended and which
 * completion call the list gets. Load-more stays on only when a response holds at least ten
 * reviews.
 */
package com.brirono.xbs.ui.fragment.shop;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.EvalList;
import com.brirono.xbs.bean.shop.CommodityEvalCountBean;
import com.brirono.xbs.ui.adapter.ShopCommentAdapter;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商品评论
 */
public class ShopCommentFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {

    private TextView countView;
    private TextView rateView;
    private XRecyclerView recyclerView;
    /**
     * The adapter receives this same list instance, so every change must be followed by a notify
     * call on the adapter.
     */
    private List<EvalList> evalList;
    private ShopCommentAdapter adapter;
    private String goodsId;
    /**
     * One-based page index; refresh resets it to 1 and load-more raises it by 1 before the
     * request.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set only by the delayed onRefresh task and cleared once its response or failure has been
     * handled.
     */
    private boolean refreshing;
    private boolean loadingMore;

    public static ShopCommentFragment newInstance(String goodsId) {
        Bundle args = new Bundle();
        args.putString("GOODS_ID", goodsId);
        ShopCommentFragment fragment = new ShopCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_comment;
    }

    @Override
    protected void initView() {
        countView = (TextView) findView(R.id.tv_comment_count);
        rateView = (TextView) findView(R.id.tv_comment_rate);
        recyclerView = (XRecyclerView) findView(R.id.comment_rv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        evalList = new ArrayList<>();
        adapter = new ShopCommentAdapter(evalList, getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        goodsId = getArguments().getString("GOODS_ID");
        BeanRequest<CommodityEvalCountBean> request = new BeanRequest<>("/a/commodity/findEvaluates/", RequestMethod.GET, CommodityEvalCountBean.class);
        // goodsId, page and pageSize are chained onto the request in that order.
        request.path(goodsId).path(page).path(pageSize);

        sendRequest(request, new HttpListener<BaseResp<CommodityEvalCountBean>>() {
            @Override
            public void onSucceed(BaseResp<CommodityEvalCountBean> baseResp) {
                showEvaluates(baseResp.getData());
            }

            @Override
            public void onFailed(String responseCode, String responseMessage) {
                // A failed load-more steps the page back, so the next attempt asks for the same
                // page again, e.g. page 3 fails, becomes 2, and the retry requests 3.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void showEvaluates(CommodityEvalCountBean evaluates) {
        // The spinner or footer is stopped before the data changes.
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }

        if (evaluates != null) {
            countView.setText("("+evaluates.getEvalCount()+"人)");
            Double praiseRate = evaluates.getPraiseRate();
            if (praiseRate != null) {
                // The rate is a fraction scaled by 100, e.g. 0.9567 shows "好评率: 95.67%"; "%%"
                // prints a literal percent sign.
                rateView.setText(String.format(Locale.CHINESE, "好评率: %.2f%%", praiseRate * 100));
            }
            List<EvalList> evals = evaluates.getEvalList();
            // The literal 10 decides whether more pages are offered: 10 or more reviews keep
            // load-more on, fewer turn it off.
            if (evals != null && evals.size() >= 10) {
                recyclerView.setLoadMore(true);
            } else {
                recyclerView.setLoadMore(false);
            }
            if (refreshing) {
                refreshing = false;
                evalList.clear();
                adapter.notifyDataSetChanged();
                if (evals != null) {
                    evalList.addAll(evals);
                    adapter.setEvalList(evalList);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (evals != null) {
                    // New reviews go at the end, and the insert starts at the old size, e.g. 10
                    // existing plus 10 new gives start 10 and count 10.
                    evalList.addAll(evalList.size(), evals);
                    adapter.notifyItemRangeInserted(evalList.size() - evals.size(), evals.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // A first load, with neither flag set, replaces the list the same way a refresh
                // does.
                evalList.clear();
                adapter.notifyDataSetChanged();
                if (evals != null) {
                    evalList.addAll(evals);
                    adapter.setEvalList(evalList);
                }
            }
        } else {
            // With null data both flags are cleared, so the next response is handled as a first
            // load.
            refreshing = false;
            loadingMore = false;
        }
    }

    @Override
    public void onRefresh() {
        // The task is posted to the looper of the thread that calls onRefresh; the flag and page
        // change only after the 2000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // The page is raised before the request; onFailed lowers it again if the load
                // fails.
                page+=1;
                initData();
            }
        }, 2000);
    }
}
