/*
 * Shows one community post with its author, follow and like state, labels, up to nine images or a
 * video, and a paged list of comments below it. The screen lets a user follow, like, collect,
 * report, comment on and share the post. onCreate reads the post id from the launching intent,
 * builds the header and the list, then fetches the post and the first comment page. showMilieu
 * fills the header, and showComments merges each page according to the pullRefresh and loadingMore
 * flags, which the list callbacks set and the result handlers clear. Each share first reports
 * itself to the server and raises the on-screen counter, then hands off to the WeChat, QQ or Weibo
 * helper.
 */
package com.brirono.xbs.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.http.callback.HttpCallback;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.provider.video.JCVideoPlayerStandard;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.ninegridlayout.NineGridTestLayout;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityComment;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityCommentResp;
import com.brirono.xbs.data.resp.CommunityLikedNumRecordResp;
import com.brirono.xbs.data.resp.CommunityMilieuResp2;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.CommentAdapter;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity is its own listener for list refresh and load-more, for Weibo share results, and
 * for taps on every view and popup button. A single onClick therefore handles ids from the
 * activity layout, the header and all three popups.
 */
public class CircleDetail1Activity extends BaseActivity implements View.OnClickListener
        , XRecyclerView.IRecyclerViewListener, WbShareCallback {

    private CircleImageView userLogo;
    private TextView engineerName, createTime, techDesc, label1, label2, label3; // 名称，时间，技术点，标签
    /**
     * translateCount, commentCount and praiseCount are found in the activity layout, while
     * commentCounts sits in the list header. Later code adjusts the first and third by parsing
     * their current text as an integer, so that text must stay a plain number.
     */
    private TextView translateCount, commentCount, praiseCount, commentCounts; // 转发数、 评论、 点赞、 评论数
    private TextView focusButton; // 关注
    private NineGridTestLayout imageGrid; // 图片ImageGrid
    private JCVideoPlayerStandard videoPlayer; // 视频播放器
    private XRecyclerView commentList; // 评论列表
    /**
     * The adapter is built over the comments list, and showComments changes that list in place
     * before telling the adapter, so both must keep referring to the same list object.
     */
    private CommentAdapter adapter;
    private List<CommunityComment> comments;

    private ImageView menuIcon; // 更多菜单

    // 网络请求参数
    private String detailId; // 动态Id
    /**
     * Author id of the loaded post, set only by showMilieu. toggleFollow and the avatar tap both
     * read it, so they depend on the post having loaded.
     */
    private String userId; // 用户Id
    private String milieuUrl; // 请求Url
    /**
     * One-based page number placed in the comment request path. onRefresh and onResume reset it to
     * 1, onLoadMore raises it, and a failed load-more lowers it back.
     */
    private int pageIndex = 1; // 页索引
    /**
     * Sent as the page size in the request path.
     */
    private int pageSize = 10; // 页大小
    /**
     * Lives in the header view, not the activity layout. showComments shows it when a response or
     * its list is null.
     */
    private RelativeLayout emptyLayout; // 无数据提示

    /**
     * Copied from the FLAG extra. Only the value "1" lets the avatar tap open the author's
     * profile.
     */
    private String flag;
    /**
     * The list callbacks set at most one of these before loading. showComments and the comment
     * error path read them to choose how a page is merged, then clear them.
     */
    private boolean pullRefresh, loadingMore; // 刷新，加载更多
    /**
     * A new PopupWindow is built each time its menu opens and replaces the previous one in these
     * fields. onClick dismisses the current one before acting on a choice.
     */
    private PopupWindow menuWindow, shareWindow, nickWindow;

    // 微信，腾讯，微博
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private WbShareHandler weiboShareHandler;
    /**
     * Read once in initViews. Installing WeChat while this screen stays open is not noticed until
     * the activity is created again.
     */
    private boolean wxInstalled;
    /**
     * Built in initViews from the base URL, the post id and the current user id. Every share
     * target links to it.
     */
    private String shareUrl; // 分享链接
    /**
     * Taken only from the first image slot, and only when that slot is filled.
     */
    private String firstImageUrl; // 第一张图片链接
    /**
     * Chosen in showMilieu. WeChat and Weibo download it as a bitmap, while QQ receives the URL
     * itself.
     */
    private String shareImageUrl; // 分享图片链接
    /**
     * Post text kept from showMilieu and used as the description of every share.
     */
    private String milieuText;
    private String nickName;
    private EditText nickEdit; // 修改昵称

    /**
     * Reused by both QQ share calls. onActivityResult hands Tencent a fresh listener instead of
     * this one.
     */
    private QQShareListener shareCallback = new QQShareListener(); // QQ回调接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before loadData: it reads detailId from the intent and creates the
        // views that the request callbacks write into.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        initViews();
        loadData();
    }

    // load data
    private void loadData() {
        // Fetches the post header and the current comment page. onRefresh, onLoadMore and onResume
        // all call this, so a refresh or a next page also fetches the header again.
        loadMilieu();
        loadComments();
    }

    // init views
    private void initViews() {
        // The header is inflated from item_rv_layout and attached to the comment list. Header
        // views are found on that inflated view, while the action bar and the three counters come
        // from the activity layout through findView.
        Intent intent = this.getIntent();
        detailId = intent.getStringExtra("DETAIL_ID");
        flag = intent.getStringExtra("FLAG");

        // 分享链接
        shareUrl = AppConfig.baseUrl + "/communityMilieu/content/"
                + detailId + "/" + AppConfig.userId;
        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(CircleDetail1Activity.this, "YOUR_WX_APP_ID");
        // The WeChat API object is created first and then asked whether the client is installed.
        // onClick checks this result before any WeChat share.
        wxInstalled = wxApi.isWXAppInstalled();
        // QQ分享
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // 微博分享
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The handler is registered here, once, before any Weibo share can start. Its results come
        // back through onNewIntent.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        // Actionbar
        menuIcon = (ImageView) findView(R.id.icon_menu); // 更多菜单

        // 话题内容
        View view = View.inflate(this, R.layout.item_rv_layout, null);
        focusButton = (TextView) view.findViewById(R.id.tv_circle_focus); // 关注
        userLogo = (CircleImageView) view.findViewById(R.id.circle_user_logo); // 头像
        engineerName = (TextView) view.findViewById(R.id.circle_engineer_name); // 姓名
        createTime = (TextView) view.findViewById(R.id.circle_create_time); // 时间
        techDesc = (TextView) view.findViewById(R.id.circle_technology_desc); // 技术点描述
        label1 = (TextView) view.findViewById(R.id.circle_label1); // 标签1
        label2 = (TextView) view.findViewById(R.id.circle_label2); // 标签2
        label3 = (TextView) view.findViewById(R.id.circle_label3); // 标签3
        translateCount = (TextView) findView(R.id.tv_translate_count1); // 转发数
        commentCount = (TextView) findView(R.id.tv_comment_count1); // 评论
        praiseCount = (TextView) findView(R.id.tv_praise_count1); // 点赞
        commentCounts = (TextView) view.findViewById(R.id.tv_comment_counts); // 评论数
        imageGrid = (NineGridTestLayout) view.findViewById(R.id.circle_nine_grid); // ImageGrid
        videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.circle_video_player); // 视频播放
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty); // 暂无数据提示

        // 评论列表
        comments = new ArrayList<>();
        commentList = (XRecyclerView) findView(R.id.rv_comment_list);
        // The header is added before the adapter is set, so the post content scrolls as the first
        // row above the comments.
        commentList.addHeaderView(view);
        // Refresh and load-more both start enabled. showComments switches load-more off when a
        // page comes back shorter than 10 items.
        commentList.setNoDataShow(false);
        commentList.setXRecyclerViewListener(this);
        commentList.setRefresh(true);
        commentList.setLoadMore(true);
        adapter = new CommentAdapter(this, comments);
        commentList.setAdapter(adapter);

        /** 传感器 */
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only created here. onResume registers the listener for the accelerometer and onPause
        // unregisters it, so each registration is paired with a removal.
        shakeListener = new JCVideoPlayer.AutoFullscreenListener();

        /** 点击监听 */
        menuIcon.setOnClickListener(this);
        userLogo.setOnClickListener(this);
        translateCount.setOnClickListener(this);
        findView(R.id.icon_circle_back).setOnClickListener(this);
        commentCount.setOnClickListener(this);
        praiseCount.setOnClickListener(this);
        focusButton.setOnClickListener(this);
    }

    // 话题详情
    private void loadMilieu() {
        // With no DETAIL_ID extra no request is made, and the header keeps its layout defaults.
        if (!isEmpty(detailId)) {
            // Logged-in users send their own id so the server can report their follow and like
            // state. Guests send "0" in that slot instead.
            if (HttpsContext.isLogin) { // 已登录
                milieuUrl = "a/communityNoLogin/getMilieu/"
                        + detailId + "/" + AppConfig.userId;
            } else { // 未登录
                milieuUrl = "a/communityNoLogin/getMilieu/"
                        + detailId + "/" + "0";
            }
            httpClient.request(this, milieuUrl, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // A null response or null data leaves the header untouched.
                    CommunityMilieuResp2 detail = JsonUtils.fromJson(data, CommunityMilieuResp2.class);
                    if (detail != null && detail.getData() != null)
                        showMilieu(detail.getData());
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Only a non-null HTTP response is parsed. Its body is read as a BaseResp and
                    // returnMsg is shown as a toast. Any exception, including one from a null
                    // parse result, is caught and only printed.
                    if (response != null) {
                        try {
                            BaseResp resp = JsonUtils.fromJson(response.body()
                                    .string(), BaseResp.class);
                            showToast(resp.getReturnMsg());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // 评论列表
    private void loadComments() {
        // The request body names the post by detailId with fixed fileType "1", and paging goes in
        // the path. For example, page 2 with size 10 posts to .../getListAllCommunityComment/2/10.
        CommunityComment comment = new CommunityComment();
        comment.setCommunityMilieu(new CommunityMilieu(detailId));
        comment.setFileType("1");
        String param = JsonUtils.toJson(comment);

        httpClient.postJson(this, "a/communityNoLogin/getListAllCommunityComment/"
                + pageIndex + "/" + pageSize, param, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // A body that parses to null is still passed on, and showComments then shows the
                // empty hint.
                CommunityCommentResp commentResp = JsonUtils.fromJson(data, CommunityCommentResp.class);
                showComments(commentResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure the active indicator is closed and its flag cleared, and a failed
                // load-more steps the page back. A failed first load changes nothing on screen.
                if (pullRefresh) { // 下拉刷新
                    pullRefresh = false;
                    commentList.refreshComplete(false);
                } else if (loadingMore) { // 加载更多
                    loadingMore = false;
                    pageIndex--;
                    commentList.loadMoreComplete();
                }
            }
        });
    }

    // show comments
    private void showComments(CommunityCommentResp commentResp) {
        // The refresh or load-more indicator is closed before the data is checked, so it stops
        // even when the response is empty.
        if (pullRefresh) { // 下拉刷新
            commentList.refreshComplete(true);
        } else if (loadingMore) { // 加载更多
            commentList.loadMoreComplete();
        }
        if (commentResp == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            List<CommunityComment> result = commentResp.getData();
            // A page of 10 or more items keeps load-more on. A shorter page, for example 7 items,
            // turns it off because no further page is expected.
            if (result != null && result.size() >= 10) {
                commentList.setLoadMore(true);
            } else {
                commentList.setLoadMore(false);
            }

            // 评论数
            if (result != null) {
                emptyLayout.setVisibility(View.GONE);
                String count = String.valueOf(result.size());
                if (!isEmpty(count))
                    commentCounts.setText(count);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            if (pullRefresh) { // 下拉刷新
                pullRefresh = false;
                // On refresh, page one replaces the whole list. A null list leaves the old
                // comments on screen.
                if (result != null) { // 刷新数据
                    comments.clear();
                    comments.addAll(result);
                    adapter.setData(comments);
                }

            } else if (loadingMore) { // 加载更多
                loadingMore = false;
                if (result != null) {
                    // New items go to the end, and the inserted range starts at the old size. With
                    // 10 comments already shown and 10 returned, the size becomes 20, so items 10
                    // to 19 are inserted.
                    comments.addAll(comments.size(), result);
                    adapter.notifyItemRangeInserted(
                            comments.size() - result.size(), result.size());
                } else {
                    commentList.loadMoreComplete();
                }
            } else { // 首次加载
                // With neither flag set, as on the first load or a reload from onResume, the list
                // is cleared and the adapter told before anything is added. A response without a
                // list therefore leaves the screen empty, and otherwise page one is shown.
                comments.clear();
                adapter.notifyDataSetChanged();
                if (result != null) {
                    comments.addAll(result);
                    adapter.setData(comments);
                }
            }
        }
    }

    // show milieu
    private void showMilieu(CommunityMilieu milieu) {
        // 用户信息
        User user = milieu.getUser();
        // The avatar and name are filled only when the post carries a user. userId also comes from
        // here, so without a user it keeps any earlier value.
        if (user != null) {
            String photo = user.getPhoto();
            userId = user.getId();
            // 头像
            Glide.with(CircleDetail1Activity.this).load(photo).dontAnimate().centerCrop()
                    .placeholder(R.drawable.ic_user_avatar).into(userLogo);
            // 姓名
            engineerName.setText(user.getName());
        }

        // 关注状态
        String focus = milieu.getFollowStatus();
        // Status "1" shows the grey followed style, "0" shows the blue follow button, and "-1"
        // hides the button. Any other value leaves the button as it was last set.
        if (!TextUtils.isEmpty(focus) && focus.equals("1")) {
            focusButton.setText("已关注");
            focusButton.setTextColor(Color.parseColor("#cccccc"));
            focusButton.setBackgroundResource(R.drawable.circle_sel_shape);

        } else if ("0".equals(focus)) {
            focusButton.setText("+关注");
            focusButton.setTextColor(
                    ActivityCompat.getColor(this, R.color.colorBlue));
            focusButton.setBackgroundResource(R.drawable.circle_normal_shape);

        } else if ("-1".equals(focus)) {
            focusButton.setVisibility(View.GONE);
        }

        // 创建时间
        String createDate = milieu.getCreateDate();
        // The raw createDate string is passed to TimeUtils.timeFormat to produce the displayed
        // time.
        createTime.setText(com.brirono.common.TimeUtils.timeFormat(createDate));

        // 描述
        milieuText = milieu.getMilieuText();
        // An empty text keeps the previous description on screen, but milieuText is still
        // overwritten for sharing.
        if (!TextUtils.isEmpty(milieuText)) {
            techDesc.setText(milieuText);
        }

        // 分享数
        Integer shareCount = milieu.getShareNumber();
        // Each counter is set only when the server sends a value, so a missing count keeps the
        // text already shown.
        if (milieu.getShareNumber() != null) {
            translateCount.setText(shareCount.toString());
        }

        // 评论数
        if (milieu.getCommentNumber() != null) {
            commentCount.setText(milieu.getCommentNumber().toString());
        }

        // 点赞
        if (milieu.getLikedNumber() != null) {
            praiseCount.setText(milieu.getLikedNumber().toString());
        }
        String liked = milieu.getLikedstatus();
        // Only status "1" shows the selected like icon. Every other value, including null, shows
        // the normal icon.
        if (!TextUtils.isEmpty(liked) && liked.equals("1")) {
            praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.icon_praise_sel, 0, 0, 0);
        } else {
            praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.icon_praise_nor, 0, 0, 0);
        }

        // 标签
        String label1Text = milieu.getLabel1();
        String label2Text = milieu.getLabel2();
        String label3Text = milieu.getLabel3();
        // Each label is shown with its text when non-empty and hidden otherwise, so a reload can
        // hide a label that an earlier load showed.
        if (!isEmpty(label1Text)) {
            label1.setVisibility(View.VISIBLE);
            label1.setText(label1Text);
        } else {
            label1.setVisibility(View.GONE);
        }
        if (!isEmpty(label2Text)) {
            label2.setVisibility(View.VISIBLE);
            label2.setText(label2Text);
        } else {
            label2.setVisibility(View.GONE);
        }
        if (!isEmpty(label3Text)) {
            label3.setVisibility(View.VISIBLE);
            label3.setText(label3Text);
        } else {
            label3.setVisibility(View.GONE);
        }

        // 图片
        SysFileMeta img1 = milieu.getMilieuImg1();
        SysFileMeta img2 = milieu.getMilieuImg2();
        SysFileMeta img3 = milieu.getMilieuImg3();
        SysFileMeta img4 = milieu.getMilieuImg4();
        SysFileMeta img5 = milieu.getMilieuImg5();
        SysFileMeta img6 = milieu.getMilieuImg6();
        SysFileMeta img7 = milieu.getMilieuImg7();
        SysFileMeta img8 = milieu.getMilieuImg8();
        SysFileMeta img9 = milieu.getMilieuImg9();
        List<String> urlList = new ArrayList<>();
        // Slots are read in order from 1 to 9 and null slots are skipped. With slots 1, 4 and 9
        // filled, the grid gets three URLs in that order.
        if (img1 != null) {
            firstImageUrl = img1.getFileContent();
            urlList.add(firstImageUrl);
        }
        if (img2 != null)
            urlList.add(img2.getFileContent());
        if (img3 != null)
            urlList.add(img3.getFileContent());
        if (img4 != null)
            urlList.add(img4.getFileContent());
        if (img5 != null)
            urlList.add(img5.getFileContent());
        if (img6 != null)
            urlList.add(img6.getFileContent());
        if (img7 != null)
            urlList.add(img7.getFileContent());
        if (img8 != null)
            urlList.add(img8.getFileContent());
        if (img9 != null) {
            img9.getFileContent();
            urlList.add(img9.getFileContent());
        }

        // 分享图标
        if (!isEmpty(firstImageUrl)) {
            shareImageUrl = firstImageUrl;
        } else if (HttpsContext.isLogin) {
            shareImageUrl = AppConfig.logoUrl;
        }
        // With no images the grid is hidden. Otherwise it receives the collected URLs.
        if (urlList.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setUrlList(urlList);
        }

        // 视频播放
        SysFileMeta meta = milieu.getMilieuVideo();
        SysFileMeta cover = milieu.getMilieuVideoImg();
        // Starts as an empty string so Glide gets a non-null value when the post has no cover.
        String videoCover = ""; // 视频封面
        if (cover != null) {
            videoCover = cover.getFileContent();
        }

        // Without a video entry the player is hidden. Otherwise it is shown, given the file URL,
        // and its thumbnail is loaded from the cover.
        if (meta == null) { // 无视频
            videoPlayer.setVisibility(View.GONE);
        } else { // 设置视频
            videoPlayer.setVisibility(View.VISIBLE);
            String videoUrl = meta.getFileContent();
            videoPlayer.setUp(videoUrl, 1, new Object[]{""}); // 设置播放地址
            Glide.with(CircleDetail1Activity.this).load(videoCover).into(videoPlayer.thumbImageView); // 预览图
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK delivers its share result in a new intent and reports it through the three
        // WbShareCallback methods below.
        weiboShareHandler.doResultIntent(intent, this);
    }

    /******** 微博成功，失败或取消回调的3个方法 ********/
    // 成功
    @Override
    public void onWbShareSuccess() {
        // shareWeibo already submitted the share count and raised the counter before the share started.
    }

    // 取消
    @Override
    public void onWbShareCancel() {

    }

    // 失败
    @Override
    public void onWbShareFail() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results arrive here and are passed to a new QQShareListener, so only its error
        // toast can appear.
        Tencent.handleResultData(data, new QQShareListener());
    }

    @Override
    public void onClick(View v) {
        // Ids from the three popups reach this method because each popup sets this activity as its
        // listener when it is built.
        switch (v.getId()) {

            // 更多
            case R.id.icon_menu:
                showMoreMenu();
                break;

            // 用户头像
            case R.id.circle_user_logo:
                // The profile opens only when the launching intent passed FLAG "1". It uses userId
                // from the last header load.
                if (!isEmpty(flag) && flag.equals("1")) {
                    Intent intent = new Intent(this, CirCleUserInfoActivity.class);
                    intent.putExtra("USER_ID", userId);
                    startActivity(intent);
                }
                break;

            // 关注
            case R.id.tv_circle_focus:
                // Guests are sent to login. Otherwise follow and unfollow share one request, and
                // the header refresh that follows shows the result.
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    toggleFollow();
                }
                break;

            // 返回
            case R.id.icon_circle_back: finish(); break;

            // 分享
            case R.id.tv_translate_count1:
                showSharePopup();
                break;

            // 评论
            case R.id.tv_comment_count1:
                // Commenting needs a login and a nickname. Without a nickname the nickname popup
                // opens instead, and a successful save then opens AnswerActivity with the same
                // extras used here.
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    Intent intent = new Intent(this, AnswerActivity.class);
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("ANS_ID", detailId);
                    startActivity(intent);
                }
                break;

            // 点赞
            case R.id.tv_praise_count1:
                // Guests are sent to login. Otherwise the post id goes to submitLike, which
                // decides between like and unlike from the server reply.
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    submitLike(detailId);
                }
                break;

            // ---------- more menu -----------

            // 收藏
            case R.id.rl_collect:
                // The more-menu choices dismiss the menu first, so its dim is lifted before any
                // login screen or request begins.
                menuWindow.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    collectMilieu();
                }
                break;

            // 举报
            case R.id.rl_report:
                menuWindow.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    Intent intent = new Intent(this
                            , CommunityReportActivity.class);
                    intent.putExtra("MENU_ID", detailId);
                    intent.putExtra("REPORT_TYPE", "1");
                    startActivity(intent);
                }
                break;

            // 分享
            case R.id.rl_share:
                menuWindow.dismiss();
                showSharePopup();
                break;

            // 返回首页
            case R.id.rl_return:
                menuWindow.dismiss();
                // Starts MainActivity without finishing this activity.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;

            // -------------- 昵称输入 ----------------

            // 重置
            case R.id.icon_reset:
                // Clears both the stored nickname and the input field.
                nickName = "";
                nickEdit.setText("");
                break;

            // 昵称输入取消
            case R.id.tv_nick_cancel:
                nickWindow.dismiss();
                break;

            // 昵称输入确定
            case R.id.tv_nick_sure:
                // The popup stays open while the field is empty and closes only after a non-empty
                // name is submitted.
                submitNickName();
                break;

            // ---------------- 分享 ------------------

            // 微信好友
            case R.id.tv_wx_friend:
                shareWindow.dismiss();
                // The WeChat targets check the installed client before login. shareType 1 here and
                // 2 below become the message code that bitmapHandler switches on.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    loadShareImage(shareImageUrl, 1);
                }
                break;

            // 微信朋友圈
            case R.id.tv_wx_friends:
                shareWindow.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    loadShareImage(shareImageUrl, 2);
                }
                break;

            // QQ好友
            case R.id.qq_friend:
                // QQ needs no bitmap, so the share starts directly, and QQ is handed shareImageUrl
                // as a URL.
                shareWindow.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    shareQQFriend();
                }
                break;

            // QQ空间
            case R.id.tv_qqZone:
                shareWindow.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    shareQZone();
                }
                break;

            // 微博
            case R.id.tv_weibo:
                shareWindow.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                } else {
                    // shareType 3 routes the downloaded bitmap to shareWeibo.
                    loadShareImage(shareImageUrl, 3);
                }
                break;

            case R.id.rl_cancel_share:
                shareWindow.dismiss();
                break;
        }
    }

    // 需要用户先设置昵称
    private void showNickDialog() {
        // view
        View view = LayoutInflater.from(this).inflate(R.layout.item_nick, null);
        // A new popup is built on every call. nickEdit is replaced with the new field, which
        // submitNickName and the reset button then use.
        nickWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) view.findViewById(R.id.edit_nick);

        // set listener
        view.findViewById(R.id.icon_reset).setOnClickListener(this); // 重置
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this); // 取消
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this); // 确认
        nickWindow.setBackgroundDrawable(new BitmapDrawable());
        nickWindow.setOutsideTouchable(true);
        nickWindow.setFocusable(true);

        // The popup is positioned against a newly inflated copy of the activity layout rather than
        // a view already on screen.
        View root = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);
        nickWindow.showAtLocation(root, Gravity.CENTER, 0, 0);

        // background alpha
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to 0.6 while the popup shows, and the dismiss listener below sets
        // it back to 1.0 however the popup closes.
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        nickWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    // 提交昵称
    private void submitNickName() {
        // The field is read into nickName first, so the success callback uses the submitted value.
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();

        } else {
            nickWindow.dismiss(); // dismiss
            // 昵称设置
            SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
            userExtendInfo.setNickName(nickName);
            String info = JsonUtils.toJson(userExtendInfo);

            httpClient.postJson(this, "a/u/user/setNickName", info, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // Storing the name in AppConfig makes later comment taps skip the nickname
                    // popup and go straight to AnswerActivity.
                    AppConfig.nickName = nickName; // init nick name
                    // goto answer activity
                    Intent intent = new Intent(CircleDetail1Activity.this, AnswerActivity.class);
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("ANS_ID", detailId);
                    startActivity(intent);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    if (response != null) {
                        try {
                            BaseResp resp = JsonUtils.fromJson(response.body()
                                    .string(), BaseResp.class);
                            showToast(resp.getReturnMsg());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // 收藏
    private void collectMilieu() {
        // The request names only the post id and fileType "1". A success shows a toast and changes
        // nothing else on screen.
        CommunityCollect collect = new CommunityCollect();
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setId(detailId);
        collect.setCommunityMilieu(milieu);
        collect.setFileType("1");
        String param = JsonUtils.toJson(collect);

        httpClient.postJson(this, "a/u/communityLogin/onlyCollect", param, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                showToast("收藏成功");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // show more menu
    private void showMoreMenu() {
        // view
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle, null);
        // Built fresh on each open. The menu is centred, and the window is dimmed to 0.5 until the
        // menu is dismissed.
        menuWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT, true);

        // set listener
        view.findViewById(R.id.rl_collect).setOnClickListener(this); // 收藏
        view.findViewById(R.id.rl_report).setOnClickListener(this); // 举报
        view.findViewById(R.id.rl_share).setOnClickListener(this); // 分享
        view.findViewById(R.id.rl_return).setOnClickListener(this); // 返回首页

        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.setOutsideTouchable(true);
        menuWindow.setFocusable(true);

        View root = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);
        menuWindow.showAtLocation(root, Gravity.CENTER, 0, 0);

        // background alpha
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    // bitmap handler
    private Handler bitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the shareType given to loadShareImage: 1 WeChat chat, 2 WeChat
            // timeline, 3 Weibo. Other values are ignored. The handler is created when the
            // activity is constructed, so these cases run on the main thread.
            switch (msg.what) {
                case 1: // 微信好友
                    shareWeChatSession((Bitmap) msg.obj);
                    break;
                case 2: // 朋友圈
                    shareWeChatTimeline((Bitmap) msg.obj);
                    break;
                case 3: // 微博
                    shareWeibo((Bitmap) msg.obj);
                    break;
            }
        }
    };

    // load share image
    private void loadShareImage(final String url, final int shareType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is fetched and scaled to 80 by 80 on a worker thread. It is then
                // passed back through bitmapHandler so the share methods start on the main thread.
                Bitmap bitmap = BitmapLoader.load(url, 80, 80);

                Message message = new Message();
                message.what = shareType;
                message.obj = bitmap;
                bitmapHandler.sendMessage(message);
            }
        }).start();
    }

    // 关注 or 取消关注
    private void toggleFollow() {
        // The path carries the author's userId, which showMilieu sets. On success the post is
        // fetched again, so the button shows the follow state the server now reports rather than a
        // local flip.
        httpClient.request(this, "a/u/communityLogin/submitCommunityFollow/"
                + userId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                loadMilieu(); // 刷新话题详情
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        Toast.makeText(CircleDetail1Activity.this, resp.getReturnMsg(),
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // 微信好友
    private void shareWeChatSession(final Bitmap bitmap) {
        // 提交转发记录
        httpClient.request(this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            // The share is reported to the server before it happens. On success the counter rises
            // by one from its text, for example "5" to "6", and only then does WeChat open. A
            // server error shows a toast and no share starts.
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());

                // 开始分享
                WxShareHelper.shareToFriend(wxApi, CircleDetail1Activity.this, shareUrl, milieuText
                        , "来自" + AppConfig.userName + "的动态", bitmap);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // 微信朋友圈
    private void shareWeChatTimeline(final Bitmap bitmap) {
        httpClient.request(this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            // Same order as the chat share: report, raise the counter, then open the WeChat
            // timeline with the same link, text, title and bitmap.
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());

                // 开始微信朋友圈分享
                WxShareHelper.shareToTimeline(wxApi, CircleDetail1Activity.this, shareUrl, milieuText
                        , "来自" + AppConfig.userName + "的动态", bitmap);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // QQ好友
    private void shareQQFriend() {
        httpClient.request(this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            // Reports the share, raises the counter, then opens QQ with shareImageUrl and
            // shareCallback. The QQ result later reaches onActivityResult.
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());

                // 开始分享
                QqShareHelper.shareToQQ(tencentApi, CircleDetail1Activity.this, shareUrl, milieuText
                        , "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, shareCallback);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // QQ空间
    private void shareQZone() {
        httpClient.request(this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            // Same flow as the QQ friend share, sent to QZone with the same link, text, title and
            // image URL.
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());

                // 开始分享
                QqShareHelper.shareToQzone(tencentApi, CircleDetail1Activity.this, shareUrl
                        , milieuText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl
                        , shareCallback);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // 微博分享
    private void shareWeibo(final Bitmap bitmap) {
        httpClient.request(this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            // Reports the share and raises the counter before Weibo opens. Weibo's result comes
            // back through onNewIntent to the empty callbacks above.
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());

                // 开始微博分享
                WeiboShareHelper.share(weiboShareHandler, CircleDetail1Activity.this
                        , shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", bitmap);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // 分享成功，记录分享
    private void recordShare(String detailId) {
        // Reports a share for the given id and raises the displayed counter by one, without
        // opening any share target.
        httpClient.request(CircleDetail1Activity.this, "a/u/communityLogin/submitShareNumber/"
                + detailId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 更新转发数
                Integer count = Integer.valueOf(
                        translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // show share popup
    private void showSharePopup() {
        // view
        View view = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        // A new popup spans the full width and wraps its height. It is anchored to the bottom, and
        // the window dims to 0.3 until dismissed.
        shareWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT, true);

        // set listener
        view.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        view.findViewById(R.id.qq_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        view.findViewById(R.id.tv_weibo).setOnClickListener(this);
        // INVISIBLE hides the copy-link entry but keeps its space, so the other entries stay where
        // the layout places them.
        view.findViewById(R.id.tv_link).setVisibility(View.INVISIBLE); // 复制链接

        shareWindow.setBackgroundDrawable(new BitmapDrawable());
        shareWindow.setFocusable(true);
        shareWindow.setOutsideTouchable(true);

        View root = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);
        shareWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        // background alpha
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    // 提交点赞
    private void submitLike(String likeId) {
        // The record names the current user and the post. The server toggles the like, and the
        // reply tells which way it went.
        CommunityLikedNumRecord record = new CommunityLikedNumRecord();
        User user = new User();
        user.setId(AppConfig.userId);
        record.setUser(user);
        record.setMilieuId(likeId); // 话题Id
        String param = JsonUtils.toJson(record);

        httpClient.postJson(CircleDetail1Activity.this, "a/u/communityLogin/submitLikedNumRecord"
                , param, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // 点赞 OR 取消点赞
                CommunityLikedNumRecordResp resp = JsonUtils.fromJson(data,
                        CommunityLikedNumRecordResp.class);
                // Null data means the like was removed, and any data means it was added.
                CommunityLikedNumRecord numRecord = resp.getData();

                // 取消点赞
                if (numRecord == null) {
                    // 点赞数
                    Integer count = Integer.valueOf(praiseCount.getText().toString());
                    // The count drops by one but not below zero: "3" becomes "2", while "0" stays
                    // "0".
                    if (count > 0) {
                        count--;
                        praiseCount.setText(count.toString());
                    }
                    praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_praise_nor, 0, 0, 0);
                } else {
                    // 更新点赞数
                    Integer count = Integer.valueOf(
                            praiseCount.getText().toString()) + 1;
                    praiseCount.setText(count.toString());
                    praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.icon_praise_sel, 0, 0, 0);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body()
                                .string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // QQ回调
    private class QQShareListener implements IUiListener {
        /**
         * Only errors are surfaced, as a toast with the SDK's message. Completion and cancel do
         * nothing.
         */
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

    // 标记 reload
    private boolean reloadOnResume;

    /**
     * 视频
     */
    SensorManager sensorManager;             // 传感器
    /**
     * Registered for the accelerometer in onResume so a playing video can react to device motion,
     * and removed in onPause.
     */
    JCVideoPlayer.AutoFullscreenListener shakeListener;          // 重力感应器
    @Override
    protected void onResume() {
        super.onResume();
        // 注册视频播放时的传感器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Runs on every resume, including the first, and sensorManager is already set because
        // initViews ran in onCreate.
        sensorManager.registerListener(shakeListener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        // reloadOnResume is false on the first resume after onCreate, which has already called
        // loadData, so nothing is fetched twice. It becomes true after any pause, for example
        // after returning from AnswerActivity, login or a share app. Neither paging flag is set on
        // this path, so showComments takes the first-load branch and replaces the list with the
        // first page, since pageIndex is reset to 1 here.
        if (reloadOnResume) {
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause, so the next onResume reloads page one.
        reloadOnResume = true;
        sensorManager.unregisterListener(shakeListener); // 注销视频播放时的传感器
        // Playback is released when the screen leaves the foreground. The sensor listener is
        // removed just before.
        JCVideoPlayer.releaseAllVideos(); // 视频播放暂停
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the references. Neither popup is dismissed here.
        if (shareWindow != null)
            shareWindow = null;
        if (nickWindow != null)
            nickWindow = null;
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before fetching. The flag is set inside the runnable, just before
        // loadData, so showComments sees it when page one arrives. The header is fetched again as
        // well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefresh = true;
                pageIndex = 1;
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // After the 2000 ms delay, pageIndex 1 becomes 2 and .../2/10 is requested. If that
        // request fails, loadComments steps the page back to 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                pageIndex++;
                loadData();
            }
        }, 2000);
    }
}
