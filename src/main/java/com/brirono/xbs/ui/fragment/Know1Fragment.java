/*
 * Shows community questions in an XRecyclerView, six per page. requestData posts a question filter
 * containing the login user. handleResult closes any pending indicator and either replaces,
 * appends to or rebuilds the questions list the adapter draws. Delayed refresh and load-more
 * callbacks set the matching flag and page before requesting. A resume after a pause reloads page
 * one if the fragment is visible.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Handler;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityQuestionResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CommunityQuestionAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Know1Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener{
    private XRecyclerView recyclerView;

    private List<CommunityQuestion> questions;
    private CommunityQuestionAdapter adapter;

    /**
     * One-based page in the request URL; load more adds one and a failed load more takes it back.
     */
    private int page = 1;
    private int pageSize = 6;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Becomes true on the first pause and stays true, enabling reloads on each later visible
     * resume.
     */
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
        // The adapter is constructed over questions, and later updates mutate that list in place.
        adapter = new CommunityQuestionAdapter(this, questions);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        requestData();
    }

    public void requestData() {
        CommunityQuestion question = new CommunityQuestion();
        User user = new User();
        // The user id is included only when logged in; otherwise the login user is sent without an
        // id.
        if (LoginState.isLogin) {
            user.setId(AppConfig.userId);
        }
        question.setLoginUser(user);
        String param = JsonUtils.toJson(question);
        // Page 3 with pageSize 6 posts to .../getAllListCommunityQuestion/3/6.
        ActivityHttpHelper.post(this, "a/communityNoLogin/getAllListCommunityQuestion/" + page + "/" + pageSize, param, new HttpCallback() {

            @Override
            public void onSuccess(String respData, Call call, Response response) {
                CommunityQuestionResp resp = JsonUtils.fromJson(respData, CommunityQuestionResp.class);
                handleResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                if (refreshing) {
                    // On error the indicator is closed first and then the flag cleared, leaving
                    // the current list as it was.
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    loadingMore = false;
                    // Restores the page from before the failed load more so the retry fetches the
                    // same page.
                    page--;
                }
            }
        });
    }

    /**
     * Settles the pull or load-more indicator, sets load more from the page size, then merges data
     * by flag. A null response returns early and leaves the flags as they were.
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
        // A page shorter than 6 is taken as the last one: 2 questions turns load more off.
        if (data == null || data.size() < 6) {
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
                // With 6 questions shown and 6 received, positions 6 to 11 are notified as
                // inserted.
                adapter.notifyItemRangeInserted(questions.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // The initial load or a resume reload clears the list and notifies the adapter before
            // refilling it from non-null data.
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
        // The state changes happen inside the runnable, 2000 ms after the pull.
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
        // No flag is set here, so handleResult rebuilds the list from page one.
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
