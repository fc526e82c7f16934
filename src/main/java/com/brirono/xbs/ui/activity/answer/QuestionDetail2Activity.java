/*
 * Shows one community question with its paged answers, and offers collecting, sharing and deleting
 * it. onCreate wires the views and share SDKs, then fetchData requests the question for the header
 * and a page of answers for the list below it. Pull-to-refresh and load-more set the refreshing or
 * loadingMore flag and adjust pageNum before calling fetchData again, and bindAnswers reads those
 * flags to choose between replacing and appending. WeChat and Weibo shares decode a thumbnail on a
 * worker thread and pass it to messageHandler, while the QQ shares pass an image URL straight to
 * the helper.
 */
package com.brirono.xbs.ui.activity.answer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityAnswer;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.ZoneImageListAdapter;
import com.brirono.xbs.ui.adapter.AnswerListAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the header, toolbar and both popups, as the list's refresh
 * and load-more listener, and as the Weibo share callback.
 */
public class QuestionDetail2Activity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {

    /**
     * Question id taken from the launching intent; every request, the share URL and the collect
     * body are built from it.
     */
    private String contentId;
    /**
     * Link sent in every share, built once in initViews.
     */
    private String shareUrl;
    /**
     * Author name, author photo URL and question text are stored by bindQuestion so the share
     * methods can build titles and thumbnails later. They stay null until the question request
     * succeeds.
     */
    private String userName;
    private String avatarUrl;
    private String questionText;

    private TextView deleteView;
    private TextView emptyView;
    private TextView answerCountView;
    private TextView goldCountView;
    private TextView contentView;
    private TextView engineerNameView;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    private TextView createTimeView;
    private CircleImageView avatarView;
    private NoScrollGridView imageGrid;

    private AnswerListAdapter answerAdapter;

    /**
     * Pixel column widths for one, two or three images, read from dimension resources in initViews
     * and chosen by image count in bindQuestion.
     */
    public int singleImageWidth;
    public int doubleImageWidth;
    public int tripleImageWidth;

    /**
     * URL of the question's first image, used by the QQ shares when there is no avatar URL. It is
     * only set when the first image slot is present.
     */
    private String firstImageUrl;


    /**
     * Header holding the question details; it is inflated separately and added as the list's
     * header view, so its child views are found through it, not through the activity.
     */
    private View headerView;
    /**
     * Both popups are rebuilt on each open and kept in fields so onClick can dismiss them and
     * onDestroy can close any still showing.
     */
    private PopupWindow sharePopup;
    private PopupWindow actionPopup;

    private IWXAPI wxApi;

