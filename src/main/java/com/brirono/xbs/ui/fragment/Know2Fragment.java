/*
 * Shows community questions tied to one user id, ten per page, in an XRecyclerView. newInstance
 * stores the user id in the fragment arguments, and initView reads it. requestData sends it with a
 * login user whose id is always filled from AppConfig. handleResult merges each reply into the
 * questions list shown by the adapter, steered by refreshing and loadingMore. Delayed refresh and
 * load-more callbacks route through loadData. Any resume after a pause reloads page one.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityQuestionResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CommunityQuestionUserAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Know2Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {

    /**
     * Puts userId under "USER_ID" in the arguments. initView depends on these arguments being
     * present.
     */
    public static Know2Fragment newInstance(String userId) {
        Know2Fragment fragment = new Know2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private XRecyclerView recyclerView;
    private String userId;

    private List<CommunityQuestion> questions;
    private CommunityQuestionUserAdapter adapter;

    private int page = 1;
    /**
     * Matches the threshold of 10 used in handleResult to detect the last page.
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
        questions = new ArrayList<>();
        adapter = new CommunityQuestionUserAdapter(this, questions);
        recyclerView.setAdapter(adapter);
        // The inflated view_line layout is passed to the recycler view's b method.
        View firstView = View.inflate(appContext, R.layout.view_line, null);
        recyclerView.b(firstView);

        userId = getArguments().getString("USER_ID");
    }

    @Override
    protected void loadData() {
        requestData();
    }

    public void requestData() {
        CommunityQuestion question = new CommunityQuestion();
        User user = new User();
        // The login user's id is set from AppConfig.userId without checking login state.
        user.setId(AppConfig.userId);
        question.setLoginUser(user);
        // The request is tied to the profile being viewed through a User built from the userId
        // argument.
        question.setUser(new User(userId));
        String param = JsonUtils.toJson(question);
        ActivityHttpHelper.post(this, "a/communityNoLogin/getAllListCommunityQuestion/" + page + "/" + pageSize, param, new HttpCallback() {

            @Override
            public void onSuccess(String respData, Call call, Response response) {
                CommunityQuestionResp resp = JsonUtils.fromJson(respData, CommunityQuestionResp.class);
                handleResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                if (refreshing) {
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    loadingMore = false;
                    // Takes back the increment from onLoadMore so retrying requests the same page.
                    page--;
                }
            }
        });
    }

    /**
     * Ends the active indicator, then replaces, appends or rebuilds by flag. A null response only
     * turns load more off and returns with the flags unchanged.
     */
    private void handleResult(CommunityQuestionResp resp) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<CommunityQuestion> data = resp.getData();
        // Fewer than 10 items ends paging: 9 items disables load more, while 10 keeps it on.
        if (data == null || data.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (refreshing) {
            refreshing = false;
            if (data != null) {
                questions.clear();
                questions.addAll(data);
                adapter.setData(questions);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (data != null) {
                questions.addAll(questions.size(), data);
                // With 10 shown and 10 added, the inserted range starts at 20 - 10 = 10 and has 10
                // items.
                adapter.notifyItemRangeInserted(questions.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // Used when neither flag is set: the list is emptied and notified, then refilled only
            // if data is non-null.
            questions.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                questions.addAll(data);
                adapter.setData(questions);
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
                // loadData simply calls requestData with the page just reset to 1.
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
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        // Reloads after any pause without checking visibility; no flag is set, so the rebuild
        // branch handles the reply.
        if (hasPaused) {
            page = 1;
            loadData();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        hasPaused = true;
        super.onPause();
    }
}
