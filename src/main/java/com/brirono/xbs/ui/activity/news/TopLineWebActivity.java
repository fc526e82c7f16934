/*
 * Shows one news article in a web view, loaded from a server page built from the id passed in the
 * intent, and fetches the article's read and comment counts to show beneath it. Every click, in
 * the layout and in both popups, goes through one onClick switch: back finishes, the comment count
 * opens NewsCommentActivity, and the write control toggles a bottom popup for typing a comment.
 * Sending requires login and a stored nickname; without a nickname a centered dialog collects one
 * and posts it, and the user then presses send again. A successful comment opens the comment list
 * and closes this screen, and onDestroy releases the web view and any popups.
 */
package com.brirono.xbs.ui.activity.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.web.X5WebView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.news.SysNews;
import com.brirono.xbs.bean.news.SysNewsComment;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class TopLineWebActivity extends AppBaseActivity implements View.OnClickListener {
    private X5WebView webView;
    private TextView commentCountView, readCountView;
    private InputMethodManager inputMethodManager;
    /**
     * commentPopup is built once and reused, while nickPopup is rebuilt on every showNickDialog
     * call.
     */
    private PopupWindow commentPopup, nickPopup;
    /**
     * Read from intent extras in initViews and passed on unchanged to NewsCommentActivity, from
     * both the comment-count click and after a successful submit.
     */
    private String newsTitle, newsTime, newsId;
    private EditText commentInput, nickInput;
    /**
     * Holds the last text read from the nickname field; handleNickSaved copies it into
     * AppConfig.nickName.
     */
    private String nickName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_line_web);
        // initViews has to run first because loadNews builds its URL from newsId, which initViews
        // reads from the intent.
        initViews();
        loadNews();
    }



    private void initViews() {
        webView = findViewById(R.id.web);
        commentCountView = findViewById(R.id.tv_news_comment);
        readCountView = findViewById(R.id.tv_news_read);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        newsTitle = getIntent().getStringExtra("NEWS_TITLE");
        newsTime = getIntent().getStringExtra("TIME");
        newsId = getIntent().getStringExtra("WEB_ID");
        // For an id of 42 the page is baseUrl + "/news/content/42/0"; a missing WEB_ID extra is
        // concatenated as the text "null".
        webView.loadPage(AppConfig.baseUrl + "/news/content/" + newsId + "/0");
        commentCountView.setOnClickListener(this);
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        findViewById(R.id.tv_write_comment).setOnClickListener(this);
    }

    private void loadNews() {
        // The counts come from a separate API call, so the page and the counts load independently
        // of each other.
        BeanRequest<SysNews> request = new BeanRequest<>("/a/sysNews/getNews/" + newsId, RequestMethod.GET, SysNews.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                handleNews((BaseResp) result);
            }

            public void handleNews(BaseResp<SysNews> response) {
                SysNews news = response.getData();
                // When the response has no data, the count views keep whatever text the layout
                // gave them.
                if (news != null) {
                    showNewsCounts(news);
                }
            }
        });
    }

    private void showNewsCounts(SysNews news) {
        Integer readNum = news.getReadNum();
        Integer commentNum = news.getCommentNum();
        // Each count is updated on its own, so a null read count still lets the comment count be
        // shown.
        if (readNum != null) {
            readCountView.setText(readNum.toString());
        }
        if (commentNum != null) {
            commentCountView.setText(commentNum.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_news_comment:
                Intent commentIntent = new Intent(this, NewsCommentActivity.class);
                commentIntent.putExtra("NEWS_TITLE", newsTitle);
                commentIntent.putExtra("WEB_ID", newsId);
                commentIntent.putExtra("TIME", newsTime);
                startActivity(commentIntent);
                break;
            case R.id.tv_write_comment:
                toggleCommentPopup();
                break;
            // news_send sits in the comment popup; when logged out, toLogin runs and the typed
            // text stays in the popup's field.
            case R.id.news_send:
                if (HttpsContext.isLogin) {
                    sendComment();
                } else {
                    toLogin();
                }
                break;
            // Clears both the field and the nickName field, so a later confirm with nothing typed
            // is rejected by saveNickName.
            case R.id.icon_reset:
                nickName = "";
                nickInput.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                if (HttpsContext.isLogin)
                    saveNickName();
                else
                    toLogin();
                break;
        }
    }

    // A nickname has to be set before a comment can be posted
    private void sendComment() {
        // saveNickName stores the nickname in AppConfig.nickName. An empty
        // value means none has been set yet.
        if (TextUtils.isEmpty(AppConfig.nickName)) showNickDialog();
        else submitComment();
    }

    private void showNickDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        // Passing true makes the dialog focusable, so the nickname field can take keyboard input.
        nickPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickInput = dialogView.findViewById(R.id.edit_nick);
        dialogView.findViewById(R.id.icon_reset).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_top_line_web, null);
        nickPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // Dims the activity to 0.6 while the dialog is up; the dismiss listener below puts alpha
        // back to 1 however the dialog closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void saveNickName() {
        nickName = nickInput.getText().toString();
        // An empty name shows a toast and returns before dismiss, so the dialog stays open for
        // another try.
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
            return;
        }
        // The dialog closes before the request is sent, and AppConfig.nickName is set only in
        // onSucceed, so if that callback never runs the next send opens the dialog again.
        nickPopup.dismiss();
        Map<String, Object> map = new HashMap<>();
        // The request body is a map with the single key "nickName".
        map.put("nickName", nickName);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(map);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                handleNickSaved((BaseResp) result);
            }

            public void handleNickSaved(BaseResp<Void> response) {
                // Storing the saved nickname in AppConfig.nickName is what lets sendComment skip
                // the nickname dialog next time. The pending comment is not posted here; the user
                // has to press send again.
                AppConfig.nickName = nickName;
            }
        });
    }

    private void submitComment() {
        // commentInput is already set here because submitComment is reached only through
        // news_send, which exists only in the comment popup created together with commentInput.
        String comments = commentInput.getText().toString();
        if (TextUtils.isEmpty(comments)) {
            showToast("请填写评论");
            return;
        }

        // The comment carries only the text and a bare SysNews holding the article id.
        SysNewsComment submit = new SysNewsComment();
        SysNews news = new SysNews();
        news.setId(newsId);
        submit.setSysNews(news);
        submit.setText(comments);

        BeanRequest<Void> request = new BeanRequest<>("/a/u/sysNewsLogin/submitComment", RequestMethod.POST, Void.class);
        request.setRequestBody(submit);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                handleCommentSubmitted((BaseResp) result);
            }

            public void handleCommentSubmitted(BaseResp<Void> response) {
                // After a successful post the comment list opens with the same three extras, and
                // finish removes this screen so back from the list skips it.
                Intent intent = new Intent(TopLineWebActivity.this, NewsCommentActivity.class);
                intent.putExtra("NEWS_TITLE", newsTitle);
                intent.putExtra("WEB_ID", newsId);
                intent.putExtra("TIME", newsTime);
                startActivity(intent);
                finish();
            }
        });
    }

    private void toggleCommentPopup() {
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_top_line_web, null);
        // The first call builds the popup; later calls reuse it, so text typed earlier is still
        // there when it reopens.
        if (commentPopup == null) {
            commentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentPopup.setTouchable(true);
            commentPopup.setFocusable(true);
            commentPopup.setOutsideTouchable(true);
            commentPopup.setBackgroundDrawable(new BitmapDrawable());
            View view = getLayoutInflater().inflate(R.layout.layout_pw_comment, null);
            commentInput = view.findViewById(R.id.comment_search);
            TextView sendBtn = (TextView) view.findViewById(R.id.news_send);
            commentPopup.setContentView(view);
            // These two settings let the keyboard resize the layout under the popup so the bottom
            // popup stays visible above it.
            commentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            sendBtn.setOnClickListener(this);
        }
        // Works as a toggle: a visible popup is dismissed and the window undimmed, a hidden one is
        // shown at the bottom with the window dimmed to 0.5.
        if (commentPopup.isShowing()) {
            commentPopup.dismiss();
            setWindowAlpha(1f);
        } else {
            commentPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
            // toggleSoftInput flips the keyboard's current state rather than forcing it to show.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Used by the comment popup's show, dismiss and dismiss listener; the nickname dialog sets
     * alpha inline and does not add FLAG_DIM_BEHIND.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDestroy() {
        // The web view is released and its reference cleared so nothing holds it after the
        // activity goes away.
        if (webView != null) {
            webView.release();
            webView = null;
        }
        // Any popup still showing is dismissed before super.onDestroy so no popup window stays
        // attached to the destroyed activity.
        if (nickPopup != null) {
            if (nickPopup.isShowing())
                nickPopup.dismiss();
            nickPopup = null;
        }
        if (commentPopup != null) {
            if (commentPopup.isShowing())
                commentPopup.dismiss();
            commentPopup = null;
        }
        super.onDestroy();
    }
}
