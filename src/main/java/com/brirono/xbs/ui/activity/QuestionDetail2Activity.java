/*
 * Shows one community question with its paged answers, and lets the user collect, delete or share
 * it. onCreate inflates a header holding the question and adds it above the answers in a
 * pull-to-refresh list. It then reads the question id from the intent and starts two independent
 * requests: the question, bound by bindQuestion, and the first answer page, bound by bindAnswers.
 * The refreshing and loadingMore flags, set by the delayed list callbacks, tell bindAnswers
 * whether to replace or append rows, and tell the failure path whether to roll the page back.
 * WeChat and Weibo shares first load a thumbnail on a worker thread and pass it to a main-thread
 * handler by message code, while QQ shares pass the image URL directly.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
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
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityAnswerResp;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for its own views and both popups, as the list's refresh and
 * load-more listener, and as the Weibo share callback, so every popup button is dispatched through
 * onClick by view id.
 */
public class QuestionDetail2Activity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {

    private CircleImageView userLogo; //用户logo
    private TextView userNameView, createTimeView, contentView, goldCountView, label1View, label2View, label3View, msgCountView, emptyView,
            deleteView; //用户名字 创建时间 描述内容 标签 悬赏icon 回复数量 空数据 删除按钮
    private NineGridTestLayout nineGridLayout; //图片展示
    private View headerView; //头部
    private XRecyclerView recyclerView; //列表
    /**
     * Backing list shared with answerAdapter; bindAnswers changes it in place, so it must not be
     * reassigned after initViews hands it to the adapter.
     */
    private List<CommunityAnswer> answers; //回复
    private AnswerAdapter answerAdapter;

    /**
     * Set to true only inside the delayed onRefresh runnable, and cleared by whichever of
     * bindAnswers or the failure callback handles the response.
     */
    private boolean refreshing; //是否正在刷新
    private boolean loadingMore; //是否在加载更多
    /**
     * One-based page number sent in the answer request path. onRefresh resets it to 1, onLoadMore
     * increments it before the request, and a failed load-more decrements it again.
     */
    private int page = 1;
    /**
     * Sent as the page size, but bindAnswers decides whether more pages exist by comparing the
     * returned count with the literal 10, not with this field.
     */
    private int pageSize = 10;


    /**
     * A new popup is created on each showMoreMenu call; onClick dismisses it for the collect and
     * share items.
     */
    private PopupWindow moreMenu;
    private PopupWindow sharePopup;

    private IWXAPI wxApi;
    private Tencent tencentApi;
    private WbShareHandler weiboShareHandler;
    /**
     * Read once in initViews; the two WeChat share buttons check it and show a toast instead of
     * sharing when it is false.
     */
    private boolean wxInstalled;

