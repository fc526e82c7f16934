/*
 * Shows community library entries in an XRecyclerView, six per page. requestData posts a JSON body
 * to a URL that carries page and pageSize. handleResult then merges the reply into the libraries
 * list that the adapter displays. The delayed refresh and load-more callbacks set the refreshing
 * or loadingMore flag before calling requestData, and that flag tells handleResult whether to
 * replace the list, append to it or rebuild it. Returning to the fragment after a pause reloads
 * from page one.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityLibraryResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CommunityLibraryAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Documents1Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener{
    private XRecyclerView recyclerView;

    private List<CommunityLibrary> libraries;
    private CommunityLibraryAdapter adapter;

    /**
     * One-based page number put into the request URL. Load more increments it and a failed load
     * more decrements it again.
     */
    private int page = 1;
    private int pageSize = 6;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set on the first onPause and never cleared, so every later resume while visible triggers a
     * reload.
     */
    private boolean hasPaused;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        libraries = new ArrayList<>();
        // The adapter is built over libraries, and handleResult later mutates that same list in
        // place before calling setData or a notify method.
        adapter = new CommunityLibraryAdapter(this, libraries);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        requestData();
    }

    public void requestData() {
        CommunityLibrary library = new CommunityLibrary();
        User user = new User();
        // A login user is always attached, but its id is set only when logged in, so anonymous
        // requests send a User without an id.
        if (LoginState.isLogin) {
            user.setId(AppConfig.userId);
        }
        library.setLoginUser(user);
        String param = JsonUtils.toJson(library);
        // For example, page 2 with pageSize 6 posts to .../getAllListCommunityLibrary/2/6.
        ActivityHttpHelper.post(this, "a/communityNoLogin/getAllListCommunityLibrary/" + page + "/" + pageSize, param, new HttpCallback() {

            @Override
            public void onSuccess(String respData, Call call, Response response) {
                CommunityLibraryResp resp = JsonUtils.fromJson(respData, CommunityLibraryResp.class);
                handleResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    // Undoes the increment from onLoadMore so the next attempt asks for the same
                    // page; a failed page 3 leaves page at 2.
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Ends the pending refresh or load-more indicator first. It then decides whether more pages
     * may follow and updates the list by whichever flag is set.
     */
    private void handleResult(CommunityLibraryResp resp) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // On a null response it returns before either flag is cleared or the list is touched.
        if (resp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<CommunityLibrary> data = resp.getData();
        // A short page means the end was reached: 4 items turns load more off, while a full 6
        // keeps it on.
        if (data == null || data.size() < 6) {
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
                // Appends after the existing items and notifies only the new range. With 6 shown
                // and 6 received, positions 6 to 11 are reported as inserted.
                libraries.addAll(libraries.size(), data);
                adapter.notifyItemRangeInserted(libraries.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // Neither flag is set, as on the first load or a resume reload. The list is emptied
            // and the adapter told before new data goes in, so null data leaves the list empty.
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
        // The flag and the page reset happen only when the runnable fires after 2000 ms, so during
        // the delay neither flag is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                requestData();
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
                requestData();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        // Page resets to 1 but no flag is set, so the reply goes through handleResult's rebuild
        // branch.
        if (hasPaused && isUserVisible) {
            page = 1;
            requestData();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        hasPaused = true;
        super.onPause();
    }

}
