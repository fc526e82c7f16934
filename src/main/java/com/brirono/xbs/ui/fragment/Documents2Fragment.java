/*
 * Shows the community library entries tied to one user id, ten per page, in an XRecyclerView. The
 * user id comes in through newInstance arguments. requestData sends it together with the login
 * user, and handleResult merges the reply into the libraries list shown by the adapter. Delayed
 * refresh and load-more callbacks set a flag and adjust page, then go through loadData to
 * requestData. Errors show a toast, and any resume after a pause reloads from page one whether or
 * not the fragment is visible.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityLibraryResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CommunityLibraryUserAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Documents2Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {

    /**
     * The user id is stored under "USER_ID", which initView reads back. Without these arguments,
     * getArguments() returns null and that read fails.
     */
    public static Documents2Fragment newInstance(String userId) {
        Documents2Fragment fragment = new Documents2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private XRecyclerView recyclerView;
    private String userId;

    private List<CommunityLibrary> libraries;
    private CommunityLibraryUserAdapter adapter;

    private int page = 1;
    /**
     * Also used as the short-page threshold in handleResult, which hardcodes the same 10.
     */
    private int pageSize = 10;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean hasPaused;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        libraries = new ArrayList<>();
        adapter = new CommunityLibraryUserAdapter(this, libraries);
        recyclerView.setAdapter(adapter);
        // A view_line layout is inflated with the application context and passed to the recycler
        // view's b method before the user id is read.
        View firstView = View.inflate(appContext, R.layout.view_line, null);
        recyclerView.b(firstView);

        userId = getArguments().getString("USER_ID");
    }

    @Override
    protected void loadData() {
        requestData();
    }

    public void requestData() {
        CommunityLibrary library = new CommunityLibrary();
        User user = new User();
        // The login user's id is filled only when logged in; otherwise an empty User is sent.
        if (LoginState.isLogin) {
            user.setId(AppConfig.userId);
        }
        library.setLoginUser(user);
        // The body also carries a User built from the userId argument, alongside the login user.
        library.setUser(new User(userId));
        String param = JsonUtils.toJson(library);
        ActivityHttpHelper.post(this, "a/communityNoLogin/getAllListCommunityLibrary/" + page + "/" + pageSize, param, new HttpCallback() {

            @Override
            public void onSuccess(String respData, Call call, Response response) {
                CommunityLibraryResp resp = JsonUtils.fromJson(respData, CommunityLibraryResp.class);
                handleResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                // The toast is shown on every failure, before the refresh or load-more state is
                // rolled back.
                showToast("获取数据失败");
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    // Reverts the page increment so a retried load more requests the same page
                    // again.
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Closes the active indicator, then replaces, appends to or rebuilds the list depending on
     * which flag is set. A null response disables load more and returns without clearing either
     * flag.
     */
    private void handleResult(CommunityLibraryResp resp) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<CommunityLibrary> data = resp.getData();
        // Fewer than 10 items marks the last page: 7 items turns load more off, while exactly 10
        // leaves it on.
        if (data == null || data.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (refreshing) {
            refreshing = false;
            if (data != null) {
                libraries.clear();
                libraries.addAll(data);
                adapter.setData(libraries);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (data != null) {
                libraries.addAll(libraries.size(), data);
                // With 10 items shown and 10 received, the notified range starts at 20 - 10 = 10
                // and spans 10 items.
                adapter.notifyItemRangeInserted(libraries.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // This is the branch for the initial load and for resume reloads, where neither flag
            // is set. The list is cleared and refilled only if data is non-null.
            libraries.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                libraries.addAll(data);
                adapter.setData(libraries);
            }
        }
    }

    // pull-to-refresh: reload from the first page
    @Override
    public void loadIfReady() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                // loadData only forwards to requestData, so the request uses the page value just
                // reset to 1.
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                // The page is incremented before the request, and onError decrements it if the
                // request fails.
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        hasPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Unlike some sibling screens, no visibility check applies, so any resume after a pause
        // refetches page one.
        if (hasPaused) {
            page = 1;
            loadData();
        }
        super.onResume();
    }
}
