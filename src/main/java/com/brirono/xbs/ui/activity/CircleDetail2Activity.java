/*
 * Shows one community post, identified by the CIRCLE_ID intent extra, in a header view above a
 * paged comment list, and offers like, collect, delete, comment, nickname and share actions on it.
 * onCreate runs initViews to bind views and share SDK handles, then loadDetail, which fires the
 * post request (answered by bindMilieu) and the first comment page (answered by showComments). The
 * refreshing and loadingMore flags, page and the comments list are shared between onRefresh,
 * onLoadMore, loadComments and showComments, and they decide how each page is merged. Clicks from
 * the layout and from every popup land in onClick, which checks LoginState before the actions that
 * need a user. WeChat and Weibo shares fetch a thumbnail on a worker thread and pass it through
 * handler to the main thread; each share first reports itself to the server and only then updates
 * the share count and opens the platform SDK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.video.JCVideoPlayerStandard;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.ninegridlayout.NineGridTestLayout;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityCollect;
import com.brirono.xbs.data.bean.CommunityComment;
import com.brirono.xbs.data.bean.CommunityLikedNumRecord;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.CommunityCommentResp;
import com.brirono.xbs.data.resp.CommunityLikedNumRecordResp;
import com.brirono.xbs.data.resp.CommunityMilieuResp2;
import com.brirono.xbs.tool.net.DeleteRequest;
import com.brirono.xbs.tool.net.JsonUtils;
import com.brirono.xbs.tool.share.BitmapLoader;
import com.brirono.xbs.tool.share.QqShareHelper;
import com.brirono.xbs.tool.share.WeiboShareHelper;
import com.brirono.xbs.tool.share.WxShareHelper;
import com.brirono.xbs.ui.adapter.CommentAdapter2;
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

public class CircleDetail2Activity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    private TextView deleteView;
    private CircleImageView userLogo;
    private TextView engineerName;
    private TextView createTime;
    private TextView descText;
    private TextView label1View;
    private TextView label2View;
    private TextView label3View;
    private TextView translateCount;
    private TextView commentCount;
    private TextView praiseCount;
    private NineGridTestLayout imageGrid;
    private JCVideoPlayerStandard videoPlayer;
    private PopupWindow menuPopup;
    private ImageView menuIcon;
    private IWXAPI wxApi;
    /**
     * Read once in initViews; both WeChat share buttons check it before doing anything else.
     */
    private boolean wxInstalled;
    private Tencent tencent;
    /**
     * Built in loadDetail from the base URL, the post id and the current user id; every share
     * helper sends it as the link.
     */
    private String shareUrl;
    /**
     * Set only when image slot 1 is present, and never cleared, so it keeps its value if
     * bindMilieu runs again.
     */
    private String firstImageUrl;
    /**
     * First image of the post, else the app default share image when a user id is set; it stays
     * null if neither applies.
     */
    private String shareImageUrl;
    /**
     * Post text, used as the description in every share.
     */
    private String milieuText;

    /**
     * Registered in initViews after WbSdk.install; onNewIntent passes Weibo result intents to it,
     * which call back the WbShareCallback methods below.
     */
    private WbShareHandler weiboShareHandler;
    /**
     * Each popup is rebuilt every time it is shown, so these fields always hold the most recent
     * instance, and onClick dismisses that one.
     */
    private PopupWindow sharePopup;

    private PopupWindow nickPopup;
    private String nickName;
    /**
     * Exists only after showNickDialog has run; icon_reset and submitNickName read it, and both
     * are reachable only from that popup.
     */
    private EditText nickEdit;

    private XRecyclerView commentList;
    /**
     * refreshing and loadingMore are set by onRefresh and onLoadMore just before a request; both
     * are false for the first load from loadDetail, which makes showComments take its replace
     * branch.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Backing list handed to commentAdapter; it is changed in place, so the adapter and this field
     * always refer to the same list.
     */
    private List<CommunityComment> comments;
    private CommentAdapter2 commentAdapter;
    private RelativeLayout emptyLayout;
    private String requestUrl;
    /**
     * Taken from the intent in loadDetail; every request path and the comment intent use it.
     */
    private String circleId;
    /**
     * Header label that shows how many comments the latest page returned.
     */
    private TextView commentCounts;
    /**
     * One-based page number placed in the comment request path; pageSize is the second path
     * segment.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * initViews must run before loadDetail, because the request callbacks write into the header
     * views and the comment list that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail2);
        initViews();
        loadDetail();
    }

    /**
     * Sets up the share SDKs, inflates the header layout and attaches it to the comment list, and
     * routes every clickable view to onClick.
     */
    private void initViews() {


        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // Installation is checked only here, so a client installed while this screen is open is
        // not noticed.
        wxInstalled = wxApi.isWXAppInstalled();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The Weibo SDK has to be installed before the WbShareHandler below is created and
        // registered.
        WbSdk.install(this, new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        // The header layout is inflated detached and searched through view, while the share,
        // comment and praise counts and the menu icon belong to the activity layout and are found
        // with findView.
        View view = View.inflate(this, R.layout.item_rv_layout2, null);
        deleteView = (TextView) view.findViewById(R.id.tv_circle_delete);
        userLogo = (CircleImageView) view.findViewById(R.id.circle_user_logo);
        engineerName = (TextView) view.findViewById(R.id.circle_engineer_name);
        createTime = (TextView) view.findViewById(R.id.circle_create_time);
        descText = (TextView) view.findViewById(R.id.circle_technology_desc);
        label1View = (TextView) view.findViewById(R.id.circle_label1);
        label2View = (TextView) view.findViewById(R.id.circle_label2);
        label3View = (TextView) view.findViewById(R.id.circle_label3);
        commentCounts = (TextView) view.findViewById(R.id.tv_comment_counts);
        imageGrid = (NineGridTestLayout) view.findViewById(R.id.circle_nine_grid);
        videoPlayer = (JCVideoPlayerStandard) view.findViewById(R.id.circle_video_player);

        translateCount = (TextView) findView(R.id.tv_translate_count1);
        commentCount = (TextView) findView(R.id.tv_comment_count1);
        praiseCount = (TextView) findView(R.id.tv_praise_count1);
        menuIcon = (ImageView) findView(R.id.icon_menu);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_empty);

        // The list must exist before CommentAdapter2 is built on it.
        comments = new ArrayList<>();
        commentList = (XRecyclerView) findView(R.id.rv_comment_list);
        // Adding the header to the list makes the post details scroll together with the comments.
        commentList.addHeaderView(view);
        commentList.setNoDataShow(false);
        commentList.setXRecyclerViewListener(this);
        // Pull-to-refresh and load-more both start enabled; showComments switches load-more off
        // when a page comes back short.
        commentList.setRefresh(true);
        commentList.setLoadMore(true);
        commentAdapter = new CommentAdapter2(this, comments);
        commentList.setAdapter(commentAdapter);

        menuIcon.setOnClickListener(this);
        translateCount.setOnClickListener(this);
        commentCount.setOnClickListener(this);
        praiseCount.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // The back arrow is not kept in a field; onClick finishes the activity when it is tapped.
        findView(R.id.icon_circle_back).setOnClickListener(this);
    }


    /**
     * Reads the post id, builds the share link and the detail path, then starts the detail request
     * and the first comment page at once; the comments do not wait for the detail.
     */
    private void loadDetail() {
        circleId = getIntent().getStringExtra("CIRCLE_ID");
        shareUrl = AppConfig.baseUrl + "/communityMilieu/content/" + circleId + "/" + AppConfig.userId;
        // Logged-in users send their own id and guests send 0; for example, a guest opening post
        // 42 requests a/communityNoLogin/getMilieu/42/0.
        if (LoginState.loggedIn) {
            requestUrl = "a/communityNoLogin/getMilieu/" + circleId + "/" + AppConfig.userId;
        } else {
            requestUrl = "a/communityNoLogin/getMilieu/" + circleId + "/0";
        }
        apiClient.get(this, requestUrl, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                CommunityMilieuResp2 resp = JsonUtils.fromJson(str, CommunityMilieuResp2.class);
                // If parsing fails or the response has no data, the header keeps its layout
                // defaults.
                if (resp == null || resp.getData() == null) {
                    return;
                }
                bindMilieu(resp.getData());
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

        // Runs with both flags false, so showComments replaces the list with page 1.
        loadComments();

    }

    /**
     * Posts a filter that holds the post id and file type "1" to a path carrying page and
     * pageSize; page 3 requests getListAllCommunityComment/3/10.
     */
    private void loadComments() {
        CommunityComment comment = new CommunityComment();
        comment.setCommunityMilieu(new CommunityMilieu(circleId));
        comment.setFileType("1");
        String json = JsonUtils.toJson(comment);
        apiClient.post(this, "a/communityNoLogin/getListAllCommunityComment/" + page + "/" + pageSize, json, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                CommunityCommentResp resp = JsonUtils.fromJson(str, CommunityCommentResp.class);
                showComments(resp);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    commentList.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    commentList.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Stops the spinner first, then sets load-more and the empty placeholder, then merges the page
     * into comments in one of three ways chosen by the flags.
     */
    private void showComments(CommunityCommentResp resp) {

        if (refreshing) {
            commentList.refreshComplete(true);
        } else if (loadingMore) {
            commentList.loadMoreComplete();
        }
        // A response that failed to parse shows the empty placeholder and nothing else changes.
        if (resp == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        List<CommunityComment> data = resp.getData();
        // A page of fewer than 10 comments is taken as the last one: 7 comments turn load-more
        // off, exactly 10 keep it on, and a null list also turns it off.
        if (data == null || data.size() < 10) {
            commentList.setLoadMore(false);
        } else {
            commentList.setLoadMore(true);
        }

        if (data != null) {
            emptyLayout.setVisibility(View.GONE);
            // The header count is the size of this page alone; after a full page it reads 10.
            String countText = String.valueOf(data.size());
            if (!isEmptyText(countText)) {
                commentCounts.setText(countText);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Refresh: the list is emptied and refilled with page 1, and setData gives the adapter the
        // same list again; with no data, only a redraw of the now empty list happens.
        if (refreshing) {
            refreshing = false;
            comments.clear();
            if (data != null) {
                comments.addAll(data);
                commentAdapter.setData(comments);
            } else {
                commentAdapter.notifyDataSetChanged();
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (data != null) {
                comments.addAll(comments.size(), data);
                // The start position is derived from the list size after appending. For example,
                // 10 items already shown plus 10 new gives 20 - 10 = 10.
                commentAdapter.notifyItemRangeInserted(comments.size() - data.size(), data.size());
            } else {
                commentList.loadMoreComplete();
            }

        } else {
            comments.clear();
            commentAdapter.notifyDataSetChanged();
            if (data != null) {
                comments.addAll(data);
                commentAdapter.setData(comments);
            }
        }
    }

    /**
     * Fills the header from the post detail; fields that are null leave their views unchanged, and
     * the nine image slots and the video decide what media is shown.
     */
    private void bindMilieu(CommunityMilieu milieu) {
        User user = milieu.getUser();
        // The avatar and name are set only when the post carries a user; Glide shows the default
        // avatar until the photo loads.
        if (user != null) {
            String headUrl = user.getPhoto();
            Glide.with(context).load(headUrl).centerCrop().dontAnimate()
                    .placeholder(R.drawable.ic_user_avatar).into(userLogo);
            engineerName.setText(user.getName());
        }
        createTime.setText(milieu.getCreateDate());
        milieuText = milieu.getMilieuText();
        if (!TextUtils.isEmpty(milieuText)) {
            descText.setText(milieuText);
        }
        if (milieu.getShareNumber() != null) {
            translateCount.setText(milieu.getShareNumber().toString());
        }
        if (milieu.getCommentNumber() != null) {
            commentCount.setText(milieu.getCommentNumber().toString());
        }

        if (milieu.getLikedNumber() != null) {
            praiseCount.setText(milieu.getLikedNumber().toString());
        }

        // Only "1" shows the liked icon; null, an empty string or any other value shows the normal
        // icon.
        String likeStatus = milieu.getLikedstatus();
        if (!TextUtils.isEmpty(likeStatus) && likeStatus.equals("1")) {
            praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel,
                    0, 0, 0);
        } else {
            praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor,
                    0, 0, 0);
        }

        String label1 = milieu.getLabel1();
        String label2 = milieu.getLabel2();
        String label3 = milieu.getLabel3();

        // Each label is shown only when it has text and is set to GONE otherwise, so a missing
        // label takes up no space.
        if (!isEmptyText(label1)) {
            label1View.setVisibility(View.VISIBLE);
            label1View.setText(label1);
        } else {
            label1View.setVisibility(View.GONE);
        }
        if (!isEmptyText(label2)) {
            label2View.setVisibility(View.VISIBLE);
            label2View.setText(label2);
        } else {
            label2View.setVisibility(View.GONE);
        }
        if (!isEmptyText(label3)) {
            label3View.setVisibility(View.VISIBLE);
            label3View.setText(label3);
        } else {
            label3View.setVisibility(View.GONE);
        }

        // The post has nine fixed image slots; non-null slots are added in order and gaps are
        // skipped, so slots 1 and 3 give a list of two URLs.
        SysFileMeta milieuImg1 = milieu.getMilieuImg1();
        SysFileMeta milieuImg2 = milieu.getMilieuImg2();
        SysFileMeta milieuImg3 = milieu.getMilieuImg3();
        SysFileMeta milieuImg4 = milieu.getMilieuImg4();
        SysFileMeta milieuImg5 = milieu.getMilieuImg5();
        SysFileMeta milieuImg6 = milieu.getMilieuImg6();
        SysFileMeta milieuImg7 = milieu.getMilieuImg7();
        SysFileMeta milieuImg8 = milieu.getMilieuImg8();
        SysFileMeta milieuImg9 = milieu.getMilieuImg9();

        List<String> images = new ArrayList<>();
        if (milieuImg1 != null) {
            // Only slot 1 sets firstImageUrl; a post whose first image sits in slot 2 therefore
            // falls back to the default share image.
            firstImageUrl = milieuImg1.getFileContent();
            images.add(firstImageUrl);
        }

        if (milieuImg2 != null) {
            images.add(milieuImg2.getFileContent());
        }
        if (milieuImg3 != null) {
            images.add(milieuImg3.getFileContent());
        }
        if (milieuImg4 != null) {
            images.add(milieuImg4.getFileContent());
        }
        if (milieuImg5 != null) {
            images.add(milieuImg5.getFileContent());
        }
        if (milieuImg6 != null) {
            images.add(milieuImg6.getFileContent());
        }
        if (milieuImg7 != null) {
            images.add(milieuImg7.getFileContent());
        }
        if (milieuImg8 != null) {
            images.add(milieuImg8.getFileContent());
        }
        if (milieuImg9 != null) {
            milieuImg9.getFileContent();
            images.add(milieuImg9.getFileContent());
        }
        // The grid is hidden when none of the nine slots is filled.
        if (images.size() == 0) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setUrlList(images);
        }

        // Order of choice for the share thumbnail: first post image, then the app default when a
        // user id exists; otherwise the previous value is kept.
        if (!isEmptyText(firstImageUrl)) {
            shareImageUrl = firstImageUrl;
        } else if (!TextUtils.isEmpty(AppConfig.userId)) {
            shareImageUrl = AppConfig.defaultShareImage;
        }

        SysFileMeta milieuVideo = milieu.getMilieuVideo();
        SysFileMeta milieuVideoImg = milieu.getMilieuVideoImg();

        // With no thumbnail metadata, Glide is given an empty string for the video cover.
        String imageContent = "";
        if (milieuVideoImg != null) {
            imageContent = milieuVideoImg.getFileContent();
        }
        // The player is hidden when there is no video; otherwise it is set up with the video URL
        // and its cover image.
        if (milieuVideo == null) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            String videoContent = milieuVideo.getFileContent();
            videoPlayer.setUp(videoContent, 1, "");
            Glide.with(context).load(imageContent).into(videoPlayer.thumbImageView);

        }
    }

    /**
     * A single dispatcher for the header, the bottom bar and the buttons of every popup, since
     * each popup registers this activity as its listener; the actions that need a user show the
     * login prompt and return early.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_circle_back:
                finish();
                break;
            case R.id.icon_menu:
                showMenu();
                break;
            // Commenting needs both a login and a nickname; without a nickname the nickname popup
            // opens instead, and submitNickName opens the comment screen once the name is saved.
            case R.id.tv_comment_count1:
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    Intent intent = new Intent(CircleDetail2Activity.this, AnswerActivity.class);
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("ANS_ID", circleId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_translate_count1:
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                showShareMenu();

                break;
            case R.id.tv_praise_count1:
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                likeMilieu(circleId);
                break;
            // The menu is dismissed before each of its actions, so any login prompt or share menu
            // appears without the menu behind it.
            case R.id.rl_return2:
                menuPopup.dismiss();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_collect2:
                menuPopup.dismiss();
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                collectMilieu();
                break;
            case R.id.rl_share2:
                menuPopup.dismiss();
                showShareMenu();
                break;
            // Clears both the stored nickname and the input field of the nickname popup.
            case R.id.icon_reset:
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                submitNickName();
                break;
            case R.id.tv_circle_delete:
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                showDeleteDialog();
                break;
            // The WeChat buttons check for the client first and for login second; codes 1 (chat)
            // and 2 (timeline) travel through loadShareImage to handler.
            case R.id.tv_wx_friend:
                sharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    return;
                }
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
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
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                loadShareImage(shareImageUrl, 2);
                break;
            // The QQ and Qzone shares skip bitmap loading and pass shareImageUrl to the SDK
            // directly.
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                shareQq();
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                shareQzone();
                break;
            // Weibo uses code 3 and needs no installed-client check here.
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!LoginState.loggedIn) {
                    showLoginPrompt();
                    return;
                }
                loadShareImage(shareImageUrl, 3);
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * Builds a new focusable nickname popup each time it is called, so the EditText can take the
     * keyboard; the window is dimmed to 0.6 while it shows, and the dismiss listener sets it back
     * to full opacity.
     */
    private void showNickDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_nick, null);
        nickPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) view.findViewById(R.id.edit_nick);

        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);

        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it, and that dismissal also restores the dimmed window.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * An empty name shows a toast and keeps the popup open; otherwise the popup closes and the
     * name is posted. On success the name is cached in AppConfig.nickName, so later comment taps
     * go straight to AnswerActivity, and AnswerActivity opens right away.
     */
    private void submitNickName() {
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(CircleDetail2Activity.this, "请填写昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        nickPopup.dismiss();
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickName);
        String json = JsonUtils.toJson(info);

        apiClient.post(this, "a/u/user/setNickName", json, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                AppConfig.nickName = nickName;
                Intent intent = new Intent(CircleDetail2Activity.this, AnswerActivity.class);
                intent.putExtra("TYPE", "2");
                intent.putExtra("ANS_ID", circleId);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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
     * Builds the overflow menu popup each time, wires collect, share and return to onClick, and
     * dims the window to 0.5 until the menu is dismissed.
     */
    private void showMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_circle2, null);
        menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.rl_collect2).setOnClickListener(this);
        view.findViewById(R.id.rl_share2).setOnClickListener(this);
        view.findViewById(R.id.rl_return2).setOnClickListener(this);

        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);

        menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * The thumbnail is fetched off the main thread at 80 by 80; the bitmap and the share code
     * travel in a Message, so the share itself runs on the main thread.
     */
    private void loadShareImage(final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapLoader.load(url, 80, 80);
                Message message = new Message();
                message.what = what;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }).start();

    }


    /**
     * Built in a field initializer while the activity is constructed, so it is tied to the main
     * looper and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 分享到微信好友
                    shareWxSession((Bitmap) msg.obj);
                    break;
                case 2:
                    // 分享到朋友圈
                    shareWxTimeline((Bitmap) msg.obj);
                    break;
                case 3:
                    // 分享到微博
                    shareWeibo((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reports the share to the server first; only on success is the share count raised by one,
     * taken from the label text ("5" becomes "6"), and the WeChat chat share opened with the
     * bitmap.
     */
    private void shareWxSession(final Bitmap bitmap) {
        apiClient.get(CircleDetail2Activity.this, "a/u/communityLogin/submitShareNumber/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
                WxShareHelper.shareToSession(wxApi, context, shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", bitmap);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Same report-then-share order as shareWxSession, but the share goes to the WeChat timeline.
     */
    private void shareWxTimeline(final Bitmap bitmap) {
        apiClient.get(this, "a/u/communityLogin/submitShareNumber/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
                WxShareHelper.shareToTimeline(wxApi, context, shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", bitmap);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same report-then-share order; QQ gets the image URL instead of a bitmap and reports its
     * result to qqListener.
     */
    private void shareQq() {
        apiClient.get(this, "a/u/communityLogin/submitShareNumber/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
                QqShareHelper.shareToQq(tencent, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, qqListener);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Same as shareQq, but the target is Qzone.
     */
    private void shareQzone() {
        apiClient.get(this, "a/u/communityLogin/submitShareNumber/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
                QqShareHelper.shareToQzone(tencent, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", 0, shareImageUrl, qqListener);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Same report-then-share order; Weibo returns its result through onNewIntent.
     */
    private void shareWeibo(final Bitmap bitmap) {
        apiClient.get(this, "a/u/communityLogin/submitShareNumber/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                translateCount.setText(count.toString());
                WeiboShareHelper.share(weiboShareHandler, CircleDetail2Activity.this, shareUrl, milieuText, "来自" + AppConfig.userName + "的动态", bitmap);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Builds a full-width share sheet at the bottom and dims the window to 0.3; the link option is
     * set INVISIBLE, so it keeps its space in the layout but cannot be seen.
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

        View linkView = view.findViewById(R.id.tv_link);
        linkView.setVisibility(View.INVISIBLE);

        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);


        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_circle_detail2, null);
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Shows a confirmation dialog; the content view is set on the dialog window after show(), and
     * the findViewById calls below depend on that layout already being in place.
     */
    private void showDeleteDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText("是否要删除");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming closes the dialog before the delete request starts; cancelling only closes
        // it.
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMilieu();
            }
        });
    }

    /**
     * Sends a delete request for the post through DeleteRequest; success closes this screen, and
     * failure shows the server message when a response exists.
     */
    private void deleteMilieu() {
        DeleteRequest request = new DeleteRequest();
        request.send(this, "a/u/communityLogin/deleteCommunityMilieu/" + circleId, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Toggles the like for the current user on this post. A response with null data means the like
     * was removed, so the count drops by one but never below 0 and the normal icon is shown; any
     * data means it was added, so "3" becomes "4" and the selected icon is shown.
     */
    private void likeMilieu(String id) {
        CommunityLikedNumRecord record = new CommunityLikedNumRecord();
        User user = new User();
        user.setId(AppConfig.userId);
        record.setUser(user);
        record.setMilieuId(id);
        String json = JsonUtils.toJson(record);

        apiClient.post(context, "a/u/communityLogin/submitLikedNumRecord", json, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                CommunityLikedNumRecordResp resp = JsonUtils.fromJson(str, CommunityLikedNumRecordResp.class);
                if (resp.getData() == null) {
                    Integer count = Integer.valueOf(praiseCount.getText().toString());
                    if (count > 0) {
                        count--;
                        praiseCount.setText(count.toString());
                    }
                    praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_nor,
                            0, 0, 0);
                } else {
                    Integer count = Integer.valueOf(praiseCount.getText().toString()) + 1;
                    praiseCount.setText(count.toString());
                    praiseCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_praise_sel,
                            0, 0, 0);
                }


            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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
     * Posts a collect record holding the post id with file type "1"; success only shows a toast
     * and changes no view.
     */
    private void collectMilieu() {
        CommunityCollect collect = new CommunityCollect();
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setId(circleId);
        collect.setCommunityMilieu(milieu);
        collect.setFileType("1");

        String json = JsonUtils.toJson(collect);
        apiClient.post(this, "a/u/communityLogin/onlyCollect", json, new HttpCallback() {
            @Override
            public void onSuccess(String str, Call call, Response response) {
                showToast("收藏成功");
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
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
     * One shared instance is passed to both QQ share helpers; onActivityResult builds a fresh one,
     * which behaves the same because the class holds no state.
     */
    private QqShareListener qqListener = new QqShareListener();

    /**
     * A completed share is silent; an error shows the SDK error message, and a cancel shows a
     * short toast.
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
            showToast("分享取消");
        }
    }

    /**
     * Waits 2 seconds, then sets refreshing, returns to page 1 and refetches; the flag is not set
     * until the delay ends.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadComments();
            }
        }, 2000);
    }

    /**
     * After the 2-second delay, showComments appends the new page and notifies only the inserted
     * range.
     */
    @Override
    public void onLoadMore() {
        // page is advanced before the request and stepped back on failure, so after page 2
        // fails the next load-more asks for page 2 again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                loadComments();
            }
        }, 2000);
    }

    /**
     * Weibo returns share results through a new intent to this activity; doResultIntent sends them
     * to the onWbShare methods, which do nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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

    /**
     * QQ share results arrive here and are handed to a QqShareListener, which shows the error or
     * cancel toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.handleResultData(data, new QqShareListener());
    }

    /**
     * Drops the share and nickname popup references before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        if (sharePopup != null) {
            sharePopup = null;
        }
        if (nickPopup != null) {
            nickPopup = null;
        }
        super.onDestroy();
    }
}
