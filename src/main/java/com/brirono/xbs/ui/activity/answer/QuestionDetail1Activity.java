/*
 * Shows one community question with its author, labels, reward, images and a paged answer list,
 * and lets the viewer answer, follow the author, collect, report or share it. onCreate reads the
 * intent extras and wires the views in initViews, then loadQuestion builds the detail URL from the
 * login state and sends two requests: the detail result fills the list header through
 * bindQuestion, and the answer page is merged into the shared answers list by showAnswers. The
 * isRefreshing and isLoadingMore flags, set by the delayed pull-to-refresh and load-more
 * callbacks, tell showAnswers whether to replace, append or reset the list, while pageIndex tracks
 * the page asked for. One onClick dispatches taps from the header, menu, nickname and share popups
 * by view id, and EventBus messages of type question reload the screen while it is registered
 * between onStart and onDestroy.
 */
package com.brirono.xbs.ui.activity.answer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityAnswer;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.AnswerListAdapter;
import com.brirono.xbs.ui.adapter.ZoneImageListAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.activity.zone.CommunityReportActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 问题详情
 *
 */

public class QuestionDetail1Activity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    /**
     * Views of the inflated list header, not of the activity layout; bindQuestion fills them, and
     * answerCount shows the answer number sent by the server rather than answers.size().
     */
    private TextView engineerName, createTime, troubleContent, goldCount, label1, label2, label3, answerCount;
    private CircleImageView userAvatar;
    private Button answerButton;
    private TextView followButton;
    private NoScrollGridView imageGrid;
    /**
     * Question and author data shared between bindQuestion, the click handlers and the share
     * methods; for anonymous questions bindQuestion overwrites authorName with the anonymous label
     * and authorPhoto with null, so shares then fall back to the launcher icon.
     */
    private String authorId, authorName, authorPhoto, firstImage, sourceFlag, questionId, nickName, shareUrl, questionText, questionUrl;
    /**
     * Each popup is rebuilt every time it opens; these fields keep the latest instance so onClick
     * can dismiss it, and onDestroy closes the share and menu ones.
     */
    private PopupWindow sharePopup, menuPopup, nickPopup;
    private TextView emptyView, emptyView2;
    /**
     * Backing list handed to answerAdapter; showAnswers clears, fills or appends to it in place
     * and then notifies the adapter.
     */
    private List<CommunityAnswer> answers;
    private AnswerListAdapter answerAdapter;
    private ImageView menuIcon;//右上角按钮menu_icon（收藏、举报、分享）
    private EditText nickEdit;
    private XRecyclerView answerList;
    /**
     * 1-based page number sent in the answer request path; reset to 1 on refresh and bus reload,
     * raised before a load-more request and lowered again if that request fails, so the same page
     * is asked for next time.
     */
    private int pageIndex = 1;
    /**
     * Page size of the answer request; a page with fewer answers than this, e.g. 4 of 6, turns
     * load-more off because it is taken as the last page.
     */
    private int pageSize = 6;
    /**
     * Mode flags read by showAnswers and the failure handler; both false means a first load or bus
     * reload, which resets the list.
     */
    private boolean isRefreshing, isLoadingMore;
    /**
     * Pixel column widths for a question with one, two, or three images, read from dimension
     * resources in initViews and chosen by image count in bindQuestion.
     */
    public int columnWidthSingle, columnWidthPair, columnWidthMulti;
    private Tencent tencentApi;//tencent分享实例
    private IWXAPI wxApi;
    private WbShareHandler weiboHandler;
    /**
     * Read once at startup; both WeChat share options check it first and only show a toast when it
     * is false.
     */
    private boolean isWxInstalled;
    /**
     * One listener serves QQ friend and QZone shares and also receives the results passed back in
     * onActivityResult.
     */
    private QqShareListener qqListener = new QqShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queston_detail);
        // initViews must run first: loadQuestion reads questionId, and the request callbacks write
        // into the views and adapter it creates.
        initViews();
        loadQuestion();
    }

    private void initViews() {
        // FLAG set to 1 lets an avatar tap open the author's profile, CONTENT_ID is the question
        // id, and QUESTION_TEXT becomes the share title and the text passed to AnswerActivity;
        // bindQuestion uses a local of the same name, so the detail response never overwrites this
        // field.
        sourceFlag = getIntent().getStringExtra("FLAG");
        questionId = getIntent().getStringExtra("CONTENT_ID");
        questionText = getIntent().getStringExtra("QUESTION_TEXT");
        // USER_ID is the question owner's id; it decides whether the answer button is hidden and
        // is appended to the share link.
        String userId = getIntent().getStringExtra("USER_ID");
        // 通过WXAPIFactory工厂获取IWXApI的示例
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        isWxInstalled = wxApi.isWXAppInstalled();

        //QQ授权并实例化Tencent
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", QuestionDetail1Activity.this);

        //微博授权并实例化
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // shareToWeibo passes this handler to WeiboShareHelper, and onNewIntent hands results back
        // to it, which answer through the onWbShare callbacks of this activity.
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();

        // Question details live in a header view added to the recycler so they scroll with the
        // answers; all question views are looked up in this header, while menuIcon and the back
        // arrow come from the activity layout.
        View header = View.inflate(this, R.layout.item_rv_detail, null);
        answerButton = (Button) header.findViewById(R.id.question_btn_answer);
        // Compared with the logged-in id in AppConfig; an empty or missing USER_ID always leaves
        // the answer button visible.
        if (!TextUtils.isEmpty(userId) && userId.equals(AppConfig.userId)) {//如果是本人的问题则隐藏回答按钮
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
        }
        followButton = (TextView) header.findViewById(R.id.tv_question_focus);
        userAvatar = (CircleImageView) header.findViewById(R.id.question_user_logo);
        engineerName = (TextView) header.findViewById(R.id.question_engineer_name);
        createTime = (TextView) header.findViewById(R.id.question_create_time);
        troubleContent = (TextView) header.findViewById(R.id.question_trouble_content);
        goldCount = (TextView) header.findViewById(R.id.question_gold_count);
        label1 = (TextView) header.findViewById(R.id.question_label1);
        label2 = (TextView) header.findViewById(R.id.question_label2);
        label3 = (TextView) header.findViewById(R.id.question_label3);
        answerCount = (TextView) header.findViewById(R.id.question_msg_count);
        imageGrid = (NoScrollGridView) header.findViewById(R.id.grid_question);
        emptyView = (TextView) header.findViewById(R.id.tv_empty);
        emptyView2 = (TextView) header.findViewById(R.id.tv_empty2);
        menuIcon = (ImageView) findViewById(R.id.icon_menu);

        // Built once from intent extras, so it does not change when the detail response arrives.
        shareUrl = "https://community.example/communityQuestion/content/" + questionId + "/" + userId;//分享的地址

        answers = new ArrayList<CommunityAnswer>();
        answerList = (XRecyclerView) findViewById(R.id.rv_detail);
        answerList.setXRecyclerViewListener(QuestionDetail1Activity.this);
        answerList.setRefresh(true);
        answerList.setLoadMore(true);
        answerList.addHeaderView(header);

        answerList.setRefresh(true);
        answerList.setLoadMore(true);
        answerAdapter = new AnswerListAdapter(this, answers, answerButton);
        answerList.setAdapter(answerAdapter);
        //分别为一个显示时占据的宽度,两个显示时的宽度,三个显示时的宽度
        columnWidthSingle = getResources().getDimensionPixelOffset(R.dimen.dp180);
        columnWidthPair = getResources().getDimensionPixelOffset(R.dimen.dp130);
        columnWidthMulti = getResources().getDimensionPixelOffset(R.dimen.dp110);

        menuIcon.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // Popup buttons are wired later, each time their popup is built; every registered view
        // ends up in onClick.
        findViewById(R.id.icon_problem_back).setOnClickListener(QuestionDetail1Activity.this);
    }

    public void loadQuestion() {
        // Without a question id neither the detail nor the answers are requested.
        if (TextUtils.isEmpty(questionId)) return;
        // The detail URL ends with the viewer's id, or 0 when logged out; e.g. question 42 viewed
        // by user 7 gives getQuestion/42/7.
        if (HttpsContext.isLogin) {
            questionUrl = "/a/communityNoLogin/getQuestion/" + questionId + "/" + AppConfig.userId;
        } else {
            questionUrl = "/a/communityNoLogin/getQuestion/" + questionId + "/" + 0;
        }
        // Both requests go out together and may finish in either order; the header and the list
        // are filled independently.
        requestQuestionDetail();//请求问题详情
        loadAnswers();//请求问题回答列表
    }

    //请求问题详情
    private void requestQuestionDetail() {
        BeanRequest request = new BeanRequest(questionUrl, RequestMethod.GET, CommunityQuestion.class);
        sendRequest(request, new HttpListener<BaseResp<CommunityQuestion>>() {
            @Override
            public void onSucceed(BaseResp<CommunityQuestion> response) {
                // Only success is handled here; on failure the header views keep whatever they
                // showed before.
                bindQuestion(response.getData());
            }
        });
    }

    //请求问题回答列表
    public void loadAnswers() {
        CommunityAnswer searchAnswer = new CommunityAnswer();
        // The POST body is an answer whose question carries only the id; pageIndex and pageSize
        // are then added through path() in that order.
        searchAnswer.setCommunityQuestion(new CommunityQuestion(questionId));
        BeanListRequest request = new BeanListRequest<CommunityAnswer>("/a/communityNoLogin/getListAllCommunityAnswer/", RequestMethod.POST, CommunityAnswer.class);
        request.setRequestBody(searchAnswer);
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityAnswer>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityAnswer>> response) {
                showAnswers(response.getData());
            }

            @Override
            public void onFailed(String error, String detail) {
                // Failure undoes the current mode: a refresh stops its indicator with a false
                // result, and a load-more steps pageIndex back, e.g. a failed page 3 returns it to
                // 2; a plain load changes nothing.
                if (isRefreshing) {
                    isRefreshing = false;
                    answerList.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    answerList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Merges one page of answers into the list according to the mode flags; the pull or load
     * indicator is stopped first, and load-more stays enabled only after a full page.
     */
    private void showAnswers(List<CommunityAnswer> result) {
        if (isRefreshing) {
            answerList.refreshComplete(true);
        } else if (isLoadingMore) {
            answerList.loadMoreComplete();
        }
        // A full page (size at least pageSize) means more may follow; null or short, e.g. 5 of 6,
        // disables load-more until a later full page.
        if (result != null && result.size() >= pageSize) {
            answerList.setLoadMore(true);
        } else {
            answerList.setLoadMore(false);
        }

        // A refresh replaces the list with page 1; a null result shows both empty views but keeps
        // the answers already listed.
        if (isRefreshing) {
            isRefreshing = false;
            if (result != null) {
                emptyView.setVisibility(View.GONE);
                emptyView2.setVisibility(View.GONE);
                answers.clear();
                answers.addAll(result);
                answerAdapter.setData(answers);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView2.setVisibility(View.VISIBLE);
                answerList.refreshComplete(true);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            if (result != null) {
                emptyView.setVisibility(View.GONE);
                emptyView2.setVisibility(View.GONE);
                // New rows start at the old size: with 6 answers listed and 4 arriving, the insert
                // is reported as 4 items from position 6, the same as answers.size() minus
                // result.size() after adding.
                int positionStart = answers.size();
                answers.addAll(positionStart, result);
                answerAdapter.notifyItemRangeInserted(answers.size() - result.size(), (result.size()));
            } else {
                // A null page while loading more keeps the existing answers and hides the empty
                // views; load-more was already switched off above.
                emptyView.setVisibility(View.GONE);
                emptyView2.setVisibility(View.GONE);
                answerList.loadMoreComplete();
            }
        } else {
            // Plain load from the first open or a bus reload: the list is cleared and the adapter
            // notified before new data, so a null result ends with an empty list and both empty
            // views shown.
            answers.clear();
            answerAdapter.notifyDataSetChanged();
            if (result != null) {
                emptyView.setVisibility(View.GONE);
                emptyView2.setVisibility(View.GONE);
                answers.addAll(result);
                answerAdapter.setData(answers);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the header from the detail response; a null question, or one without a user, leaves
     * every header view unchanged.
     */
    private void bindQuestion(CommunityQuestion question) {
        if (question == null) return;
        String isAnonymit = question.getIsAnonymit();//是否匿名
        User fileUser = question.getUser();//问题所属用户
        if (fileUser == null) return;
        authorId = fileUser.getId();
        authorName = fileUser.getName();//用户名称
        authorPhoto = fileUser.getPhoto();//用户头像
        // followStatus 1 shows the followed style, 0 the follow style, -1 hides the button; any
        // other value leaves the button as it was.
        String followStatus = question.getFollowStatus();//关注状态(0：未关注， 1：已关注， -1：自己)

        // Anonymous questions show the anonymous label and default avatar, hide following, and
        // overwrite the name and photo fields that the share methods read.
        if ("1".equals(isAnonymit)) {  //匿名问题
            engineerName.setText("匿名");
            authorName = "匿名";
            authorPhoto = null;
            userAvatar.setImageResource(R.drawable.ic_user_avatar);
            followButton.setVisibility(View.GONE);
        } else {//非匿名问题
            engineerName.setText(authorName);
            // Glide crops the photo into the circle view with the default avatar as placeholder,
            // so a null photo still leaves an avatar shown.
            Glide.with(this).load(authorPhoto).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(userAvatar);

            if (!TextUtils.isEmpty(followStatus) && followStatus.equals("1")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("已关注");
                followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorC));
                followButton.setBackgroundResource(R.drawable.circle_sel_shape);
            } else if ("0".equals(followStatus)) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("+关注");
                followButton.setTextColor(ActivityCompat.getColor(this, R.color.colorBlue));
                followButton.setBackgroundResource(R.drawable.circle_normal_shape);
            } else if ("-1".equals(followStatus)) {
                followButton.setVisibility(View.GONE);
            }
        }

        createTime.setText(question.getCreateDate());
        String questionText = question.getQuestionText();//问题文本
        // Empty question text leaves the view's previous text in place.
        if (!TextUtils.isEmpty(questionText)) troubleContent.setText(questionText);
        String label1Txt = question.getLabel1();
        // Each of the three labels shows its text or is hidden when empty.
        if (!TextUtils.isEmpty(label1Txt)) {
            label1.setText(label1Txt);
        } else {
            label1.setVisibility(View.GONE);
        }
        String label2Txt = question.getLabel2();
        if (!TextUtils.isEmpty(label2Txt)) {
            label2.setText(label2Txt);
        } else {
            label2.setVisibility(View.GONE);
        }
        String label3Txt = question.getLabel3();
        if (!TextUtils.isEmpty(label3Txt)) {
            label3.setText(label3Txt);
        } else {
            label3.setVisibility(View.GONE);
        }

        // The reward is shown with a yuan suffix, e.g. 20 becomes 20元, and an empty value shows
        // 0元.
        String questionGold = question.getQuestionGold();//问题悬赏赠金
        if (!TextUtils.isEmpty(questionGold)) {
            goldCount.setText(questionGold + "元");
        } else {
            goldCount.setText("0元");
        }
        // The answer count view is left unchanged when the server sends no number.
        if (question.getAnswerNumber() != null) {
            answerCount.setText(question.getAnswerNumber().toString());
        }

        SysFileMeta file1 = question.getQuestionImg1();
        SysFileMeta file2 = question.getQuestionImg2();
        SysFileMeta file3 = question.getQuestionImg3();

        //图片列表
        List<String> imageList = new ArrayList<String>();
        // Up to three images are collected in order, skipping absent ones; the first is also kept
        // in firstImage.
        if (file1 != null) {
            firstImage = file1.getFileContent();
            imageList.add(firstImage);
        }
        if (file2 != null) imageList.add(file2.getFileContent());
        if (file3 != null) imageList.add(file3.getFileContent());
        // The image count picks the layout: one uses columnWidthSingle, two use columnWidthPair
        // without stretching, three use columnWidthMulti, and the same width goes to the adapter;
        // no images hide the grid.
        if (imageList.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            if (imageList.size() == 1) {
                imageGrid.setColumnWidth(columnWidthSingle);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imageList, columnWidthSingle));
            } else if (imageList.size() == 2) {
                imageGrid.setColumnWidth(columnWidthPair);
                imageGrid.setStretchMode(GridView.NO_STRETCH);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imageList, columnWidthPair));
            } else {
                imageGrid.setColumnWidth(columnWidthMulti);
                imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                imageGrid.setAdapter(new ZoneImageListAdapter(this, imageList, columnWidthMulti));
            }
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Waits 3 seconds on the main thread, then asks for page 1 and the detail again; the flag
        // is set before loadQuestion so showAnswers replaces the list instead of resetting it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageIndex = 1;
                loadQuestion();
            }
        }, 3000);
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // After 3 seconds the next page is requested; loadQuestion also fetches the question
        // detail again, so the header is rebound on every page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageIndex++;
                loadQuestion();
            }
        }, 3000);
    }

    @Override
    public void onClick(View view) {
        // Taps from the activity and every popup arrive here by view id; most actions first check
        // login and call requireLogin instead when logged out.
        switch (view.getId()) {
            case R.id.question_btn_answer://回答
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                // An empty AppConfig.nickName is read here as "no nickname yet", so the user is
                // asked for one before answering.
                if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    // AnswerActivity gets TYPE 1, the question id and the question text taken from
                    // the intent, the same extras submitNickName sends after a nickname is saved.
                    Intent toAnswer = new Intent(QuestionDetail1Activity.this, AnswerActivity.class);
                    toAnswer.putExtra("TYPE", "1");
                    toAnswer.putExtra("ANS_ID", questionId);
                    toAnswer.putExtra("QUESTION_TEXT", questionText);
                    startActivity(toAnswer);
                }
                break;
            case R.id.tv_nick_sure://点击确定昵称
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                submitNickName();
                break;
            case R.id.icon_reset://点击重置按钮
                // Clears both the stored nickName and the input field; the popup stays open.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel://点击取消昵称
                nickPopup.dismiss();
                break;
            case R.id.icon_problem_back://点击返回箭头
                finish();
                break;
            case R.id.tv_wx_friend://朋友
                // The share popup is dismissed before any check, so a failed install or login
                // check leaves no popup open.
                sharePopup.dismiss();
                if (!isWxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                // Type 1 is WeChat friend, 2 WeChat timeline and 3 Weibo, as read by
                // shareWithImage; the author's photo or the launcher icon becomes the thumbnail.
                shareWithImage(authorPhoto, 1);
                break;
            case R.id.tv_wx_friends://朋友圈
                sharePopup.dismiss();
                if (!isWxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                shareWithImage(authorPhoto, 2);
                break;
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                // QQ shares pass the photo URL itself rather than a bitmap, so they run directly
                // on the main thread.
                shareToQq();
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                shareToQzone();
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                shareWithImage(authorPhoto, 3);
                break;
            case R.id.rl_cancel_share://选择取消
                sharePopup.dismiss();
                break;
            case R.id.icon_menu://点击右上角按钮menu_icon（收藏、举报、分享）
                showMenuPopup();
                break;
            //收藏/举报/分享 点击确定
            case R.id.rl_collect:
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                collectQuestion();
                break;
            // The follow button sits in the header, so there is no popup to dismiss before
            // following.
            case R.id.tv_question_focus:
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                followAuthor();
                break;
            case R.id.rl_share:
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                showSharePopup();
                break;
            case R.id.rl_report:
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    requireLogin();
                    return;
                }
                Intent report = new Intent(QuestionDetail1Activity.this, CommunityReportActivity.class);
                report.putExtra("MENU_ID", questionId);
                report.putExtra("REPORT_TYPE", "3");
                startActivity(report);
                break;
            case R.id.rl_return:
                // Opens MainActivity and closes this screen.
                startActivity(new Intent(QuestionDetail1Activity.this, MainActivity.class));
                finish();
                break;
            case R.id.question_user_logo://点击头像进跳转
                // Only a screen opened with FLAG 1 opens the author's profile on an avatar tap;
                // otherwise the tap does nothing.
                if ("1".equals(sourceFlag)) {
                    Intent authorDetail = new Intent(this, CirCleUserInfoActivity.class);
                    authorDetail.putExtra("USER_ID", authorId);
                    startActivity(authorDetail);
                }
                break;
        }
    }

    //设置昵称
    private void showNickDialog() {
        // Builds a fresh nickname popup on each call, shown centred with the window dimmed to 0.6
        // until it is dismissed.
        View nickView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.layout_nick1_dialog, null);
        nickPopup = new PopupWindow(nickView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) nickView.findViewById(R.id.edit_nick);
        nickView.findViewById(R.id.icon_reset).setOnClickListener(QuestionDetail1Activity.this);
        nickView.findViewById(R.id.tv_nick_cancel).setOnClickListener(QuestionDetail1Activity.this);
        nickView.findViewById(R.id.tv_nick_sure).setOnClickListener(QuestionDetail1Activity.this);
        nickPopup.setBackgroundDrawable(new BitmapDrawable());// 设置popWindow的背景：
        nickPopup.setOutsideTouchable(true);// 设置popWindow的外部可以触摸。即点击外部的时候消失。
        nickPopup.setFocusable(true);//设置popWindow可获取焦点
        View rootView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.activity_queston_detail, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Lowering the window alpha dims the whole activity behind the popup; the dismiss listener
        // sets it back to 1.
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

    //提交昵称
    private void submitNickName() {
        // An empty name keeps the popup open with a toast; otherwise the popup closes before the
        // request is sent.
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
            return;
        }
        nickPopup.dismiss();
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickName);

        final BeanRequest request = new BeanRequest<Void>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(info);

        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // The nickname is cached in AppConfig only after the server accepts it, so the
                // answer button stops asking, and the answer screen opens with the same extras as
                // the direct path.
                AppConfig.nickName = nickName;
                Intent toAnswer = new Intent(QuestionDetail1Activity.this, AnswerActivity.class);
                toAnswer.putExtra("TYPE", "1");
                toAnswer.putExtra("ANS_ID", questionId);
                toAnswer.putExtra("QUESTION_TEXT", questionText);
                startActivity(toAnswer);
            }
        });
    }

    //收藏/举报/分享 点击
    private void showMenuPopup() {
        // Builds a fresh menu popup for collect, report, share and return, relabelling its shared
        // text views for questions and dimming the window to 0.5.
        View menuView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.item_dialog_circle, null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuView.findViewById(R.id.rl_collect).setOnClickListener(QuestionDetail1Activity.this);
        menuView.findViewById(R.id.rl_report).setOnClickListener(QuestionDetail1Activity.this);
        menuView.findViewById(R.id.rl_share).setOnClickListener(QuestionDetail1Activity.this);
        menuView.findViewById(R.id.rl_return).setOnClickListener(QuestionDetail1Activity.this);
        TextView word1 = (TextView) menuView.findViewById(R.id.tv_word1);
        TextView word2 = (TextView) menuView.findViewById(R.id.tv_word2);
        TextView word3 = (TextView) menuView.findViewById(R.id.tv_word3);
        word1.setText("收藏问题");
        word2.setText("举报问题");
        word3.setText("分享问题");

        menuPopup.setBackgroundDrawable(new BitmapDrawable());// 设置popWindow的背景：
        menuPopup.setOutsideTouchable(true);// 设置popWindow的外部可以触摸。即点击外部的时候消失。
        menuPopup.setFocusable(true);//设置popWindow可获取焦点
        View rootView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.activity_queston_detail, null);
        menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    //分享到
    private void showSharePopup() {//朋友圈/朋友/QQ空间/QQ好友/新浪微博
        // Full-width share sheet anchored to the bottom with no background drawable, dimming the
        // window to 0.3 until restoreWindowAlpha runs on dismiss.
        View shareView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        shareView.findViewById(R.id.rl_cancel_share).setOnClickListener(QuestionDetail1Activity.this);
        shareView.findViewById(R.id.tv_wx_friend).setOnClickListener(QuestionDetail1Activity.this);
        shareView.findViewById(R.id.tv_wx_friends).setOnClickListener(QuestionDetail1Activity.this);
        shareView.findViewById(R.id.qq_friend).setOnClickListener(QuestionDetail1Activity.this);
        shareView.findViewById(R.id.tv_qqZone).setOnClickListener(QuestionDetail1Activity.this);
        shareView.findViewById(R.id.tv_weibo).setOnClickListener(QuestionDetail1Activity.this);

        sharePopup.setBackgroundDrawable(null);//隐藏背景
        sharePopup.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(QuestionDetail1Activity.this).inflate(R.layout.activity_queston_detail, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.setOnDismissListener(() -> restoreWindowAlpha());
    }

    /**
     * Sets the window alpha back to 1; the share popup uses this method while the other popups
     * repeat the same steps inline.
     */
    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    //关注和取消关注用户
    private void followAuthor() {
        // The same GET follows or unfollows authorId; on success the detail is fetched again so
        // followButton shows the new server state.
        BeanRequest request = new BeanRequest("/a/u/communityLogin/submitCommunityFollow/" + authorId, RequestMethod.GET, Boolean.class);
        sendRequest(request, new HttpListener<BaseResp<Boolean>>() {
            @Override
            public void onSucceed(BaseResp<Boolean> response) {
                requestQuestionDetail();
                // Tells other subscribers the author's follow state changed; this activity ignores
                // it, since onBusMsg acts only on question messages.
                EventBus.getDefault().post(new BusMsg("focus", authorId));
            }
        });
    }

    //收藏问题
    private void collectQuestion() {
        // The collect body holds only the question id and file type 3; success shows a toast and
        // nothing on screen changes.
        CommunityCollect collect = new CommunityCollect();
        CommunityQuestion question = new CommunityQuestion();
        question.setId(questionId);
        collect.setCommunityQuestion(question);
        collect.setFileType("3");
        BeanRequest request = new BeanRequest<Void>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                showToast("收藏成功");
            }
        });
    }

    // shareType: 1 微信好友, 2 微信朋友圈, 3 微博
    private void shareWithImage(final String imageUrl, final int shareType) {
        // The thumbnail is loaded off the main thread, at 80 by 80 from the photo URL or decoded
        // from the launcher icon when there is no photo, and the share helper is then called from
        // that worker thread; a type outside 1 to 3 loads the bitmap and shares nothing.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                Bitmap shareBm = null;
                if (!TextUtils.isEmpty(imageUrl)) {
                    shareBm = BitmapLoader.loadBitmap(imageUrl, 80, 80);
                } else {
                    shareBm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }

                if (shareType == 1) {
                    shareToWxFriend(shareBm);

                } else if (shareType == 2) {
                    shareToWxTimeline(shareBm);

                } else if (shareType == 3) {
                    shareToWeibo(shareBm);
                }
            }
        });
    }

    private void shareToWxFriend(Bitmap bm) {
        // The title is the question text from the intent and the description names the author set
        // by bindQuestion; every share method builds the pair the same way.
        String shareTitle = questionText;
        String shareDes = "来自" + authorName + "的动态";
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), shareUrl, shareTitle, shareDes, bm);
    }

    private void shareToWxTimeline(Bitmap bm) {
        String shareTitle = questionText;
        String shareDes = "来自" + authorName + "的动态";
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), shareUrl, shareTitle, shareDes, bm);
    }

    private void shareToQq() {
        String shareTitle = questionText;
        String shareDes = "来自" + authorName + "的动态";
        // QQ receives the photo URL, which is null for anonymous questions, and replies through
        // qqListener.
        QqShareHelper.shareToQq(tencentApi, this, shareUrl, shareTitle, shareDes, 0, authorPhoto, qqListener);
    }

    private void shareToQzone() {
        String shareTitle = questionText;
        String shareDes = "来自" + authorName + "的动态";
        QqShareHelper.shareToQzone(tencentApi, this, shareUrl, shareTitle, shareDes, 0, authorPhoto, qqListener);
    }

    private void shareToWeibo(Bitmap bm) {
        String shareTitle = questionText;
        String shareDes = "来自" + authorName + "的动态";
        WeiboShareHelper.share(weiboHandler, this, shareUrl, shareTitle, shareDes, bm);
    }

    /**
     * Weibo results reach these callbacks through onNewIntent and are accepted without any
     * feedback to the user.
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

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        // Only question messages reload, starting from page 1; the mode flags stay false, so
        // showAnswers treats the result as a plain load and resets the list.
        if ("question".equals(msg.getBusType())) {
            pageIndex = 1;
            loadQuestion();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check prevents a second registration on repeated onStart calls; the matching
        // unregister is only in onDestroy, so messages still arrive while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open share and menu popups are dismissed and dropped so they do not outlive the activity
        // window.
        if (sharePopup != null) {
            if (sharePopup.isShowing()) sharePopup.dismiss();
            sharePopup = null;
        }
        if (menuPopup != null) {
            if (menuPopup.isShowing()) menuPopup.dismiss();
            menuPopup = null;
        }
        EventBus.getDefault().unregister(this);//移除
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the QQ SDK together with qqListener.
        Tencent.handleResultData(data, qqListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo share results arrive as a new intent and are routed to the onWbShare callbacks of
        // this activity.
        weiboHandler.doResultIntent(intent, this);
    }

    /**
     * Only a QQ share error gives feedback, as a toast with the SDK's message; completion and
     * cancel are silent.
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

}
