/*
 * Shows paged product reviews for the goods id given to newInstance. initData builds each request
 * from goodsId, pageIndex and pageSize and serves the first load, refresh and load-more alike:
 * onRefresh and onLoadMore wait two seconds, set the refreshing or loadingMore flag, adjust
 * pageIndex and call initData. showEvalData reads those flags to stop the matching recycler
 * animation and to replace or append the list, and it enables load-more only when a full page
 * arrives. Each flag is cleared once its response or error has been handled.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityEvalCountBean;
import com.brirono.xbs.data.bean.EvalListBean;
import com.brirono.xbs.data.resp.CommodityEvalCountResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.EvalListAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*商品评论*/
public class ShopCommentFragment extends BaseFragment implements XRecyclerView.IRecyclerViewListener
{
    private TextView tvCommentCount;
    private TextView tvCommentRate;
    private XRecyclerView commentRecycler;

    /**
     * With loadingMore, this tells initData's callbacks which request a reply belongs to; both
     * false means the first load.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private List<EvalListBean> evalList;
    private EvalListAdapter evalAdapter;

    private String goodsId;
    /**
     * One-based page number; raised before a load-more and lowered again if that request fails.
     */
    private int pageIndex = 1; //页码
    private int pageSize = 10;

    public static ShopCommentFragment newInstance(String goodsId)
    {
        ShopCommentFragment fragment = new ShopCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("GOODS_ID", goodsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_shop_comment;
    }

    @Override
    protected void initViews()
    {
        tvCommentCount = (TextView) findView(R.id.tv_comment_count);
        tvCommentRate = (TextView) findView(R.id.tv_comment_rate);

        commentRecycler = (XRecyclerView) findView(R.id.comment_rv);
        commentRecycler.setXRecyclerViewListener(this);
        commentRecycler.setRefresh(true);
        commentRecycler.setLoadMore(true);
        evalList = new ArrayList<>();
        // The adapter is given evalList, which later code clears and appends to in place before
        // notifying the adapter.
        evalAdapter = new EvalListAdapter(evalList, getActivity());
        commentRecycler.setAdapter(evalAdapter);
    }

    @Override
    protected void initData()
    {
        goodsId = getArguments().getString("GOODS_ID");
        FragmentHttpHelper.get(this, "a/commodity/findEvaluates/" + goodsId + "/" + pageIndex + "/" + pageSize,
                new HttpCallback()
                {
                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response)
                    {
                        CommodityEvalCountResp commodityEvalCountResp = JsonUtils.fromJson(responseInfo, CommodityEvalCountResp.class);
                        showEvalData(commodityEvalCountResp);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception error)
                    {
                        // A failed refresh stops the refresh animation with false; a failed
                        // load-more rolls pageIndex back, e.g. 3 to 2, so the next attempt asks
                        // for the same page; a failed first load changes nothing.
                        if (refreshing) {
                            refreshing = false;
                            commentRecycler.stopRefresh(false);
                            refreshing = false;
                        } else if (loadingMore) {
                            loadingMore = false;
                            pageIndex -= 1;
                            commentRecycler.stopLoadMore();
                        }
                    }
                });
    }

    private void showEvalData(CommodityEvalCountResp commodityEvalCountResp)
    {
        if (refreshing) {
            commentRecycler.stopRefresh(true);
        } else if (loadingMore) {
            commentRecycler.stopLoadMore();
        }
        // A reply that cannot be parsed clears both flags and turns load-more off.
        if(commodityEvalCountResp==null) {
            refreshing = false;
            loadingMore = false;
            commentRecycler.setLoadMore(false);
        } else {
            CommodityEvalCountBean commodityEvalCount = commodityEvalCountResp.getData();
            if(commodityEvalCount!=null)
            {
                tvCommentCount.setText("(" + commodityEvalCount.getEvalCount() + "人)");
                Double rate = commodityEvalCount.getPraiseRate();
                // The rate is a fraction scaled to percent, e.g. 0.5 shows "好评率: 50.0%".
                if (rate != null) tvCommentRate.setText("好评率: " + rate * 100 + "%");
                List<EvalListBean> evals = commodityEvalCount.getEvalList();
                // A full page of 10 or more suggests more remain; a short page, such as 7,
                // disables load-more.
                if (evals != null && evals.size() >= pageSize) {
                    commentRecycler.setLoadMore(true);
                } else {
                    commentRecycler.setLoadMore(false);
                }
                if (refreshing) {
                    refreshing = false;
                    evalList.clear();
                    evalAdapter.notifyDataSetChanged();
                    if (evals != null) {
                        evalList.addAll(evals);
                        evalAdapter.setData(evalList);
                    }
                } else if (loadingMore) {
                    loadingMore = false;
                    if (evals != null) {
                        // Appending 10 items to 10 existing gives a notified range starting at 20
                        // - 10 = 10 with count 10.
                        evalList.addAll(evalList.size(), evals);
                        evalAdapter.notifyItemRangeInserted(evalList.size() - evals.size(), evals.size());
                    } else {
                        commentRecycler.stopLoadMore();
                    }
                } else {
                    // The first load, with neither flag set, replaces the list the same way a
                    // refresh does.
                    evalList.clear();
                    evalAdapter.notifyDataSetChanged();
                    if (evals != null) {
                        evalList.addAll(evals);
                        evalAdapter.setData(evalList);
                    }
                }
            } else {
                refreshing = false;
                loadingMore = false;
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // The Handler posts to the calling thread's looper; the flag and page reset happen only
        // after the 2000 ms delay.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshing = true;
                pageIndex = 1;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadingMore = true;
                pageIndex += 1;
                initData();
            }
        }, 2000);
    }
}
