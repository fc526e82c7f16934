/*
 * Shows one community question with its paged answers, and lets the user collect it, share it or
 * follow its asker. onCreate wires the views and share SDKs in initViews, then loadData sends two
 * independent requests: the question fills a header view placed in the XRecyclerView, and the
 * answers fill the adapter's list. Pull-to-refresh and load-more set the refreshing or loadingMore
 * flag and pageIndex before calling loadAnswers, and bindAnswers reads those flags to choose
 * between replacing and appending. Clicks from the screen and from both popups all go through
 * onClick. Sharing and following read questionText, shareImageUrl and userId, which only
 * bindQuestion sets.
 */
package com.brirono.xbs.ui.activity.answer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityAnswer;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.adapter.ZoneImageListAdapter;
import com.brirono.xbs.ui.adapter.AnswerListAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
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

public class AnswerDetailActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {

    /**
     * Rebuilt on every loadQuestion call, so the login state at that moment decides the user
     * segment of the question URL.
     */
    private String                  requestUrl;
    /**
     * Id of the question's author, taken from the question response; it stays null until
     * bindQuestion runs, and followAuthor puts it into its URL and its event.
     */
    private String                  userId;
    /**
     * Read from the "ANSWER_ID" extra; it keys the question request, the answer list request, the
     * share link and the collect request.
     */
    private String                  questionId;
    private String                  shareUrl;
    /**
     * Set by bindQuestion and passed as the title text to every share helper call.
     */
    private String      questionText;
    /**
     * Only the first question image sets this; shareImageUrl prefers it over the user's own photo.
     */
    private String                  firstImageUrl;
    private String                  shareImageUrl;

    /**
     * Pixel widths read from dimension resources in initViews; bindQuestion picks one by the
     * number of question images.
     */
    public  int                     singleColumnWidth;
    public  int                     doubleColumnWidth;
    public  int                     tripleColumnWidth;

    /**
     * Both popups are created anew each time they are shown; onClick dismisses them when one of
     * their items is tapped.
     */
    private PopupWindow             actionPopup;
    private PopupWindow             sharePopup;
    private WbShareHandler weiboHandler;

    private IWXAPI                  wxApi;
    private Tencent                 tencentApi;

    /**
     * Checked once in initViews; the WeChat share cases in onClick rely on this cached value.
     */
    private boolean                 wxInstalled;
    /**
     * bindAnswers and onFailed test refreshing before loadingMore, so refreshing takes precedence
     * if both are set.
     */
    private boolean                 refreshing;
    private boolean                 loadingMore;

    /**
     * One-based page number: a refresh resets it to 1, load-more raises it before the request, and
     * a failed load-more lowers it again.
     */
    private int                     pageIndex = 1;
    /**
     * Sent as a path segment after pageIndex on every answer request.
     */
    private int                     pageSize  = 10;

    private List<CommunityAnswer>     answers;
    private AnswerListAdapter2         adapter;

    private XRecyclerView           recyclerView;
    private CircleImageView         avatarView;

    private View        headerView;
    private TextView    engineerNameView;
    private TextView    createTimeView;
    private TextView    troubleContentView;
    private TextView    goldCountView;
    private TextView    label1View;
    private TextView    label2View;
    private TextView    label3View;
    private TextView    msgCountView;
    private TextView    emptyView;
    private TextView    followButton;
    private NoScrollGridView imageGrid;

