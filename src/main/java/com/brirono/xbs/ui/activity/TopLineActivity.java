/*
 * Shows a paged news list in an XRecyclerView with pull-to-refresh and load-more. loadNews fetches
 * page pageNum of size pageSize. handleNewsResponse then uses the isRefreshing and isLoadingMore
 * flags to decide whether the page replaces the list, is appended to it, or is the first load.
 * onRefresh and onLoadMore set their flag and page number after a two-second delay and then call
 * loadNews; the flag is cleared when the response or error comes back.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.SysNews;
import com.brirono.xbs.data.resp.SysNewsResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TopLineActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    private XRecyclerView newsListView;
    /**
     * pageNum counts from 1. pageSize also decides whether more pages exist, because a page
     * shorter than it turns load-more off.
     */
    private int pageNum = 1, pageSize = 10;
    private List<SysNews> newsList;
    private NewsAdapter newsAdapter;
    /**
     * At most one of these is set at a time. Both false means the initial load started from
     * onCreate.
     */
    private boolean isRefreshing, isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_line);
        initViews();
        loadNews();
    }

    private void initViews() {
        findView(R.id.top_iv_back).setOnClickListener(this);
        newsListView = (XRecyclerView) findView(R.id.rv_topLine);
        newsListView.setXRecyclerViewListener(this);
        newsListView.setRefresh(true);
        newsListView.setLoadMore(true);
        newsList = new ArrayList<>();
        newsAdapter = new NewsAdapter(this, newsList);
        newsListView.setAdapter(newsAdapter);
    }

    private void loadNews() {
        // Page number and size are path segments; for example, page 2 of size 10 requests
        // a/sysNews/getInfo/1/2/10.
        httpClient.get(this, "a/sysNews/getInfo/1/" + pageNum + "/" + pageSize, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                SysNewsResp sysNewsResp = JsonUtils.fromJson(responseBody, SysNewsResp.class);
                handleNewsResponse(sysNewsResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The flag of the running operation is cleared and its indicator stopped; a failed
                // load-more also steps pageNum back.
                if (isRefreshing) {
                    isRefreshing = false;
                    newsListView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageNum--;
                    newsListView.loadMoreComplete();
                }
            }
        });
    }

    private void handleNewsResponse(SysNewsResp sysNewsResp) {
        // The indicator is stopped before the null checks, so a missing response still ends the
        // spinner.
        if (isRefreshing) {
            newsListView.refreshComplete(true);
        } else if (isLoadingMore) {
            newsListView.loadMoreComplete();
        }
        if (sysNewsResp == null) {
            newsListView.setLoadMore(false);
            return;
        }
        List<SysNews> data = sysNewsResp.getData();
        if (data == null) {
            newsListView.setLoadMore(false);
            return;
        }

        // With pageSize 10, a page of 7 items disables load-more, while a full page of 10 keeps it
        // on.
        if (data.size() < pageSize) {
            newsListView.setLoadMore(false);
        } else {
            newsListView.setLoadMore(true);
        }
        if (isRefreshing) {
            isRefreshing = false;
            newsList.clear();
            newsList.addAll(data);
            newsAdapter.setData(newsList);
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (data != null) {
                // Appending at the end and notifying only the new range keeps existing rows in
                // place. For example, 10 rows plus 10 new ones notifies positions 10 to 19.
                newsList.addAll(newsList.size(), data);
                newsAdapter.notifyItemRangeInserted(newsList.size() - data.size(), data.size());
            } else {
                newsListView.loadMoreComplete();
            }
        } else {
            // Initial load: the list is replaced wholesale.
            newsList.clear();
            newsAdapter.notifyDataSetChanged();
            newsList.addAll(data);
            newsAdapter.setData(newsList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_iv_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The request starts two seconds after the gesture. pageNum is reset to 1 so a refresh
        // reloads from the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNum = 1;
                loadNews();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // pageNum is advanced before the request and stepped back in onError if it fails,
                // so the next load-more asks for the same page again.
                ++pageNum;
                loadNews();
            }
        }, 2000);
    }
}
