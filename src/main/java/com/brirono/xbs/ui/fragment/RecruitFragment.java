/*
 * Lists recruitment resumes in a paged XRecyclerView that has both pull-to-refresh and load-more
 * enabled. initData posts an empty JSON filter to the resume endpoint with pageIndex and pageSize
 * in the path, then passes the parsed list to handleResumes. Refresh and load-more call initData
 * again after setting their flag and the page number. The refreshing and loadingMore flags decide
 * whether the rows replace the list or extend it, and a failed load-more steps pageIndex back.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.ResumeAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RecruitFragment extends BaseFragment implements XRecyclerView.IRecyclerViewListener {
    private XRecyclerView xrv;

    private List<RecruitResume> resumes;
    private ResumeAdapter adapter;

    /**
     * A 1-based page number: refresh sets it to 1 and load-more adds 1 before the request.
     */
    private int pageIndex = 1;
    private int pageSize = 6;

    /**
     * At most one of these is set while a request is in flight; both clear means the first load.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        xrv = (XRecyclerView) findView(R.id.xrv);
        xrv.setRefresh(true);
        xrv.setLoadMore(true);
        xrv.setXRecyclerViewListener(this);

        resumes = new ArrayList<>();
        adapter = new ResumeAdapter(this, resumes);
        xrv.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // Example path after one load-more: a/u/recruit/resume/findResumes/2/6. The first call
        // runs with both flags clear and so takes the replace branch.
        httpClient.postJson(this, "a/u/recruit/resume/findResumes/" + pageIndex + "/" + pageSize, "{}", new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                List<RecruitResume> resumeList = JsonUtils.parseList(data, RecruitResume.class);
                // An empty or missing page is handled as an empty list, which completes the
                // indicator and switches load-more off.
                if (resumeList == null || resumeList.size() == 0) {
                    resumeList = new ArrayList<>();
                }
                handleResumes(resumeList);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure only the active indicator is closed and the rows stay. A failed
                // load-more undoes its page increment, so the next attempt asks for the same page
                // again.
                if(refreshing) {
                    refreshing = false;
                    xrv.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    pageIndex -= 1;
                    xrv.loadMoreComplete();
                }

            }
        });
    }

    /**
     * Called from onSuccess with a non-null list. An empty list closes the indicator, switches
     * load-more off and, on refresh, empties the table.
     */
    private void handleResumes(List<RecruitResume> resumeList) {

        if(refreshing) {
            xrv.refreshComplete(true);
        } else if (loadingMore) {
            xrv.loadMoreComplete();
        }

        // Six or more rows keep load-more on; a page of 4 rows is taken as the end and switches it
        // off.
        if (resumeList != null && resumeList.size() >= 6) {
            xrv.setLoadMore(true);
        } else {
            xrv.setLoadMore(false);
        }

        if(refreshing) {
            refreshing = false;
            resumes.clear();
            if(resumeList != null) {
                resumes.addAll(resumeList);
                adapter.setData(resumes);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if(resumeList != null) {
                // Example: 6 existing rows plus 6 new gives 12, so the insert range starts at 12 -
                // 6 = 6 and covers 6 items.
                resumes.addAll(resumes.size(), resumeList);
                adapter.notifyItemRangeInserted(resumes.size() - resumeList.size(), resumeList.size());
            } else {
                xrv.loadMoreComplete();
            }
        } else {
            // Clearing and notifying before the add means a first load always starts from an empty
            // table.
            resumes.clear();
            adapter.notifyDataSetChanged();
            if (resumeList != null) {
                resumes.addAll(resumeList);
                adapter.setData(resumes);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page change only when this fires, about 2000 ms after the gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex=1;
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
                pageIndex+=1;
                initData();
            }
        }, 2000);
    }

}