    /**
     * One listener instance serves both QQ share calls and the result routing in onActivityResult.
     */
    private QqShareListener qqListener = new QqShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        // initViews must run before loadData, because the request callbacks write into header
        // views and the adapter that it creates.
        initViews();
        loadData();
    }

    private void initViews() {
        questionId = getIntent().getStringExtra("ANSWER_ID");
        shareUrl = "https://www.app.example/communityQuestion/content/" + questionId;
        // Inflated without a parent and added as the recycler's header, so the question scrolls
        // together with its answers.
        headerView = View.inflate(this, R.layout.item_rv_detail2, null);
        followButton = (TextView) headerView.findViewById(R.id.tv_question_delete);
        // Default label until bindQuestion applies the server's follow status.
        followButton.setText("+关注");
        avatarView = (CircleImageView) headerView.findViewById(R.id.question_user_logo);
        engineerNameView = (TextView) headerView.findViewById(R.id.question_engineer_name);
        createTimeView = (TextView) headerView.findViewById(R.id.question_create_time);
        troubleContentView = (TextView) headerView.findViewById(R.id.question_trouble_content);
        goldCountView = (TextView) headerView.findViewById(R.id.question_gold_count);
        label1View = (TextView) headerView.findViewById(R.id.question_label1);
        label2View = (TextView) headerView.findViewById(R.id.question_label2);
        label3View = (TextView) headerView.findViewById(R.id.question_label3);
        msgCountView = (TextView) headerView.findViewById(R.id.question_msg_count);
        imageGrid = (NoScrollGridView) headerView.findViewById(R.id.grid_question);
        emptyView = (TextView) headerView.findViewById(R.id.tv_empty);

        // The WeChat API is created on the application context, and its install check is cached in
        // wxInstalled.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        wxInstalled = wxApi.isWXAppInstalled();

        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",this);

        // The Weibo SDK is installed before the WbShareHandler is built and registered; share
        // results come back through onNewIntent.
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();

        // The adapter receives this same list, and bindAnswers mutates it in place before
        // notifying the adapter.
        answers = new ArrayList<>();
        recyclerView = (XRecyclerView) findViewById(R.id.rv_detail);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setNoDataShow(false);
        recyclerView.addHeaderView(headerView);
        recyclerView.setNoDataShow(false);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new AnswerListAdapter2(this, answers);
        recyclerView.setAdapter(adapter);

        singleColumnWidth = getResources().getDimensionPixelOffset(R.dimen.dp180);
        doubleColumnWidth = getResources().getDimensionPixelOffset(R.dimen.dp130);
        tripleColumnWidth = getResources().getDimensionPixelOffset(R.dimen.dp110);

        // Only these three views are wired here; popup items get this listener when their popup is
        // shown.
        followButton.setOnClickListener(this);
        findViewById(R.id.icon_add).setOnClickListener(this);
        findViewById(R.id.icon_problem_back).setOnClickListener(this);
    }

    private void loadData() {
        loadQuestion();
        loadAnswers();
    }

    private void loadQuestion() {
        // A logged-in user sends their id; otherwise 0 is sent in the user segment.
        if (HttpsContext.isLogin) {
            requestUrl = "/a/communityNoLogin/getQuestion/" + questionId + "/" + AppConfig.userId;
        } else {
            requestUrl = "/a/communityNoLogin/getQuestion/" + questionId + "/" + 0;
        }
        sendRequest(new BeanRequest<CommunityQuestion>(requestUrl, RequestMethod.GET, CommunityQuestion.class), new HttpListener<BaseResp<CommunityQuestion>>() {
            @Override
            public void onSucceed(BaseResp<CommunityQuestion> response) {
                bindQuestion(response.getData());
            }
        });
    }

    private void bindQuestion(CommunityQuestion data) {
        // A null payload leaves the header at its inflated defaults.
        if (data == null) return;
        User createUser = data.getUser();
        userId = createUser.getId();
        // An anonymity flag of "1" replaces the author name with a fixed label, but the avatar is
        // still loaded below.
        if ("1".equals(data.getIsAnonymit())) {
            engineerNameView.setText("匿名");
        } else {
            engineerNameView.setText(createUser.getName());
        }
        String logoURl = createUser.getPhoto();
        if (!TextUtils.isEmpty(logoURl)) {
            Glide.with(this).load(logoURl).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(avatarView);
        }
        // "1" shows the followed style, "0" the follow style, "-1" hides the button; any other
        // value leaves the button unchanged.
        String followStatus = data.getFollowStatus();
        if ("1".equals(followStatus)) {
            followButton.setText("已关注");
            followButton.setTextColor(ActivityCompat.getColor(AnswerDetailActivity.this, R.color.colorC));
            followButton.setBackgroundResource(R.drawable.circle_sel_shape);
        } else if ("0".equals(followStatus)) {
            followButton.setText("+关注");
            followButton.setTextColor(ActivityCompat.getColor(AnswerDetailActivity.this, R.color.colorBlue));
            followButton.setBackgroundResource(R.drawable.circle_normal_shape);
        } else if ("-1".equals(followStatus)) {
            followButton.setVisibility(View.GONE);
        }

        createTimeView.setText(data.getCreateDate());
        questionText = data.getQuestionText();
        if (!TextUtils.isEmpty(questionText)) {
            troubleContentView.setText(questionText);
        }
        // Each label view is hidden when its text is empty, so only present labels take up space.
        String label1 = data.getLabel1();
        if (!TextUtils.isEmpty(label1)) {
            label1View.setText(label1);
        } else {
            label1View.setVisibility(View.GONE);
        }
        String label2 = data.getLabel2();
        if (!TextUtils.isEmpty(label2)) {
            label2View.setText(label2);
        } else {
            label2View.setVisibility(View.GONE);
        }
        String label3 = data.getLabel3();
        if (!TextUtils.isEmpty(label3)) {
            label3View.setText(label3);
        } else {
            label3View.setVisibility(View.GONE);
        }
        // An empty amount shows as zero; for example "5" is shown as "5元".
        String questionGold = data.getQuestionGold();
        if (!TextUtils.isEmpty(questionGold)) {
            goldCountView.setText(questionGold + "元");
        } else {
            goldCountView.setText("0元");
        }
        Integer answerNumber = data.getAnswerNumber();
        msgCountView.setText(answerNumber + "");
        SysFileMeta img1 = data.getQuestionImg1();
        SysFileMeta img2 = data.getQuestionImg2();
        SysFileMeta img3 = data.getQuestionImg3();
        // Images are gathered in order and nulls skipped, so the list has no gaps: with img1
        // missing and img2 and img3 present it holds two URLs.
        List<String> imgUrls = new ArrayList<>();
        if (img1 != null) {
            firstImageUrl = img1.getFileContent();
            imgUrls.add(firstImageUrl);
        }
        if (img2 != null) {
            imgUrls.add(img2.getFileContent());
        }
        if (img3 != null) {
            imgUrls.add(img3.getFileContent());
        }
        // The share thumbnail prefers the first question image, then the current user's photo;
        // with neither it keeps its earlier value.
        if (!TextUtils.isEmpty(firstImageUrl)) {
            shareImageUrl = firstImageUrl;
        } else if (!TextUtils.isEmpty(AppConfig.userPhoto)) {
            shareImageUrl = AppConfig.userPhoto;
        }
        // Grid layout follows the image count: one image uses the single width with spacing
        // stretch, two use the double width without stretch, three use the triple width with
        // spacing stretch.
        if (imgUrls.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            if (imgUrls.size() == 1) {
                imageGrid.setColumnWidth(singleColumnWidth);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imgUrls, singleColumnWidth));
            } else if (imgUrls.size() == 2) {
                imageGrid.setColumnWidth(doubleColumnWidth);
                imageGrid.setStretchMode(GridView.NO_STRETCH);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imgUrls, doubleColumnWidth));
            } else {
                imageGrid.setColumnWidth(tripleColumnWidth);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imgUrls, tripleColumnWidth));
            }
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a body carrying only the question id, with pageIndex then pageSize appended as path
     * segments; the result goes to bindAnswers, and failure goes to onFailed.
     */
    public void loadAnswers() {
        CommunityAnswer param = new CommunityAnswer();
        param.setCommunityQuestion(new CommunityQuestion(questionId));
        BeanListRequest<CommunityAnswer> request = new BeanListRequest<>("/a/communityNoLogin/getListAllCommunityAnswer/", RequestMethod.POST, CommunityAnswer.class);
        request.setRequestBody(param);
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityAnswer>>>() {

            @Override
            public void onSucceed(BaseResp<List<CommunityAnswer>> response) {
                bindAnswers(response.getData());
            }

            @Override
            public void onFailed(String code, String msg) {
                // A failed refresh ends the spinner as unsuccessful; a failed load-more undoes its
                // page increment, so from page 3 the index drops back to 2 and the next load-more
                // requests 3 again. A failed first load changes nothing.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void bindAnswers(List<CommunityAnswer> data) {
        // The refresh or load-more indicator is stopped before the list changes.
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        emptyView.setVisibility(View.GONE);
        // Load-more stays enabled only when a page returns at least 10 items; a page of 7 is
        // treated as the last one.
        if (data != null && data.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        // The empty hint shows only for a null list; an empty but non-null list keeps it hidden.
        if (data != null) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A refresh or the first load clears the list and replaces it, while a load-more appends
        // at the end.
        if (refreshing) {
            refreshing = false;
            answers.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                answers.addAll(data);
                adapter.setData(answers);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (data != null) {
                answers.addAll(answers.size(), data);
                // The inserted range starts at the old size: with 10 answers held and 10 more
                // arriving, the list grows to 20 and positions 10 to 19 are reported.
                adapter.notifyItemRangeInserted(answers.size() - data.size(), data.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            answers.clear();
            adapter.notifyDataSetChanged();
            if (data != null) {
                answers.addAll(data);
                adapter.setData(answers);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts after a 2000 ms delay on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(() -> refreshAnswers(), 2000);
    }

    private void refreshAnswers() {
        // The flag and page are set before the request so that its callbacks see them.
        refreshing = true;
        pageIndex = 1;
        loadAnswers();
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> loadMoreAnswers(), 2000);
    }

    private void loadMoreAnswers() {
        loadingMore = true;
        // The page is raised before the request; onFailed lowers it again if the request fails.
        pageIndex++;
        loadAnswers();
    }

    @Override
    public void onClick(View v) {
        // One dispatcher serves the activity's own views and the items of both popups.
        switch (v.getId()) {
            case R.id.icon_problem_back://返回
                finish();
                break;
            case R.id.icon_add:
                showActionPopup();
                break;
            // Collecting and sharing dismiss the action popup first, then require login.
            case R.id.rl_collect2:
                actionPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    collectQuestion();
                }
                break;
            case R.id.rl_share2:
                actionPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    showSharePopup();
                }
                break;
            case R.id.rl_return2:
                // Opens MainActivity and finishes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            case R.id.tv_wx_friend:
                // The install check comes before dismissing, so without WeChat the share popup
                // stays open and a toast is shown.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        toLogin();
                    } else {
                        shareInBackground(shareImageUrl, 1);
                    }
                }
                break;
            case R.id.tv_wx_friends:
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        toLogin();
                    } else {
                        shareInBackground(shareImageUrl, 2);
                    }
                }
                break;
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    shareToQq();
                }
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    shareToQzone();
                }
                break;
            // Weibo takes the same background path as WeChat, with type 3.
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    shareInBackground(shareImageUrl, 3);
                }
                break;
            // This id belongs to the follow button in the header.
            case R.id.tv_question_delete:
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    followAuthor();
                }
                break;
        }
    }

    /**
     * Builds a new focusable action popup each time with collect, share and return items and
     * centers it. The background drawable and outside touch let a tap outside dismiss it; the
     * window is dimmed to 0.5 and restored to full opacity on dismiss.
     */
    private void showActionPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        actionPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_collect2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_return2).setOnClickListener(this);
        TextView word1 = (TextView) contentView.findViewById(R.id.tv_word1);
        word1.setText("收藏问题");
        TextView word3 = (TextView) contentView.findViewById(R.id.tv_word3);
        word3.setText("分享问题");
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        actionPopup.setOutsideTouchable(true);
        actionPopup.setFocusable(true);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_answer_detail, null);
        actionPopup.showAtLocation(root, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }
    /**
     * Builds a full-width share popup each time, shown at the bottom with every share target wired
     * to onClick; the window is dimmed to 0.3 until dismissal calls restoreWindowAlpha.
     */
    private void showSharePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        contentView.findViewById(R.id.qq_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_weibo).setOnClickListener(this);
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_answer_detail, null);
        sharePopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        sharePopup.setOnDismissListener(() -> {
            restoreWindowAlpha();
        });
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    private void shareInBackground(String imageUrl, int type) {
        // Runs the bitmap load and the share call off the calling thread through ThreadManager.
        ThreadManager.executeOnSubThread(() -> shareWithImage(imageUrl, type));
    }

    // type: 1 = WeChat session, 2 = WeChat timeline, 3 = Weibo
    private void shareWithImage(String imageUrl, int type) {
        // An 80 by 80 thumbnail is loaded from shareImageUrl before any share call.
        Bitmap bitmap = BitmapLoader.loadBitmap(imageUrl, 80, 80);
        // Type values other than 1, 2 or 3 load the bitmap and then do nothing.
        if (type == 1) {
            shareToWxSession(bitmap);
        } else if (type == 2) {
            shareToWxTimeline(bitmap);
        } else if (type == 3) {
            shareToWeibo(bitmap);
        }
    }

    private void shareToWxSession(Bitmap bitmap) {
        // The description names the current user from AppConfig, not the question's author.
        WxShareHelper.shareToSession(wxApi, this.getBaseContext(), shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    private void shareToWxTimeline(Bitmap bitmap) {
        WxShareHelper.shareToTimeline(wxApi, this.getApplicationContext(), shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    private void shareToQq() {
        // QQ gets the image URL rather than a bitmap, so this call runs directly from onClick
        // without a background thread.
        QqShareHelper.shareToQq(tencentApi, AnswerDetailActivity.this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, qqListener);
    }

    private void shareToQzone() {
        QqShareHelper.shareToQzone(tencentApi, AnswerDetailActivity.this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, qqListener);
    }

    private void shareToWeibo(Bitmap bitmap) {
        WeiboShareHelper.share(weiboHandler, AnswerDetailActivity.this, shareUrl, questionText, "来自" + AppConfig.userName + "的动态", bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results come back through this activity result and are routed to qqListener.
        Tencent.handleResultData(data, qqListener);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo share results arrive as a new intent and are passed to this activity's
        // WbShareCallback methods.
        weiboHandler.doResultIntent(intent, this);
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

    /**
     * Only a QQ error reaches the user, as a toast with the SDK's message; completion and cancel
     * are ignored.
     */
    private class QqShareListener implements IUiListener {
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
     * Collects the question under questionId. The file type value is sent as it stands.
     */
    private void collectQuestion() {
        CommunityCollect body = new CommunityCollect();
        // Only the id is set on the nested question, which is all the request body carries besides
        // the file type.
        CommunityQuestion question = new CommunityQuestion();
        question.setId(questionId);
        body.setCommunityQuestion(question);
        body.setFileType("3");
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(body);
        // Only success gives feedback, a toast confirming the collect.
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                showToast("收藏成功");
            }
        });
    }

    private void followAuthor() {
        // The author's id comes from bindQuestion, so this depends on the question having loaded.
        String url = "/a/u/communityLogin/submitCommunityFollow/" + userId;
        sendRequest(new BeanRequest<Boolean>(url, RequestMethod.GET, Boolean.class), new HttpListener<BaseResp<Boolean>>() {
            @Override
            public void onSucceed(BaseResp<Boolean> response) {
                // The question is reloaded so the follow button shows the server's new status
                // instead of being toggled locally, then a "focus" message with the author's id is
                // posted on the default EventBus for other subscribers.
                loadQuestion();
                org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("focus", userId));
            }
        });
    }
}
