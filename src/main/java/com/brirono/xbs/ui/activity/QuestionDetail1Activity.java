/*
 * Shows one community question with its paged list of answers, and lets the user follow the
 * author, collect, report, answer or share the question. onCreate reads the question id from the
 * launching intent and builds the question as a header view inside the answer list. loadQuestion
 * then fetches the question and the current page of answers, and onResume repeats that load.
 * Refresh and load-more gestures change pageIndex and the refreshing/loadingMore flags, and
 * showAnswers reads those flags to decide whether to replace or append to the answers list it
 * shares with the adapter. Popup menus send their clicks back into the one onClick switch. WeChat
 * and Weibo sharing load a thumbnail on a worker thread before the main-thread handler passes it
 * to the share helper.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.ninegridlayout.NineGridTestLayout;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityAnswer;
import com.brirono.xbs.data.bean.CommunityCollect;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityAnswerResp;
import com.brirono.xbs.data.resp.CommunityFollowReap;
import com.brirono.xbs.data.resp.CommunityQuestionResp2;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.tool.share.BitmapLoader;
import com.brirono.xbs.tool.share.QqShareHelper;
import com.brirono.xbs.tool.share.WeiboShareHelper;
import com.brirono.xbs.tool.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.AnswerAdapter;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Listens to clicks on its own views and on its popups, to the list's refresh and load-more
 * gestures, and to Weibo share results; QQ results arrive through onActivityResult instead.
 */
