/*
 * Shows the user's referrers as a paged list with pull-to-refresh and load-more. loadReferrers
 * fetches the current page with a GET whose path carries page and page size. showReferrers merges
 * the result according to the isRefreshing and isLoadingMore flags set by the delayed gesture
 * callbacks. A response that parses to null leaves the current list as it is in every branch and
 * only turns load-more off.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.ReferrerUser;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ReferrerAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的推荐人
 */

public class ReferrerActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;

    private ReferrerAdapter adapter;
    /**
     * The activity's own list; the adapter receives it through setData after each refresh or first
     * fill.
     */
    private List<ReferrerUser> referrers;

    private boolean isRefreshing, isLoadingMore;
    private int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer);

        initViews();
        loadReferrers();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("我的推荐人");

        recyclerView = (XRecyclerView) findView(R.id.rv_referrer);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        referrers = new ArrayList<>();
        // The adapter starts with no data and gets the list on the first successful fill.
        adapter = new ReferrerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 视图被点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 加载推荐人
     */
    private void loadReferrers() {
        // Page and page size go in the path, e.g. the second page is "a/u/referrer/getList/2/10".
        httpClient.get(this, "a/u/referrer/getList/" + page + "/" + pageSize,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        List<ReferrerUser> received = JsonUtils.parseList(string, ReferrerUser.class);
                        // The parsed list may be null and is passed on as is; showReferrers checks
                        // for that in each branch.
                        showReferrers(received);
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        if (isRefreshing) {
                            isRefreshing = false;
                            recyclerView.stopRefresh(false);
                            isRefreshing = false;
                        } else if (isLoadingMore) {
                            isLoadingMore = false;
                            // Rolls back the increment from onLoadMore so a retry requests the
                            // same page.
                            page--;
                            recyclerView.stopLoadMore();
                        }
                    }
                });
    }

    /**
     * 展示推荐人信息
     *
     * @param received 获取到的推荐人信息
     */
    private void showReferrers(List<ReferrerUser> received) {
        // 刷新或加载更多后，停止动作
        if (isRefreshing) recyclerView.stopRefresh(true);
        else if (isLoadingMore) recyclerView.stopLoadMore();

        // 控制上拉加载更多
        if (received != null && received.size() >= 10)
            recyclerView.setLoadMore(true);
        else recyclerView.setLoadMore(false);

        // 刷新或上拉更新数据
        if (isRefreshing) {
            // Load-more stays on only when this page held at least 10 items, matching pageSize;
            // e.g. 4 items turns it off. A null result keeps the old items on refresh.
            isRefreshing = false;
            if (received != null) {
                referrers.clear();
                referrers.addAll(received);
                adapter.setData(referrers);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (received != null) {
                referrers.addAll(referrers.size(), received);
                // With 20 items before and 10 received, the size becomes 30 and positions 20 to 29
                // are announced as inserted.
                adapter.notifyItemRangeInserted(referrers.size() - received.size(), received.size());
            }
        } else {// 第一次请求,adapter初始化为空
            // First fill, from the request started in onCreate.
            if (received != null) {
                referrers.clear();
                referrers.addAll(received);
                adapter.setData(referrers);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Flag and page are set only when the delayed task runs, 2000 ms after the pull,
                // just before the request.
                isRefreshing = true;
                page = 1;
                loadReferrers();
            }
        }, 2000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // The first load-more requests page 2. A failed request steps page back.
                ++page;
                loadReferrers();
            }
        }, 2000);
    }
}