    /**
     * Whether WeChat is installed is read once at startup, so the WeChat share buttons test this
     * cached flag.
     */
    private boolean wxInstalled;
    private Tencent tencentApi;
    private WbShareHandler weiboShareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view setup must finish before fetchData, because the response callbacks write into
        // the header views and the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail2);
        initViews();
        fetchData();

    }

    private void initViews() {
        // The header layout is inflated with no parent, since XRecyclerView adopts it through
        // addHeaderView below.
        headerView = View.inflate(this, R.layout.item_rv_detail2, null);
        deleteView = headerView.findViewById(R.id.tv_question_delete);
        avatarView = headerView.findViewById(R.id.question_user_logo);
        engineerNameView = headerView.findViewById(R.id.question_engineer_name);
        createTimeView = headerView.findViewById(R.id.question_create_time);
        contentView = headerView.findViewById(R.id.question_trouble_content);
        goldCountView = headerView.findViewById(R.id.question_gold_count);
        label1View = headerView.findViewById(R.id.question_label1);
        label2View = headerView.findViewById(R.id.question_label2);
        label3View = headerView.findViewById(R.id.question_label3);
        answerCountView = headerView.findViewById(R.id.question_msg_count);
        imageGrid = headerView.findViewById(R.id.grid_question);
        emptyView = headerView.findViewById(R.id.tv_empty);

        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        // The install check runs once here instead of on every WeChat share tap.
        wxInstalled = wxApi.isWXAppInstalled();
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The Weibo SDK is installed with the app's auth info before the share handler is created
        // and registered, so the handler can later turn result intents into the callbacks at the
        // bottom of the class.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        contentId = getIntent().getStringExtra("CONTENT_ID");
        // The user id is read now, so the link keeps the id current when the screen opened.
        shareUrl = "https://www.service.example/communityQuestion/content/" + contentId + "/" + AppConfig.userId;

        // The list and adapter share the same answers instance, so bindAnswers can change it in
        // place and then notify the adapter.
        answers = new ArrayList<>();
        answerRecyclerView = (XRecyclerView) findViewById(R.id.rv_detail);
        answerRecyclerView.addHeaderView(headerView);
        answerRecyclerView.setXRecyclerViewListener(this);
        answerRecyclerView.setRefresh(true);
        answerRecyclerView.setLoadMore(true);
        answerRecyclerView.setRefresh(true);
        answerRecyclerView.setLoadMore(true);

        answerAdapter = new AnswerListAdapter(this, answers);
        answerRecyclerView.setAdapter(answerAdapter);

        // getDimensionPixelOffset turns the dp resources into whole pixels for the grid's column
        // widths.
        singleImageWidth = getResources().getDimensionPixelOffset(R.dimen.dp180);
        doubleImageWidth = getResources().getDimensionPixelOffset(R.dimen.dp130);
        tripleImageWidth = getResources().getDimensionPixelOffset(R.dimen.dp110);

        deleteView.setOnClickListener(this);
        findViewById(R.id.icon_add).setOnClickListener(this);
        findViewById(R.id.icon_problem_back).setOnClickListener(this);
    }


    /**
     * Path for the question request; fetchData fills it before requestQuestion reads it.
     */
    private String requestUrl;

    /**
     * Runs on first load, refresh and load-more alike, so the header question is requested again
     * each time along with the answer page. Nothing is requested when the intent carried no id.
     */
    private void fetchData() {
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        // Logged-in users send their user id in the path; guests send 0 in its place.
        if (HttpsContext.isLogin) {
            requestUrl = "/a/communityNoLogin/getQuestion/" + contentId + "/" + AppConfig.userId;
        } else {
            requestUrl = "/a/communityNoLogin/getQuestion/" + contentId + "/0";
        }
        requestQuestion();
        loadAnswers();
    }

    /**
     * Only success is handled, so a failed question request leaves the header as it is.
     */
    private void requestQuestion() {
        BeanRequest<CommunityQuestion> r = new BeanRequest<>(requestUrl, RequestMethod.GET, CommunityQuestion.class);
        sendRequest(r, new HttpListener<BaseResp<CommunityQuestion>>() {
            @Override
            public void onSucceed(BaseResp<CommunityQuestion> response) {
                CommunityQuestion question = response.getData();
                bindQuestion(question);
            }
        });
    }

    /**
     * Fills the header from the response; a null question leaves the header unchanged.
     */
    private void bindQuestion(CommunityQuestion question) {
        if (question == null) {
            return;
        }
        User user = question.getUser();
        userName = user.getName();
        // A value of "1" marks the question as anonymous; it is checked again below to clear
        // avatarUrl after the image load has started.
        String isAnonym = question.getIsAnonymit();
        // For anonymous questions userName is replaced as well, since it is used in the share
        // titles.
        if ("1".equals(isAnonym)) {
            userName = "匿名";
            engineerNameView.setText("匿名");
        } else {
            engineerNameView.setText(userName);
        }
        avatarUrl = user.getPhoto();
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(avatarUrl).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(avatarView);
        }
        // Clearing avatarUrl makes WeChat and Weibo shares fall back to the launcher icon, and QQ
        // shares fall back to the first question image.
        if ("1".equals(isAnonym)) {
            avatarUrl = null;
        }
        String createTimeStr = question.getCreateDate();
        createTimeView.setText(createTimeStr);
        questionText = question.getQuestionText();
        if (!TextUtils.isEmpty(questionText)) {
            contentView.setText(questionText);
        }
        // Each of the three labels is shown when it has text and hidden with GONE when empty, so
        // the remaining labels close up.
        String label1 = question.getLabel1();
        if (!TextUtils.isEmpty(label1)) {
            label1View.setText(label1);
        } else {
            label1View.setVisibility(View.GONE);
        }
        String label2 = question.getLabel2();
        if (!TextUtils.isEmpty(label2)) {
            label2View.setText(label2);
        } else {
            label2View.setVisibility(View.GONE);
        }
        String label3 = question.getLabel3();
        if (!TextUtils.isEmpty(label3)) {
            label3View.setText(label3);
        } else {
            label3View.setVisibility(View.GONE);
        }

        // Missing gold shows as "0" with the currency suffix, so the field is never blank.
        String goldCount = question.getQuestionGold();
        if (!TextUtils.isEmpty(goldCount)) {
            goldCountView.setText(goldCount + "元");
        } else {
            goldCountView.setText("0元");
        }
        if (question.getAnswerNumber() != null) {
            answerCountView.setText(question.getAnswerNumber().toString());
        }

        SysFileMeta img1 = question.getQuestionImg1();
        SysFileMeta img2 = question.getQuestionImg2();
        SysFileMeta img3 = question.getQuestionImg3();
        // Image URLs are collected in slot order, skipping empty slots, so the list holds zero to
        // three entries.
        List<String> images = new ArrayList<>();
        if (img1 != null) {
            firstImageUrl = img1.getFileContent();
            images.add(firstImageUrl);
        }
        if (img2 != null) {
            images.add(img2.getFileContent());
        }
        if (img3 != null) {
            images.add(img3.getFileContent());
        }

        // Layout depends on the image count: one image gets the widest column with spacing
        // stretched, two get the middle width with no stretching, and three get the narrowest
        // width with spacing stretched. With no images the grid is hidden.
        if (images.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            if (images.size() == 1) {
                imageGrid.setColumnWidth(singleImageWidth);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, images, singleImageWidth));
            } else if (images.size() == 2) {
                imageGrid.setColumnWidth(doubleImageWidth);
                imageGrid.setStretchMode(GridView.NO_STRETCH);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, images, doubleImageWidth));
            } else {
                imageGrid.setColumnWidth(tripleImageWidth);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, images, tripleImageWidth));
            }
            // Made visible again here because an earlier bind may have hidden it.
            imageGrid.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts a filter whose body carries only the question id, with pageNum and pageSize added as
     * path segments. For example, the second load-more page asks for page 3 with size 6.
     */
    public void loadAnswers() {
        CommunityAnswer a = new CommunityAnswer();
        CommunityQuestion q = new CommunityQuestion(contentId);
        a.setCommunityQuestion(q);
        BeanListRequest<CommunityAnswer> r = new BeanListRequest<>("/a/communityNoLogin/getListAllCommunityAnswer/", RequestMethod.POST, CommunityAnswer.class);
        r.setRequestBody(a);
        r.path(pageNum).path(pageSize);
        sendRequest(r, new HttpListener<BaseResp<List<CommunityAnswer>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityAnswer>> response) {
                List<CommunityAnswer> answerPage = response.getData();
                bindAnswers(answerPage);
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                // On failure the pending spinner is stopped and its flag cleared. A failed
                // load-more also steps pageNum back so the same page is requested again.
                if (refreshing) {
                    refreshing = false;
                    answerRecyclerView.finishRefresh(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    pageNum--;
                    answerRecyclerView.finishLoadMore();
                }
            }
        });
    }

    /**
     * Stops whichever spinner is running, then chooses by the same flags how the page is applied:
     * replace on refresh, append on load-more, or replace on the first load, when neither flag is
     * set.
     */
    private void bindAnswers(List<CommunityAnswer> answerList) {
        if (refreshing) {
            answerRecyclerView.finishRefresh(true);
        } else if (loadingMore) {
            answerRecyclerView.finishLoadMore();
        }

        // Load-more stays on only while a page comes back full. With pageSize 6, a page of 6 keeps
        // it on, and a page of 4 or a null page turns it off.
        if (answerList != null && answerList.size() >= 6) {
            answerRecyclerView.setLoadMore(true);
        } else {
            answerRecyclerView.setLoadMore(false);
        }

        // The flag is cleared only after the spinner has been stopped above, because the finish
        // calls check the same flags first.
        if (refreshing) {
            refreshing = false;
            answers.clear();
            if (answerList != null) {
                emptyView.setVisibility(View.GONE);
                answers.addAll(answerList);
                answerAdapter.setData(answers);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                answerRecyclerView.finishRefresh(true);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (answerList != null) {
                emptyView.setVisibility(View.GONE);
                // Appends the new page after the current items. For example, 6 shown plus 6 new
                // gives size 12, so the inserted range starts at 12 - 6 = 6 and has 6 items.
                answers.addAll(answers.size(), answerList);
                answerAdapter.notifyItemRangeInserted(answers.size() - answerList.size(), answerList.size());
            } else {
                // An empty load-more page keeps the earlier answers, so the empty hint stays
                // hidden.
                emptyView.setVisibility(View.GONE);
                answerRecyclerView.finishLoadMore();
            }
        } else {
            // First load: neither flag is set, so the list is cleared and refilled from this page,
            // and the empty hint shows when the page is null.
            answers.clear();
            answerAdapter.notifyDataSetChanged();
            if (answerList != null) {
                emptyView.setVisibility(View.GONE);
                answers.addAll(answerList);
                answerAdapter.setData(answers);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header, toolbar, action popup and share popup all route here by view id. Popup
        // actions dismiss their popup before the login check, so a guest is sent to login with the
        // menu already closed.
        switch (v.getId()) {
            case R.id.icon_add:
                showActionMenu();
                break;
            case R.id.icon_problem_back:
                finish();
                break;
            case R.id.tv_question_delete:
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.rl_collect2:
                actionPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                collectQuestion();
                break;
            case R.id.rl_share2:
                actionPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                showSharePopup();
                break;
            case R.id.rl_return2:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_wx_friend:
                // WeChat targets check the cached install flag first and leave the share popup
                // open when WeChat is missing.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                // The number selects the target in messageHandler: 1 is a WeChat chat, 2 the
                // WeChat timeline, 3 Weibo.
                shareInBackground(avatarUrl, 1);
                break;
            case R.id.tv_wx_friends:
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareInBackground(avatarUrl, 2);
                break;
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareToQq();
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareToQZone();
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareInBackground(avatarUrl, 3);
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A new popup and content view are inflated on every open, and the listener is attached again
     * to the collect, share and return rows.
     */
    private void showActionMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        actionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View collectView = contentView.findViewById(R.id.rl_collect2);
        collectView.setOnClickListener(this);
        View shareView = contentView.findViewById(R.id.rl_share2);
        shareView.setOnClickListener(this);
        View returnView = contentView.findViewById(R.id.rl_return2);
        returnView.setOnClickListener(this);
        TextView collectWord = (TextView) contentView.findViewById(R.id.tv_word1);
        collectWord.setText("收藏问题");
        TextView reportWord = (TextView) contentView.findViewById(R.id.tv_word2);
        reportWord.setText("举报问题");
        TextView shareWord = (TextView) contentView.findViewById(R.id.tv_word3);
        shareWord.setText("分享问题");

        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        actionPopup.setOutsideTouchable(true);
        actionPopup.setFocusable(true);

        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_question_detail2, null);
        actionPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);

        // The activity window is dimmed to half opacity while the menu shows, and the dismiss
        // listener sets it back to full.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds the full-width share sheet at the bottom of the screen, with all six targets
     * reporting to onClick.
     */
    private void showSharePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View cancelView = contentView.findViewById(R.id.rl_cancel_share);
        cancelView.setOnClickListener(this);
        View wxFriendView = contentView.findViewById(R.id.tv_wx_friend);
        wxFriendView.setOnClickListener(this);
        View wxTimelineView = contentView.findViewById(R.id.tv_wx_friends);
        wxTimelineView.setOnClickListener(this);
        View qqFriendView = contentView.findViewById(R.id.qq_friend);
        qqFriendView.setOnClickListener(this);
        View qqZoneView = contentView.findViewById(R.id.tv_qqZone);
        qqZoneView.setOnClickListener(this);
        View weiboView = contentView.findViewById(R.id.tv_weibo);
        weiboView.setOnClickListener(this);

        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);

        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_question_detail2, null);
        sharePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        // Dims the window to 0.3 while the sheet shows; restoreWindowAlpha undoes it on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.setOnDismissListener(() -> restoreWindowAlpha());
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * The thumbnail decode can fetch over the network, so it runs through ThreadManager on a
     * worker thread, and the result comes back to the main thread through messageHandler.
     */
    private void shareInBackground(String imageUrl, int target) {
        ThreadManager.executeOnSubThread(() -> decodeAndSend(imageUrl, target));
    }

    /**
     * Uses the launcher icon when there is no avatar URL, which includes every anonymous question;
     * otherwise BitmapLoader fetches the avatar with the arguments 80 and 80.
     */
    private void decodeAndSend(String imageUrl, int target) {
        Bitmap src;
        if (TextUtils.isEmpty(imageUrl)) {
            src = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        } else {
            src = BitmapLoader.loadBitmap(imageUrl, 80, 80);
        }
        Message msg = new Message();
        msg.what = target;
        msg.obj = src;
        messageHandler.sendMessage(msg);
    }

    /**
     * The WeChat and Weibo shares all pass the same link, the question text and a title built from
     * the stored author name, along with the decoded thumbnail.
     */
    private void shareToWxSession(Bitmap src) {
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), shareUrl, questionText, "来自" + userName + "的动态", src);
    }

    private void shareToWxTimeline(Bitmap src) {
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), shareUrl, questionText, "来自" + userName + "的动态", src);
    }

    /**
     * The QQ shares need an image URL, not a bitmap, so they run straight on the main thread
     * without the decode step.
     */
    private void shareToQq() {
        // With no avatar the question's first image is used. The avatarUrl field is left as it is.
        String imageUrl = avatarUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = firstImageUrl;
        }
        QqShareHelper.shareToQq(tencentApi, this, shareUrl, questionText, "来自" + userName + "的动态", 0, imageUrl, shareListener);
    }

    private void shareToQZone() {
        String imageUrl = avatarUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = firstImageUrl;
        }
        QqShareHelper.shareToQZone(tencentApi, this, shareUrl, questionText, "来自" + userName + "的动态", 0, imageUrl, shareListener);
    }

    private void shareToWeibo(Bitmap src) {
        WeiboShareHelper.share(weiboShareHandler, this, shareUrl, questionText, "来自" + userName + "的动态", src);
    }

    /**
     * Receives QQ share results; only errors produce feedback, as a toast with the SDK's message,
     * and completion and cancel are ignored.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * The custom layout is set on the dialog window after show(), so it replaces the default
     * dialog content, and its views are looked up afterwards. Touching outside is disabled, so the
     * user must choose cancel or confirm.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView title = dialog.findViewById(R.id.tv_content);
        title.setText("是否要删除");
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener((view) -> {
            dialog.dismiss();
        });
        TextView confirm = dialog.findViewById(R.id.tv_sure);
        confirm.setOnClickListener((view) -> {
            dialog.dismiss();
            deleteQuestion();
        });
    }

    /**
     * Sends a GET with the question id in the path; on success the screen closes, and on failure
     * nothing is shown.
     */
    private void deleteQuestion() {
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/deleteCommunityQuestion/" + contentId, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                finish();
            }
        });
    }

    /**
     * The collect body holds only the question id and file type "3"; success shows a toast.
     */
    private void collectQuestion() {
        CommunityCollect collect = new CommunityCollect();
        CommunityQuestion question = new CommunityQuestion();
        question.setId(contentId);
        collect.setCommunityQuestion(question);
        collect.setFileType("3");
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                showToast("收藏成功");
            }
        });
    }

    // what: 1 = WeChat session, 2 = WeChat timeline, 3 = Weibo
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        // Runs on the thread that created the handler, the one that built the activity, and hands
        // the decoded bitmap to the chosen target.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    shareToWxSession((Bitmap) msg.obj);
                    break;
                case 2:
                    shareToWxTimeline((Bitmap) msg.obj);
                    break;
                case 3:
                    shareToWeibo((Bitmap) msg.obj);
                default:
                    break;
            }
        }
    };

    /**
     * One shared listener is passed to both QQ share calls.
     */
    private ShareListener shareListener = new ShareListener();

    private List<CommunityAnswer> answers;
    private XRecyclerView answerRecyclerView;

    /**
     * At most one of these two flags is set by the refresh and load-more entry points, and each is
     * cleared when its response or failure is handled.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Pages start at 1. pageSize must match the full-page threshold of 6 in bindAnswers, or
     * load-more will turn off too early or too late.
     */
    private int pageNum = 1;
    private int pageSize = 6;

    @Override
    public void onRefresh() {
        // The refresh starts after a fixed 3000 ms delay, with the spinner running meanwhile.
        new Handler().postDelayed(() -> refreshAnswers(), 3000);
    }

    private void refreshAnswers() {
        refreshing = true;
        // A refresh always goes back to page 1 before reloading.
        pageNum = 1;
        fetchData();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> loadMoreAnswers(), 3000);
    }

    /**
     * The page number is raised before the request; on failure, onFailed steps it back so the same
     * page can be tried again.
     */
    private void loadMoreAnswers() {
        loadingMore = true;
        pageNum++;
        fetchData();
    }

    @Override
    protected void onDestroy() {
        // Popups still showing when the activity is destroyed are dismissed first, so they do not
        // outlive their window.
        if (actionPopup != null) {
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();
            }
            actionPopup = null;
        }
        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            sharePopup = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ returns its share result through onActivityResult; passing the data to the SDK sends
        // it to a ShareListener, so errors still show a toast.
        Tencent.handleResultData(data, new ShareListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo reports its share result by starting this activity again with a new intent, which
        // the handler turns into the three callbacks below, all of which do nothing.
        weiboShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }
}
