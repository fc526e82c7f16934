/*
 * Shows one community question with a paged list of its answers, and lets the user follow the
 * asker, collect the question and share it to WeChat, QQ, QZone or Weibo. onCreate builds the
 * header and list, then loadQuestion fills the header from one GET and starts the first answer
 * page through loadAnswers. Pull-to-refresh and load-more set isRefreshing or isLoadingMore and
 * pageIndex before calling loadAnswers again, and showAnswers reads those flags to choose between
 * replacing and appending rows. For WeChat and Weibo, a share first downloads a thumbnail on a
 * worker thread and hands it to the main-thread handler by message code. QQ shares pass the image
 * URL instead.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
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
 * 说明：问题详情
 */
public class AnswerDetailActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    private XRecyclerView recyclerView;
    private View headerView;

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    private NineGridTestLayout imageGrid;
    private TextView msgCountText;
    private TextView followButton;
    private TextView label1Text;
    private TextView label2Text;
    private TextView label3Text;
    private TextView goldText;
    private TextView emptyText;

    /**
     * Backing list for the answer rows. The adapter receives this same reference, so every change
     * here must be followed by an adapter notify call.
     */
    private List<CommunityAnswer> answerList;
    private AnswerAdapter adapter;

    /**
     * One-based page number sent in the answer URL. Refresh resets it to 1, load-more increments
     * it, and a failed load-more decrements it again.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the server. It is also the threshold showAnswers uses to tell that the
     * last page has arrived.
     */
    private int pageSize = 10;
    /**
     * Set by onRefresh before the request and cleared by showAnswers or the error callback. While
     * it is set, the response replaces the list.
     */
    private boolean isRefreshing;
    /**
     * Set by onLoadMore before the request and cleared when the response or error arrives. While
     * it is set, the response is appended.
     */
    private boolean isLoadingMore;

    /**
     * Used in the question URL, the share URL, the answer request body and the collect request.
     */
    private String answerId;//问题id
    /**
     * Filled only by showQuestion when the response carries a user. followQuestion puts it in its
     * URL, so it stays null until the question has loaded.
     */
    private String userId;//提问者id
    private String questionUrl; //请求问题头部接口
    private String shareUrl;
    /**
     * First question image URL, or the app default image when there is none. It is the source for
     * both downloaded thumbnails and QQ image links.
     */
    private String shareImageUrl;
    /**
     * Saved from the question response and used as the title of every share.
     */
    private String questionText;
    private String firstImagePath;

    /**
     * Rebuilt on each tap of the add icon. The collect and share rows live inside it, so it exists
     * whenever their clicks arrive.
     */
    private PopupWindow actionPopup;
    private PopupWindow sharePopup;

    //微信接口
    private IWXAPI wxApi;
    /**
     * WeChat install state is read once in initViews and not rechecked when the share buttons are
     * tapped.
     */
    private boolean wxInstalled;
    //QQ接口
    private Tencent tencentApi;
    private ShareListener qqListener = new ShareListener();

    //微博接口
    private WbShareHandler weiboShareHandler;

    /**
     * initViews must run before loadQuestion, because the HTTP callbacks write into header views
     * that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        initViews();
        loadQuestion();
    }

    private void initViews() {
        // The header is inflated without a parent so it can be added to the recycler as its header
        // row. All question widgets below are found inside it, not in the activity layout.
        headerView = View.inflate(this, R.layout.item_rv_detail2, null);

        //发帖人信息
        followButton = (TextView) headerView.findViewById(R.id.tv_question_delete);
        // Default label shown until the question response reports the real follow status.
        followButton.setText("+关注");
        avatarView = (CircleImageView) headerView.findViewById(R.id.question_user_logo);
        nameText = (TextView) headerView.findViewById(R.id.question_engineer_name);
        timeText = (TextView) headerView.findViewById(R.id.question_create_time);
        //问题内容
        contentText = (TextView) headerView.findViewById(R.id.question_trouble_content);
        //对标签重新进行设置
        goldText = (TextView) headerView.findViewById(R.id.question_gold_count);
        label1Text = (TextView) headerView.findViewById(R.id.question_label1);
        label2Text = (TextView) headerView.findViewById(R.id.question_label2);
        label3Text = (TextView) headerView.findViewById(R.id.question_label3);
        //回复人数
        msgCountText = (TextView) headerView.findViewById(R.id.question_msg_count);
        imageGrid = (NineGridTestLayout) headerView.findViewById(R.id.question_nine_grid);
        //加载为空显示状态
        emptyText = (TextView) headerView.findViewById(R.id.tv_empty);

        //微信分享接口
        wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        wxInstalled = wxApi.isWXAppInstalled();
        //QQ分享接口
        tencentApi = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        //微博分享接口
        WbSdk.install(this, new AuthInfo(this, "WEIBO_APP_KEY_PLACEHOLDER", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The handler is registered here so that onNewIntent can pass Weibo share results to it.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        // The list is created before the adapter, which holds this exact instance.
        answerList = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.rv_detail);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setNoDataShow(false);
        // The header is added before setAdapter, so the question block sits above the answer rows.
        recyclerView.addHeaderView(headerView);
        recyclerView.setNoDataShow(false);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new AnswerAdapter(this, answerList);
        recyclerView.setAdapter(adapter);

        followButton.setOnClickListener(this);
        findView(R.id.icon_add).setOnClickListener(this);

        findView(R.id.icon_problem_back).setOnClickListener(this);
    }

    /**
     * Reads the question id from the ANSWER_ID extra and builds the share link and question URL.
     * For example, id "42" and logged-in user "7" give "a/communityNoLogin/getQuestion/42/7";
     * logged out, it ends in "/0". The question GET and the first answer page start together, and
     * their responses may arrive in either order.
     */
    private void loadQuestion() {
        Intent intent = getIntent();
        answerId = intent.getStringExtra("ANSWER_ID");
        shareUrl = AppConfig.baseUrl + "/communityQuestion/content/" + answerId;
        if (LoginState.isLogin) {
            questionUrl = "a/communityNoLogin/getQuestion/" + answerId + "/" + AppConfig.userId;
        } else {
            questionUrl = "a/communityNoLogin/getQuestion/" + answerId + "/0";
        }
        httpClient.get(this, questionUrl, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // showQuestion reads resp.getData() without a null check, so it expects a parsed
                // body that contains data.
                CommunityQuestionResp2 resp = JsonUtils.fromJson(result, CommunityQuestionResp2.class);
                showQuestion(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });

        // Both paging flags are still false here, so showAnswers takes its first-load branch for
        // this response.
        loadAnswers();
    }

    /**
     * Copies the question into the header and fills the fields that sharing and following read
     * later: userId, questionText, firstImagePath and shareImageUrl.
     */
    private void showQuestion(CommunityQuestionResp2 resp) {
        CommunityQuestion data = resp.getData();
        User user = data.getUser();
        //1是匿名，2是实名
        String isAnonymit = data.getIsAnonymit();
        // "1" shows the anonymous label and "2" shows the asker's name. Any other value leaves the
        // name text as the layout set it.
        if (!TextUtils.isEmpty(isAnonymit) && isAnonymit.equals("1")) {
            nameText.setText("匿名");
        } else if (user != null && !TextUtils.isEmpty(isAnonymit) && isAnonymit.equals("2")) {
            nameText.setText(user.getName());
        }
        if (user != null) {
            userId = user.getId();
            String photo = user.getPhoto();
            if (!TextUtils.isEmpty(photo)) {
                Glide.with(this)
                        .load(photo)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(avatarView);
            }
        }

        // "1" shows the followed style and "0" the follow style. "-1" hides the button, and any
        // other value keeps the default set in initViews.
        String followStatus = data.getFollowStatus();
        if ("1".equals(followStatus)) {
            followButton.setText("已关注");
            followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorC));
            followButton.setBackgroundResource(R.drawable.circle_sel_shape);
        } else if ("0".equals(followStatus)) {
            followButton.setText("+关注");
            followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorBlue));
            followButton.setBackgroundResource(R.drawable.circle_normal_shape);
        } else if ("-1".equals(followStatus)) {
            followButton.setVisibility(View.GONE);
        }
        timeText.setText(data.getCreateDate());
        questionText = data.getQuestionText();
        if (!TextUtils.isEmpty(questionText)) {
            contentText.setText(questionText);
        }

        // Each empty label is hidden. Nothing here makes a label visible again.
        String label1 = data.getLabel1();
        if (!TextUtils.isEmpty(label1)) {
            label1Text.setText(label1);
        } else {
            label1Text.setVisibility(View.GONE);
        }
        String label2 = data.getLabel2();
        if (!TextUtils.isEmpty(label2)) {
            label2Text.setText(label2);
        } else {
            label2Text.setVisibility(View.GONE);
        }
        String label3 = data.getLabel3();
        if (!TextUtils.isEmpty(label3)) {
            label3Text.setText(label3);
        } else {
            label3Text.setVisibility(View.GONE);
        }
        // The amount is shown with the 元 suffix, and an empty value is shown as "0元".
        String questionGold = data.getQuestionGold();
        if (!TextUtils.isEmpty(questionGold)) {
            goldText.setText(questionGold + "元");
        } else {
            goldText.setText("0元");
        }
        Integer answerNumber = data.getAnswerNumber();
        msgCountText.setText(answerNumber + "");

        // Up to three images are collected in order, skipping null slots. Only the first slot also
        // supplies the share thumbnail.
        SysFileMeta questionImg1 = data.getQuestionImg1();
        SysFileMeta questionImg2 = data.getQuestionImg2();
        SysFileMeta questionImg3 = data.getQuestionImg3();
        List<String> list = new ArrayList<>();
        if (questionImg1 != null) {
            firstImagePath = questionImg1.getFileContent();
            list.add(firstImagePath);
        }
        if (questionImg2 != null) {
            list.add(questionImg2.getFileContent());
        }
        if (questionImg3 != null) {
            list.add(questionImg3.getFileContent());
        }
        // When the first image slot is empty, the configured default image is used. If that is
        // empty too, shareImageUrl keeps its previous value.
        if (!isEmpty(firstImagePath)) {
            shareImageUrl = firstImagePath;
        } else if (!TextUtils.isEmpty(AppConfig.defaultImageUrl)) {
            shareImageUrl = AppConfig.defaultImageUrl;
        }
        // The grid is hidden when none of the three images is present.
        if (list.size() != 0) {
            imageGrid.setUrlList(list);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page of answers for the current question, with pageIndex and pageSize in the
     * path. For example, page 2 gives ".../getListAllCommunityAnswer/2/10". The body is a
     * CommunityAnswer that carries only the question id.
     */
    public void loadAnswers() {
        String url = "a/communityNoLogin/getListAllCommunityAnswer/" + pageIndex + "/" + pageSize;
        CommunityAnswer answer = new CommunityAnswer();
        answer.setCommunityQuestion(new CommunityQuestion(answerId));
        String body = JsonUtils.toJson(answer);
        httpClient.post(this, url, body, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityAnswerResp resp = JsonUtils.fromJson(result, CommunityAnswerResp.class);
                showAnswers(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On error, a refresh just stops its spinner with a failure flag. A load-more also
                // undoes its pageIndex increment, so the next load-more asks for the same page. A
                // failed first load changes nothing.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * The refresh or load-more indicator is stopped first. The response then decides the empty
     * text, whether load-more stays enabled, and whether rows are replaced, appended or loaded for
     * the first time.
     */
    private void showAnswers(CommunityAnswerResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            List<CommunityAnswer> data = resp.getData();
            //不足一页，不需要加载更多，全部数据已经加载完成
            if (data == null || data.size() < pageSize) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            if (data != null) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            // A refresh clears the old rows and notifies before adding the new page, so the list
            // shows only page 1.
            if (isRefreshing) {//刷新
                isRefreshing = false;
                answerList.clear();
                adapter.notifyDataSetChanged();
                if (data != null) {
                    answerList.addAll(data);
                    adapter.setData(answerList);
                }
            } else if (isLoadingMore) {//加载更多
                isLoadingMore = false;
                if (data != null) {//有更多数据的情况
                    // New rows go at the end, and the inserted range starts at the old size. For
                    // example, 10 existing rows plus 10 new rows notify an insert at index 10 with
                    // count 10.
                    answerList.addAll(answerList.size(), data);
                    adapter.notifyItemRangeInserted(answerList.size() - data.size(), data.size());
                } else {//没有更多数据
                    recyclerView.loadMoreComplete();
                }
            } else { // 第一次加载的情况
                answerList.clear();
                adapter.notifyDataSetChanged();
                if (data != null) {
                    answerList.addAll(data);
                    adapter.setData(answerList);
                }
            }
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        // After a 2000 ms delay, the refresh flag is set and the page is reset to 1 before the
        // request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageIndex = 1;
                loadAnswers();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {//加载更多
        // After a 2000 ms delay, the page is incremented before the request. The error path in
        // loadAnswers rolls it back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageIndex++;
                loadAnswers();
            }
        }, 2000);
    }

    /**
     * Handles clicks from the activity, the header, and both popups through one listener. Collect,
     * share, follow and every share target first require login and send the user to login
     * otherwise. The WeChat rows check installation before dismissing the popup, so without WeChat
     * the popup stays open and a toast is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_problem_back:
                finish();
                break;
            // A new action popup is built on every tap.
            case R.id.icon_add:
                showActionPopup();
                break;
            case R.id.rl_return2:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.rl_collect2: {
                actionPopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                collectQuestion();
                break;
            }
            case R.id.rl_share2: {
                actionPopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                showSharePopup();
                break;
            }
            case R.id.tv_question_delete: {
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                followQuestion();
                break;
            }
            case R.id.tv_wx_friend: {//分享给微信好友
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    break;
                }
                //开启线程下载分享的图片
                downloadShareImage(shareImageUrl, 1);
                break;
            }
            case R.id.tv_wx_friends: {
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    break;
                }
                //开启线程下载分享的图片
                downloadShareImage(shareImageUrl, 2);
                break;
            }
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
                shareToQZone();
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }
                downloadShareImage(shareImageUrl, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the collect/share/return popup centred on the screen and dims the activity window to
     * alpha 0.5. The dismiss listener restores alpha 1.0.
     */
    private void showActionPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        actionPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_collect2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_return2).setOnClickListener(this);
        TextView word1 = (TextView) contentView.findViewById(R.id.tv_word1);
        word1.setText("收藏问题");
        TextView word3 = (TextView) contentView.findViewById(R.id.tv_word3);
        word3.setText("分享问题");
        // A non-null background is set so that outside touches can dismiss the popup on older
        // platform versions.
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        actionPopup.setOutsideTouchable(true);
        actionPopup.setFocusable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_answer_detail, null);
        actionPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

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
     * Shows the share-target popup at full width along the bottom and dims the window to alpha 0.3
     * until it is dismissed.
     */
    private void showSharePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        contentView.findViewById(R.id.qq_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_weibo).setOnClickListener(this);
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_answer_detail, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Loads an 80x80 bitmap from url on a new thread and posts it to the handler with the given
     * code. The share itself therefore runs on the main thread after the download finishes.
     */
    private void downloadShareImage(String url, int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //下载分享图片后发送消息告诉UI线程分享图片已经下载完成
                Bitmap bitmap = BitmapLoader.load(url, 80, 80);

                Message msg = new Message();
                msg.what = what;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The Handler is created during field initialisation on the main thread, so handleMessage runs
     * there. Message codes match those passed to downloadShareImage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    shareToWxFriend((Bitmap) msg.obj);
                    break;
                }
                case 2: {
                    shareToWxTimeline((Bitmap) msg.obj);
                    break;
                }
                case 3:
                    shareToWeibo((Bitmap) msg.obj);
                default:
                    break;
            }
        }
    };

    //tv_wx_friend
    private void shareToWxFriend(Bitmap thumb) {
        String title = questionText;
        String desc = "来自" + AppConfig.userName + "的动态";
        WxShareHelper.shareToFriend(wxApi, context, shareUrl, title, desc, thumb);
    }

    //tv_wx_friends
    private void shareToWxTimeline(Bitmap thumb) {
        String title = questionText;
        String desc = "来自" + AppConfig.userName + "的动态";
        WxShareHelper.shareToTimeline(wxApi, context, shareUrl, title, desc, thumb);
    }

    //qq_friend
    private void shareToQq() {
        String title = questionText;
        String desc = "来自" + AppConfig.userName + "的动态";
        String imgUrl = shareImageUrl;
        int shareType = 0;
        QqShareHelper.shareToQq(tencentApi, this, shareUrl, title, desc, shareType, imgUrl, qqListener);
    }

    //tv_qqZone
    private void shareToQZone() {
        String title = questionText;
        String desc = "来自" + AppConfig.userName + "的动态";
        String imgUrl = shareImageUrl;
        int shareType = 0;
        QqShareHelper.shareToQzone(tencentApi, this, shareUrl, title, desc, shareType, imgUrl, qqListener);
    }

    //weibo

    /**
     * 分享到微博
     */
    private void shareToWeibo(Bitmap thumb) {
        String title = questionText;
        String desc = "来自" + AppConfig.userName + "的动态";
        String url = shareUrl;
        WeiboShareHelper.share(weiboShareHandler, this, url, title, desc, thumb);
    }

    /**
     * 收藏问题
     */
    private void collectQuestion() {
        // Sends a collect request that carries the question id and file type "3". On error, the
        // response body is parsed as BaseResp and its message is shown as a toast; parse failures
        // are only printed.
        CommunityCollect collect = new CommunityCollect();
        CommunityQuestion question = new CommunityQuestion();
        question.setId(answerId);
        collect.setCommunityQuestion(question);
        collect.setFileType("3");
        String body = JsonUtils.toJson(collect);
        httpClient.post(this, "a/u/communityLogin/onlyCollect", body, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                showToast("收藏成功");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 关注问题
     */
    private void followQuestion() {
        // Posts the follow request with the asker's id, so it depends on showQuestion having set
        // userId. A non-null data field in the response selects the followed style, and a null one
        // selects the follow style.
        httpClient.get(this, "a/u/communityLogin/submitCommunityFollow/" + userId, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityFollowReap resp = JsonUtils.fromJson(result, CommunityFollowReap.class);
                Object data = resp.getData();
                if (data != null) {
                    followButton.setText("已关注");
                    followButton.setTextColor(ActivityCompat.getColor(AnswerDetailActivity.this, R.color.colorC));
                    followButton.setBackgroundResource(R.drawable.circle_sel_shape);
                } else {
                    followButton.setText("+关注");
                    followButton.setTextColor(ActivityCompat.getColor(AnswerDetailActivity.this, R.color.colorBlue));
                    followButton.setBackgroundResource(R.drawable.circle_normal_shape);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 微博分享回调监听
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

    /**
     * QQ share results arrive here and go to a new ShareListener, which shows the same toasts as
     * qqListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.handleResultData(data, new ShareListener());
    }

    /**
     * Reacts to QQ share callbacks: a toast on cancel or error, and nothing on completion.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            showToast("分享取消");
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享错误" + uiError.errorMessage);
        }
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        // 微博
        weiboShareHandler.doResultIntent(data, this);
    }
}
