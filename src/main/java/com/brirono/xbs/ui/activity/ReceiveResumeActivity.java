/*
 * Shows the resumes received for one position as a paged list with pull-to-refresh and load-more.
 * Every fetch goes through loadResumes, which posts a filter holding the position id from the
 * launching intent to a URL carrying the current page and page size. It hands the parsed list to
 * showResumes. The flags isRefreshing and isLoadingMore are set by the delayed refresh and
 * load-more callbacks. They tell showResumes whether to replace the list, append to it or do a
 * first fill, and each flag is cleared once its result or failure is handled.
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
import com.brirono.xbs.data.bean.RecruitPosition;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ReceiveResumeAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我收到的简历列表
 */

public class ReceiveResumeActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;

    private ReceiveResumeAdapter adapter;
    private List<RecruitResume> resumes;
    /**
     * page is 1-based and is the only paging state; refresh resets it to 1 and load-more advances
     * it before the request is built.
     */
    private int page = 1, pageSize = 10;
    private boolean isRefreshing, isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_resume);

        initViews();
        loadResumes();// 加载简历列表
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("我收到的简历");

        recyclerView = (XRecyclerView) findView(R.id.xrv);
        // Both gestures are enabled up front; showResumes later turns load-more off when a page
        // comes back short.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        // The same list object is handed to the adapter and then edited in place, so showResumes
        // changes what is shown by changing this list and notifying the adapter.
        resumes = new ArrayList<>();
        adapter = new ReceiveResumeAdapter(this, resumes);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载简历列表
     */
    private void loadResumes() {
        // The position id is read from the launching intent on every call, so refresh and
        // load-more keep querying the same position.
        String positionId = getIntent().getStringExtra("POSITION_ID");

        RecruitResume filter = new RecruitResume();
        RecruitPosition position = new RecruitPosition();
        position.setId(positionId);

        filter.setRecruitPosition(position);

        String json = JsonUtils.toJson(filter);
        // Page and page size go in the path, e.g. the third page is requested as
        // ".../findResumesByPositionId/3/10".
        httpClient.postJson(this, "a/u/recruit/position/findResumesByPositionId/" + page + "/" + pageSize, json,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        List<RecruitResume> received = JsonUtils.parseList(string, RecruitResume.class);
                        // An empty or unparsable page is shown as an empty page: the indicator
                        // stops, load-more turns off and a refresh clears the list.
                        if (received == null) received = new ArrayList<>();
                        showResumes(received);
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        if (isRefreshing) {
                            isRefreshing = false;
                            recyclerView.stopRefresh(false);
                            isRefreshing = false;
                        } else if (isLoadingMore) {
                            isLoadingMore = false;
                            // Undoes the increment made in onLoadMore so the next load-more asks
                            // for the same page again; a failed refresh needs no rollback because
                            // page is already 1.
                            page--;
                            recyclerView.stopLoadMore();
                        }
                    }
                });
    }

    /**
     * 展示简历
     *
     * @param received 载入的简历
     */
    private void showResumes(List<RecruitResume> received) {
        // 刷新或加载更多后，停止动作
        if (isRefreshing) recyclerView.stopRefresh(true);
        else if (isLoadingMore) recyclerView.stopLoadMore();

        // 控制上拉加载更多
        if (received != null && received.size() >= 10) recyclerView.setLoadMore(true);
        else recyclerView.setLoadMore(false);

        // 刷新或上拉更新数据
        if (isRefreshing) {
            // Load-more was left on above only when this page held at least 10 items, the same as
            // pageSize, so a page of 7 ends paging. On refresh the old items are dropped before
            // the new page is added.
            isRefreshing = false;
            resumes.clear();
            if (received != null) {
                resumes.addAll(received);
                adapter.setData(resumes);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (received != null) {
                resumes.addAll(resumes.size(), received);
                // The new items sit at the end, e.g. 10 existing plus 10 received gives size 20,
                // so positions 10 to 19 are announced as inserted.
                adapter.notifyItemRangeInserted(resumes.size() - received.size(), received.size());
            }
        } else {// 第一次请求,adapter初始化为空
            // With neither flag set this is the fetch started from onCreate; the list is cleared
            // and the adapter told before it is refilled.
            resumes.clear();
            adapter.notifyDataSetChanged();
            if (received != null) {
                resumes.addAll(received);
                adapter.setData(resumes);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The request starts 2000 ms after the pull, and the flag is set only then, so showResumes
        // and onFailure see it when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                page = 1;
                loadResumes();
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
                // The first load-more asks for page 2. A failed request steps the page back.
                ++page;
                loadResumes();
            }
        }, 2000);
    }

    /**
     * 视图的点击事件
     *
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
