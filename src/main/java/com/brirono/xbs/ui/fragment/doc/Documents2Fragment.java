/*
 * Lists the community library entries of one user, given through newInstance, in pages of six with
 * pull-to-refresh and load-more. The gestures set pageNo and call lazyLoad, and the response goes
 * through PageLoader. PageLoader's callbacks replace or append to the list and set the loading
 * flag that blocks overlapping requests. Each request names both the current app user and the
 * listed user.
 */
package com.brirono.xbs.ui.fragment.doc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.util.PageLoader;
import com.brirono.xbs.ui.adapter.Documents2LibraryAdapter;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class Documents2Fragment extends AppLoadFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private List<CommunityLibrary> libraries;
    private Documents2LibraryAdapter adapter;
    private String userId;

    /**
     * The user id travels in the arguments Bundle, which Android keeps when it recreates the
     * fragment, and initView reads it back from there.
     */
    public static Documents2Fragment newInstance(String userId) {
        Documents2Fragment documentsFragment = new Documents2Fragment();

        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        documentsFragment.setArguments(args);

        return documentsFragment;
    }

    /**
     * pageNo is 1-based, and it goes into the request path with pageSize 6.
     */
    private int pageNo = 1;
    private int pageSize = 6;
    /**
     * True while PageLoader reports a load in progress; lazyLoad then sends nothing.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.srl);
        recyclerView = findView(R.id.rv);
        refreshLayout.setOnRefreshListener((refreshlayout) -> onRefresh(refreshlayout));
        refreshLayout.setOnLoadMoreListener((refreshlayout) -> onLoadMore(refreshlayout));

        libraries = new ArrayList<>();
        adapter = new Documents2LibraryAdapter(Documents2Fragment.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
        // Requires the arguments set by newInstance.
        userId = getArguments().getString("USER_ID");

    }

    private void onRefresh(RefreshLayout refreshlayout) {
        // A refresh restarts at page 1 and clears loading, so a pull always sends a request. The
        // indicator closes after 1500 ms regardless.
        refreshlayout.finishRefresh(1500);
        loading = false;
        pageNo = 1;
        lazyLoad();
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        refreshlayout.finishLoadMore(1000);
        // Advanced before the request, so the first load more asks for page 2; onFailed steps it
        // back.
        pageNo++;
        lazyLoad();
    }


    @Override
    protected void initData() {
        refreshLayout.autoRefresh();

    }

    public void lazyLoad() {

        if (loading) {
            return;
        }

        CommunityLibrary bill = new CommunityLibrary();
        // The login user id is sent even without a session, alongside the listed user's id.
        bill.setLoginUser(new User(AppConfig.userId));
        bill.setUser(new User(userId));

        BeanListRequest<CommunityLibrary> request = new BeanListRequest<>("/a/communityNoLogin/getAllListCommunityLibrary/", RequestMethod.POST, CommunityLibrary.class);

        request.setRequestBody(bill);
        request.path(pageNo).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityLibrary>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityLibrary>> result) {
                if (result != null) {
                    applyLibraries(result.getData());
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // Never drops below page 1.
                if (pageNo > 1) pageNo--;
            }
        });

    }

    private void applyLibraries(List<CommunityLibrary> libraries) {
        // onRefreshed replaces the list, while onLoadedMore appends and reports the new range. For
        // example, a second page of six after six rows reports rows 6 to 11.
        new PageLoader(pageNo, pageSize, libraries).load(new PageLoader.PageCallback() {
            @Override
            public void onRefreshed() {
                Documents2Fragment.this.libraries.clear();
                Documents2Fragment.this.libraries.addAll(libraries);
                adapter.setLibraries(Documents2Fragment.this.libraries);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadedMore() {
                Documents2Fragment.this.libraries.addAll(Documents2Fragment.this.libraries.size(), libraries);
                adapter.notifyItemRangeInserted(Documents2Fragment.this.libraries.size() - libraries.size(), libraries.size());
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                Documents2Fragment.this.loading = loading;
            }

            @Override
            public void onFinished() {

            }
        });


    }

}
