/*
 * Shows the paged list of questions posted by one user, whose id is passed in through newInstance.
 * A refresh resets to page 1, and a load-more moves to the next page. Both then call lazyLoad,
 * which posts the query and passes the returned page to showQuestions. That method uses PageHelper
 * callbacks to replace or extend the questions list shared with the adapter. When a screen started
 * with request code 100 returns, the answer count of the question at the returned position goes up
 * by one.
 */
package com.brirono.xbs.ui.fragment.answer;

import android.content.Intent;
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
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.util.PageHelper;
import com.brirono.xbs.ui.adapter.UserQuestionAdapter;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b> 社区问答-发问过
 */
public class Know2Fragment extends AppLoadFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private int pageIndex = 1;
    private int pageSize = 6;
    private List<CommunityQuestion> questions;
    private UserQuestionAdapter adapter;

    private boolean noMoreData;

    /**
     * The user whose questions are listed; it is read from the arguments in initView.
     */
    private String userId;

    public int itemHeightLarge;
    public int itemHeightMedium;
    public int itemHeightSmall;

    /**
     * The id is stored under "USER_ID"; initView reads it back, so a fragment built without this
     * factory has no arguments to read.
     */
    public static Know2Fragment newInstance(String id) {
        Know2Fragment fragment = new Know2Fragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.srl);
        recyclerView = findView(R.id.rv);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        questions = new ArrayList<>();
        adapter = new UserQuestionAdapter(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);

        // lazyLoad calls equals on this value, so the argument must be present.
        userId = getArguments().getString("USER_ID");
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(1500);
        // The end-of-data state is cleared first, or lazyLoad would return at once after the last
        // page.
        this.refreshLayout.setNoMoreData(false);
        noMoreData = false;
        pageIndex = 1;
        lazyLoad();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(1000);
        // pageIndex rises before the request; onFailed lowers it again.
        pageIndex++;
        lazyLoad();
    }

    @Override
    protected void initData() {
        itemHeightLarge = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp180);
        itemHeightMedium = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp130);
        itemHeightSmall = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp110);
        // Loads page 1 through the refresh listener; refreshLayout comes from initView.
        refreshLayout.autoRefresh();
    }

    public void lazyLoad() {
        if (noMoreData) {
            return;
        }

        CommunityQuestion question = new CommunityQuestion();
        User user = new User();
        // The logged-in id is sent in every case, even when it is unset.
        user.setId(AppConfig.userId);
        question.setLoginUser(user);
        // Restricts the query to questions by the listed user.
        question.setUser(new User(userId));
        // Only when the listed user is someone else does the query carry isAnonymit "2"; for one's
        // own list the field is left unset.
        if (!userId.equals(AppConfig.userId)) {
            question.setIsAnonymit("2");
        }

        BeanListRequest<CommunityQuestion> request = new BeanListRequest<>(
            "/a/communityNoLogin/getAllListCommunityQuestion/", RequestMethod.POST, CommunityQuestion.class);
        request.setRequestBody(question);
        // pageIndex and then pageSize go into the path, for example 3 then 6.
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityQuestion>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityQuestion>> response) {
                // A null response is dropped, and the list stays as it was.
                if (response != null) {
                    showQuestions(response.getData());
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    private void showQuestions(final List<CommunityQuestion> questionList) {
        PageHelper pageHelper = new PageHelper(pageIndex, pageSize, questionList);
        pageHelper.handle(new PageHelper.Callback() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onFirstPage() {
                questions.clear();
                // Page 1 replaces the whole list.
                questions.addAll(questionList);
                adapter.setQuestions(questions);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNextPage() {
                questions.addAll(questions.size(), questionList);
                // e.g. 12 rows plus 4 new ones: the inserted range starts at 12 and has length 4.
                adapter.notifyItemRangeInserted(questions.size() - questionList.size(), questionList.size());
            }

            @Override
            public void onNoMoreData(boolean noMore) {
                noMoreData = noMore;
                // The flag stops further lazyLoad calls until the next refresh.
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    // 返回后更新对应问题的回答数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (requestCode == 100) {
            // Without a POSITION extra the first row is used; positions past the end are ignored.
            int position = data.getIntExtra("POSITION", 0);
            if (questions != null && questions.size() > position) {
                CommunityQuestion question = questions.get(position);
                question.setAnswerNumber(question.getAnswerNumber() + 1);
                adapter.notifyItemChanged(position);
            }
        }

    }

}
