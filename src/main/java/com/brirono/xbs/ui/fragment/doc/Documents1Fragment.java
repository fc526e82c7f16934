/*
 * Lists community library entries in pages of six, with pull-to-refresh and load-more. Both
 * gestures set pageNo and call lazyLoad, which posts a query for that page carrying the logged-in
 * user's id when there is a session. applyLibraries hands each response to PageLoader, whose
 * callbacks either replace or append to the libraries list and update the loading flag that
 * lazyLoad checks before sending. updateFollowStatus flips the follow state of every entry by one
 * author.
 */
package com.brirono.xbs.ui.fragment.doc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.util.PageLoader;
import com.brirono.xbs.ui.adapter.Documents1LibraryAdapter;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class Documents1Fragment extends AppLoadFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private List<CommunityLibrary> libraries;
    private Documents1LibraryAdapter adapter;

    /**
     * pageNo is 1-based, and it is sent in the request path together with pageSize 6.
     */
    private int pageNo = 1;
    private int pageSize = 6;
    /**
     * Set through PageLoader's onLoadingChanged, and while it is true lazyLoad sends nothing. A
     * refresh clears it first, so a pull is never blocked.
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
        adapter = new Documents1LibraryAdapter(Documents1Fragment.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View type 0 may keep up to 12 recycled views, which is two pages' worth.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);

    }

    private void onRefresh(RefreshLayout refreshlayout) {
        // The indicator closes after 1500 ms whatever the request does; the refresh then restarts
        // at page 1.
        refreshlayout.finishRefresh(1500);
        loading = false;
        pageNo = 1;
        lazyLoad();
    }

    /**
     * pageNo is advanced before the request, so the first load more asks for page 2. A failed
     * request steps it back.
     */
    private void onLoadMore(RefreshLayout refreshlayout) {
        refreshlayout.finishLoadMore(1000);
        pageNo++;
        lazyLoad();
    }

    /**
     * For every entry by userId, "1" becomes "0", "0" becomes "1" and any other value becomes
     * "-1". The whole list is then handed back to the adapter.
     */
    public void updateFollowStatus(String userId) {
        for (CommunityLibrary library : libraries) {
            User user = library.getUser();
            if (user != null && user.getId().equals(userId)) {
                if ("1".equals(library.getFollowStatus())) {
                    library.setFollowStatus("0");
                } else if ("0".equals(library.getFollowStatus())) {
                    library.setFollowStatus("1");
                } else {
                    library.setFollowStatus("-1");
                }
            }
        }
        adapter.setLibraries(libraries);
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
        User loginUser = new User();
        // Without a session, the login user is sent with no id.
        if (HttpsContext.isLogin) {
            loginUser.setId(AppConfig.userId);
        }
        bill.setLoginUser(loginUser);
        BeanListRequest<CommunityLibrary> request = new BeanListRequest<>("/a/communityNoLogin/getAllListCommunityLibrary/", RequestMethod.POST, CommunityLibrary.class);

        request.setRequestBody(bill);
        // The page number and then the page size are added to the request path.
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
                if (pageNo > 1) pageNo--;
            }
        });

    }

    private void applyLibraries(List<CommunityLibrary> libraries) {
        // onRefreshed replaces the list and redraws every row, while onLoadedMore appends. For
        // example, with 6 rows shown and a page of 6 arriving, the size becomes 12 and rows 6 to
        // 11 are reported as inserted.
        new PageLoader(pageNo, pageSize, libraries).load(new PageLoader.PageCallback() {
            @Override
            public void onRefreshed() {
                Documents1Fragment.this.libraries.clear();
                Documents1Fragment.this.libraries.addAll(libraries);
                adapter.setLibraries(Documents1Fragment.this.libraries);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadedMore() {
                Documents1Fragment.this.libraries.addAll(Documents1Fragment.this.libraries.size(), libraries);
                adapter.notifyItemRangeInserted(Documents1Fragment.this.libraries.size() - libraries.size(), libraries.size());
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                Documents1Fragment.this.loading = loading;
            }

            @Override
            public void onFinished() {

            }
        });


    }

}
