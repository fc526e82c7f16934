/*
 * Shows one community post with its poster, text, labels, images, optional video and counters in a
 * header, and a paged list of comments beneath it in an XRecyclerView. onCreate wires the views
 * and share SDKs, then loadDetail and loadComments fetch the post and the first page through
 * sendRequest. The isRefreshing, isLoadingMore and pageIndex fields decide how showComments merges
 * each page. Follow, like, collect, report, comment and share first check HttpsContext.isLogin.
 * Like and share results are sent on the EventBus with circlePosition so other screens can update
 * their copy of the counters. A "comment" bus message, a pull-to-refresh or a resume after a pause
 * reloads page 1.
 */
package com.brirono.xbs.ui.activity.zone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.brirono.provider.video.JCVideoPlayer;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click listener for the page and for every popup it inflates, as the
 * XRecyclerView's refresh and load-more listener, and as the Weibo share callback.
 */
public class CircleDetailActivity extends AppBaseActivity
        implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {

    private IWXAPI wxApi;
    /**
     * Read once in initViews; the two WeChat share buttons show a toast instead of sharing when it
     * is false.
     */
    private boolean wxInstalled;
    private Tencent tencent;
    private WbShareHandler weiboShareHandler;
    /**
     * One shared instance, passed to both QQ share calls and to Tencent.handleResultData in
     * onActivityResult, so every QQ result reaches the same listener.
     */
    private QqShareListener qqShareListener = new QqShareListener();
    /**
     * The list the adapter was built with; showComments changes it in place and then notifies the
     * adapter.
     */
    private List<CommunityComment> comments;
    private CommentAdapter commentAdapter;
    /**
     * Set in the delayed runnables of onRefresh and onLoadMore. The request callbacks read these
     * flags to pick the merge branch and the completion call, then clear them.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * One-based comment page number sent with each comment request. A refresh, a resume or a
     * comment bus message resets it to 1, and load-more advances it.
     */
    private int pageIndex = 1;
    /**
     * Sent with every comment request. showComments compares each page against the literal 6,
     * which equals this value, to decide whether more pages can exist.
     */
    private int pageSize = 6;
    private String requestUrl;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;
    private String nick;
    /**
     * Pixel sizes from the dp resources, used as image column widths: 180 for a single image, 130
     * for two or four, 110 otherwise.
     */
    private int imageWidth180;
    private int imageWidth130;
    private int imageWidth110;
    /**
     * Set from the first image slot when the detail is bound; left unchanged when that slot is
     * empty.
     */
    private String firstImageUrl;
    private PopupWindow sharePopup;
    private PopupWindow nickPopup;
    private PopupWindow menuPopup;
    private EditText nickEdit;
    private String userId;
    private String userName;
    private String milieuText;
    /**
     * List position of this post on the opening screen. It is echoed back in "liked" and
     * "circle_share" bus messages and passed on to AnswerActivity.
     */
    private int circlePosition;
    private String detailId;
    private String shareUrl;
    private String avatarUrl;
    /**
     * When it equals "1", tapping the avatar opens the poster's user-info screen; any other value
     * makes the tap do nothing.
     */
    private String flag;
    /**
     * Stays false until the first onPause. onResume therefore skips the reload that onCreate has
     * already done and reloads only when the activity comes back.
     */
    private boolean pausedBefore;
    private ImageView menuIcon;
    private CircleImageView userLogoView;
    private TextView engineerNameView;
    private TextView createTimeView;
    private TextView technologyDescView;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    private TextView focusView;
    private TextView translateCountView;
    private TextView commentCountView;
    private TextView praiseCountView;
    private TextView commentCountsView;
    private XRecyclerView commentList;
    private NoScrollGridView gridZone;
    private JCVideoPlayerStandard videoPlayer;
    private RelativeLayout emptyLayout;

    /**
     * Created while the activity is constructed, so it runs on the main thread. decodeShareImage
     * posts its bitmap here from a worker thread, and the share runs in the UI context. The
     * message codes match the second argument of loadShareImage: 1 for WeChat chat, 2 for WeChat
     * Moments, 3 for Weibo.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other code is ignored, so loadShareImage must be called with 1, 2 or 3 for a
            // share to happen.
            switch (msg.what) {
                case 1:
                    shareToWxSession((Bitmap) msg.obj);
                    break;
                case 2:
                    shareToWxMoments((Bitmap) msg.obj);
                    break;
                case 3:
                    shareToWeibo((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Views are bound before loadData because its request callbacks write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        initViews();
        loadData();
    }

    private void initViews() {
        // The post id from the intent drives every request here. With it absent, loadDetail
        // returns early, but the comment request still runs with a null id.
        detailId = getIntent().getStringExtra("DETAIL_ID");
        flag = getIntent().getStringExtra("FLAG");
        circlePosition = getIntent().getIntExtra("CIRCLE_POSITION", 0);
        // Share link built from the post id and the current user id, for example
        // ".../content/abc/42" for post "abc" and user 42; it is fixed for the life of the
        // activity.
        shareUrl = "https://www.circle-app.example/communityMilieu/content/" + detailId + "/" + AppConfig.userId;

        // The WeChat and QQ handles are created here and kept for the share methods; the Weibo SDK
        // is installed before its share handler is created and registered.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        wxInstalled = wxApi.isWXAppInstalled();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        menuIcon = (ImageView) findViewById(R.id.icon_menu);
        // The post detail lives in a header view added to the comment list, so it scrolls with the
        // comments. The translate, comment and praise counters come from the activity layout and
        // stay fixed, while commentCountsView is part of the header.
        View headerView = View.inflate(this, R.layout.item_rv_layout, null);
        focusView = (TextView) headerView.findViewById(R.id.tv_circle_focus);
        userLogoView = (CircleImageView) headerView.findViewById(R.id.circle_user_logo);
        engineerNameView = (TextView) headerView.findViewById(R.id.circle_engineer_name);
        createTimeView = (TextView) headerView.findViewById(R.id.circle_create_time);
        technologyDescView = (TextView) headerView.findViewById(R.id.circle_technology_desc);
        label1View = (TextView) headerView.findViewById(R.id.circle_label1);
        label2View = (TextView) headerView.findViewById(R.id.circle_label2);
        label3View = (TextView) headerView.findViewById(R.id.circle_label3);
        translateCountView = (TextView) findViewById(R.id.tv_translate_count1);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count1);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count1);
        commentCountsView = (TextView) headerView.findViewById(R.id.tv_comment_counts);
        gridZone = (NoScrollGridView) headerView.findViewById(R.id.grid_zone);
        videoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.circle_video_player);
        emptyLayout = (RelativeLayout) headerView.findViewById(R.id.rl_empty);
        comments = new ArrayList<>();
        commentList = (XRecyclerView) findViewById(R.id.rv_comment_list);
        commentList.addHeaderView(headerView);
        commentList.setXRecyclerViewListener(this);
        // Both refresh and load-more start enabled; showComments later turns load-more off when a
        // page comes back short.
        commentList.setRefresh(true);
        commentList.setLoadMore(true);
        commentAdapter = new CommentAdapter(this, comments);
        commentList.setAdapter(commentAdapter);

        // The accelerometer listener lets the video player go fullscreen by itself; it is
        // registered in onResume and unregistered in onPause.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
        imageWidth180 = getResources().getDimensionPixelOffset(R.dimen.dp180);
        imageWidth130 = getResources().getDimensionPixelOffset(R.dimen.dp130);
        imageWidth110 = getResources().getDimensionPixelOffset(R.dimen.dp110);

        menuIcon.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        userLogoView.setOnClickListener(this);
        focusView.setOnClickListener(this);
        translateCountView.setOnClickListener(this);
        findViewById(R.id.icon_circle_back).setOnClickListener(this);
    }

    /**
     * Always fetches the detail and the current comment page together, so a refresh or load-more
     * also re-binds the header.
     */
    private void loadData() {
        loadDetail();
        loadComments();
    }

    // 根据页面类型获取圈子内容
    private void loadDetail() {
        // Without a post id there is nothing to fetch and the header keeps its layout defaults.
        if (TextUtils.isEmpty(detailId)) return;

        // Logged-in users send their own id so the server can report their follow and like state
        // for this post; guests send "0".
        if (HttpsContext.isLogin) {
            requestUrl = "/a/communityNoLogin/getMilieu" + "/" + detailId + "/" + AppConfig.userId;
        } else {
            requestUrl = "/a/communityNoLogin/getMilieu" + "/" + detailId + "/0";
        }

        // Only a non-null payload is bound, so a response with no data leaves the header as it
        // was.
        sendRequest(new BeanRequest(requestUrl, RequestMethod.GET, CommunityMilieu.class),
                new HttpListener<BaseResp<CommunityMilieu>>() {
                    @Override
                    public void onSucceed(BaseResp<CommunityMilieu> response) {
                        CommunityMilieu milieu = response.getData();
                        if (milieu != null) {
                            bindMilieu(milieu);
                        }
                    }
                });
    }

    /**
     * Sends a POST whose body names the post and fileType "1", with pageIndex and pageSize added
     * as path values. Page 2 of this post is requested with the values 2 and 6.
     */
    private void loadComments() {
        CommunityComment comment = new CommunityComment();
        comment.setCommunityMilieu(new CommunityMilieu(detailId));
        comment.setFileType("1");

        BeanListRequest request = new BeanListRequest<>("/a/communityNoLogin/getListAllCommunityComment/",
                RequestMethod.POST, CommunityComment.class);
        request.path(pageIndex).path(pageSize);
        request.setRequestBody(comment);

        sendRequest(request, new HttpListener<BaseResp<List<CommunityComment>>>() {

            @Override
            public void onSucceed(BaseResp<List<CommunityComment>> response) {
                List<CommunityComment> comments = response.getData();
                showComments(comments);
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                // On failure the spinner that is running is stopped. A failed load-more also steps
                // pageIndex back: onLoadMore raised it from 1 to 2, the failure returns it to 1,
                // and the next load-more asks for page 2 again.
                if (isRefreshing) {
                    isRefreshing = false;
                    commentList.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    commentList.loadMoreComplete();
                }
            }
        });

    }

    /**
     * Merges one page according to the flags: a refresh replaces the list, a load-more appends to
     * it, and a plain load (first load, resume, comment message) clears and replaces it.
     */
    private void showComments(List<CommunityComment> list) {
        if (isRefreshing) {
            commentList.refreshComplete(true);
        } else if (isLoadingMore) {
            commentList.loadMoreComplete();
        }

        // A missing page or one with fewer than six items means the server has no more, so
        // load-more is disabled. A full page of six keeps it on, even if that was the last page.
        if (list == null || list.size() < 6) {
            commentList.setLoadMore(false);
        } else {
            commentList.setLoadMore(true);
        }

        // The flag is cleared before the list is touched so a later plain reload does not take the
        // refresh branch again.
        if (isRefreshing) {
            isRefreshing = false;
            // 下拉刷新
            if (list != null) {
                emptyLayout.setVisibility(View.GONE);
                comments.clear();
                comments.addAll(list);
                commentAdapter.setData(comments);

            } else {
                // A refresh that returns no page shows the empty placeholder and leaves the old
                // comments in place.
                emptyLayout.setVisibility(View.VISIBLE);
                commentList.refreshComplete(true);
            }

        } else if (isLoadingMore) {
            // On load-more the new items are appended and only their range is notified. With 6
            // comments already shown and 4 received, the list grows to 10 and items 6 to 9 are
            // inserted.
            isLoadingMore = false;
            if (list != null) {
                emptyLayout.setVisibility(View.GONE);
                comments.addAll(comments.size(), list);
                commentAdapter.notifyItemRangeInserted(comments.size() - list.size(), list.size());

            } else {
                // A load-more that returns nothing keeps the placeholder hidden, since earlier
                // pages are still on screen.
                emptyLayout.setVisibility(View.GONE);
                commentList.loadMoreComplete();
            }

        } else {
            // The plain path clears and notifies first, so the old comments disappear even when
            // the new page is null and the placeholder is shown.
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            if (list != null) {
                emptyLayout.setVisibility(View.GONE);
                comments.addAll(list);
                commentAdapter.setData(comments);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Copies the post into the header and the counter bar, and stores avatarUrl, userId, userName,
     * milieuText and firstImageUrl. Later follow, share and avatar-tap actions read these fields,
     * so they only work after a successful detail load.
     */
    private void bindMilieu(CommunityMilieu milieu) {
        User user = milieu.getUser();
        // Without a user, the avatar, name, userId and userName keep their earlier values; a first
        // load leaves them null.
        if (user != null) {
            avatarUrl = user.getPhoto();
            userId = user.getId();

            Glide.with(this).load(avatarUrl).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(userLogoView);
            userName = user.getName();
            engineerNameView.setText(userName);
        }

        // "1" shows the grey followed state, "0" shows the blue follow button and "-1" hides the
        // button. Any other value leaves the view as it was.
        String followStatus = milieu.getFollowStatus();
        if (!TextUtils.isEmpty(followStatus) && followStatus.equals("1")) {
            focusView.setText("已关注");
            focusView.setTextColor(Color.parseColor("#cccccc"));
            focusView.setBackgroundResource(R.drawable.circle_sel_shape);
        } else if ("0".equals(followStatus)) {
            focusView.setText("+关注");
            focusView.setTextColor(ActivityCompat.getColor(this, R.color.colorBlue));
            focusView.setBackgroundResource(R.drawable.circle_normal_shape);
        } else if ("-1".equals(followStatus)) {
            focusView.setVisibility(View.GONE);
        }

        createTimeView.setText(milieu.getCreateDate());
        milieuText = milieu.getMilieuText();
        if (!TextUtils.isEmpty(milieuText)) {
            technologyDescView.setText(milieuText);
        }

        // Each counter is written only when the server sends it, so a missing value keeps the
        // layout text. The share and like handlers later parse these texts as integers.
        Integer shareNumber = milieu.getShareNumber(); // 分享数量
        if (milieu.getShareNumber() != null) {
            translateCountView.setText(shareNumber.toString());
        }

        if (milieu.getCommentNumber() != null) {
            commentCountsView.setText(milieu.getCommentNumber().toString());
            commentCountView.setText(milieu.getCommentNumber().toString());
        }

        if (milieu.getLikedNumber() != null) {
            praiseCountView.setText(milieu.getLikedNumber().toString());
        }

        // Only "1" marks the post as liked; empty, null or any other value shows the normal praise
        // icon.
        String likedstatus = milieu.getLikedstatus();
        if (!TextUtils.isEmpty(likedstatus) && likedstatus.equals("1")) {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel, 0, 0, 0);
        } else {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor, 0, 0, 0);
        }

        // Each of the three label views is shown only when its label has text, so empty labels
        // take no space.
        String label1 = milieu.getLabel1();
        String label2 = milieu.getLabel2();
        String label3 = milieu.getLabel3();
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

        // The nine image slots are gathered in slot order, skipping empty ones, so gaps collapse.
        // Slots 1, 3 and 7 give a list of three.
        SysFileMeta milieuImg1 = milieu.getMilieuImg1();
        SysFileMeta milieuImg2 = milieu.getMilieuImg2();
        SysFileMeta milieuImg3 = milieu.getMilieuImg3();
        SysFileMeta milieuImg4 = milieu.getMilieuImg4();
        SysFileMeta milieuImg5 = milieu.getMilieuImg5();
        SysFileMeta milieuImg6 = milieu.getMilieuImg6();
        SysFileMeta milieuImg7 = milieu.getMilieuImg7();
        SysFileMeta milieuImg8 = milieu.getMilieuImg8();
        SysFileMeta milieuImg9 = milieu.getMilieuImg9();

        List<String> list = new ArrayList<>();
        if (milieuImg1 != null) {
            firstImageUrl = milieuImg1.getFileContent();
            list.add(firstImageUrl);
        }
        if (milieuImg2 != null) list.add(milieuImg2.getFileContent());
        if (milieuImg3 != null) list.add(milieuImg3.getFileContent());
        if (milieuImg4 != null) list.add(milieuImg4.getFileContent());
        if (milieuImg5 != null) list.add(milieuImg5.getFileContent());
        if (milieuImg6 != null) list.add(milieuImg6.getFileContent());
        if (milieuImg7 != null) list.add(milieuImg7.getFileContent());
        if (milieuImg8 != null) list.add(milieuImg8.getFileContent());
        if (milieuImg9 != null) list.add(milieuImg9.getFileContent());

        // The image count sets the grid: one image uses three 180-wide columns with stretched
        // spacing, two or four use two 130-wide columns forming a 1x2 or 2x2 block, and any other
        // count uses three 110-wide columns. Five images fill a row of three and a row of two.
        if (list.size() == 0) {
            gridZone.setVisibility(View.GONE);
        } else {
            if (list.size() == 1) {
                gridZone.setNumColumns(3);
                gridZone.setColumnWidth(imageWidth180);
                gridZone.setStretchMode(GridView.STRETCH_SPACING);
                ZoneImageGridAdapter gridAdapter = new ZoneImageGridAdapter(this, list, imageWidth180);
                gridZone.setAdapter(gridAdapter);
            } else if (list.size() == 2 || list.size() == 4) {
                gridZone.setNumColumns(2);
                gridZone.setColumnWidth(imageWidth130);
                gridZone.setStretchMode(GridView.NO_STRETCH);
                ZoneImageGridAdapter gridAdapter = new ZoneImageGridAdapter(this, list, imageWidth130);
                gridZone.setAdapter(gridAdapter);
            } else {
                gridZone.setNumColumns(3);
                gridZone.setColumnWidth(imageWidth110);
                gridZone.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                ZoneImageGridAdapter gridAdapter = new ZoneImageGridAdapter(this, list, imageWidth110);
                gridZone.setAdapter(gridAdapter);
            }
            gridZone.setVisibility(View.VISIBLE);
        }

        // The player is shown only when a video file is present; its thumbnail falls back to an
        // empty URL when no cover image is sent.
        SysFileMeta milieuVideo = milieu.getMilieuVideo();
        SysFileMeta milieuVideoImg = milieu.getMilieuVideoImg();
        String videoImageUrl = "";
        if (milieuVideoImg != null) {
            videoImageUrl = milieuVideoImg.getFileContent();
        }
        if (milieuVideo == null) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            String fileContent = milieuVideo.getFileContent();
            // A new player setup replaces the old one each time the detail is bound again.
            videoPlayer.setUp(fileContent, 1, new Object[]{""});
            Glide.with(this).load(videoImageUrl).into(videoPlayer.thumbImageView);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从第三方回到应用
        weiboShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        // shareToWeibo already updated the server count and the counter before the share started.
    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }

    /**
     * QQ returns its share outcome through the activity result; handleResultData passes it to
     * qqShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.handleResultData(data, qqShareListener);
    }

    /**
     * Handles the page's own buttons and those inside the menu, share and nickname popups, which
     * are wired to this listener whenever they are shown. The menu and share cases dismiss their
     * popup before the login check, so the popup closes even for a guest.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 头像
            case R.id.circle_user_logo:
                // The avatar opens the profile only when the screen was opened with flag "1", and
                // passes the userId stored by bindMilieu.
                if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
                    Intent intent = new Intent(this, CirCleUserInfoActivity.class);
                    intent.putExtra("USER_ID", userId);
                    startActivity(intent);

                }
                break;
            case R.id.icon_circle_back:
                finish();
                break;
            // 弹出菜单对话框
            case R.id.icon_menu:
                showMenuPopup();
                break;
            // The rl_ ids for return, report, collect and share exist only in the menu popup's
            // layout, so menuPopup has been created by the time these cases run.
            case R.id.rl_return:
                menuPopup.dismiss();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_report:
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                // Reports this post with REPORT_TYPE "1" and the post id as MENU_ID.
                Intent in = new Intent(this, CommunityReportActivity.class);
                in.putExtra("MENU_ID", detailId);
                in.putExtra("REPORT_TYPE", "1");
                startActivity(in);
                break;
            // 点赞
            case R.id.tv_praise_count1:
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                // Liking is a toggle on the server; likeMilieu works out from the reply whether
                // the post became liked or unliked.
                likeMilieu(detailId);
                break;
            // 评论
            case R.id.tv_comment_count1:
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                // An empty AppConfig.nickName sends the user to set a nickname before
                // commenting. submitNickName stores the nickname there once the server accepts it.
                if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    Intent intentCircle = new Intent(this, AnswerActivity.class);
                    intentCircle.putExtra("TYPE", "2");
                    intentCircle.putExtra("ANS_ID", detailId);
                    intentCircle.putExtra("CIRCLE_POSITION", circlePosition);
                    startActivity(intentCircle);
                }
                break;
            // 清空昵称
            case R.id.icon_reset:
                // Clears both the stored nick and the text field; submitNickName reads the field
                // again when confirmed.
                nick = "";
                nickEdit.setText("");
                break;
            case R.id.rl_collect:
                menuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                collectMilieu();
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                submitNickName();
                break;
            case R.id.rl_share:
                menuPopup.dismiss();
                showSharePopup();
                break;
            // 转发量
            case R.id.tv_translate_count1:
                showSharePopup();
                break;
            // The Weibo and both WeChat shares load a thumbnail of the poster's avatar on a worker
            // thread first; the number sent with it tells the handler which share to run.
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                loadShareImage(avatarUrl, 3);
                break;
            case R.id.tv_wx_friend:
                sharePopup.dismiss();
                // The WeChat check comes before the login check, so a guest without WeChat sees
                // the install toast rather than the login prompt.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                loadShareImage(avatarUrl, 1);
                break;
            case R.id.tv_wx_friends:
                sharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                loadShareImage(avatarUrl, 2);
                break;
            // The QQ and Qzone shares need no bitmap because the QQ helper is given the avatar
            // URL.
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                shareToQq();
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                shareToQzone();
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            // Toggles the follow state of the poster whose id bindMilieu stored.
            case R.id.tv_circle_focus:
                if (!HttpsContext.isLogin) {
                    showLoginRequired();
                    break;
                }
                followUser();
                break;
        }
    }

    // 打开昵称对话框
    private void showNickDialog() {
        // A new popup is inflated each time and replaces the earlier one in nickPopup, so
        // onDestroy only dismisses the latest.
        View nickView = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        nickPopup = new PopupWindow(nickView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        nickEdit = (EditText) nickView.findViewById(R.id.edit_nick);
        nickView.findViewById(R.id.icon_reset).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);

        // A background drawable together with outside touch lets a tap outside the popup dismiss
        // it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);

        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // The activity window is dimmed to 0.6 while the popup shows; the dismiss listener sets it
        // back to full opacity whichever way the popup closes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        nickPopup.setOnDismissListener(this::restoreNickWindowAlpha);
    }

    private void restoreNickWindowAlpha() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    // 提交昵称
    private void submitNickName() {
        // An empty nickname keeps the dialog open and shows a toast, and no request is sent.
        nick = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog closes before the request, so a failed request does not reopen it.
        nickPopup.dismiss();
        SysUserExtendInfo userExtendInfo = new SysUserExtendInfo();
        userExtendInfo.setNickName(nick);

        BeanRequest request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(userExtendInfo);

        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // Stored only after the server accepts it; the comment button then skips the
                // dialog from now on.
                AppConfig.nickName = nick;
                Intent intent = new Intent(CircleDetailActivity.this, AnswerActivity.class);
                intent.putExtra("TYPE", "2");
                intent.putExtra("ANS_ID", detailId);
                startActivity(intent);
            }
        });
    }

    // 收藏
    private void collectMilieu() {
        // Sends only the post id and fileType "1"; the reply carries no data and success just
        // shows a toast.
        CommunityCollect collect = new CommunityCollect();
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setId(detailId);
        collect.setCommunityMilieu(milieu);
        collect.setFileType("1");

        BeanRequest request = new BeanRequest<>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                showToast("收藏成功");
            }
        });
    }

    // 打开菜单对话框
    private void showMenuPopup() {
        // Like the other popups, it is rebuilt on each open and dims the window, to 0.5 here,
        // until dismissed.
        View menuView = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle, null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 焦点

        menuView.findViewById(R.id.rl_collect).setOnClickListener(this);
        menuView.findViewById(R.id.rl_report).setOnClickListener(this);
        menuView.findViewById(R.id.rl_share).setOnClickListener(this);
        menuView.findViewById(R.id.rl_return).setOnClickListener(this);

        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);
        menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        menuPopup.setOnDismissListener(this::restoreMenuWindowAlpha);
    }

    private void restoreMenuWindowAlpha() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * Bitmap loading runs on a worker thread; the result comes back through the handler with the
     * given code.
     */
    private void loadShareImage(final String url, final int what) {
        ThreadManager.executeOnSubThread(new Runnable() {
            public void run() {
                decodeShareImage(url, what);
            }
        }); // 需要在子线程中处理的逻辑
    }

    /**
     * Loads the image scaled to 80 by 80. With no URL, it decodes the launcher icon so the share
     * still gets a thumbnail.
     */
    private void decodeShareImage(String url, int what) {
        Bitmap bitmap;
        if (!TextUtils.isEmpty(url)) {
            bitmap = BitmapLoader.loadBitmap(url, 80, 80);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // Posting to the main-thread handler moves the bitmap back to the UI thread, where the
        // share and counter updates run.
        Message message = new Message();
        message.what = what;
        message.obj = bitmap;
        handler.sendMessage(message);
    }

    // 关注用户
    private void followUser() {
        // The follow endpoint toggles the state. On success, the detail is fetched again so the
        // button shows the new state from the server, and a "focus" message with the poster id
        // goes out on the bus.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitCommunityFollow" + "/" + userId, RequestMethod.GET, Boolean.class),
                new HttpListener<BaseResp<Boolean>>() {
                    @Override
                    public void onSucceed(BaseResp<Boolean> response) {
                        loadDetail();
                        // 通知关注内容的刷新
                        EventBus.getDefault().post(new BusMsg("focus", userId));
                    }
                });
    }

    /**
     * Each share method first records the share on the server. Only on success does it add one to
     * the visible counter, start the platform share and post "circle_share" with the list position
     * and new count.
     */
    private void shareToWxSession(Bitmap bitmap) {
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId,
                RequestMethod.GET, Void.class), new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // Parses the counter text and adds one, so "12" becomes "13"; the posted COUNT is
                // that new text.
                int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                translateCountView.setText(String.valueOf(shareCount));
                WxShareHelper.shareToSession(wxApi, getApplicationContext(), shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                Map<String, Object> map = new HashMap<>();
                map.put("POSITION", circlePosition);
                map.put("COUNT", translateCountView.getText().toString().trim());
                EventBus.getDefault().post(new BusMsg("circle_share", map));
            }

        });
    }


    /**
     * Same sequence as the WeChat chat share, but it posts to Moments.
     */
    private void shareToWxMoments(Bitmap bitmap) {
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId,
                RequestMethod.GET, Void.class), new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                translateCountView.setText(String.valueOf(shareCount));
                WxShareHelper.shareToMoments(wxApi, getApplicationContext(), shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                Map<String, Object> map = new HashMap<>();
                map.put("POSITION", circlePosition);
                map.put("COUNT", translateCountView.getText().toString().trim());
                EventBus.getDefault().post(new BusMsg("circle_share", map));
            }

        });
    }

    // share to qq
    private void shareToQq() {
        // The QQ share sends the avatar URL as its image and reports its result to
        // qqShareListener.
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId, RequestMethod.GET, Void.class),
                new HttpListener<BaseResp<Void>>() {
                    @Override
                    public void onSucceed(BaseResp<Void> response) {
                        int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                        translateCountView.setText(String.valueOf(shareCount));
                        // If the share link is empty, it falls back to the current user's photo
                        // URL before sharing.
                        if (TextUtils.isEmpty(shareUrl)) shareUrl = AppConfig.userPhoto;
                        QqShareHelper.shareToQq(tencent, CircleDetailActivity.this, shareUrl, milieuText, "来自" + userName + "的动态", 0, avatarUrl, qqShareListener);
                        Map<String, Object> map = new HashMap<>();
                        map.put("POSITION", circlePosition);
                        map.put("COUNT", translateCountView.getText().toString().trim());
                        EventBus.getDefault().post(new BusMsg("circle_share", map));
                    }

                });
    }

    /**
     * Same flow as shareToQq, sent to Qzone through the same listener.
     */
    private void shareToQzone() {
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId, RequestMethod.GET, Void.class),
                new HttpListener<BaseResp<Void>>() {
                    @Override
                    public void onSucceed(BaseResp<Void> response) {
                        int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                        translateCountView.setText(String.valueOf(shareCount));
                        if (TextUtils.isEmpty(shareUrl)) shareUrl = AppConfig.userPhoto;
                        QqShareHelper.shareToQzone(tencent, CircleDetailActivity.this, shareUrl, milieuText, "来自" + userName + "的动态", 0, avatarUrl, qqShareListener);
                        Map<String, Object> map = new HashMap<>();
                        map.put("POSITION", circlePosition);
                        map.put("COUNT", translateCountView.getText().toString().trim());
                        EventBus.getDefault().post(new BusMsg("circle_share", map));
                    }

                });

    }

    /**
     * The Weibo result comes back later through onNewIntent and the onWbShare callbacks; the
     * counter is already updated by then.
     */
    private void shareToWeibo(Bitmap bitmap) {
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId, RequestMethod.GET, Void.class),
                new HttpListener<BaseResp<Void>>() {
                    @Override
                    public void onSucceed(BaseResp<Void> response) {
                        int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                        translateCountView.setText(String.valueOf(shareCount));
                        WeiboShareHelper.share(weiboShareHandler, CircleDetailActivity.this, shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                        Map<String, Object> map = new HashMap<>();
                        map.put("POSITION", circlePosition);
                        map.put("COUNT", translateCountView.getText().toString().trim());
                        EventBus.getDefault().post(new BusMsg("circle_share", map));
                    }

                });
    }

    /**
     * Only errors are reported to the user, as a toast with the SDK's message; completion and
     * cancel do nothing.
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
     * Not called at present, since shareToWeibo counts Weibo shares. It only updates the server
     * count and the visible counter and posts no bus message.
     */
    private void submitShareCount(String detailId) {
        sendRequest(new BeanRequest("/a/u/communityLogin/submitShareNumber" + "/" + detailId, RequestMethod.GET, Void.class),
                new HttpListener<BaseResp<Void>>() {
                    @Override
                    public void onSucceed(BaseResp<Void> response) {
                        int shareCount = Integer.valueOf(translateCountView.getText().toString()) + 1;
                        translateCountView.setText(String.valueOf(shareCount));

                    }

                });
    }

    // 弹出文章分享对话框
    private void showSharePopup() {
        // Full-width sheet shown at the bottom of the screen. The link button is made invisible so
        // it keeps its space but cannot be used.
        View shareView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        shareView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        shareView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        shareView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        shareView.findViewById(R.id.qq_friend).setOnClickListener(this);
        shareView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        shareView.findViewById(R.id.tv_weibo).setOnClickListener(this);
        shareView.findViewById(R.id.tv_link).setVisibility(View.INVISIBLE);

        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail, null);

        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        // The window was dimmed to 0.3 above; this listener sets it back to full opacity when the
        // sheet closes.
        sharePopup.setOnDismissListener(this::restoreShareWindowAlpha);
    }

    private void restoreShareWindowAlpha() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    // 点赞
    private void likeMilieu(String milieuId) {
        // Sends the current user id and the post id; the server toggles the like.
        CommunityLikedNumRecord record = new CommunityLikedNumRecord();
        User user = new User();
        user.setId(AppConfig.userId);
        record.setUser(user);
        record.setMilieuId(milieuId);

        BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
        request.setRequestBody(record);
        sendRequest(request, new HttpListener<BaseResp<String>>() {
            @Override
            public void onSucceed(BaseResp<String> response) {
                // A non-empty id in the reply means a like was recorded, and an empty one means it
                // was removed.
                String id = response.getData();
                Map<String, Object> map = new HashMap<>();
                if (TextUtils.isEmpty(id)) { // 取消点赞
                    Integer likeCount = Integer.valueOf(praiseCountView.getText().toString());
                    // The count never drops below zero: "0" stays "0" while the icon still
                    // switches to the unliked state.
                    if (likeCount > 0) {
                        likeCount = likeCount - 1;
                        praiseCountView.setText(String.valueOf(likeCount));
                    }
                    praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor, 0, 0, 0);
                    map.put("STATE", "2");
                } else { // 点赞
                    int likeCount = Integer.valueOf(praiseCountView.getText().toString()) + 1;
                    praiseCountView.setText(String.valueOf(likeCount));
                    praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel, 0, 0, 0);
                    map.put("STATE", "1");
                }
                // Listeners get STATE "1" for liked or "2" for unliked, with the list position and
                // the count now shown.
                map.put("POSITION", circlePosition);
                map.put("COUNT", praiseCountView.getText().toString().trim());
                EventBus.getDefault().post(new BusMsg("liked", map));
            }
        });
    }


    /**
     * A "comment" message means a comment was added elsewhere; the detail and page 1 are reloaded
     * so the counts and list include it.
     */
    @Subscribe
    public void onBusMsg(BusMsg msg) {
        if ("comment".equals(msg.getBusType())) {
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns auto-fullscreen on while the page is visible; onPause turns it off.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Coming back, for example from AnswerActivity, reloads the detail and page 1 so new
        // comments and counts show.
        if (pausedBefore) {
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that a pause happened so the next onResume reloads.
        pausedBefore = true;
        sensorManager.unregisterListener(sensorListener);
        // Stops every video so playback does not go on while the page is hidden.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each popup that is still showing is dismissed and its reference dropped, so none stays
        // open after the activity is destroyed.
        if (sharePopup != null) {
            if (sharePopup.isShowing()) sharePopup.dismiss();
            sharePopup = null;
        }

        if (nickPopup != null) {
            if (nickPopup.isShowing()) nickPopup.dismiss();
            nickPopup = null;
        }

        if (menuPopup != null) {
            if (menuPopup.isShowing()) menuPopup.dismiss();
            menuPopup = null;
        }

        // Matches the registration in onStart so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The flag and page reset are set only after a 2000 ms delay, so showComments sees
        // isRefreshing and replaces the list when this reload returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageIndex = 1;
                loadData();
            }
        }, 2000);
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // After the same delay, pageIndex moves to the next page and isLoadingMore is set, so the
        // reply is appended. The failure path in loadComments steps the page back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageIndex++;
                loadData();
            }
        }, 2000);
    }

}
