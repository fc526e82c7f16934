/*
 * Shows one news article in a WebView built by WebViewHelper, together with its read and comment
 * counts, and lets a logged-in user post a comment. The article id, title and time arrive as
 * intent extras. They are forwarded to NewsCommentActivity both from the comment-count view and
 * after a comment is posted. Posting goes through a bottom popup. If AppConfig.nickName is empty,
 * a nickname popup appears first, and the nickname must be saved before a later send posts the
 * comment. Both popups dim the window while shown. onDestroy detaches and destroys the WebView and
 * dismisses both popups.
 */
package com.brirono.xbs.ui.activity;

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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.common.WebViewHelper;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysNews;
import com.brirono.xbs.data.bean.SysNewsComment;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class TopLineWebActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout webContainer;
    private WebView webView;
    private String newsId, newsTitle, newsTime;
    private TextView commentCountView, readCountView;
    /**
     * commentPopup is built once, on first use, and reused afterwards. nickPopup is rebuilt on
     * every showNickPopup call.
     */
    private PopupWindow commentPopup, nickPopup;
    private EditText commentEditText, nickEditText;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the nickname typed into the popup. It is copied into AppConfig.nickName only after the
     * server accepts it.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_line_web);
        initViews();
        loadNewsDetail();
    }

    private void initViews() {
        webContainer = (LinearLayout) findView(R.id.ll_web);
        commentCountView = (TextView) findView(R.id.tv_news_comment);
        readCountView = (TextView) findView(R.id.tv_news_read);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        WebViewHelper wvh = new WebViewHelper(getApplicationContext());
        webView = wvh.getWebView();
        String userAgentString = webView.getSettings().getUserAgentString();
        // Inserts "xbs_2_0 " before every "Android" in the default user agent, since
        // String.replace replaces all occurrences; "...; Android 9; ..." becomes "...; xbs_2_0
        // Android 9; ...".
        webView.getSettings().setUserAgentString(userAgentString.replace("Android", "xbs_2_0 Android"));
        wvh.initSettings();
        webContainer.addView(webView);
        // newsId is read here, before loadNewsDetail runs from onCreate, because both the page URL
        // and that request embed it.
        newsId = getIntent().getStringExtra("WEB_ID");
        wvh.loadUrl(AppConfig.BASE_URL + "/news/content/" + newsId + "/0");
        newsTitle = getIntent().getStringExtra("NEWS_TITLE");
        newsTime = getIntent().getStringExtra("TIME");
        commentCountView.setOnClickListener(this);
        findView(R.id.iv_top_back).setOnClickListener(this);
        findView(R.id.tv_write_comment).setOnClickListener(this);
    }

    private void loadNewsDetail() {
        // Only the read and comment counts come from this response; the article body is the loaded
        // web page.
        httpClient.get(this, "a/sysNews/getNews/" + newsId, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                SysNews sysNews = JsonUtils.parseObject(responseBody, SysNews.class);
                if (sysNews != null) {
                    showCounts(sysNews);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void showCounts(SysNews sysNews) {
        Integer readNum = sysNews.getReadNum();
        Integer commentNum = sysNews.getCommentNum();
        // A count missing from the response leaves that view's existing text unchanged.
        if (readNum != null) {
            readCountView.setText(readNum.toString());
        }
        if (commentNum != null) {
            commentCountView.setText(commentNum.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_write_comment opens or closes the comment popup. The ids below belong to views
            // inside the popups, which also register this activity as their click listener.
            case R.id.tv_write_comment:
                toggleCommentPopup();
                break;
            case R.id.tv_news_comment:
                Intent intent = new Intent(TopLineWebActivity.this, NewsCommentActivity.class);
                intent.putExtra("NEWS_TITLE", newsTitle);
                intent.putExtra("WEB_ID", newsId);
                intent.putExtra("TIME", newsTime);
                startActivity(intent);
                break;
            case R.id.iv_top_back:
                finish();
                break;
            // icon_reset exists only in the nickname popup, so nickEditText has been assigned by
            // the time it is clicked.
            case R.id.icon_reset:
                nickName = "";
                nickEditText.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                if (LoginState.isLogin) {
                    submitNick();
                } else {
                    toLogin();
                }
                break;
            case R.id.news_send:
                // Sending requires login first, then a stored nickname, then non-empty comment
                // text.
                if (LoginState.isLogin) {
                    checkNickThenComment();
                } else {
                    toLogin();
                }
                break;
            default:
                break;
        }
    }

    private void checkNickThenComment() {
        if (TextUtils.isEmpty(AppConfig.nickName)) {
            showNickPopup();
        } else {
            submitComment();
        }
    }

    /**
     * Each call inflates a new nickname popup and dims the window to 0.6 alpha until the popup is
     * dismissed.
     */
    private void showNickPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_nick, null);
        nickPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickEditText = (EditText) view.findViewById(R.id.edit_nick);
        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_top_line_web, null);
        nickPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // Any dismissal — cancel, an outside touch, or a saved nickname — restores full window
        // alpha.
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
        // The text is kept in nickName so the success callback can publish it to AppConfig.
        nickName = nickEditText.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
        } else {
            SysUserExtendInfo info = new SysUserExtendInfo();
            info.setNickName(nickName);
            String s = JsonUtils.toJson(info);
            httpClient.post(this, "a/u/user/setNickName", s, new HttpCallback() {
                @Override
                public void onSuccess(String responseBody, Call call, Response response) {
                    // Once AppConfig.nickName is set, the next send skips the nickname popup and
                    // posts directly.
                    AppConfig.nickName = nickName;
                    nickPopup.dismiss();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    private void submitComment() {
        // commentEditText is assigned when toggleCommentPopup builds the popup that holds the
        // news_send button, so it exists whenever this runs.
        String commentText = commentEditText.getText().toString();
        if (TextUtils.isEmpty(commentText)) {
            showToast("请填写评论");
        } else {
            // The comment carries only its text and a SysNews holding the article id.
            SysNewsComment sysNewsComment = new SysNewsComment();
            SysNews sysNews = new SysNews();
            sysNews.setId(newsId);
            sysNewsComment.setSysNews(sysNews);
            sysNewsComment.setText(commentText);
            String json = JsonUtils.toJson(sysNewsComment);
            httpClient.post(this, "a/u/sysNewsLogin/submitComment", json, new HttpCallback() {
                @Override
                public void onSuccess(String responseBody, Call call, Response response) {
                    // On success, the user lands on the comment list for this article, and this
                    // page is finished so it is not on the back stack behind it.
                    Intent intent = new Intent(TopLineWebActivity.this, NewsCommentActivity.class);
                    intent.putExtra("NEWS_TITLE", newsTitle);
                    intent.putExtra("WEB_ID", newsId);
                    intent.putExtra("TIME", newsTime);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    private void toggleCommentPopup() {
        final View parent = LayoutInflater.from(this).inflate(
                R.layout.activity_top_line_web, null);
        // Built on the first call only; later calls show or hide the same popup, so typed text
        // survives between openings.
        if (commentPopup == null) {
            commentPopup = new PopupWindow(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            commentPopup.setTouchable(true);
            commentPopup.setFocusable(true);
            commentPopup.setOutsideTouchable(true);
            commentPopup.setBackgroundDrawable(new BitmapDrawable());
            View layout = getLayoutInflater().inflate(R.layout.pw_addcomment, null);
            commentEditText = (EditText) layout.findViewById(R.id.comment_search);
            TextView btn_send = (TextView) layout.findViewById(R.id.news_send);
            commentPopup.setContentView(layout);
            // INPUT_METHOD_NEEDED with SOFT_INPUT_ADJUST_RESIZE lets the popup sit above the soft
            // keyboard instead of under it.
            commentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            btn_send.setOnClickListener(this);
        }
        // A second press while the popup is showing dismisses it. Opening it dims the window to
        // 0.5 and toggles the soft keyboard on together with it.
        if (commentPopup.isShowing()) {
            commentPopup.dismiss();
            setWindowAlpha(1f);
        } else {
            commentPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
            inputMethodManager.toggleSoftInput(0, 2);
        }
    }

    /**
     * Sets the window alpha (1f is fully opaque; 0.5f is used for the comment popup) and turns on
     * FLAG_DIM_BEHIND. The flag stays set after alpha returns to 1f.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onResume() {
        // The WebView is resumed and paused along with the activity; the null checks cover the
        // time after onDestroy clears it.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its container before destroy() so it is no longer attached
        // when freed, then nulled so later lifecycle calls skip it.
        if (webView != null) {
            webView.removeAllViews();
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Popups still open are dismissed here so they do not outlive the activity's window.
        if (nickPopup != null) {
            nickPopup.dismiss();
            nickPopup = null;
        }
        if (commentPopup != null) {
            commentPopup.dismiss();
            commentPopup = null;
        }

        System.gc();
    }
}
