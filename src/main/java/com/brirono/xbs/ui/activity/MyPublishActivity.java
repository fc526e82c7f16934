package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RecruitPosition;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.PublishAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我发布的职位
 */
public class MyPublishActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private List<RecruitPosition> publishList;
    private PublishAdapter adapter;
    private boolean refreshing;
    private boolean loadingMore;
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initViews();
        loadPublishList();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView centerTextView = findView(R.id.tv_center);
        centerTextView.setText("我发布的职位");
        recyclerView = findView(R.id.xrv);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        publishList = new ArrayList<>();
        adapter = new PublishAdapter(this, publishList);
        recyclerView.setAdapter(adapter);
    }


    public void loadPublishList() {
        // Paging goes in the path, and the POST body is an empty JSON object.
        apiClient.post(this, "a/u/recruit/position/myProductPosition/" + pageIndex + "/" + pageSize, "{}",
                new HttpCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        List<RecruitPosition> result = JsonUtils.parseList(string, RecruitPosition.class);
                        onPublishListLoaded(result);
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        // Only one flag is cleared per failure, checking refreshing first.
                        if (refreshing) {
                            refreshing = false;
                            recyclerView.stopRefresh(false);
                            refreshing = false;
                        } else if (loadingMore) {
                            loadingMore = false;
                            --pageIndex;
                            recyclerView.stopLoadMore();
                        }
                    }
                });
    }

    private void onPublishListLoaded(List<RecruitPosition> result) {
        if (refreshing) {               // 下拉刷新
            recyclerView.stopRefresh(true);
        } else if (loadingMore) {       // 加载更多
            recyclerView.stopLoadMore();
        }
        // A null result or fewer than 10 items is taken as the last page, so load-more is turned
        // off.
        if (result == null || result.size() < 10) {
            recyclerView.setLoadMore(false); // 只有当请求的列表大小等于10的时候，才显示加载更多
        } else {
            recyclerView.setLoadMore(true); // 只有当请求的列表大小等于10的时候，才显示加载更多
        }
        if (refreshing) {
            refreshing = false;
            // Refresh clears the list even when the result is null, which leaves it empty.
            publishList.clear();
            adapter.notifyDataSetChanged();
            if (result != null) {
                publishList.addAll(result);
                adapter.setData(publishList);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (result != null) {
                // Load-more appends the new page at the end.
                publishList.addAll(publishList.size(), result);
                adapter.notifyItemRangeInserted(publishList.size() - result.size(), result.size());
            }
        } else {
            // The initial load clears the list and notifies the adapter before adding the first
            // page.
            publishList.clear();
            adapter.notifyDataSetChanged();
            if (result != null) {
                publishList.addAll(result);
                adapter.setData(publishList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2 s, then resets to page 1 with the refreshing flag set so the handler replaces
        // the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex = 1;
                loadPublishList();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set and the page advanced before the request, so the handler appends
                // the result.
                loadingMore = true;
                ++pageIndex;
                loadPublishList();
            }
        }, 2000);
    }

}
