/*
 * Shows a paged list of community questions with pull-to-refresh and load-more, and keeps each
 * row's follow status and answer count current. A refresh resets the state to page 1, and a
 * load-more moves to the next page; both then call lazyLoad, which posts the query and passes the
 * returned page to showQuestions. PageHelper then picks the callback that replaces or extends the
 * shared questions list behind the adapter. Follow changes arrive as EventBus "focus" messages
 * while the fragment is registered between onStart and onDestroy. Answer counts are bumped when a
 * screen started with request code 100 returns.
 */
package com.brirono.xbs.ui.fragment.answer;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.util.PageHelper;
import com.brirono.xbs.ui.adapter.CommunityQuestionAdapter;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <b>功能描述：</b> 社区问答列表<br />
 */
public class Know1Fragment extends AppLoadFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The page number is 1-based: onRefresh sets it to 1, onLoadMore raises it before the request,
     * and a failed request lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 6;
    private List<CommunityQuestion> questions;
    private CommunityQuestionAdapter adapter;

    /**
     * Once this is set, lazyLoad sends nothing until onRefresh clears it.
     */
    private boolean noMoreData;

    /**
     * Filled in initData from dimension resources; nothing in this class reads them.
     */
    public int itemHeightLarge;
    public int itemHeightMedium;
    public int itemHeightSmall;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.srl);
        recyclerView = findView(R.id.rv);
        // Both listeners end up in lazyLoad and differ only in how they change pageIndex.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        questions = new ArrayList<>();
        adapter = new CommunityQuestionAdapter(this);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Keeps up to 12 spare views of view type 0; the same pool is set back on the view.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // The header closes after 1.5 s whatever the request's outcome.
        refreshLayout.finishRefresh(1500);
        // The end-of-data state must be cleared before lazyLoad, or its early return would block
        // every refresh after the last page.
        this.refreshLayout.setNoMoreData(false);
        noMoreData = false;
        pageIndex = 1;
        lazyLoad();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(1000);
        // Example: on page 1, a load-more asks for page 2 with size 6.
        pageIndex++;
        lazyLoad();
    }

    @Override
    protected void initData() {
        itemHeightLarge = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp180);
        itemHeightMedium = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp130);
        itemHeightSmall = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp110);
        // Starts the first load through the refresh path, so initView must already have set
        // refreshLayout.
        refreshLayout.autoRefresh();
    }

    public void lazyLoad() {
        if (noMoreData) {
            return;
        }

        CommunityQuestion question = new CommunityQuestion();
        User user = new User();
        // A guest sends a User with no id.
        if (HttpsContext.isLogin) {
            user.setId(AppConfig.userId);
        }
        question.setLoginUser(user);

        BeanListRequest<CommunityQuestion> request = new BeanListRequest<>("/a/communityNoLogin/getAllListCommunityQuestion/", RequestMethod.POST, CommunityQuestion.class);
        request.setRequestBody(question);
        // pageIndex and then pageSize are added as path values, for example 2 then 6.
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityQuestion>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityQuestion>> response) {
                // A null response is ignored; a response with null data is still handed on.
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
        // The callbacks below cover the cases PageHelper reports for this page number, size and
        // list: empty, first page, later page and end of data.
        PageHelper pageHelper =
            new PageHelper(pageIndex, pageSize, questionList);
        pageHelper.handle(new PageHelper.Callback() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onFirstPage() {
                // The first page replaces whatever was loaded before.
                questions.clear();
                questions.addAll(questionList);
                adapter.setQuestions(questions);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNextPage() {
                questions.addAll(questions.size(), questionList);
                // The range starts at the old size; e.g. 6 rows plus 6 new ones gives size 12, so
                // rows 6 to 11 are inserted.
                adapter.notifyItemRangeInserted(questions.size() - questionList.size(), questionList.size());
            }

            @Override
            public void onNoMoreData(boolean noMore) {
                noMoreData = noMore;
                // The flag takes the reported value, which stops further lazyLoad calls.
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    // 切换关注
    public void toggleFollow(String otherUserId) {
        // Every question by that author is updated: "1" becomes "0", "0" becomes "1", and any
        // other status, null included, becomes "-1". Questions without a user are skipped.
        for (CommunityQuestion question : questions) {
            User user = question.getUser();
            if (user == null) {
                continue;
            }
            if (user.getId().equals(otherUserId)) {
                if ("1".equals(question.getFollowStatus())) {
                    question.setFollowStatus("0");
                } else if ("0".equals(question.getFollowStatus())) {
                    question.setFollowStatus("1");
                } else {
                    question.setFollowStatus("-1");
                }
            }
        }
        adapter.setQuestions(questions);
    }

    // 返回后更新对应问题的回答数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // A missing POSITION extra reads as 0. The size check ignores positions that are past the
        // current list, for example after a refresh has shrunk it.
        if (requestCode == 100) {
            int position = data.getIntExtra("POSITION", 0);
            if (questions != null && questions.size() > position) {
                CommunityQuestion question = questions.get(position);
                question.setAnswerNumber(question.getAnswerNumber() + 1);
                adapter.notifyItemChanged(position);
            }
        }

    }

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        // Only "focus" messages are handled; their data must be the other user's id as a String.
        if ("focus".equals(msg.getBusType())) {
            String otherUserId = (String)msg.getBusData();
            toggleFollow(otherUserId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
