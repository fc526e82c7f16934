/*
 * Shows one community post with its author, text, labels, images or video, and a paged list of
 * comments, and lets the user comment, like, collect, delete and share it. onCreate takes the post
 * id from the intent and builds the header and list. loadDetail then fetches the post for
 * bindMilieu and starts loadComments, whose pages showComments merges according to the
 * isRefreshing and isLoadingMore flags. Share taps decode a thumbnail on a worker thread and hand
 * it to messageHandler on the main thread; the share methods record the share on the server before
 * calling the WeChat, QQ or Weibo helpers. Share, like and delete results are posted on EventBus
 * with circlePosition so the screen that opened this one can update its row.
 */
package com.brirono.xbs.ui.activity.zone;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayerStandard;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityComment;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.ZoneImageGridAdapter;
import com.brirono.xbs.ui.adapter.CommentAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态详情.
 *
 */
public class CircleDetail2Activity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    /**
     * Header views are found inside the inflated list header, so they scroll with the comments;
     * the share, comment and praise counters and the menu icon belong to the activity layout
     * itself.
     */
    private CircleImageView avatarView;
    private TextView engineerNameView, createTimeView, descView, label1View, label2View, label3View,
            shareCountView, commentCountView, praiseCountView, commentCountsView, deleteView;
    /**
     * circleId and shareUrl are set in initViews. userPhotoUrl, milieuText, userName and
     * firstImageUrl stay null until bindMilieu runs on the detail response, and the share methods
     * read them at tap time.
     */
    private String requestUrl, circleId, userPhotoUrl, milieuText, userName, firstImageUrl, shareUrl;
    private NoScrollGridView imageGridView;
    private JCVideoPlayerStandard videoPlayer;
    /**
     * Pixel widths from dimension resources; bindMilieu picks one by the number of images and
     * passes the same width to ZoneImageGridAdapter.
     */
    private int columnWidthLarge, columnWidthMedium, columnWidthSmall;
    /**
     * The same list instance is handed to CommentAdapter. showComments changes it in place and
     * then notifies the adapter, so it must not be reassigned.
     */
    private List<CommunityComment> comments;
    /**
     * Set by onRefresh or onLoadMore before a request and cleared by showComments. They decide
     * whether a page replaces the list or is appended to it; with both false, the page is treated
     * as the first load.
     */
    private boolean isRefreshing, isLoadingMore;
    /**
     * pageIndex counts from 1 and is sent with pageSize on every comment request. circlePosition
     * is this post's row index in the calling list and is echoed back in every EventBus message.
     */
    private int pageIndex = 1, pageSize = 6, circlePosition;
    private XRecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private PopupWindow sharePopup, nickPopup, menuPopup;
    /**
     * Read once in initViews; the WeChat share buttons check this cached value rather than asking
     * the SDK again.
     */
    private boolean wxInstalled;
    private WbShareHandler weiboShareHandler;
    private ImageView menuIcon;
    private EditText nickEdit;
    private String nickName;
    private RelativeLayout emptyView;
    private IWXAPI wxApi;
    private Tencent tencentApi;
    /**
     * One listener serves both QQ share calls and the result data passed on in onActivityResult.
     */
    private QqShareListener qqShareListener = new QqShareListener();

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 微信好友分享
                    shareToWxFriend((Bitmap) msg.obj);
                    break;
                case 2: // 微信朋友圈分享
                    shareToWxTimeline((Bitmap) msg.obj);
                    break;
                case 3: // 新浪微博分享
                    shareToWeibo((Bitmap) msg.obj);
                    break;
                // Any other what value is ignored. QQ shares never arrive here because they skip
                // the bitmap step.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadDetail, because loadDetail reads circleId and the views
        // that bindMilieu fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail2);
        initViews();
        loadDetail();
    }

    private void initViews() {
        // A missing extra leaves the position at 0, so EventBus messages would then name the first
        // row.
        circlePosition = getIntent().getIntExtra("CIRCLE_POSITION", 0);
        circleId = getIntent().getStringExtra("CIRCLE_ID");
        // Built once from the post id and the current user id. If the extra is missing, string
        // concatenation puts the text "null" into the URL.
        shareUrl = "https://www.share.example/communityMilieu/content/" + circleId + "/" + AppConfig.userId;
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WX_APP_ID_PLACEHOLDER");
        // Checked once here and cached in wxInstalled.
        wxInstalled = wxApi.isWXAppInstalled();
        tencentApi = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        // 创建微博实例
        WbSdk.install(this, new AuthInfo(this, "WEIBO_APP_KEY_PLACEHOLDER", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The handler must be registered before sharing. Weibo results come back through
        // onNewIntent, which passes them to this handler and on to the WbShareCallback methods.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
        // 创建评论listview头
        View view = View.inflate(this, R.layout.item_rv_layout2, null);
        deleteView = ((TextView) view.findViewById(R.id.tv_circle_delete)); // 删除控件
        avatarView = ((CircleImageView) view.findViewById(R.id.circle_user_logo)); // 用户头像
        engineerNameView = ((TextView) view.findViewById(R.id.circle_engineer_name)); // 用户昵称
        createTimeView = ((TextView) view.findViewById(R.id.circle_create_time)); // 发表时间
        descView = ((TextView) view.findViewById(R.id.circle_technology_desc)); // 动态描述
        label1View = ((TextView) view.findViewById(R.id.circle_label1)); // 标签1
        label2View = ((TextView) view.findViewById(R.id.circle_label2)); // 标签2
        label3View = ((TextView) view.findViewById(R.id.circle_label3)); // 标签3
        commentCountsView = ((TextView) view.findViewById(R.id.tv_comment_counts)); // 评论数
        imageGridView = ((NoScrollGridView) view.findViewById(R.id.grid_zone)); // 图片列表
        videoPlayer = ((JCVideoPlayerStandard) view.findViewById(R.id.circle_video_player)); // 视频播放器

        // These four come from the activity layout, not from the header view.
        shareCountView = ((TextView) findViewById(R.id.tv_translate_count1)); // 分享数
        commentCountView = ((TextView) findViewById(R.id.tv_comment_count1)); // 评论数
        praiseCountView = ((TextView) findViewById(R.id.tv_praise_count1)); // 点赞数
        menuIcon = ((ImageView) findViewById(R.id.icon_menu)); // 菜单
        // The empty placeholder sits inside the header, so it shows between the post and where
        // comments would be.
        emptyView = ((RelativeLayout) view.findViewById(R.id.rl_empty));

        // Created before the adapter, which receives this same list.
        comments = new ArrayList<>();
        recyclerView = ((XRecyclerView) findViewById(R.id.rv_comment_list));
        recyclerView.addHeaderView(view);
        // Pull-down and pull-up gestures call onRefresh and onLoadMore on this activity.
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        commentAdapter = new CommentAdapter(this, comments);
        recyclerView.setAdapter(commentAdapter);

        // 图片的显示样式
        columnWidthLarge = getResources().getDimensionPixelOffset(R.dimen.dp180);
        columnWidthMedium = getResources().getDimensionPixelOffset(R.dimen.dp130);
        columnWidthSmall = getResources().getDimensionPixelOffset(R.dimen.dp110);

        // Every click, including those from popups that register this activity later, is routed
        // through onClick by view id.
        menuIcon.setOnClickListener(this);
        shareCountView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        findViewById(R.id.icon_circle_back).setOnClickListener(this);
    }

    // 加载动态详情.
    private void loadDetail() {
        // Logged-in users send their own id in the path and others send "0". The response's
        // likedstatus is what bindMilieu uses to choose the praise icon.
        if (HttpsContext.isLogin) {
            requestUrl = "/a/communityNoLogin/getMilieu/" + circleId + "/" + AppConfig.userId;
        } else {
            requestUrl = "/a/communityNoLogin/getMilieu/" + circleId + "/0";
        }
        // The listener casts the response to BaseResp of CommunityMilieu without a check; the type
        // comes from the class passed to BeanRequest.
        sendRequest(new BeanRequest(requestUrl, RequestMethod.GET, CommunityMilieu.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<CommunityMilieu>) response);
            }

            public void handleResponse(BaseResp<CommunityMilieu> baseResp) {
                CommunityMilieu milieu = baseResp.getData();
                // Null data leaves the header as it was, so a failed refresh keeps the old post
                // shown.
                if (milieu != null) {
                    bindMilieu(milieu);
                }
            }
        });
        // The comment request is sent without waiting for the detail response, so the two may
        // finish in either order. onRefresh and onLoadMore both enter through here, so every page
        // load also fetches the post again.
        loadComments();
    }

    // 加载评论.
    private void loadComments() {
        // The body filters comments by post id and fileType "1". The same "1" value is used by
        // collectMilieu.
        CommunityComment communityComment = new CommunityComment();
        communityComment.setCommunityMilieu(new CommunityMilieu(circleId));
        communityComment.setFileType("1");
        BeanListRequest request = new BeanListRequest<>("/a/communityNoLogin/getListAllCommunityComment/", RequestMethod.POST, CommunityComment.class);
        // pageIndex and pageSize are passed to path() in that order, so page 2 of size 6 sends 2
        // and then 6.
        request.path(pageIndex).path(pageSize);
        request.setRequestBody(communityComment);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<List<CommunityComment>>) response);
            }

            public void handleResponse(BaseResp<List<CommunityComment>> baseResp) {
                List<CommunityComment> pageComments = baseResp.getData();
                showComments(pageComments);
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * The spinner for the active gesture is stopped first. Load-more stays on only when a full
     * page came back: 6 comments keep it on, 4 turn it off. The list is then replaced on refresh,
     * appended on load-more, or replaced on the first load.
     */
    private void showComments(List<CommunityComment> mCommentList) {
        if (isRefreshing) {
            recyclerView.stopRefresh(true);
        } else if (isLoadingMore) {
            recyclerView.stopLoadMore();
        }
        // The literal 6 equals the initial pageSize; a null page counts as short.
        if (mCommentList != null && mCommentList.size() >= 6) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        if (isRefreshing) {
            // 刷新
            isRefreshing = false;
            comments.clear();
            if (mCommentList != null) {
                emptyView.setVisibility(View.GONE);
                comments.addAll(mCommentList);
                commentAdapter.setData(comments);
            } else {
                // A null page on refresh shows the empty placeholder. The list was already cleared
                // above, so the adapter is told to drop every row.
                emptyView.setVisibility(View.VISIBLE);
                commentAdapter.notifyDataSetChanged();
                recyclerView.stopRefresh(true);
            }
        } else if (isLoadingMore) {
            // 加载更多
            isLoadingMore = false;
            if (mCommentList != null) {
                emptyView.setVisibility(View.GONE);
                // The start index passed to notifyItemRangeInserted works out to the same value as
                // positionStart. For example, 6 existing and 6 new comments give start 6 and count
                // 6.
                int positionStart = comments.size();
                comments.addAll(positionStart, mCommentList);
                commentAdapter.notifyItemRangeInserted(comments.size() - mCommentList.size(), mCommentList.size());
            } else {
                // A null page during load-more keeps existing comments and hides the empty
                // placeholder.
                emptyView.setVisibility(View.GONE);
                recyclerView.stopLoadMore();
            }
        } else {
            // First load, with neither flag set: the adapter is told the list is empty before the
            // new page is set.
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            if (mCommentList != null) {
                emptyView.setVisibility(View.GONE);
                comments.addAll(mCommentList);
                commentAdapter.setData(comments);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 数据转视图
    private void bindMilieu(CommunityMilieu milieu) {
        // Fills the header from the post. It also keeps the author's photo URL, name, post text
        // and first image URL, which the share methods read later.
        User user = milieu.getUser();
        if (user != null) {
            userPhotoUrl = user.getPhoto();
            // The placeholder avatar shows until Glide finishes loading; a null user leaves the
            // avatar and name untouched.
            Glide.with(this).load(userPhotoUrl).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatarView);
            userName = user.getName();
            engineerNameView.setText(userName);
        }
        createTimeView.setText(milieu.getCreateDate());
        milieuText = milieu.getMilieuText();
        // Empty text leaves descView with whatever it showed before.
        if (!TextUtils.isEmpty(milieuText)) {
            descView.setText(milieuText);
        }
        // A null count keeps the previous text. The share and like handlers later parse these
        // texts with Integer.valueOf, so they must hold plain integers.
        if (milieu.getShareNumber() != null) { // 分享数
            shareCountView.setText(milieu.getShareNumber().toString());
        }
        if (milieu.getCommentNumber() != null) { // 评论数
            commentCountsView.setText(milieu.getCommentNumber().toString());
            commentCountView.setText(milieu.getCommentNumber().toString());
        }
        if (milieu.getLikedNumber() != null) { // 点赞数
            praiseCountView.setText(milieu.getLikedNumber().toString());
        }
        String likedstatus = milieu.getLikedstatus();
        // Only the exact value "1" shows the selected praise icon; null, empty or any other value
        // shows the normal one.
        if (!TextUtils.isEmpty(likedstatus) &&
                likedstatus.equals("1")) {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel, 0, 0, 0);
        } else {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor, 0, 0, 0);
        }
        String label1 = milieu.getLabel1();
        String label2 = milieu.getLabel2();
        String label3 = milieu.getLabel3();
        // Each empty label is set to GONE, so missing labels take no space in the row.
        if (!TextUtils.isEmpty(label1)) {
            label1View.setVisibility(View.VISIBLE);
            label1View.setText(label1);
        } else {
            label1View.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(label2)) {
            label2View.setVisibility(View.VISIBLE);
            label2View.setText(label2);
        } else {
            label2View.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(label3)) {
            label3View.setVisibility(View.VISIBLE);
            label3View.setText(label3);
        } else {
            label3View.setVisibility(View.GONE);
        }
        // The nine fixed slots are packed into one list with null slots skipped. For example,
        // slots 1 and 3 alone give a list of two, which is shown as a two-column grid.
        SysFileMeta img1 = milieu.getMilieuImg1();
        SysFileMeta img2 = milieu.getMilieuImg2();
        SysFileMeta img3 = milieu.getMilieuImg3();
        SysFileMeta img4 = milieu.getMilieuImg4();
        SysFileMeta img5 = milieu.getMilieuImg5();
        SysFileMeta img6 = milieu.getMilieuImg6();
        SysFileMeta img7 = milieu.getMilieuImg7();
        SysFileMeta img8 = milieu.getMilieuImg8();
        SysFileMeta img9 = milieu.getMilieuImg9();

        List<String> imgList = new ArrayList<>();
        if (img1 != null) {
            // firstImageUrl is set only from slot 1; when slot 1 is null it keeps any earlier
            // value.
            firstImageUrl = img1.getFileContent();
            imgList.add(firstImageUrl);
        }
        if (img2 != null) {
            imgList.add(img2.getFileContent());
        }
        if (img3 != null) {
            imgList.add(img3.getFileContent());
        }
        if (img4 != null) {
            imgList.add(img4.getFileContent());
        }
        if (img5 != null) {
            imgList.add(img5.getFileContent());
        }
        if (img6 != null) {
            imgList.add(img6.getFileContent());
        }
        if (img7 != null) {
            imgList.add(img7.getFileContent());
        }
        if (img8 != null) {
            imgList.add(img8.getFileContent());
        }
        if (img9 != null) {
            imgList.add(img9.getFileContent());
        }
        // Zero images hides the grid. One image uses the large width in a 3-column grid. Two or
        // four use 2 columns at the medium width without stretching, so four form a 2 by 2 block.
        // Three and five to nine use 3 columns at the small width.
        if (imgList.size() == 0) {
            imageGridView.setVisibility(View.GONE);
        } else {
            if (imgList.size() == 1) {
                imageGridView.setNumColumns(3);
                imageGridView.setColumnWidth(columnWidthLarge);
                imageGridView.setStretchMode(GridView.STRETCH_SPACING);
                imageGridView.setAdapter(new ZoneImageGridAdapter(this, imgList, columnWidthLarge));
            } else if (imgList.size() == 2 || imgList.size() == 4) {
                imageGridView.setNumColumns(2);
                imageGridView.setColumnWidth(columnWidthMedium);
                imageGridView.setStretchMode(GridView.NO_STRETCH);
                imageGridView.setAdapter(new ZoneImageGridAdapter(this, imgList, columnWidthMedium));
            } else {
                imageGridView.setNumColumns(3);
                imageGridView.setColumnWidth(columnWidthSmall);
                imageGridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                imageGridView.setAdapter(new ZoneImageGridAdapter(this, imgList, columnWidthSmall));
            }
            imageGridView.setVisibility(View.VISIBLE);
        }
        SysFileMeta video = milieu.getMilieuVideo();
        SysFileMeta videoImg = milieu.getMilieuVideoImg();
        // With no cover image the empty string goes to Glide, so no thumbnail is loaded.
        String videoImgUrl = "";
        if (videoImg != null) {
            videoImgUrl = videoImg.getFileContent();
        }
        // The player is hidden without a video even if a cover exists; the cover is only used when
        // a video is present.
        if (video == null) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            String videoUrl = video.getFileContent();
            videoPlayer.setUp(videoUrl, 1, "");
            Glide.with(this).load(videoImgUrl).into(videoPlayer.thumbImageView);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button that sends a request or opens the comment screen first checks
        // HttpsContext.isLogin, sends the user to toLogin and returns.
        switch (v.getId()) {
            case R.id.icon_circle_back: // 返回
                finish();
                break;
            case R.id.tv_comment_count1: // 评论
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                // An empty AppConfig.nickName sends the user to set a nickname before
                // commenting. submitNickname fills it on success, so later taps go straight to
                // AnswerActivity.
                if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    Intent intent = new Intent(this, AnswerActivity.class);
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("ANS_ID", circleId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_nick_cancel: // 取消提交昵称
                // nickPopup is non-null here, because its buttons exist only after showNickDialog
                // has created it.
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure: // 提交昵称
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                submitNickname();
                break;
            case R.id.icon_reset: // 清除
                // Clears both the stored field and the edit box; submitNickname reads the box
                // again anyway.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.icon_menu: // 更多
                showMenuPopup();
                break;
            case R.id.rl_collect2: // 收藏
                // The menu is dismissed before the login check, so it closes even when the user is
                // redirected.
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                collectMilieu();
                break;
            case R.id.rl_share2: // 分享
                menuPopup.dismiss();
                showSharePopup();
                break;
            case R.id.rl_return2: // 返回首页
                menuPopup.dismiss();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_circle_delete: // 删除
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.tv_translate_count1: // 分享
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                showSharePopup();
                break;
            case R.id.tv_wx_friend: // 微信好友
                sharePopup.dismiss();
                // The install check comes before the login check, and the popup is already
                // dismissed in both cases. The shared thumbnail is built from the author's photo
                // URL, not from the post images.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                loadShareBitmap(userPhotoUrl, 1);
                break;
            case R.id.tv_wx_friends: // 微信朋友圈
                sharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                loadShareBitmap(userPhotoUrl, 2);
                break;
            case R.id.qq_friend: // QQ好友
                // QQ shares skip the bitmap step; the QQ helper is given the photo URL directly.
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareToQq();
                break;
            case R.id.tv_qqZone: // QQ空间
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                shareToQZone();
                break;
            case R.id.tv_weibo: // 新浪微博
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                loadShareBitmap(userPhotoUrl, 3);
                break;
            case R.id.rl_cancel_share: // 取消分享
                sharePopup.dismiss();
                break;
            case R.id.tv_praise_count1:
                // The server decides whether this tap adds or removes the like; see likeMilieu.
                if (!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                likeMilieu(circleId);
                break;
            default:
                break;
        }
    }

    // 弹出设置昵称对话框.
    private void showNickDialog() {
        // A new PopupWindow replaces nickPopup on every call. It is focusable so the edit box can
        // take keyboard input, and a fresh inflation of the activity layout is passed to
        // showAtLocation.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        nickPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        nickEdit = ((EditText) contentView.findViewById(R.id.edit_nick)); // 昵称
        contentView.findViewById(R.id.icon_reset).setOnClickListener(this);
        contentView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 0.6 while the dialog is open; the dismiss listener sets it
        // back.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        nickPopup.setOnDismissListener(() -> restoreNickDialogAlpha());
    }

    // 恢复设置昵称对话框背景的亮度.
    private void restoreNickDialogAlpha() {
        // Sets the window alpha back to fully opaque after the nickname popup closes, whichever
        // way it closed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    // 提交昵称.
    private void submitNickname() {
        // An empty name shows a toast and keeps the popup open. Otherwise the popup closes before
        // the request is sent, and a failed request leaves AppConfig.nickName unchanged.
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        nickPopup.dismiss();
        SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
        userExtendInfo.setNickName(nickName);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(userExtendInfo);
        sendRequest(request, new HttpListener() {

            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> baseResp) {
                // Saving the name globally makes the next comment tap skip the nickname dialog.
                // The extras match those sent from the comment button in onClick.
                AppConfig.nickName = nickName;
                Intent intent = new Intent(CircleDetail2Activity.this, AnswerActivity.class);
                intent.putExtra("TYPE", "2");
                intent.putExtra("ANS_ID", circleId);
                startActivity(intent);
            }
        });
    }

    // 弹出更多menu.
    private void showMenuPopup() {
        // Like the nickname popup, a new window replaces menuPopup on each call, with the activity
        // dimmed to 0.5.
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        menuPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_collect2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_share2).setOnClickListener(this);
        contentView.findViewById(R.id.rl_return2).setOnClickListener(this);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);
        menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        menuPopup.setOnDismissListener(() -> restoreMenuAlpha());
    }

    // 恢复menu背景的亮度.
    private void restoreMenuAlpha() {
        // Sets the window alpha back to fully opaque when the menu closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    // ==========================================三方分享调用代码块开始==================

    /**
     * 加载分享的图片
     * what： 1微信好友，2微信朋友圈，3微博
     */
    private void loadShareBitmap(String bitmapUrl, int what) {
        // Decoding runs on a ThreadManager worker thread; the result returns to the main thread
        // through messageHandler with the same what code.
        ThreadManager.executeOnSubThread(() -> decodeAndSendBitmap(bitmapUrl, what));
    }

    /**
     * 解码并发送图片
     * what： 1微信好友，2微信朋友圈，3微博
     */
    private void decodeAndSendBitmap(String bitmapUrl, int what) {
        // Runs off the main thread, so it touches no views. A non-empty URL is loaded at the 80 by
        // 80 size passed to BitmapLoader; otherwise the launcher icon is decoded from resources.
        Bitmap sendBitmap;
        if (!TextUtils.isEmpty(bitmapUrl)) {
            sendBitmap = BitmapLoader.loadScaledBitmap(bitmapUrl, 80, 80);
        } else {
            sendBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = sendBitmap;
        messageHandler.sendMessage(msg);
    }

    /**
     * 分享到微信好友.
     */
    private void shareToWxFriend(Bitmap sendBitmap) {
        // The share is recorded on the server first. Only on success is the local count increased,
        // the WeChat helper called and the new count posted as "circle_share". For example, "5"
        // becomes "6", and COUNT carries "6".
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        Integer shareCount = Integer.valueOf(shareCountView.getText().toString()) + 1;
                        shareCountView.setText(String.valueOf(shareCount));
                        WxShareHelper.shareToWxFriend(wxApi, getApplicationContext(), shareUrl, milieuText, "来自" + userName + "的动态", sendBitmap);
                        Map<String, Object> busMap = new HashMap<>();
                        busMap.put("POSITION", circlePosition);
                        busMap.put("COUNT", shareCountView.getText().toString().trim());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_share", busMap));
                    }
                });
    }

    /**
     * 分享到微信朋友圈.
     */
    private void shareToWxTimeline(Bitmap sendBitmap) {
        // Same flow as the friend share, but the WeChat helper posts to the timeline.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        Integer shareCount = Integer.valueOf(shareCountView.getText().toString()) + 1;
                        shareCountView.setText(String.valueOf(shareCount));
                        WxShareHelper.shareToWxTimeline(wxApi, getApplicationContext(), shareUrl, milieuText, "来自" + userName + "的动态", sendBitmap);
                        Map<String, Object> busMap = new HashMap<>();
                        busMap.put("POSITION", circlePosition);
                        busMap.put("COUNT", shareCountView.getText().toString().trim());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_share", busMap));
                    }
                });
    }

    /**
     * 分享到QQ好友.
     */
    private void shareToQq() {
        // No bitmap is decoded for QQ. The SDK's result reaches qqShareListener through
        // onActivityResult and Tencent.handleResultData.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        Integer shareCount = Integer.valueOf(shareCountView.getText().toString()) + 1;
                        shareCountView.setText(String.valueOf(shareCount));
                        if (TextUtils.isEmpty(shareUrl)) {
                            shareUrl = AppConfig.userPhoto;
                        }
                        QqShareHelper.shareToQq(tencentApi, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + userName + "的动态", 0, userPhotoUrl, qqShareListener);
                        Map<String, Object> busMap = new HashMap<>();
                        busMap.put("POSITION", circlePosition);
                        busMap.put("COUNT", shareCountView.getText().toString().trim());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_share", busMap));
                    }
                });
    }

    /**
     * 分享到QQ空间.
     */
    private void shareToQZone() {
        // Same flow as the QQ friend share, aimed at QZone through the same listener.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        Integer shareCount = Integer.valueOf(shareCountView.getText().toString()) + 1;
                        shareCountView.setText(String.valueOf(shareCount));
                        if (TextUtils.isEmpty(shareUrl)) {
                            shareUrl = AppConfig.userPhoto;
                        }
                        QqShareHelper.shareToQZone(tencentApi, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + userName + "的动态", 0, userPhotoUrl, qqShareListener);
                        Map<String, Object> busMap = new HashMap<>();
                        busMap.put("POSITION", circlePosition);
                        busMap.put("COUNT", shareCountView.getText().toString().trim());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_share", busMap));
                    }
                });
    }

    /**
     * 分享到微博.
     */
    private void shareToWeibo(Bitmap sendBitmap) {
        // Uses the bitmap from messageHandler. The Weibo result returns through onNewIntent to the
        // empty WbShareCallback methods.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        Integer shareCount = Integer.valueOf(shareCountView.getText().toString()) + 1;
                        shareCountView.setText(String.valueOf(shareCount));
                        WeiboShareHelper.share(weiboShareHandler, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + userName + "的动态", sendBitmap);
                        Map<String, Object> busMap = new HashMap<>();
                        busMap.put("POSITION", circlePosition);
                        busMap.put("COUNT", shareCountView.getText().toString().trim());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_share", busMap));
                    }
                });
    }

    // 弹出分享PopupWindow.
    private void showSharePopup() {
        // Full width and anchored at the bottom, with the activity dimmed to 0.3. A new popup
        // replaces sharePopup on each call.
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        contentView.findViewById(R.id.qq_friend).setOnClickListener(this);
        contentView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_weibo).setOnClickListener(this);
        // INVISIBLE hides the link option but keeps its space in the row.
        contentView.findViewById(R.id.tv_link).setVisibility(View.INVISIBLE);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.setOnDismissListener(() -> restoreSharePopupAlpha());
    }

    // 恢复分享PopupWindow背景的亮度.
    private void restoreSharePopupAlpha() {
        // Sets the window alpha back to fully opaque when the share popup closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * The content view is set after show(), because the dialog builds its default layout when
     * first shown and would otherwise replace it. Touches outside are ignored, so only the two
     * buttons close the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView message = ((TextView) dialog.findViewById(R.id.tv_content));
        message.setText("是否要删除");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            dialog.dismiss();
            deleteMilieu();
        });
    }

    // 删除动态.
    private void deleteMilieu() {
        // On success, "circle_delete" is posted with the row position before the screen closes; a
        // failed request leaves the screen open.
        sendRequest(new BeanRequest("/a/u/communityLogin/deleteCommunityMilieu/" + circleId, RequestMethod.GET, Void.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object response) {
                        handleResponse((BaseResp<Void>) response);
                    }

                    public void handleResponse(BaseResp<Void> baseResp) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("circle_delete", circlePosition));
                        finish();
                    }
                });
    }

    // 点赞.
    private void likeMilieu(String circleId) {
        // The parameter hides the field of the same name; onClick passes the field's value. A like
        // record for the current user is posted, and the reply direction decides how the counter
        // moves.
        CommunityLikedNumRecord numRecord = new CommunityLikedNumRecord();
        User user = new User();
        user.setId(AppConfig.userId);
        numRecord.setUser(user);
        numRecord.setMilieuId(circleId);
        BeanRequest<String> request = new BeanRequest<>("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
        request.setRequestBody(numRecord);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<String>) response);
            }

            public void handleResponse(BaseResp<String> baseResp) {
                String data = baseResp.getData();
                Map<String, Object> praiseMap = new HashMap<>();
                // An empty reply means the like was removed: the count drops without going below
                // zero, the normal icon returns and STATE is "2". Otherwise the like was added:
                // "3" becomes "4", the selected icon shows and STATE is "1".
                if (TextUtils.isEmpty(data)) {
                    Integer praiseCount = Integer.valueOf(praiseCountView.getText().toString());
                    if (praiseCount > 0) {
                        praiseCount--;
                        praiseCountView.setText(String.valueOf(praiseCount));
                    }
                    praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor, 0, 0, 0);
                    praiseMap.put("STATE", "2");
                } else {
                    Integer praiseCount = Integer.valueOf(praiseCountView.getText().toString()) + 1;
                    praiseCountView.setText(String.valueOf(praiseCount));
                    praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel, 0, 0, 0);
                    praiseMap.put("STATE", "1");
                }
                // POSITION and the updated COUNT go out with STATE as "liked", so the calling list
                // can match this screen.
                praiseMap.put("POSITION", circlePosition);
                praiseMap.put("COUNT", praiseCountView.getText().toString().trim());
                org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("liked", praiseMap));
            }
        });
    }

    // 收藏.
    private void collectMilieu() {
        // Sends only the post id with fileType "1". Success shows a toast, and nothing on screen
        // marks the post as collected.
        CommunityCollect collect = new CommunityCollect();
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setId(circleId);
        collect.setCommunityMilieu(milieu);
        collect.setFileType("1");
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> baseResp) {
                showToast("收藏成功");
            }
        });
    }

    // ======================================================> 下拉刷新
    @Override
    public void onRefresh() {
        // Waits two seconds on the main thread, then resets to page 1 and reloads both the post
        // and the comments; showComments replaces the list because isRefreshing is set.
        new Handler().postDelayed(() -> {
            // 刷新重置为第1页.
            isRefreshing = true;
            pageIndex = 1;
            loadDetail();
        }, 2000);
    }

    // ======================================================> 上拉加载
    @Override
    public void onLoadMore() {
        // After two seconds the next page is requested. If it fails, loadComments' failure handler
        // steps pageIndex back.
        new Handler().postDelayed(() -> {
            // 自增1页.
            isLoadingMore = true;
            pageIndex++;
            loadDetail();
        }, 2000);
    }

    /**
     * 接收微博分享的结果
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo returns its share result as a new intent to this activity, which must go to the
        // handler registered in initViews.
        super.onNewIntent(intent);
        // 这里用于接收微博分享的回调.
        weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * QQ分享界面的回调.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 这里用于接收QQ分享的回调.
        Tencent.handleResultData(data, qqShareListener);
    }

    /**
     * QQ分享后的回调.
     */
    private class QqShareListener implements IUiListener {

        /**
         * Only errors give feedback, as a toast with the SDK's message; completion and cancel do
         * nothing.
         */
        @Override
        public void onError(UiError uiError) {
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Weibo results are accepted but cause no on-screen change.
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
    protected void onDestroy() {
        // Popups still showing are dismissed so their windows are not leaked when the activity
        // goes away, and the fields are cleared.
        super.onDestroy();
        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            sharePopup = null;
        }
        if (nickPopup != null) {
            if (nickPopup.isShowing()) {
                nickPopup.dismiss();
            }
            nickPopup = null;
        }
        if (menuPopup != null) {
            if (menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
            menuPopup = null;
        }
    }
}
