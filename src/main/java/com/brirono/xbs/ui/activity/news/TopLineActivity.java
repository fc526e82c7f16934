/*
 * Lists system news items in a pull-to-refresh XRecyclerView, fetched page by page from
 * "/a/sysNews/getInfo/1/" with the page number and size added as path segments. onCreate loads the
 * first page at once. onRefresh and onLoadMore wait two seconds, set isRefreshing or
 * isLoadingMore, adjust page, and then call loadNews. showNews and the failure handler read those
 * flags to decide whether to replace or append the list and which indicator to stop, and clear the
 * flag they act on.
 */
package com.brirono.xbs.ui.activity.news;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.news.SysNews;
import com.brirono.xbs.ui.adapter.SysNewsAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条
 */
public class TopLineActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    /**
     * Set by the delayed refresh runnable and cleared when its response is handled; when neither
     * flag is set, the load is the first one from onCreate.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private SysNewsAdapter adapter;
    private List<SysNews> newsList;
    private XRecyclerView recyclerView;
    /**
     * One-based page sent in the request path; onRefresh resets it to 1, onLoadMore raises it
     * before loading, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Sent as the page size, while showNews compares the result size with a literal 10 to decide
     * whether more pages remain.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_line);
        initView();
        loadNews();
    }

    /**
     * 初始化控件和标题栏
     */
    private void initView() {
        // 设置标题栏
        findViewById(R.id.top_iv_back).setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.rv_topLine);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        newsList = new ArrayList<>();
        // The adapter gets the same list instance that showNews later clears and fills.
        adapter = new SysNewsAdapter(this, newsList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载头条信息
     */
    private void loadNews() {
        BeanListRequest<SysNews> request = new BeanListRequest<SysNews>("/a/sysNews/getInfo/1/",
                RequestMethod.GET, SysNews.class);
        // Adds page and then pageSize as path segments, so the first load asks for page 1 with 10
        // items.
        request.path(page).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // Casts the result to a BaseResp holding a SysNews list, relying on
                // BeanListRequest to produce that type.
                handleResponse((BaseResp<List<SysNews>>) o);

            }

            public void handleResponse(BaseResp<List<SysNews>> listBaseResp) {
                List<SysNews> sysNewses = listBaseResp.getData();
                showNews(sysNewses);
            }

            @Override
            public void onFailed(String tag, String errorMessage) {
                // A failed refresh stops the indicator with false; a failed load-more steps page
                // back by one, so the next attempt asks for the same page again.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.stopRefresh(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    page -= 1;
                    recyclerView.stopLoadMore();
                }
            }
        });
    }

    /**
     * 列表显示头条信息
     */
    private void showNews(List<SysNews> sysNewses) {
        // Stops whichever indicator is active before the list changes; the flags stay set until
        // the branches below use them.
        if (isRefreshing) {
            recyclerView.stopRefresh(true);
        } else if (isLoadingMore) {
            recyclerView.stopLoadMore();
        }
        // A null list only turns load-more off; the list contents and the flags are left as they
        // are.
        if (sysNewses == null) {
            recyclerView.setLoadMore(false);
        } else {
            // Fewer than 10 items is taken as the last page; for example, 7 items disables
            // load-more, while exactly 10 keeps it on.
            if (sysNewses.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            if (isRefreshing) {
                isRefreshing = false;
                newsList.clear();
                newsList.addAll(sysNewses);
                adapter.setNewsList(newsList);
            } else if (isLoadingMore) {
                isLoadingMore = false;
                // Appends at the end and notifies only the new range; with 20 items before and 10
                // added, positions 20 to 29 are reported as inserted.
                newsList.addAll(newsList.size(), sysNewses);
                adapter.notifyItemRangeInserted(newsList.size() - sysNewses.size(), sysNewses.size());
            } else {
                // The first load clears and refills the list; the adapter is told about the empty
                // list before setNewsList hands it the new content.
                newsList.clear();
                adapter.notifyDataSetChanged();
                newsList.addAll(sysNewses);
                adapter.setNewsList(newsList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_iv_back) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // 延时 2 秒后重新加载第一页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                page = 1;
                loadNews();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // 延时 2 秒后加载下一页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // page is raised before the request, and onFailed lowers it again if that request
                // fails.
                page += 1;
                loadNews();
            }
        }, 2000);
    }
}
