/*
 * Shows the comments for one news item in a paged XRecyclerView, with a header holding the news
 * title, time and comment count and a bottom bar with read and comment counts. initData starts two
 * independent requests: loadComments for a page of comments and loadNews for the counts.
 * showComments merges each page into the comments list shared with CommentAdapter, choosing
 * replace or append from the refreshing and loadingMore flags that onRefresh and onLoadMore set.
 * Writing a comment goes from toggleCommentPopup to the send button, a login check and
 * onSendClick, which first asks for a nickname when AppConfig.nickName is empty. A successful
 * submit reloads page 1 and the counts.
 */
package com.brirono.xbs.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysNews;
import com.brirono.xbs.data.bean.SysNewsComment;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 资讯评论
 */

public class NewsCommentActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private InputMethodManager inputMethodManager;
    private XRecyclerView commentList;
    /**
     * One-based page number placed in the comments URL. onRefresh and a successful submit reset it
     * to 1, onLoadMore increments it, and a failed load-more steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Together with loadingMore, this tells showComments and onError which kind of request is in
     * flight; when neither is set, the result replaces the whole list.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private String newsId;
    private String nickName;
    /**
     * Backing list handed to CommentAdapter. It is mutated in place and passed back through
     * setData, so the adapter and activity keep working on the same instance.
     */
    private List<SysNewsComment> comments;
    private PopupWindow commentPopup;
    private TextView headerCommentCountView;
    private CommentAdapter commentAdapter;
    private EditText commentEdit;
    private TextView titleView;
    private TextView commentNumView;
    private TextView timeView;
    private EditText nickEdit;
    private PopupWindow nickPopup;
    private TextView readNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comment);
        initViews();
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("评论");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        commentList = (XRecyclerView) findView(R.id.rv_news_list);
        commentNumView = (TextView) findView(R.id.tv_news_comment);
        readNumView = (TextView) findView(R.id.tv_news_read);
        // The header scrolls with the comments because it is added to the list instead of the
        // fixed layout.
        View headerView = View.inflate(this, R.layout.item_news_comment, null);
        titleView = (TextView) headerView.findViewById(R.id.tv_news_title);

        timeView = (TextView) headerView.findViewById(R.id.tv_news_time);
        headerCommentCountView = (TextView) headerView.findViewById(R.id.tv_news_count);
        commentList.addHeaderView(headerView);
        newsId = getIntent().getStringExtra("WEB_ID");
        comments = new ArrayList<>();
        commentList.setXRecyclerViewListener(this);
        // Both gestures start enabled; showComments later turns load-more on or off depending on
        // how full each page is.
        commentList.setRefresh(true);
        commentList.setLoadMore(true);
        commentAdapter = new CommentAdapter(this, comments);
        commentList.setAdapter(commentAdapter);
        findView(R.id.tv_write_comment).setOnClickListener(this);
    }

    private void initData() {
        String title = getIntent().getStringExtra("NEWS_TITLE");
        String time = getIntent().getStringExtra("TIME");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(time)) {
            timeView.setText(time);
        }
        // No order is enforced between the two callbacks, since each updates different views.
        loadComments();
        loadNews();
    }

    private void loadComments() {
        SysNewsComment sysNewsComment = new SysNewsComment();
        SysNews sysNews = new SysNews();
        sysNews.setId(newsId);
        sysNewsComment.setSysNews(sysNews);
        String newsObj = JsonUtils.toJson(sysNewsComment);
        // The page and size travel in the path, so page 2 requests "a/sysNews/getComment/2/10".
        // The body is a comment whose only field set is sysNews.id, used to pick the news item.
        ApiClient.post(this, "a/sysNews/getComment/" + pageIndex + "/" + pageSize, newsObj, new HttpCallback() {

            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                // The parsed list may be null; showComments treats that as an empty page.
                List<SysNewsComment> infos = JsonUtils.parseList(responseInfo, SysNewsComment.class);
                showComments(infos);
            }

            // On failure, only the pending refresh or load-more indicator is stopped and its flag
            // cleared; a failed load-more steps pageIndex back.
            @Override
            public void onError(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    commentList.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    pageIndex--;
                    commentList.loadMoreComplete();
                }
            }

        });
    }

    private void loadNews() {
        ApiClient.get(this, "a/sysNews/getNews/" + newsId, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                SysNews news = JsonUtils.parseObject(responseInfo, SysNews.class);
                // A response that parses to null leaves the counts as they were.
                if (news != null) {
                    showNewsInfo(news);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    /**
     * Only non-null counts are written. The comment count goes to both the header and the bottom
     * bar view.
     */
    private void showNewsInfo(SysNews news) {
        Integer readNum = news.getReadNum();
        if (readNum != null) {
            readNumView.setText(readNum.toString() + "");
        }
        Integer commentNum = news.getCommentNum();
        if (commentNum != null) {
            headerCommentCountView.setText(commentNum.toString());
            commentNumView.setText(commentNum.toString() + "");
        }
    }

    /**
     * First stops whichever indicator is running, then decides whether more pages may exist, then
     * merges the data. A page with fewer than 10 items, or null, counts as the last page: 7
     * results disable load-more, while exactly 10 keep it enabled.
     */
    private void showComments(List<SysNewsComment> comments) {
        if (refreshing) {
            commentList.refreshComplete(true);
        } else if (loadingMore) {
            commentList.loadMoreComplete();
        }
        if (comments == null || comments.size() < 10) {
            commentList.setLoadMore(false);
        } else {
            commentList.setLoadMore(true);
        }
        // A refresh replaces the current contents with the first page.
        if (refreshing) {
            refreshing = false;
            this.comments.clear();
            if (comments != null) {
                this.comments.addAll(comments);
                commentAdapter.setData(this.comments);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (comments != null) {
                // Appends at the end and notifies only the new range: with 20 existing items and
                // 10 new ones the size becomes 30, so the range starts at 30 - 10 = 20 with count
                // 10.
                this.comments.addAll(this.comments.size(), comments);
                commentAdapter.notifyItemRangeInserted(this.comments.size() - comments.size(), comments.size());
            } else {
                commentList.loadMoreComplete();
            }
        } else {
            // This branch covers the first load and the reload after a submitted comment, where
            // neither flag is set.
            this.comments.clear();
            commentAdapter.notifyDataSetChanged();
            if (comments != null) {
                this.comments.addAll(comments);
                commentAdapter.setData(this.comments);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views from the activity layout and from both popups share this listener, so ids from all
        // three layouts are handled here.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_write_comment:
                toggleCommentPopup();
                break;
            case R.id.icon_reset:
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                // Confirming a nickname and sending a comment both require a login; otherwise the
                // user is prompted to log in.
                if (LoginState.isLogin) {
                    submitNick();
                } else {
                    promptLogin();
                }
                break;
            case R.id.news_send:
                if (LoginState.isLogin) {
                    onSendClick();
                } else {
                    promptLogin();
                }
                break;
        }
    }

    private void onSendClick() {
        // A nickname must exist before a comment is posted. When it is empty, the nickname popup
        // appears instead, and the typed comment stays in commentEdit until send is tapped again.
        if (TextUtils.isEmpty(AppConfig.nickName)) {
            showNickPopup();
        } else {
            submitComment();
        }
    }

    private void showNickPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_nick, null);
        // A new popup is built on each call; passing true as the focusable flag lets the nickname
        // EditText receive keyboard input.
        nickPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) view.findViewById(R.id.edit_nick);
        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable is set so that touches outside the popup can dismiss it together
        // with setOutsideTouchable.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_news_comment, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        //设置Popupwindow关闭监听，当Popupwindow关闭，背景恢复1f
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void submitNick() {
        // Stored in the field so the success callback can copy it into AppConfig.nickName once the
        // server has accepted it.
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
        } else {
            nickPopup.dismiss();
            SysUserExtendInfo sysUserExtendInfo = new SysUserExtendInfo();
            sysUserExtendInfo.setNickName(nickName);
            String newsObj = JsonUtils.toJson(sysUserExtendInfo);
            ApiClient.post(this, "a/u/user/setNickName", newsObj, new HttpCallback() {
                @Override
                public void onSuccess(String responseInfo, Call call, Response response) {
                    AppConfig.nickName = nickName;
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * The popup is created once and reused; each call flips it between shown and hidden.
     */
    private void toggleCommentPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_news_comment, null);
        //显示PopupWindow
        if (commentPopup == null) {
            commentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentPopup.setTouchable(true);
            commentPopup.setFocusable(true);
            commentPopup.setOutsideTouchable(true);
            commentPopup.setBackgroundDrawable(new BitmapDrawable());
            View popupView = getLayoutInflater().inflate(R.layout.pw_addcomment, null);
            commentEdit = (EditText) popupView.findViewById(R.id.comment_search);
            TextView sendBtn = (TextView) popupView.findViewById(R.id.news_send);
            commentPopup.setContentView(popupView);
            // These input modes make the popup resize above the soft keyboard instead of being
            // covered by it.
            commentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//当关闭的时候将透明度调回去显示为 1.0f
                    setWindowAlpha(1f);
                }
            });
            sendBtn.setOnClickListener(this);
        }
        // Dismissing also fires the OnDismissListener, which restores full opacity as well.
        if (commentPopup.isShowing()) {
            commentPopup.dismiss();
            setWindowAlpha(1);
        } else {
            commentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
            // Toggles the soft keyboard so the comment field can be typed into right away.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The alpha applies to the whole activity window behind the popup. FLAG_DIM_BEHIND is added on
     * every call, including when restoring 1f.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;    //0.0 ~ 1.0  完全透明 ~ 不透明
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void submitComment() {
        String content = commentEdit.getText().toString();
        // Empty text only shows a toast and sends no request.
        if (TextUtils.isEmpty(content)) {
            showToast("请填写评论");

        } else {
            SysNewsComment sysNewsComment = new SysNewsComment();
            SysNews sysNews = new SysNews();
            sysNews.setId(newsId);
            sysNewsComment.setSysNews(sysNews);
            sysNewsComment.setText(content);
            String newsObj = JsonUtils.toJson(sysNewsComment);
            ApiClient.post(this, "a/u/sysNewsLogin/submitComment", newsObj, new HttpCallback() {

                @Override

                public void onSuccess(String responseInfo, Call call, Response response) {
                    // Resetting to page 1 while neither flag is set makes showComments replace the
                    // list. The field is cleared and the popup closed only after the server
                    // accepts the comment.
                    pageIndex = 1;
                    loadComments();
                    loadNews();
                    commentEdit.setText("");
                    commentPopup.dismiss();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before marking the refresh and sending the request, so the pull-to-refresh
        // indicator stays visible for at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex = 1;
                loadComments();
                loadNews();

            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // Increments before the request; if it fails, onError decrements again so the next
                // attempt asks for the same page. For example, page 2 becomes 3, and a failure
                // sets it back to 2.
                pageIndex++;
                loadComments();
                // The counts are reloaded on load-more too, so the header and bottom bar reflect
                // the latest totals.
                loadNews();

            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any popup that is still open and drops the reference so it does not outlive
        // the activity's window.
        if (commentPopup != null) {
            commentPopup.dismiss();
            commentPopup = null;
        }
        if (nickPopup != null) {
            nickPopup.dismiss();
            nickPopup = null;
        }
    }
}