public class QuestionDetail1Activity extends BaseActivity implements View.OnClickListener,
        XRecyclerView.IRecyclerViewListener, WbShareCallback {


    private ImageView menuIcon;
    private CircleImageView userLogo;
    private TextView userNameView;
    private TextView createTimeView;
    private TextView troubleContentView;
    private TextView goldCountView;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    private TextView answerCountView;
    private TextView emptyView;
    private TextView emptyView2;
    private TextView followButton;
    private Button answerButton;
    private PopupWindow moreMenuPopup;
    private NineGridTestLayout nineGridLayout;
    private String questionText;
    private XRecyclerView recyclerView;
    /**
     * Page size placed in the answers request path; showAnswers keeps load-more enabled only when
     * a page returns at least 10 answers, the same number.
     */
    private final int pageSize = 10;
    /**
     * One-based page number for the answers request; it is reset to 1 for a refresh or reload,
     * raised by load-more, and lowered again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * True while a pull-to-refresh request is running, so showAnswers replaces the list and stops
     * the refresh indicator.
     */
    private boolean refreshing;
    /**
     * True while a load-more request is running, so showAnswers appends the page instead of
     * replacing the list.
     */
    private boolean loadingMore;
    /**
     * Backing list handed to AnswerAdapter; it is cleared or appended in place so the adapter and
     * this activity see the same items.
     */
    private List<CommunityAnswer> answers;
    private AnswerAdapter answerAdapter;
    private PopupWindow nickPopup;
    private EditText nickEditText;
    private String nickName;
    /**
     * Question id taken from the CONTENT_ID extra; it keys the question, answers, collect, report
     * and share requests, and when it is empty loadQuestion does nothing.
     */
    private String contentId;
    private String questionUrl;
    private PopupWindow sharePopup;
    private IWXAPI wxApi;
    private boolean wxInstalled;
    private Tencent tencent;
    /**
     * Receives QQ and Qzone share results; only failures and cancellations show a toast.
     */
    private ShareListener shareListener = new ShareListener();
    private String firstImageUrl;        //帖子的第一张图
    private View headerView;
    /**
     * Id of the question's author, filled in by showQuestion; toggleFollow and the avatar tap use
     * it, so it is null until the question has loaded.
     */
    private String userId;
    private WbShareHandler weiboShareHandler;
    private String shareImageUrl;        //分享的图
    private String shareUrl;        //分享的链接
    /**
     * Taken from the FLAG extra; only the value "1" lets a tap on the author's avatar open the
     * circle user info screen.
     */
    private String flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queston_detail);
        // initView must run before loadQuestion because the request callbacks write into the
        // header views that initView looks up.
        initView();
        loadQuestion();
    }


    private void initView() {

        // Every input comes from the launching intent; a missing CONTENT_ID leaves the screen
        // empty because loadQuestion then skips both requests.
        flag = getIntent().getStringExtra("FLAG");
        contentId = getIntent().getStringExtra("CONTENT_ID");
        questionText = getIntent().getStringExtra("QUESTION_TEXT");
        String engineerId = getIntent().getStringExtra("USER_ID");

        //微信
        wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");
        // Checked only once, here; the WeChat share buttons use this cached result for as long as
        // the activity lives.
        wxInstalled = wxApi.isWXAppInstalled();

        //qq
        tencent = Tencent.createInstance("QQ_APP_ID", this);

        //微博
        WbSdk.install(this,
                new AuthInfo(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The share handler is registered once here; onNewIntent later passes Weibo's returned
        // result to it.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        // The question lives in this inflated header, so it scrolls together with the answer rows,
        // and each header view below is looked up from it rather than from the activity layout.
        headerView = View.inflate(this, R.layout.item_rv_detail, null);
        answerButton = (Button) headerView.findViewById(R.id.question_btn_answer);//我来解答
        // Hides the answer button when the USER_ID extra equals the logged-in user's id; an empty
        // extra always leaves the button visible.
        if (!TextUtils.isEmpty(engineerId) && engineerId.equals(AppConfig.userId)) {
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
        }
        followButton = (TextView) headerView.findViewById(R.id.tv_question_focus);
        userLogo = (CircleImageView) headerView.findViewById(R.id.question_user_logo);
        userNameView = (TextView) headerView.findViewById(R.id.question_engineer_name);
        createTimeView = (TextView) headerView.findViewById(R.id.question_create_time);
        troubleContentView = (TextView) headerView.findViewById(R.id.question_trouble_content);
        goldCountView = (TextView) headerView.findViewById(R.id.question_gold_count);
        label1View = (TextView) headerView.findViewById(R.id.question_label1);
        label2View = (TextView) headerView.findViewById(R.id.question_label2);
        label3View = (TextView) headerView.findViewById(R.id.question_label3);
        answerCountView = (TextView) headerView.findViewById(R.id.question_msg_count);
        nineGridLayout = (NineGridTestLayout) headerView.findViewById(R.id.question_nine_grid);
        emptyView = (TextView) headerView.findViewById(R.id.tv_empty);
        emptyView2 = (TextView) headerView.findViewById(R.id.tv_empty2);
        menuIcon = (ImageView) findView(R.id.icon_menu);

        // The link every share target uses; for example, content id 42 gives serverUrl followed by
        // /communityQuestion/content/42.
        shareUrl = AppConfig.serverUrl + "/communityQuestion/content/" + contentId;

        answers = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.rv_detail);
        // This activity receives the list's onRefresh and onLoadMore callbacks.
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setNoDataShow(false);


        recyclerView.addHeaderView(headerView);
        recyclerView.setNoDataShow(false);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);


        // The adapter gets the same answers list instance, plus the header's answer button.
        answerAdapter = new AnswerAdapter(this, answers, answerButton);
        recyclerView.setAdapter(answerAdapter);


        menuIcon.setOnClickListener(this);
        userLogo.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        findView(R.id.icon_problem_back).setOnClickListener(this);


    }

    /**
     * Fetches the question and, without waiting for it, the current page of answers; the two
     * callbacks fill the header and the list separately, so either may arrive first.
     */
    public void loadQuestion() {
        if (!TextUtils.isEmpty(contentId)) {
            // The path ends in the logged-in user's id, or in 0 for a visitor; for example,
            // content 42 with no login gives a/communityNoLogin/getQuestion/42/0.
            if (LoginState.isLogin) {
                questionUrl = "a/communityNoLogin/getQuestion/" + contentId + "/" + AppConfig.userId;
            } else {
                questionUrl = "a/communityNoLogin/getQuestion/" + contentId + "/0";
            }
            httpClient.get(this, questionUrl, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    CommunityQuestionResp2 questionResp = JsonUtils.fromJson(data, CommunityQuestionResp2.class);
                    showQuestion(questionResp);
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    // Failures go to BaseActivity's shared handleError with the raw response.
                    QuestionDetail1Activity.this.handleError(response);
                }
            });
            // Starts right after the question request and uses whatever pageIndex currently holds.
            loadAnswers();
        }
    }


    /**
     * The request body is a CommunityAnswer that carries only the question id, and the page goes
     * in the path: page 2 with size 10 posts to a/communityNoLogin/getListAllCommunityAnswer/2/10.
     */
    public void loadAnswers() {
        CommunityAnswer answer = new CommunityAnswer();
        answer.setCommunityQuestion(new CommunityQuestion(contentId));
        String params = JsonUtils.toJson(answer);
        httpClient.post(this, "a/communityNoLogin/getListAllCommunityAnswer/" + pageIndex + "/" + pageSize, params, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                CommunityAnswerResp answerResp = JsonUtils.fromJson(data, CommunityAnswerResp.class);
                showAnswers(answerResp);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                // On failure only the active gesture is wound back; a plain load from onCreate or
                // onResume leaves the list as it was.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.stopRefresh(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again; for example, a failed page 3 puts pageIndex back to 2.
                    pageIndex--;
                    recyclerView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Merges one page of answers into the shared list; the refreshing and loadingMore flags choose
     * between replacing, appending, or a full reload when neither flag is set.
     */
    private void showAnswers(CommunityAnswerResp answerResp) {
        // The indicators are stopped first, so they end even when the response is null and the
        // method returns early.
        if (refreshing) {
            recyclerView.stopRefresh(true);
        } else if (loadingMore) {
            recyclerView.stopLoadMore();
        }
        if (answerResp == null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView2.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            emptyView2.setVisibility(View.GONE);
        }
        List<CommunityAnswer> answerList = answerResp.getData();
        // A page of 10 or more keeps load-more on, while a short or missing page turns it off; for
        // example, 7 answers on page 2 stops further paging.
        if (answerList != null && answerList.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        if (answerList != null) {
            emptyView.setVisibility(View.GONE);
            emptyView2.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView2.setVisibility(View.VISIBLE);
        }


        // A refresh replaces the contents only when data came back; a null list keeps the old
        // answers on screen.
        if (refreshing) {
            refreshing = false;
            if (answerList != null) {
                answers.clear();
                answers.addAll(answerList);
                answerAdapter.setData(answers);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (answerList != null) {
                // Appending at the current end and notifying only that range keeps existing rows
                // in place; with 10 answers shown and 4 new ones, positions 10 to 13 are inserted.
                int preSize = answers.size();
                answers.addAll(preSize, answerList);
                answerAdapter.notifyItemRangeInserted(preSize, answerList.size());
            } else {
                recyclerView.stopLoadMore();
            }
        } else {
            // Neither gesture is active here, which is the case for the loads from onCreate and
            // onResume, so the list is cleared even when the new page is null.
            answers.clear();
            answerAdapter.notifyDataSetChanged();
            if (answerList != null) {
                answers.addAll(answerList);
                answerAdapter.setData(answers);
            }
        }
    }

    /**
     * Copies the loaded question into the header views; each optional field either fills its view
     * or hides it.
     */
    private void showQuestion(CommunityQuestionResp2 questionResp) {
        CommunityQuestion question = questionResp.getData();
        User engineer = question.getUser();
        String isText = question.getIsAnonymit();
        // isAnonymit "1" shows the anonymous label, "2" with a user shows that user's name, and
        // any other value leaves the name view unchanged.
        if (!TextUtils.isEmpty(isText) && isText.equals("1")) {
            userNameView.setText("匿名");
        } else if (engineer != null && !TextUtils.isEmpty(isText) && isText.equals("2")) {
            userNameView.setText(engineer.getName());
        }
        if (engineer != null) {
            String logo = engineer.getPhoto();
            // Stored for toggleFollow and the avatar tap.
            userId = engineer.getId();
            if (!TextUtils.isEmpty(logo)) {
                // Only a non-empty photo URL is loaded; otherwise the avatar keeps what the layout
                // set.
                Glide.with(this).load(logo).centerCrop().dontAnimate()
                        .placeholder(R.drawable.ic_user_avatar).into(userLogo);
            }
        }

        createTimeView.setText(question.getCreateDate());
        String content = question.getQuestionText();
        if (!TextUtils.isEmpty(content)) {
            troubleContentView.setText(content);
        }

        String status = question.getFollowStatus();

        // Follow status "1" shows the followed style, "0" shows the follow prompt, "-1" hides the
        // button, and any other value leaves it unchanged.
        if (!TextUtils.isEmpty(status) && status.equals("1")) {
            //已关注
            followButton.setText("已关注");
            followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorC));
            followButton.setBackgroundResource(R.drawable.circle_sel_shape);
        } else if ("0".equals(status)) {
            followButton.setText("+关注");
            followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorBlue));
            followButton.setBackgroundResource(R.drawable.circle_normal_shape);
        } else if ("-1".equals(status)) {
            followButton.setVisibility(View.GONE);
        }

        String label1 = question.getLabel1();
        if (!TextUtils.isEmpty(label1)) {
            label1View.setText(label1);
        } else {
            // Each of the three labels is shown only when it has text.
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

        String earnedGold = question.getQuestionGold();
        if (!TextUtils.isEmpty(earnedGold)) {
            // An empty amount is shown as 0, so a question without gold reads "0元" rather than the
            // bare unit.
            goldCountView.setText(earnedGold + "元");
        } else {
            goldCountView.setText("0" + "元");
        }

        if (question.getAnswerNumber() != null) {
            answerCountView.setText(question.getAnswerNumber().toString());
        }

        // Up to three images are collected in order and missing ones are skipped, so image1 and
        // image3 alone give a two-item grid.
        SysFileMeta image1 = question.getQuestionImg1();
        SysFileMeta image2 = question.getQuestionImg2();
        SysFileMeta image3 = question.getQuestionImg3();
        List<String> imageList = new ArrayList<>();
        if (image1 != null) {
            // The first image is also kept as the preferred share picture.
            firstImageUrl = image1.getFileContent();
            imageList.add(firstImageUrl);
        }
        if (image2 != null) {
            imageList.add(image2.getFileContent());
        }
        if (image3 != null) {
            imageList.add(image3.getFileContent());
        }

        // Shares use the question's first image and fall back to the app-wide default; if both are
        // empty, shareImageUrl keeps its earlier value.
        if (!isEmpty(firstImageUrl)) {
            shareImageUrl = firstImageUrl;
        } else if (!TextUtils.isEmpty(AppConfig.defaultShareImage)) {
            shareImageUrl = AppConfig.defaultShareImage;
        }

        // An empty image list hides the grid entirely.
        if (imageList.size() != 0) {
            nineGridLayout.setUrlList(imageList);
        } else {
            nineGridLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload replaces the list, so it starts again from page 1.
        pageIndex = 1;
        // Also runs on each return to this screen, for example from AnswerActivity or a login, so
        // new answers and the follow status are fetched again.
        loadQuestion();
    }

    @Override
    public void onRefresh() {
        // The request starts 3000 ms after the gesture, and refreshing is set only at that point,
        // so showAnswers sees the flag when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex = 1;
                loadAnswers();
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // Uses the same 3000 ms delay; the page number is raised inside the task, and the error
        // path in loadAnswers lowers it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                pageIndex++;
                loadAnswers();
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        // Handles the activity's own views and the views of the three popups, which all register
        // this activity as their click listener.
        switch (v.getId()) {
            case R.id.icon_problem_back://返回
                finish();
                break;
            case R.id.icon_menu://更多
                showMenuPopup();
                break;
            case R.id.rl_collect://收藏问题
                // The popup is dismissed before the login check, so it closes whether or not the
                // action goes ahead.
                moreMenuPopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                collectQuestion();
                break;
            case R.id.question_user_logo://进到圈子个人信息界面
                // An avatar tap opens the user info screen only when FLAG was "1"; the userId
                // passed is null until the question has loaded.
                if (!isEmpty(flag) && flag.equals("1")) {
                    Intent intent4 = new Intent(QuestionDetail1Activity.this, CirCleUserInfoActivity.class);
                    intent4.putExtra("USER_ID", userId);
                    startActivity(intent4);
                }
                break;
            case R.id.tv_question_focus://关注
                toggleFollow();
                break;
            case R.id.question_btn_answer://我来解答
                // Answering needs a login first and then a nickname; without a cached nickname the
                // nickname popup opens, and submitNick continues to AnswerActivity after saving
                // it.
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickPopup();
                    return;
                }
                Intent intent = new Intent(this, AnswerActivity.class);
                intent.putExtra("TYPE", "1");
                intent.putExtra("ANS_ID", contentId);
                intent.putExtra("QUESTION_TEXT", questionText);
                startActivity(intent);
                break;
            case R.id.rl_return://返回首页
                // Opens the main screen and closes this one.
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.rl_report://举报
                moreMenuPopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                Intent intent1 = new Intent(this, CommunityReportActivity.class);
                intent1.putExtra("MENU_ID", contentId);
                // REPORT_TYPE "3" and the question id, sent as MENU_ID, identify what is being
                // reported.
                intent1.putExtra("REPORT_TYPE", "3");
                startActivity(intent1);
                break;

            case R.id.rl_share://分享
                moreMenuPopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                showSharePopup();
                break;

            case R.id.icon_reset:
                // Clears both the text field and the stored value, so a submit with nothing typed
                // gets the fill-in prompt.
                nickName = "";
                nickEditText.setText("");
                break;

            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;

            case R.id.tv_nick_sure:
                submitNick();
                break;

            case R.id.tv_wx_friend:
                sharePopup.dismiss();
                // The WeChat targets check the cached install flag before login; the number passed
                // to loadShareImage picks the target in handler, 1 for a friend and 2 for moments.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                loadShareImage(shareImageUrl, 1);
                break;

            case R.id.tv_wx_friends:
                sharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                loadShareImage(shareImageUrl, 2);
                break;
            // QQ and Qzone take the image URL directly, so they skip the background bitmap load.
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                shareToQq();
                break;

            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                shareToQzone();
                break;

            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                // Code 3 sends the loaded bitmap to Weibo.
                loadShareImage(shareImageUrl, 3);
                break;

            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;

        }
    }

    //设置昵称对话框
    private void showNickPopup() {
        // Builds a new nickname popup each time it opens, dims the window to 60% opacity, and
        // restores full opacity however the popup is dismissed.
        View view = LayoutInflater.from(this).inflate(R.layout.item_nick, null);

        // The focusable flag lets the EditText receive keyboard input.
        nickPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickEditText = (EditText) view.findViewById(R.id.edit_nick);

        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);

        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_queston_detail, null);
        nickPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    //设置昵称
    private void submitNick() {
        // The typed text is also stored in nickName so the success callback can copy it into
        // AppConfig.
        nickName = nickEditText.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
            return;
        }
        // The popup closes before the request, so a failure is reported through handleError after
        // it has already gone.
        nickPopup.dismiss();
        SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
        userExtendInfo.setNickName(nickName);
        String params = JsonUtils.toJson(userExtendInfo);
        httpClient.post(this, "a/u/user/setNickName", params, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // Caching the nickname lets later answer taps skip the popup; the AnswerActivity
                // extras match those of the direct path in onClick.
                AppConfig.nickName = nickName;
                Intent intent = new Intent(QuestionDetail1Activity.this, AnswerActivity.class);
                intent.putExtra("TYPE", "1");
                intent.putExtra("ANS_ID", contentId);
                intent.putExtra("QUESTION_TEXT", questionText);
                startActivity(intent);
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                QuestionDetail1Activity.this.handleError(response);
            }
        });
    }


    //弹出收藏、举报、分享菜单
    private void showMenuPopup() {
        // Creates the more menu each time, reusing a shared dialog layout whose three rows are
        // relabelled for collect, report and share; the window dims to 50% while it is open.
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle, null);
        moreMenuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.rl_collect).setOnClickListener(this);
        view.findViewById(R.id.rl_report).setOnClickListener(this);
        view.findViewById(R.id.rl_share).setOnClickListener(this);
        view.findViewById(R.id.rl_return).setOnClickListener(this);


        TextView word1 = (TextView) view.findViewById(R.id.tv_word1);
        TextView word2 = (TextView) view.findViewById(R.id.tv_word2);
        TextView word3 = (TextView) view.findViewById(R.id.tv_word3);

        word1.setText("收藏问题");
        word2.setText("举报问题");
        word3.setText("分享问题");

        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setFocusable(true);

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_queston_detail, null);
        moreMenuPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }


    //弹出分享菜单
    private void showSharePopup() {
        // The share sheet spans the full screen width at the bottom and dims the window to 30%
        // until it is dismissed.
        View view = LayoutInflater.from(this).inflate(R.layout.item_share, null);

        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.rl_cancel_share).setOnClickListener(this);

        view.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        view.findViewById(R.id.qq_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        view.findViewById(R.id.tv_weibo).setOnClickListener(this);

        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_queston_detail, null);
        sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    //关注
    private void toggleFollow() {
        // One GET both follows and unfollows the author; the response decides the new state, with
        // non-null data shown as followed and null shown as not followed.
        httpClient.get(this, "a/u/communityLogin/submitCommunityFollow/" + userId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                CommunityFollowReap followReap = JsonUtils.fromJson(data, CommunityFollowReap.class);
                if (followReap.getData() != null) {
                    //已关注
                    followButton.setText("已关注");
                    followButton.setTextColor(ActivityCompat.getColor(QuestionDetail1Activity.this, R.color.colorC));
                    followButton.setBackgroundResource(R.drawable.circle_sel_shape);
                } else {
                    followButton.setText("+关注");
                    followButton.setTextColor(ActivityCompat.getColor(QuestionDetail1Activity.this, R.color.colorBlue));
                    followButton.setBackgroundResource(R.drawable.circle_normal_shape);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                // The error body is parsed as BaseResp and its message shown; a null response
                // shows nothing, and read or parse failures are only printed.
                if (response != null) {
                    try {
                        String msg = response.body().string();
                        BaseResp reap = JsonUtils.fromJson(msg, BaseResp.class);
                        showToast(reap.getReturnMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //收藏问题
    private void collectQuestion() {
        // The question is sent by its id alone with file type "3"; success only shows a toast and
        // changes no view.
        CommunityCollect collect = new CommunityCollect();
        CommunityQuestion question = new CommunityQuestion();
        question.setId(contentId);
        collect.setCommunityQuestion(question);
        collect.setFileType("3");
        String params = JsonUtils.toJson(collect);
        httpClient.post(this, "a/u/communityLogin/onlyCollect", params, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                //收藏成功
                showToast("收藏成功");
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                if (response != null) {
                    try {
                        String msg = response.body().string();
                        BaseResp reap = JsonUtils.fromJson(msg, BaseResp.class);
                        showToast(reap.getReturnMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //在子线程加载分享图，再交给 handler 分享到微信或微博
    private void loadShareImage(final String firstImageUrl, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader is called on this new thread with the arguments 80 and 80, and
                // whatever it returns is carried in the message together with the target code.
                Bitmap imgBitmap = BitmapLoader.loadBitmap(firstImageUrl, 80, 80);

                Message message = new Message();
                message.what = what;
                message.obj = imgBitmap;
                // The message goes to the main-thread handler, so the share helpers run on the UI
                // thread.
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper; codes 1, 2 and 3 choose WeChat friend, WeChat moments and Weibo, and other
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    shareToWxFriend((Bitmap) msg.obj);
                    break;
                case 2:
                    shareToWxMoments((Bitmap) msg.obj);
                    break;
                case 3:
                    shareToWeibo((Bitmap) msg.obj);
                    break;
            }
        }
    };

    private void shareToWxFriend(Bitmap bitmap) {
        // Every share target gets the same link, the question text from the intent, and a line
        // built from the current user's cached nickname.
        WxShareHelper.shareToFriend(wxApi, context, shareUrl, questionText,
                "来自" + AppConfig.nickName + "的动态", bitmap);
    }

    private void shareToWxMoments(Bitmap bitmap) {
        WxShareHelper.shareToMoments(wxApi, context, shareUrl, questionText,
                "来自" + AppConfig.nickName + "的动态", bitmap);
    }

    /**
     * Unlike WeChat and Weibo, the image is passed as a URL rather than a bitmap, and
     * shareListener receives the outcome.
     */
    private void shareToQq() {
        QqShareHelper.shareToQq(tencent, this, shareUrl, questionText,
                "来自" + AppConfig.nickName + "的动态", 0, shareImageUrl, shareListener);
    }

    private void shareToQzone() {
        QqShareHelper.shareToQzone(tencent, this, shareUrl, questionText,
                "来自" + AppConfig.nickName + "的动态", 0, shareImageUrl, shareListener);
    }

    private void shareToWeibo(Bitmap bitmap) {
        WeiboShareHelper.share(weiboShareHandler, this, shareUrl, questionText,
                "来自" + AppConfig.nickName + "的动态", bitmap);
    }

    //监听
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError uiError) {
            // QQ errors add the SDK's message to the toast; a completed share shows nothing.
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            showToast("分享取消");
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the popup references before the base class finishes destruction.
        if (moreMenuPopup != null) {
            moreMenuPopup = null;
        }
        if (sharePopup != null) {
            sharePopup = null;
        }
        super.onDestroy();
    }

    //微博回调
    @Override
    public void onWbShareSuccess() {
    }

    @Override
    public void onWbShareCancel() {
    }

    /**
     * Weibo results reach these three callbacks through onNewIntent; none of them changes the
     * screen.
     */
    @Override
    public void onWbShareFail() {
    }

    //qq回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The SDK decodes QQ's result data and reports it to a new ShareListener, which gives the
        // same toasts as the listener passed when sharing.
        Tencent.handleResultData(data, new ShareListener());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo returns its share result as a new intent, and weiboShareHandler turns it into one
        // of the onWbShare callbacks.
        super.onNewIntent(intent);
        // 接收微博客户端返回的分享结果
        weiboShareHandler.doResultIntent(intent, this);
    }

}