    /**
     * Question id from the CONTENT_ID intent extra; used by the question, answer, delete and
     * collect requests and in the share link.
     */
    private String contentId;
    private String requestUrl; //查询问题url
    /**
     * Filled by bindQuestion and reused as the share title for all five share targets; it stays
     * null until the question response arrives.
     */
    private String questionText;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_detail2);

        // initViews must run before loadQuestion, because the response callbacks write into the
        // header views and the adapter that it creates.
        initViews();
        loadQuestion(); //查询问题
    }

    /**
     * Inflates the question header apart from the activity layout and adds it to the list as a
     * header row. Also creates the three share SDK clients, so they exist before any share button
     * can be tapped.
     */
    private void initViews() {

        // Inflated with no parent because the list receives it through addHeaderView below; the
        // header fields are looked up in this view, not through findView on the activity.
        headerView = View.inflate(this, R.layout.item_rv_detail2, null);
        //findViews  item_rv_detail2 布局
        deleteView = (TextView) headerView.findViewById(R.id.tv_question_delete);
        userLogo = (CircleImageView) headerView.findViewById(R.id.question_user_logo);
        userNameView = (TextView) headerView.findViewById(R.id.question_engineer_name);
        createTimeView = (TextView) headerView.findViewById(R.id.question_create_time);
        contentView = (TextView) headerView.findViewById(R.id.question_trouble_content);
        goldCountView = (TextView) headerView.findViewById(R.id.question_gold_count);
        label1View = (TextView) headerView.findViewById(R.id.question_label1);
        label2View = (TextView) headerView.findViewById(R.id.question_label2);
        label3View = (TextView) headerView.findViewById(R.id.question_label3);
        msgCountView = (TextView) headerView.findViewById(R.id.question_msg_count);
        nineGridLayout = (NineGridTestLayout) headerView.findViewById(R.id.question_nine_grid);
        emptyView = (TextView) headerView.findViewById(R.id.tv_empty);

        //初始化分享SDK
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        wxInstalled = wxApi.isWXAppInstalled();
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The Weibo handler is registered after WbSdk.install; its results arrive through
        // onNewIntent and the WbShareCallback methods.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        answers = new ArrayList<>(); //回复列表
        // findView searches the activity layout, unlike the header lookups above.
        recyclerView = (XRecyclerView) findView(R.id.rv_detail);
        recyclerView.setXRecyclerViewListener(this); //添加监听
        recyclerView.setRefresh(true); //允许刷新
        recyclerView.setLoadMore(true); //允许加载更多
        recyclerView.setNoDataShow(false);
        // The question header becomes the list's first row, so the answers scroll beneath it.
        recyclerView.addHeaderView(headerView);
        recyclerView.setNoDataShow(false);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        answerAdapter = new AnswerAdapter(this, answers);
        recyclerView.setAdapter(answerAdapter);

        // The delete label lives in the header, so its click also goes through onClick by its id.
        deleteView.setOnClickListener(this);

        findView(R.id.icon_add).setOnClickListener(this); //更多

        findView(R.id.icon_problem_back).setOnClickListener(this);//返回

    }

    //查询问题
    private void loadQuestion() {
        // An absent or empty extra skips both requests, which leaves the header unfilled and no
        // answers loaded.
        contentId = getIntent().getStringExtra("CONTENT_ID"); //取问题ID

        // Share link for this question, passed to every share helper.
        shareUrl = AppConfig.baseUrl + "/communityQuestion/content/" + contentId;

        if (!TextUtils.isEmpty(contentId)) { //contentId 正确取出
            // Logged-in users send AppConfig.userId as the last path segment, and others send 0.
            // For example, id abc and user 42 give a/communityNoLogin/getQuestion/abc/42.
            if (LoginState.loggedIn) {
                requestUrl = "a/communityNoLogin/getQuestion/" + contentId + "/" + AppConfig.userId;
            } else {
                requestUrl = "a/communityNoLogin/getQuestion/" + contentId + "/0";
            }

            //发送请求
            httpClient.get(this, requestUrl, new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    //取出数据
                    CommunityQuestionResp2 communityQuestionResp2 = JsonUtils.fromJson(result, CommunityQuestionResp2.class);

                    // bindQuestion reads resp.getData() directly, so it expects a parsed response
                    // that carries data.
                    bindQuestion(communityQuestionResp2);
                }

                @Override
                public void onFailure(Call call, Response response, Exception exception) {
                    // handleFailure is inherited from BaseActivity and receives the raw response.
                    handleFailure(response);
                }
            });
            // Both flags are still false here, so bindAnswers takes its first-load branch for this
            // page.
            loadAnswers(); //查询回帖列表
        }
    }

    /**
     * Content of question image 1, if there is one; kept so bindQuestion can prefer it as the
     * share image.
     */
    private String firstImageUrl;
    /**
     * Image URL used by every share target: the first question image, else AppConfig.shareLogoUrl,
     * else unset.
     */
    private String shareImageUrl;

    /**
     * Copies the question into the header views and hides any label or image grid that has no
     * data. Also records questionText and shareImageUrl for later sharing.
     */
    private void bindQuestion(CommunityQuestionResp2 resp) {

        CommunityQuestion communityQuestion = resp.getData();
        User user = communityQuestion.getUser(); //user从question里取

        // A value of 1 shows a fixed anonymous name. A value of 2 with a user shows the real name.
        // Any other value, or a missing user, leaves the name view as inflated.
        String isAnonymit = communityQuestion.getIsAnonymit();
        if (!TextUtils.isEmpty(isAnonymit) && isAnonymit.equals("1")) { //匿名
            userNameView.setText("匿名");
        } else if (user != null && !TextUtils.isEmpty(isAnonymit) && isAnonymit.equals("2")) { //实名假如user不为空
            userNameView.setText(user.getName()); //取实名
        }

        // When the photo is empty Glide is not called, so the logo keeps whatever the layout gives
        // it.
        if (user != null) { //空判断
            String photo = user.getPhoto();
            if (!TextUtils.isEmpty(photo)) {//头像不为空
                Glide.with(this).load(photo).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar)
                        .into(userLogo);
            }
        }

        createTimeView.setText(communityQuestion.getCreateDate()); //时间
        questionText = communityQuestion.getQuestionText();
        // Empty text leaves contentView unchanged, while questionText is still stored, possibly as
        // null.
        if (!TextUtils.isEmpty(questionText)) { //展示文字
            contentView.setText(questionText);
        }

        // Each of the three labels either shows its text or is set to GONE, so an empty label
        // leaves no gap.
        String label1 = communityQuestion.getLabel1(); //填写标签
        if (!TextUtils.isEmpty(label1)) {
            label1View.setText(label1);
        } else { //不填写
            label1View.setVisibility(View.GONE);
        }

        String label2 = communityQuestion.getLabel2(); //填写标签
        if (!TextUtils.isEmpty(label2)) {
            label2View.setText(label2);
        } else { //不填写
            label2View.setVisibility(View.GONE);
        }

        String label3 = communityQuestion.getLabel3(); //填写标签
        if (!TextUtils.isEmpty(label3)) {
            label3View.setText(label3);
        } else {
            label3View.setVisibility(View.GONE);
        }

        // Gold is shown as text plus the yuan suffix, so 5 becomes 5元; missing gold shows 0元.
        String questionGold = communityQuestion.getQuestionGold();
        if (!TextUtils.isEmpty(questionGold)) {
            goldCountView.setText(questionGold + "元");
        } else {
            goldCountView.setText("0元");
        }

        // A null count leaves msgCountView as the layout has it.
        if (communityQuestion.getAnswerNumber() != null) {
            msgCountView.setText(communityQuestion.getAnswerNumber().toString());
        }


        SysFileMeta questionImg1 = communityQuestion.getQuestionImg1();
        SysFileMeta questionImg2 = communityQuestion.getQuestionImg2();
        SysFileMeta questionImg3 = communityQuestion.getQuestionImg3();

        // Grid URLs keep the question's order and skip absent slots, so having images 1 and 3
        // gives a two-item list.
        List<String> list = new ArrayList<>();
        if (questionImg1 != null) {
            // Only image 1 feeds firstImageUrl, so when only images 2 or 3 exist the share image
            // falls back to the logo.
            firstImageUrl = questionImg1.getFileContent();
            list.add(firstImageUrl);
        }
        if (questionImg2 != null) {
            list.add(questionImg2.getFileContent());
        }
        if (questionImg3 != null) {
            list.add(questionImg3.getFileContent());
        }

        //没有图片时使用默认的分享图
        if (!isEmpty(firstImageUrl)) {
            shareImageUrl = firstImageUrl;
        } else if (!TextUtils.isEmpty(AppConfig.shareLogoUrl)) {
            shareImageUrl = AppConfig.shareLogoUrl;
        }

        // The grid is hidden, not given an empty list, when there are no images.
        if (list.size() != 0) { //有图片 展示
            nineGridLayout.setUrlList(list);
        } else { //没有图片 隐藏
            nineGridLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 查询回帖列表
     */
    public void loadAnswers() {

        // The request body is an answer whose question carries only contentId, serialized to JSON.
        // Page and size go in the path, so page 2 with size 10 posts to
        // .../getListAllCommunityAnswer/2/10.
        CommunityAnswer answer = new CommunityAnswer();
        CommunityQuestion question = new CommunityQuestion(contentId);
        answer.setCommunityQuestion(question);
        String jsonParam = JsonUtils.toJson(answer);

        httpClient.post(this, "a/communityNoLogin/getListAllCommunityAnswer/" + page + "/" + pageSize, jsonParam, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityAnswerResp resp = JsonUtils.fromJson(result, CommunityAnswerResp.class);
                bindAnswers(resp);//数据展示

            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // On failure only the active gesture is closed, and a first-load failure changes
                // nothing. A failed load-more undoes the increment made in onLoadMore, so the next
                // attempt asks for the same page again.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false); //下拉结束 false
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete(); //上拉结束

                }
            }
        });
    }

    /**
     * First ends the list's refresh or load-more animation. Then it updates the empty hint, the
     * load-more switch and the answers list, depending on which of the two flags is set.
     */
    private void bindAnswers(CommunityAnswerResp resp) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }

        // A null response shows the empty hint and returns early, before either flag is reset
        // below.
        if (resp == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        List<CommunityAnswer> communityAnswerList = resp.getData();


        // A full page of 10 or more keeps load-more enabled, and fewer items or a null list turn
        // it off. For example, 7 returned answers disable further loading.
        if (communityAnswerList != null && communityAnswerList.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        if (communityAnswerList != null) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // A refresh replaces all rows with the newly fetched page 1.
        if (refreshing) { //下拉刷新
            refreshing = false;


            answers.clear();
            if (communityAnswerList != null) {

                answers.addAll(communityAnswerList);
                answerAdapter.setData(answers);
            }
        } else if (loadingMore) { //上拉加载更多
            loadingMore = false;

            if (communityAnswerList != null) {

                // Appends at the end and notifies only the new range. With 10 rows present and 4
                // new ones, answers grows to 14 and positions 10 to 13 are reported as inserted.
                answers.addAll(answers.size(), communityAnswerList);
                answerAdapter.notifyItemRangeInserted(answers.size() - communityAnswerList.size(), communityAnswerList.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else { //第一次加载
            // First load from loadQuestion: clear the list, then rebind it with the fetched page.
            answers.clear();
            answerAdapter.notifyDataSetChanged();

            if (communityAnswerList != null) {
                answers.addAll(communityAnswerList);

                answerAdapter.setData(answers);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Every clickable view in the header, the toolbar and both popups is dispatched here by
        // id, so a new button must register this listener and add a case.
        switch (view.getId()) {
            case R.id.icon_problem_back:
                finish();
                break;
            case R.id.icon_add:
                showMoreMenu();
                break;
            // The return item opens MainActivity and closes this screen.
            case R.id.rl_return2:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            // Collect and share close the more menu first, then require login.
            case R.id.rl_collect2:
                moreMenu.dismiss();
                if (LoginState.loggedIn) {
                    collectQuestion();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_share2:
                moreMenu.dismiss();
                if (LoginState.loggedIn) {
                    showShareMenu();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_question_delete: //删除
                if (LoginState.loggedIn) {
                    showDeleteConfirm();
                } else {
                    toLogin();
                }
                break;
            // WeChat targets check installation first, and the popup stays open when WeChat is
            // missing. The number passed to prepareShareThumbnail is the handler message code: 1
            // for friend, 2 for timeline, 3 for Weibo.
            case R.id.tv_wx_friend: //分享微信好友
                if (wxInstalled) {
                    sharePopup.dismiss();
                    if (LoginState.loggedIn) {
                        prepareShareThumbnail(shareImageUrl, 1);
                    } else {
                        toLogin();
                    }
                } else {
                    showToast("请安装微信客户端");
                }
                break;
            case R.id.tv_wx_friends: //分享微信朋友圈
                if (wxInstalled) {
                    sharePopup.dismiss();
                    if (LoginState.loggedIn) {
                        prepareShareThumbnail(shareImageUrl, 2);
                    } else {
                        toLogin();
                    }
                } else {
                    showToast("请安装微信客户端");
                }
                break;
            // QQ targets pass the image URL straight to the helper, so no thumbnail thread is
            // used.
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (LoginState.loggedIn) {
                    shareToQq();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (LoginState.loggedIn) {
                    shareToQzone();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (LoginState.loggedIn) {
                    prepareShareThumbnail(shareImageUrl, 3);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
        }
    }

    /**
     * Builds a new focusable popup on each call, centres it, and dims the window to half opacity
     * until the popup is dismissed.
     */
    private void showMoreMenu() {
        View moreView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        moreMenu = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        moreView.findViewById(R.id.rl_collect2).setOnClickListener(this);
        moreView.findViewById(R.id.rl_share2).setOnClickListener(this);
        moreView.findViewById(R.id.rl_return2).setOnClickListener(this);

        ((TextView) moreView.findViewById(R.id.tv_word1)).setText("收藏问题");
        ((TextView) moreView.findViewById(R.id.tv_word2)).setText("举报问题");
        ((TextView) moreView.findViewById(R.id.tv_word3)).setText("分享问题");

        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        moreMenu.setBackgroundDrawable(new BitmapDrawable());
        moreMenu.setOutsideTouchable(true);
        moreMenu.setFocusable(true);

        // The anchor is a freshly inflated copy of the activity layout, not the view on screen.
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_question_detail2, null);
        moreMenu.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // Only the dismiss listener undoes the dimming, by restoring alpha to 1.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Builds a full-width share sheet at the bottom, dims the window to 0.3 and restores it on
     * dismiss; every button in it goes to onClick.
     */
    private void showShareMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        view.findViewById(R.id.qq_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        view.findViewById(R.id.tv_weibo).setOnClickListener(this);

        // The background is set to null here, unlike the more menu.
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_question_detail2, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * Decodes the share image at 80 by 80 on a new thread and sends the bitmap to handler with
     * what as the message code, so the chosen share call runs back on the handler's thread.
     */
    private void prepareShareThumbnail(final String imageUrl, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapLoader.loadBitmap(imageUrl, 80, 80);
                Message message = new Message();
                message.what = what;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there. Codes
     * 1, 2 and 3 map to WeChat friend, WeChat timeline and Weibo, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //返回微信加载完成的缩略图
                    Bitmap bitmap = (Bitmap) msg.obj;
                    shareToWxFriend(bitmap);
                    break;
                case 2:
                    bitmap = (Bitmap) msg.obj;
                    shareToWxTimeline(bitmap);
                    break;
                case 3:
                    bitmap = (Bitmap) msg.obj;
                    shareToWeibo(bitmap);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes QQ share results to a new QqShareListener, which reports cancel and error by
        // toast.
        Tencent.handleResultData(data, new QqShareListener());
    }

    // 自定义监听器实现 IUiListener 接口后，需要实现的3个方法
    // onComplete onError onCancel 分享成功、失败、取消
    private QqShareListener shareListener = new QqShareListener();

    /**
     * Shows a toast on cancel and on error; a completed share shows nothing.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onCancel() {
            showToast("分享取消");
        }

        @Override
        public void onError(UiError error) {
            showToast("分享错误" + error.errorMessage);
        }
    }

    /**
     * All share helpers get the same link, title and a subtitle naming AppConfig.userName;
     * questionText is null until bindQuestion has run.
     */
    private void shareToQq() {
        QqShareHelper.shareToQq(tencentApi, this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, shareListener);
    }

    private void shareToQzone() {
        QqShareHelper.shareToQzone(tencentApi, this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, shareListener);
    }

    /**
     * WeChat and Weibo receive the thumbnail bitmap from the handler rather than a URL.
     */
    private void shareToWxFriend(Bitmap bitmap) {
        WxShareHelper.shareToFriend(wxApi, context, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    private void shareToWxTimeline(Bitmap bitmap) {
        WxShareHelper.shareToTimeline(wxApi, context, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    private void shareToWeibo(Bitmap bitmap) {
        WeiboShareHelper.share(weiboShareHandler, this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    /**
     * The buttons are looked up only after the custom layout has been set on the dialog's window.
     */
    private void showDeleteConfirm() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        // Touches outside do not close the dialog; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);

        ((TextView) dialog.findViewById(R.id.tv_content)).setText("是否要删除");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request starts, so it does not stay open
                // during it.
                deleteQuestion();
            }
        });
    }

    private void deleteQuestion() {
        // On success the screen finishes; on failure the server's returnMsg from the response body
        // is shown as a toast.
        httpClient.get(this, "a/u/communityLogin/deleteCommunityQuestion/" + contentId, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                if (response != null) {
                    try {
                        // Reads the body of the failed response and parses it as BaseResp to get
                        // its message.
                        BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts a collect record that names this question by id with file type 3, then shows a toast
     * with success or the server's message.
     */
    private void collectQuestion() {
        CommunityCollect collect = new CommunityCollect();
        CommunityQuestion question = new CommunityQuestion();
        question.setId(contentId);
        collect.setCommunityQuestion(question);
        collect.setFileType("3");
        String s = JsonUtils.toJson(collect);
        httpClient.post(this, "a/u/communityLogin/onlyCollect", s, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                showToast("收藏成功");
            }

            @Override
            public void onFailure(Call call, Response response, Exception exception) {
                if (response != null) {
                    try {
                        BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {

        // Waits 3 seconds before setting refreshing and resetting to page 1, so the flag is set
        // only when the request actually starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadAnswers();
            }
        }, 3000);

    }

    @Override
    public void onLoadMore() {
        // Uses the same 3 second delay; page is incremented before the request and decremented
        // again if it fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                loadAnswers();
            }
        }, 3000);
    }


    @Override
    protected void onDestroy() {
        // Clears the references to both popups without dismissing them.
        if (moreMenu != null) {
            moreMenu = null;
        }
        if (sharePopup != null) {
            sharePopup = null;
        }
        super.onDestroy();
    }

    /**
     * Weibo share outcomes are received here but produce no feedback.
     */
    @Override
    public void onWbShareSuccess() {
    }

    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share result in a new intent; doResultIntent reports it to this
        // activity's WbShareCallback methods.
        weiboShareHandler.doResultIntent(intent, this);
    }
}
