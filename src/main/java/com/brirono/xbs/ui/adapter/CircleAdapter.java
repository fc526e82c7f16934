/*
 * Shows community posts in a RecyclerView and handles each row's actions: following the author,
 * liking, opening details, and sharing to WeChat, QQ, Qzone or Weibo. The adapter holds the post
 * list, and each CircleViewHolder copies the bound post's ids and texts into its own fields so
 * that its click handlers can use them later. Every action that needs a login checks
 * HttpsContext.isLogin first; if it is false, the action asks the fragment to start a login.
 * Network calls go through the fragment's sendRequest. On success they update the row's counters
 * in place by reading the current TextView text and writing the new value back.
 */
package com.brirono.xbs.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.common.ThreadManager;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayerStandard;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.ui.activity.zone.CirCleActivity;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.activity.zone.CircleDetailActivity;
import com.brirono.xbs.ui.fragment.zone.CirCle1Fragment;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of CommunityMilieu posts into item_circle1 rows. The hosting fragment supplies
 * request sending, login prompts and image sizes, and the activity supplies the Weibo share
 * handler.
 */
public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.CircleViewHolder> {

    /**
     * Used for Glide lifecycle binding, starting activities, sending requests and reading the grid
     * image sizes.
     */
    private CirCle1Fragment fragment;
    /**
     * Only read in shareWeibo, for its shareHandler.
     */
    private CirCleActivity activity;
    /**
     * Null until setMilieus is called; getItemCount treats null as an empty list.
     */
    private List<CommunityMilieu> milieuList;
    /**
     * Read once at construction, so installing WeChat while this adapter exists is not noticed
     * until a new adapter is built.
     */
    private boolean wxInstalled; // 微信是否安装
    private IWXAPI wxApi; // 微信API
    private Tencent tencent;
    /**
     * Public and reassigned each time showSharePopup runs, so it always refers to the most
     * recently opened share sheet.
     */
    public PopupWindow sharePopup;

    /**
     * Creates the WeChat and QQ SDK handles once per adapter, and every row's share code reuses
     * them.
     */
    public CircleAdapter(CirCleActivity activity, CirCle1Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // 微信API
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        wxInstalled = wxApi.isWXAppInstalled();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * Replaces the list reference without copying it, then redraws every row; passing null clears
     * the list.
     */
    public void setMilieus(List<CommunityMilieu> list) {
        milieuList = list;
        notifyDataSetChanged();
    }

    /**
     * Inflates with the parent but attachToRoot false, so RecyclerView can attach the row itself
     * while the layout params still come from the parent.
     */
    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载item布局文件
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle1, parent, false);
        CircleViewHolder holder = new CircleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CircleViewHolder holder, int position) {
        // Each bind overwrites the holder's per-post fields, so a recycled holder reports the ids
        // of the post it currently shows.
        holder.bindMilieu(milieuList.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set, so RecyclerView asks for no rows.
        return milieuList == null ? 0 : milieuList.size();
    }

    /**
     * Acts as the click listener for both its row views and the share popup's buttons, and as the
     * Weibo share callback. One onClick dispatches on view id for both.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, WbShareCallback {

        private TextView translateCount;
        private TextView commentCount;
        private TextView praiseCount;
        private TextView createTime;
        private ImageView praiseIcon;
        private TextView label1View;
        private TextView label2View;
        private TextView label3View;
        private TextView followButton;
        private TextView engineerName;
        private TextView descText;
        private NoScrollGridView gridZone;
        private JCVideoPlayerStandard videoPlayer;
        private LinearLayout labelLayout;
        private ImageView transIcon;
        private ImageView messageIcon;
        private CircleImageView userLogo;
        private LinearLayout detailLayout;
        /**
         * Set in bindMilieu and read later by onClick and the share and like requests. These
         * fields describe whatever post was last bound to this holder.
         */
        private String milieuId;
        private String userPhoto;
        private String userId;
        private String userName;
        private String firstImageUrl;
        private String shareUrl;
        private String milieuText;
        /**
         * One listener per holder, passed to the QQ and Qzone share calls.
         */
        private ShareListener shareListener = new ShareListener();

        public CircleViewHolder(View itemView) {
            super(itemView);
            translateCount = (TextView) itemView.findViewById(R.id.tv_translate_count);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            praiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
            createTime = (TextView) itemView.findViewById(R.id.tv_create_time);
            praiseIcon = (ImageView) itemView.findViewById(R.id.img_praise);
            label1View = (TextView) itemView.findViewById(R.id.tv_labels1);
            label2View = (TextView) itemView.findViewById(R.id.tv_labels2);
            label3View = (TextView) itemView.findViewById(R.id.tv_labels3);
            followButton = (TextView) itemView.findViewById(R.id.btn_focus);
            engineerName = (TextView) itemView.findViewById(R.id.zone_engineer_name);
            descText = (TextView) itemView.findViewById(R.id.tv_technology_desc);
            gridZone = (NoScrollGridView) itemView.findViewById(R.id.grid_zone);
            videoPlayer = (JCVideoPlayerStandard) itemView.findViewById(R.id.video_player);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.tv_label);
            userLogo = (CircleImageView) itemView.findViewById(R.id.engineer_user_logo);
            transIcon = (ImageView) itemView.findViewById(R.id.img_trans);
            messageIcon = (ImageView) itemView.findViewById(R.id.img_message);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.rl_detail);

            // These six views all route to onClick below, which tells them apart by view id.
            userLogo.setOnClickListener(this);
            praiseIcon.setOnClickListener(this);
            transIcon.setOnClickListener(this);
            messageIcon.setOnClickListener(this);
            followButton.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
        }

        /**
         * Fills every view from one post. Each optional part (labels, images, video, follow
         * button) is shown or hidden explicitly because recycled holders keep the visibility from
         * their previous post.
         */
        private void bindMilieu(final CommunityMilieu communityMilieu) {
            User user = communityMilieu.getUser();
            // With no user, the avatar, name and user fields keep values from the holder's earlier
            // bind.
            if (user != null) {
                userPhoto = user.getPhoto();
                userId = user.getId();
                Glide.with(fragment)
                        .load(userPhoto)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(userLogo);

                userName = user.getName();
                engineerName.setText(userName);
            }

            // 关注状态
            String followStatus = communityMilieu.getFollowStatus();
            // "1" shows a grey followed button, "0" shows a blue follow button, "-1" hides it. Any
            // other value leaves the button as the previous bind set it.
            if (followStatus.equals("1")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("已关注");
                followButton.setTextColor(ActivityCompat.getColor(fragment.getActivity(), R.color.colorC));
                followButton.setBackgroundResource(R.drawable.circle_sel_shape);
            } else if (followStatus.equals("0")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("+关注");
                followButton.setTextColor(ActivityCompat.getColor(fragment.getActivity(), R.color.colorBlue));
                followButton.setBackgroundResource(R.drawable.circle_normal_shape);
            } else if (followStatus.equals("-1")) {
                followButton.setVisibility(View.GONE);
            }

            milieuId = communityMilieu.getId();

            // The share link is built from the post id and the logged-in user's id. It is reused
            // by every share target below.
            shareUrl = "https://www.share.example/communityMilieu/content/" + milieuId + "/" + AppConfig.userId;

            createTime.setText(TimeUtils.timeFormat(communityMilieu.getCreateDate()));
            milieuText = communityMilieu.getMilieuText();
            descText.setText(milieuText);

            // A null count leaves the TextView's current text unchanged. The share and like
            // handlers later parse that text as an integer.
            if (communityMilieu.getShareNumber() != null) {
                translateCount.setText(communityMilieu.getShareNumber().toString());
            }
            if (communityMilieu.getCommentNumber() != null) {
                commentCount.setText(communityMilieu.getCommentNumber().toString());
            }
            if (communityMilieu.getLikedNumber() != null) {
                praiseCount.setText(communityMilieu.getLikedNumber().toString());
            }

            // 点赞状态
            String likedStatus = communityMilieu.getLikedstatus();
            // Only "1" shows the selected heart. "2", empty, null or anything else show the normal
            // one.
            if (!TextUtils.isEmpty(likedStatus) && likedStatus.equals("1")) {
                praiseIcon.setImageResource(R.drawable.icon_praise_sel);
            } else if (!TextUtils.isEmpty(likedStatus) && likedStatus.equals("2")) {
                praiseIcon.setImageResource(R.drawable.icon_praise_nor);
            } else {
                praiseIcon.setImageResource(R.drawable.icon_praise_nor);
            }

            SysFileMeta meta1 = communityMilieu.getMilieuImg1();
            SysFileMeta meta2 = communityMilieu.getMilieuImg2();
            SysFileMeta meta3 = communityMilieu.getMilieuImg3();
            SysFileMeta meta4 = communityMilieu.getMilieuImg4();
            SysFileMeta meta5 = communityMilieu.getMilieuImg5();
            SysFileMeta meta6 = communityMilieu.getMilieuImg6();
            SysFileMeta meta7 = communityMilieu.getMilieuImg7();
            SysFileMeta meta8 = communityMilieu.getMilieuImg8();
            SysFileMeta meta9 = communityMilieu.getMilieuImg9();
            // Collects up to nine image URLs in slot order, skipping missing slots, so gaps do not
            // create empty cells. firstImageUrl is only written when slot 1 exists.
            List<String> imgLists = new ArrayList<>();
            if (meta1 != null) {
                firstImageUrl = meta1.getFileContent();
                imgLists.add(firstImageUrl);
            }
            if (meta2 != null) {
                imgLists.add(meta2.getFileContent());
            }
            if (meta3 != null) {
                imgLists.add(meta3.getFileContent());
            }
            if (meta4 != null) {
                imgLists.add(meta4.getFileContent());
            }
            if (meta5 != null) {
                imgLists.add(meta5.getFileContent());
            }
            if (meta6 != null) {
                imgLists.add(meta6.getFileContent());
            }
            if (meta7 != null) {
                imgLists.add(meta7.getFileContent());
            }
            if (meta8 != null) {
                imgLists.add(meta8.getFileContent());
            }
            if (meta9 != null) {
                imgLists.add(meta9.getFileContent());
            }
            // The image count picks the grid shape. For example, 1 image gives one large cell, 2
            // or 4 give a 2-wide grid (4 gives 2x2), and 3 or 5 to 9 give a 3-wide grid of small
            // cells.
            if (imgLists.size() == 0) {
                gridZone.setVisibility(View.GONE);
            } else {
                // A single image keeps 3 columns but uses the large size, with spacing stretched
                // so the cell keeps its set width.
                if (imgLists.size() == 1) {
                    gridZone.setNumColumns(3);
                    gridZone.setColumnWidth(fragment.largeImageSize);
                    gridZone.setStretchMode(GridView.STRETCH_SPACING);
                    gridZone.setAdapter(new ZoneImageListAdapter(fragment.getActivity(), imgLists,fragment.largeImageSize));
                } else if (imgLists.size() == 2 || imgLists.size() == 4) {
                    gridZone.setNumColumns(2);
                    gridZone.setColumnWidth(120);
                    gridZone.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gridZone.setColumnWidth(fragment.mediumImageSize);
                    gridZone.setStretchMode(GridView.NO_STRETCH);
                    gridZone.setAdapter(new ZoneImageListAdapter(fragment.getActivity(), imgLists,fragment.mediumImageSize));
                } else {
                    gridZone.setNumColumns(3);
                    gridZone.setColumnWidth(fragment.smallImageSize);
                    gridZone.setStretchMode(GridView.STRETCH_SPACING);
                    gridZone.setAdapter(new ZoneImageListAdapter(fragment.getActivity(), imgLists,fragment.smallImageSize));
                }
                // Shown only after the adapter is set, because the zero-image case hides the grid.
                gridZone.setVisibility(View.VISIBLE);
            }

            SysFileMeta video = communityMilieu.getMilieuVideo();
            SysFileMeta videoImg = communityMilieu.getMilieuVideoImg();
            // Falls back to an empty string when the post has no cover metadata, so the thumbnail
            // load always gets a non-null argument.
            String videoImgUrl = "";
            if (videoImg != null) {
                videoImgUrl = videoImg.getFileContent();
            }
            // The player appears only when video metadata exists. A cover without a video is
            // ignored.
            if (video == null) {
                videoPlayer.setVisibility(View.GONE);
            } else {
                videoPlayer.setVisibility(View.VISIBLE);
                String videoUrl = video.getFileContent();
                videoPlayer.setUp(videoUrl, 1, new Object[]{""});
                Glide.with(fragment).load(videoImgUrl).into(videoPlayer.thumbImageView);
            }

            String label1 = communityMilieu.getLabel1();
            String label2 = communityMilieu.getLabel2();
            String label3 = communityMilieu.getLabel3();
            // Each of the three label views is shown only for a non-empty label, so between zero
            // and three labels appear.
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

        }

        /**
         * Handles both row clicks and share-popup clicks. The popup cases dismiss the sheet first,
         * so it closes even when a later check stops the share.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 查看个人信息
                case R.id.engineer_user_logo:
                    Intent intent = new Intent(fragment.getActivity(), CirCleUserInfoActivity.class);
                    intent.putExtra("USER_ID", userId);
                    fragment.startActivity(intent);
                    break;
                // Following needs a login. followUser asks the server and then lets the fragment
                // update follow state for that user.
                case R.id.btn_focus:
                    if (HttpsContext.isLogin) {
                        followUser();
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // tv_wx_friends sends flag 2, the WeChat timeline; tv_wx_friend below sends flag
                // 1, a WeChat chat. The avatar URL is used as the thumbnail source.
                case R.id.tv_wx_friends:
                    sharePopup.dismiss();
                    // Returning here skips the login check, because WeChat sharing cannot go ahead
                    // without the app.
                    if (!wxInstalled) {
                        Toast.makeText(fragment.getActivity(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (HttpsContext.isLogin) {
                        shareWithThumbnail(userPhoto, 2);
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // Same flow as the timeline case, but with flag 1, so the handler calls
                // shareWxFriend.
                case R.id.tv_wx_friend:
                    sharePopup.dismiss();
                    if (!wxInstalled) {
                        Toast.makeText(fragment.getActivity(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (HttpsContext.isLogin) {
                        shareWithThumbnail(userPhoto, 1);
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // QQ and Qzone shares pass the avatar URL straight to the SDK, so they skip the
                // background bitmap step that the WeChat and Weibo paths use.
                case R.id.qq_friend:
                    sharePopup.dismiss();
                    if (HttpsContext.isLogin) {
                        shareQq();
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                case R.id.tv_qqZone:
                    sharePopup.dismiss();
                    if (HttpsContext.isLogin) {
                        shareQzone();
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // Weibo has no install check here; flag 5 routes it to shareWeibo through the
                // handler.
                case R.id.tv_weibo:
                    sharePopup.dismiss();
                    if (HttpsContext.isLogin) {
                        shareWithThumbnail(userPhoto, 5);
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // The comment icon and the detail area open the same detail screen with the same
                // extras.
                case R.id.img_message:
                    Intent commentIntent = new Intent(fragment.getActivity(), CircleDetailActivity.class);
                    commentIntent.putExtra("DETAIL_ID", milieuId);
                    commentIntent.putExtra("FLAG", "1");
                    fragment.getActivity().startActivity(commentIntent);
                    break;
                case R.id.rl_detail:
                    Intent detailIntent = new Intent(fragment.getActivity(), CircleDetailActivity.class);
                    detailIntent.putExtra("DETAIL_ID", milieuId);
                    detailIntent.putExtra("FLAG", "1");
                    fragment.getActivity().startActivity(detailIntent);
                    break;
                // Liking needs a login. likeMilieu decides from the server reply whether the count
                // goes up or down.
                case R.id.img_praise:
                    if (HttpsContext.isLogin) {
                        likeMilieu(milieuId);
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // The share icon opens the popup only for logged-in users, and each popup button
                // checks the login again.
                case R.id.img_trans:
                    if (HttpsContext.isLogin) {
                        showSharePopup();
                    } else {
                        fragment.requireLogin();
                    }
                    break;
                // Closing through the cancel row also triggers the dismiss listener, which brings
                // the window brightness back.
                case R.id.rl_cancel_share:
                    sharePopup.dismiss();
                    break;
            }
        }

        /**
         * A successful Weibo share sends the share-count request again through countShare and adds
         * one more to the shown count. shareWeibo already incremented it before the share started.
         */
        @Override
        public void onWbShareSuccess() {
            countShare(milieuId);
        }

        /**
         * Cancelled or failed Weibo shares leave the count and UI unchanged.
         */
        @Override
        public void onWbShareCancel() {
        }

        @Override
        public void onWbShareFail() {
        }

        // 1: 微信好友, 2: 微信朋友圈, 5: 微博
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created while the holder is built, so messages run on that
                // thread's looper and the share calls and TextView updates happen there. msg.what
                // carries the flag from shareWithThumbnail and msg.obj the decoded thumbnail.
                switch (msg.what) {
                    case 1:
                        shareWxFriend((Bitmap) msg.obj);
                        break;
                    case 2:
                        shareWxTimeline((Bitmap) msg.obj);
                        break;
                    case 5:
                        shareWeibo((Bitmap) msg.obj);
                        break;
                }
            }
        };

        /**
         * Records the share on the server first. Only after a successful reply does it bump the
         * count and send the post link to a WeChat chat with the thumbnail.
         */
        private void shareWxFriend(final Bitmap bitmap) {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    // Parses the displayed share count and adds one, for example "7" becomes "8",
                    // so the shown value tracks local shares without reloading the post.
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                    WxShareHelper.shareToSession(wxApi, fragment.getActivity(), shareUrl, milieuText,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * Same as shareWxFriend but posts to the WeChat timeline.
         */
        private void shareWxTimeline(final Bitmap bitmap) {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                    WxShareHelper.shareToTimeline(wxApi, fragment.getActivity(), shareUrl, milieuText,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * Records the share, then sends the link to QQ with the avatar URL as the image. Cancel
         * and error results arrive in shareListener.
         */
        private void shareQq() {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                    // The 0 argument and userPhoto are passed to the helper unchanged; the
                    // thumbnail is never decoded on this path.
                    QqShareHelper.shareToQq(tencent, fragment.getActivity(), shareUrl, milieuText,
                            "来自" + userName + "的动态", 0, userPhoto, shareListener);
                }
            });
        }

        /**
         * Same as shareQq, but sends the link to Qzone.
         */
        private void shareQzone() {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                    QqShareHelper.shareToQzone(tencent, fragment.getActivity(), shareUrl, milieuText,
                            "来自" + userName + "的动态", 0, userPhoto, shareListener);
                }
            });
        }

        /**
         * Records the share, then posts the link to Weibo through the activity's shareHandler.
         * Success comes back to onWbShareSuccess.
         */
        private void shareWeibo(final Bitmap bitmap) {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                    // The Weibo SDK needs the activity's handler, which is why the adapter keeps a
                    // CirCleActivity reference.
                    WeiboShareHelper.shareWebPage(activity.shareHandler, fragment.getActivity(), shareUrl, milieuText,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * Builds a new share sheet on each call and stores it in sharePopup, which the popup cases
         * in onClick dismiss.
         */
        private void showSharePopup() {
            View popupView = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_share, null);
            // The last argument makes the popup focusable, so it takes touches and the back key
            // while open.
            sharePopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            // All six buttons share the holder's onClick, so their ids must stay distinct from the
            // row view ids in that switch.
            popupView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
            popupView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
            popupView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
            popupView.findViewById(R.id.qq_friend).setOnClickListener(this);
            popupView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
            popupView.findViewById(R.id.tv_weibo).setOnClickListener(this);
            // A background drawable lets setOutsideTouchable close the popup when the user taps
            // outside it.
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);

            // A new unattached row view is inflated only to give showAtLocation an anchor.
            // Gravity.BOTTOM with zero offsets places the sheet at the bottom of the screen.
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_circle1, null);
            sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

            // Dims the host window while the sheet is open, and the dismiss listener brightens it
            // again. Every way of closing the sheet goes through that listener.
            lightoff();
            // Registered after showing, and it still runs on any later dismiss, including outside
            // taps and the back key.
            sharePopup.setOnDismissListener(() -> {
                lighton();
            });
        }

        /**
         * Restores full opacity to the fragment's window.
         */
        private void lighton() {
            WindowManager.LayoutParams params = fragment.getActivity().getWindow().getAttributes();
            params.alpha = 1.0f;
            fragment.getActivity().getWindow().setAttributes(params);
        }

        /**
         * Sets the fragment's window to 30% opacity. The window's attributes are written back
         * because changing the params object alone does not update the window.
         */
        private void lightoff() {
            WindowManager.LayoutParams params = fragment.getActivity().getWindow().getAttributes();
            params.alpha = 0.3f;
            fragment.getActivity().getWindow().setAttributes(params);
        }

        /**
         * Sends a follow request for the bound author. The reply's Boolean is not read; any
         * successful reply makes the fragment toggle follow state for userId.
         */
        private void followUser() {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitCommunityFollow/" + userId, RequestMethod.GET, Boolean.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Boolean> resp = (BaseResp<Boolean>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Boolean> resp) {
                    // The fragment handles the follow button state, which lets it update every row
                    // that shows the same user.
                    fragment.toggleFollow(userId);
                }
            });
        }

        /**
         * Records one share for the given post and adds one to this row's share count. Only the
         * Weibo success callback uses it.
         */
        private void countShare(String milieuId) {
            BeanRequest request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<Void> resp = (BaseResp<Void>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer count = Integer.valueOf(translateCount.getText().toString()) + 1;
                    translateCount.setText(String.valueOf(count));
                }
            });
        }

        // 点赞统计数
        private void likeMilieu(String milieuId) {
            // Sends the like record with the post id and, when logged in, the current user's id.
            // The server reply tells whether the post is now liked.
            CommunityLikedNumRecord likedNumRecord = new CommunityLikedNumRecord();
            User user = new User();
            // onClick already checks the login, so this normally always sets the id.
            if (HttpsContext.isLogin) {
                user.setId(AppConfig.userId);
            }
            likedNumRecord.setUser(user);
            likedNumRecord.setMilieuId(milieuId);
            // POSTs the record as the request body. The reply's data string is read as the new
            // like state.
            BeanRequest<String> request = new BeanRequest<>("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
            request.setRequestBody(likedNumRecord);
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object data) {
                    BaseResp<String> resp = (BaseResp<String>) data;
                    handleResponse(resp);
                }

                public void handleResponse(BaseResp<String> resp) {
                    // Empty data means the like was removed: the count drops by one but not below
                    // zero, so "3" becomes "2" and "0" stays "0". Non-empty data means a new like,
                    // so "3" becomes "4".
                    if (TextUtils.isEmpty(resp.getData())) {
                        Integer count = Integer.valueOf(praiseCount.getText().toString());
                        if (count > 0){
                            count--;
                            praiseCount.setText(String.valueOf(count));
                        }
                        praiseIcon.setImageResource(R.drawable.icon_praise_nor);
                    } else {
                        // Adds one and shows the selected icon. The icon and count come from this
                        // reply, not from a reload of the post.
                        Integer count = Integer.valueOf(praiseCount.getText().toString()) + 1;
                        praiseCount.setText(String.valueOf(count));
                        praiseIcon.setImageResource(R.drawable.icon_praise_sel);
                    }
                }
            });
        }

        // 分享回调监听
        private class ShareListener implements IUiListener {

            /**
             * Shows a short "share cancelled" toast for QQ or Qzone.
             */
            @Override
            public void onCancel() {
                Toast.makeText(fragment.getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
            }

            /**
             * A completed QQ share does not update the share count; that was already done before
             * the share started.
             */
            @Override
            public void onComplete(Object arg0) {
            }

            /**
             * Adds the SDK's error message to the toast text.
             */
            @Override
            public void onError(UiError e) {
                Toast.makeText(fragment.getActivity(), "分享错误" + e.errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        // 缩略图加载bitmap
        private void shareWithThumbnail(String imgUrl, final int flag) {
            // Decoding the thumbnail runs on a worker thread, and the result goes back through the
            // handler, so the share helpers and view updates run on the handler's thread.
            ThreadManager.executeOnSubThread(() -> prepareThumbnail(imgUrl, flag));
        }

        private void prepareThumbnail(String imgUrl, int flag) {
            // Loads the avatar at 80x80 when a URL exists. Otherwise it decodes the launcher icon,
            // so the share always has a bitmap to send.
            Bitmap thumb = !TextUtils.isEmpty(imgUrl) ? BitmapLoader.loadBitmap(imgUrl, 80, 80)
                    : BitmapFactory.decodeResource(fragment.getActivity().getResources(), R.mipmap.ic_launcher);
            // Carries the flag as msg.what so the handler can pick the share target: 1 for a
            // WeChat chat, 2 for the timeline, 5 for Weibo.
            Message msg = new Message();
            msg.what = flag;
            msg.obj = thumb;
            // Any other flag would reach the handler and match no case, so nothing would be
            // shared.
            handler.sendMessage(msg);
        }
    }
}
