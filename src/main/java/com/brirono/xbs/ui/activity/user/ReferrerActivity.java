/*
 * Shows a paged list of referrer users in an XRecyclerView with pull-to-refresh and load-more.
 * loadData sends a GET with page and pageSize as path values and passes the list to onDataLoaded.
 * The flags isRefresh and isLoadMore tell both methods whether to replace or append the list;
 * refreshData and loadMoreData set them 2 seconds after the view's callbacks fire. page is raised
 * before a load-more and lowered again if that request fails, so the next attempt asks for the
 * same page.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.ReferrerUser;
import com.brirono.xbs.ui.adapter.ReferrerAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ReferrerActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private ReferrerAdapter adapter;
    private List<ReferrerUser> referrers;

    /**
     * At most one flag is set, depending on which path started the load. Both false means the
     * first load from onCreate, which replaces the list like a refresh.
     */
    private boolean isRefresh;
    private boolean isLoadMore;

    /**
     * Pages are numbered from 1, and pageSize is sent with every request.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer);
        initViews();
        loadData();
    }

    private void initViews() {
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //左边
        findViewById(R.id.tv_left).setOnClickListener(this);
        //中间
        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("我的推荐人");

        recyclerView = findViewById(R.id.rv_referrer);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        recyclerView.setXRecyclerViewListener(this);

        adapter = new ReferrerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Created lazily once, so the same list object is reused across loads and shared with the
        // adapter.
        if (this.referrers == null) this.referrers = new ArrayList<>();
        BeanListRequest<ReferrerUser> request = new BeanListRequest<>("/a/u/referrer/getList/", RequestMethod.GET, ReferrerUser.class);
        // Adds page and then pageSize as path values after the base path.
        request.path(page).path(pageSize);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleSucceed((BaseResp) o);
            }

            public void handleSucceed(BaseResp<List<ReferrerUser>> response) {
                onDataLoaded(response.getData());
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failed first load matches neither branch and leaves the list and indicators
                // unchanged.
                if (isRefresh) {
                    isRefresh = false;
                    recyclerView.refreshComplete(false);
                    isRefresh = false;
                } else if (isLoadMore) {
                    isLoadMore = false;
                    // This undoes the increment from loadMoreData, so retrying load-more requests
                    // the same page.
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void onDataLoaded(List<ReferrerUser> data) {
        // The refresh or load-more indicator is closed before the list changes, whether or not
        // data arrived.
        if (isRefresh) {
            recyclerView.refreshComplete(true);
        } else if (isLoadMore) {
            recyclerView.loadMoreComplete();
        }

        // Fewer than 10 rows, or none, is taken as the last page. For example 7 rows turns
        // load-more off, while exactly 10 keeps it on, and if that was the final page, the next
        // load returns fewer and turns it off.
        if (data == null || data.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }

        if (isRefresh) {
            isRefresh = false;
            if (data != null) {
                this.referrers.clear();
                this.referrers.addAll(data);
                adapter.setReferrers(this.referrers);
            }
        } else if (isLoadMore) {
            isLoadMore = false;
            if (data != null) {
                // New rows go at the end, and only that range is announced. For example, 10
                // existing plus 10 new inserts at position 10 with a count of 10.
                this.referrers.addAll(this.referrers.size(), data);
                adapter.notifyItemRangeInserted(this.referrers.size() - data.size(), data.size());
            }
        } else {
            if (data != null) {
                this.referrers.clear();
                this.referrers.addAll(data);
                adapter.setReferrers(this.referrers);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2 seconds before refreshing. The Handler is created on the UI thread, so
        // refreshData runs there too.
        new Handler().postDelayed(this::refreshData, 2000);
    }

    private void refreshData() {
        isRefresh = true;
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(this::loadMoreData, 2000);
    }

    private void loadMoreData() {
        isLoadMore = true;
        // page is raised before the request, and onFailed lowers it if the request fails.
        page++;
        loadData();
    }
}
