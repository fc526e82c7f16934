/*
 * Shows recruit resumes in a RecyclerView wrapped by a SmartRefreshLayout, one page of 6 at a
 * time. Pull-to-refresh resets paging to page 1 and load-more advances it; both then call
 * requestResumes, and initData starts the first load with autoRefresh. The POST response goes to
 * showResumes, where PageLoader chooses between clearing on an empty refresh, replacing the list
 * and appending to it. The noMoreData flag stops further requests until the next refresh clears
 * it.
 */
package com.brirono.xbs.ui.fragment.resume;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.util.PageLoader;
import com.brirono.xbs.ui.adapter.RecruitResumeAdapter;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class RecruitFragment extends AppBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private boolean noMoreData;
    /**
     * Current page, counted from 1; a failed request steps it back only when it is above 1, so a
     * failed refresh stays on page 1.
     */
    private int pageIndex = 1;
    private int pageSize = 6;
    /**
     * Backing list shared with the adapter through setResumes; appends change it in place.
     */
    private List<RecruitResume> items;
    private RecruitResumeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl);
        recyclerView = (RecyclerView) findView(R.id.rv);

        refreshLayout.setOnRefreshListener(r -> this.onRefresh(r));
        refreshLayout.setOnLoadMoreListener(r -> this.onLoadMore(r));

        items = new ArrayList<>();
        adapter = new RecruitResumeAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Room for 12 recycled rows of type 0, two pages' worth at 6 per page.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout layout) {
        // The refresh spinner closes after a fixed 1500 ms, whatever the request does.
        layout.finishRefresh(1500);

        refreshLayout.setNoMoreData(false);
        noMoreData = false;
        pageIndex = 1;
        requestResumes();
    }

    private void onLoadMore(RefreshLayout layout) {
        layout.finishLoadMore(1000);

        // Raised before the request so that, after page 1, the next call asks for page 2.
        ++pageIndex;
        requestResumes();
    }

    private void requestResumes() {
        if (noMoreData) return;
        BeanListRequest<RecruitResume> request = new BeanListRequest<>("/a/u/recruit/resume/findResumes/", RequestMethod.POST, RecruitResume.class);
        request.setRequestBody(new Object());
        // Paging travels as path values, index before size, with an empty object as the body.
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleResponse((BaseResp<List<RecruitResume>>) o);
            }

            public void handleResponse(BaseResp<List<RecruitResume>> o) {
                if (o != null) showResumes(o.getData());
            }

            // A failed load-more steps pageIndex back so the same page is asked again.
            @Override
            public void onFailed(String code, String message) {
                if (pageIndex > 1) --pageIndex;
            }
        });
    }

    @Override
    protected void initData() {
        refreshLayout.autoRefresh();
    }

    private void showResumes(List<RecruitResume> resumes) {
        new PageLoader(pageIndex, pageSize, resumes)
        .load(new PageLoader.PageCallback() {
            @Override
            public void onEmpty() {
                // An empty first page (refresh) clears the stale rows.
                if (pageIndex == 1) {
                    items.clear();
                    adapter.setResumes(items);
                }
            }

            @Override
            public void onFirstPage() {
                items.clear();
                // A first page replaces every row and rebinds the whole list.
                items.addAll(resumes);
                adapter.setResumes(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNextPage() {
                items.addAll(items.size(), resumes);
                // The inserted range begins at the old count: 12 rows plus 6 new gives 18, and
                // rows 12 to 17 are notified.
                adapter.notifyItemRangeInserted(items.size() - resumes.size(), resumes.size());
            }

            @Override
            public void onNoMoreData(boolean isNoMoreData) {
                // Storing the flag makes requestResumes skip later load-more calls, and the footer
                // is switched to its no-more-data state.
                noMoreData = isNoMoreData;
                refreshLayout.setNoMoreData(true);
            }
        });
    }

}
