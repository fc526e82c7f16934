/*
 * Binds a list of CommunityMilieu posts into RecyclerView rows, each showing the author's avatar
 * and name, the post text, share/comment/like counters, a picture grid sized by image count, an
 * optional video and up to three labels. Each MilieuViewHolder caches the bound post's id, text,
 * author and share link in fields, and its single onClick handles clicks from the row, the share
 * popup and the nickname popup. Actions that need a login send the user to activity.toLogin(); the
 * rest go through activity.sendRequest, and their success callbacks update the row's counters in
 * place. Wx and Weibo shares first decode a thumbnail on a background thread, then pass it to the
 * holder's Handler, which records the share on the server before calling the share helper.
 * Deleting a post removes it from the list and posts a "refresh" BusMsg on EventBus.
 */
package com.brirono.xbs.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
import com.brirono.xbs.ui.activity.zone.CircleDetail2Activity;
import com.brirono.xbs.ui.activity.zone.UserZoneDetailActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the concrete UserZoneDetailActivity rather than a plain Context because the holders read
 * its image widths, wxApi, tencentApi, qqShareListener and weiboShareHandler, and call its
 * toLogin() and sendRequest().
 */
public class MilieuAdapter extends RecyclerView.Adapter<MilieuAdapter.MilieuViewHolder> {

    /**
     * Stored as given, not copied, so the removal in deleteMilieu also changes the list the caller
     * passed in.
     */
    private List<CommunityMilieu> milieuList;
    private UserZoneDetailActivity activity;
    /**
     * An adapter-level field rebuilt on every showSharePopup call, so the share buttons in onClick
     * dismiss whichever popup was opened last, whatever row opened it.
     */
    public PopupWindow sharePopup;
    /**
     * Dismissed by the nickname cancel button, and again just before the nickname request is sent.
     */
    private PopupWindow nickPopup;

    public MilieuAdapter(UserZoneDetailActivity activity, List<CommunityMilieu> milieuList) {
        this.activity = activity;
        this.milieuList = milieuList;
    }

    /**
     * Replaces the whole list and redraws every row; a null list is accepted because getItemCount
     * reports it as empty.
     */
    public void setMilieuList(List<CommunityMilieu> milieuList){
        this.milieuList = milieuList;
        notifyDataSetChanged();
    }

    @Override
    public MilieuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MilieuViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Inflates with the parent but attachToRoot false, so the row gets the RecyclerView's layout
     * params while the RecyclerView stays the one that attaches it.
     */
    public MilieuViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle2, parent, false);
        return new MilieuViewHolder(view);
    }

    /**
     * Only called for positions below getItemCount, so a null list never reaches milieuList.get.
     */
    public void bindHolder(MilieuViewHolder holder, int position) {
        holder.bindMilieu(milieuList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return milieuList == null ? 0 : milieuList.size();
    }

    /**
     * Also acts as the click listener for its own row views and for the buttons of the popups it
     * opens, so one switch on view id routes all of them.
     */
    public class MilieuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private EditText nickInput;
        private TextView translateCount, commentCount, praiseCount, createTime;
        private ImageView transIcon, messageIcon, praiseIcon;
        private TextView label1View, label2View, label3View;
        private TextView engineerName, techDesc;
        private TextView deleteButton;
        private NoScrollGridView imageGrid;
        private LinearLayout detailLayout;
        private JCVideoPlayerStandard videoPlayer;
        private LinearLayout labelsLayout;
        private CircleImageView avatar;
        /**
         * Filled by bindMilieu so that click handlers and the asynchronous share callbacks work on
         * the post currently bound to this holder.
         */
        private String milieuId, milieuText, userName, firstImageUrl, userPhoto;
        /**
         * Adapter position captured at bind time; it is sent to the detail screen and used as the
         * index removed in deleteMilieu.
         */
        private int position;
        /**
         * Share link rebuilt on each bind from the post id and the current AppConfig.userId.
         */
        private String shareUrl;

        private String nickName;

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        shareToWxFriend((Bitmap) msg.obj);
                        break;
                    case 2:
                        shareToWxTimeline((Bitmap) msg.obj);
                        break;
                    case 5:
                        shareToWeibo((Bitmap) msg.obj);
                        break;
                }
            }
        };

        /**
         * Registers this holder for the praise, share, message, delete and detail views only; the
         * popup buttons are wired later when each popup is built.
         */
        public MilieuViewHolder(View itemView) {
            super(itemView);
            translateCount = (TextView) itemView.findViewById(R.id.tv_translate_count);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            praiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
            createTime = (TextView) itemView.findViewById(R.id.tv_create_time);
            praiseIcon = (ImageView) itemView.findViewById(R.id.img_praise);
            label1View = (TextView) itemView.findViewById(R.id.tv_labels1);
            label2View = (TextView) itemView.findViewById(R.id.tv_labels2);
            label3View = (TextView) itemView.findViewById(R.id.tv_labels3);
            deleteButton = (TextView) itemView.findViewById(R.id.btn_delete);
            engineerName = (TextView) itemView.findViewById(R.id.zone_engineer_name);
            techDesc = (TextView) itemView.findViewById(R.id.tv_technology_desc);
            imageGrid = (NoScrollGridView) itemView.findViewById(R.id.grid_zone);
            videoPlayer = (JCVideoPlayerStandard) itemView.findViewById(R.id.video_player);
            labelsLayout = (LinearLayout) itemView.findViewById(R.id.tv_label);
            avatar = (CircleImageView) itemView.findViewById(R.id.engineer_user_logo);
            transIcon = (ImageView) itemView.findViewById(R.id.img_trans);
            messageIcon = (ImageView) itemView.findViewById(R.id.img_message);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.rl_detail);

            praiseIcon.setOnClickListener(this);
            transIcon.setOnClickListener(this);
            messageIcon.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
        }

        /**
         * Called on every bind of a recycled holder, so each view whose content can vary is set on
         * every branch (shown or hidden, liked or not) to avoid showing the previous post's state.
         */
        private void bindMilieu(CommunityMilieu milieu, int pos) {
            position = pos;
            milieuId = milieu.getId();
            User user = milieu.getUser();
            if (user != null) {
                userPhoto = user.getPhoto();
                userName = user.getName();
                // Glide shows ic_user_avatar until the photo loads; dontAnimate skips the
                // crossfade into the circular image view.
                Glide.with(activity).load(userPhoto).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatar);
            }
            engineerName.setText(userName);
            // The link carries both the post id and the sharing user's id, and is used by all
            // share helpers.
            shareUrl = "https://www.share-host.example/communityMilieu/content/" + milieuId + "/" + AppConfig.userId;
            createTime.setText(TimeUtils.timeFormat(milieu.getCreateDate()));
            milieuText = milieu.getMilieuText();
            techDesc.setText(milieuText);
            // A counter is written only when the server sent a value for it.
            if (milieu.getShareNumber() != null) { //分享数量
                translateCount.setText(milieu.getShareNumber().toString());
            }
            if (milieu.getCommentNumber() != null) { //评论数量
                commentCount.setText(milieu.getCommentNumber().toString());
            }
            if (milieu.getLikedNumber() != null) { //喜欢数量
                praiseCount.setText(milieu.getLikedNumber().toString());
            }
            // Only "1" selects the liked icon; "2", an empty value and any other value all show
            // the unliked icon.
            String likedstatus = milieu.getLikedstatus(); //1 已赞，2 没赞
            if (!TextUtils.isEmpty(likedstatus) && likedstatus.equals("1")) {
                praiseIcon.setImageResource(R.drawable.icon_praise_sel);
            } else if (!TextUtils.isEmpty(likedstatus) && likedstatus.equals("2")) {
                praiseIcon.setImageResource(R.drawable.icon_praise_nor);
            } else {
                praiseIcon.setImageResource(R.drawable.icon_praise_nor);
            }

            SysFileMeta img1 = milieu.getMilieuImg1();
            SysFileMeta img2 = milieu.getMilieuImg2();
            SysFileMeta img3 = milieu.getMilieuImg3();
            SysFileMeta img4 = milieu.getMilieuImg4();
            SysFileMeta img5 = milieu.getMilieuImg5();
            SysFileMeta img6 = milieu.getMilieuImg6();
            SysFileMeta img7 = milieu.getMilieuImg7();
            SysFileMeta img8 = milieu.getMilieuImg8();
            SysFileMeta img9 = milieu.getMilieuImg9();

            // Slots are read in order img1 to img9 and empty slots are skipped, so slots 1, 2 and
            // 5 filled give a three-item list in that order.
            List<String> imageList = new ArrayList<>();
            if (img1 != null) {
                firstImageUrl = img1.getFileContent();
                imageList.add(firstImageUrl);
            }

            if (img2 != null) {
                imageList.add(img2.getFileContent());
            }
            if (img3 != null) {
                imageList.add(img3.getFileContent());
            }
            if (img4 != null) {
                imageList.add(img4.getFileContent());
            }
            if (img5 != null) {
                imageList.add(img5.getFileContent());
            }
            if (img6 != null) {
                imageList.add(img6.getFileContent());
            }
            if (img7 != null) {
                imageList.add(img7.getFileContent());
            }
            if (img8 != null) {
                imageList.add(img8.getFileContent());
            }
            if (img9 != null) {
                img9.getFileContent();
                imageList.add(img9.getFileContent());
            }
            // Layout is chosen by image count: 0 hides the grid, 1 uses three columns at
            // singleImageWidth, 2 or 4 use two columns at doubleImageWidth, and 3 or 5 to 9 use
            // three columns at tripleImageWidth. For example, 4 images give a 2 by 2 grid, while 5
            // give a row of 3 and a row of 2.
            if (imageList.size() == 0) {
                imageGrid.setVisibility(View.GONE);
            } else {
                if (imageList.size() == 1) {
                    imageGrid.setNumColumns(3);
                    imageGrid.setColumnWidth(activity.singleImageWidth);
                    imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                    // A new ZoneImageGridAdapter is made on each bind and given the same width as
                    // the grid column, so cells match the column size.
                    ZoneImageGridAdapter adapter = new ZoneImageGridAdapter(activity, imageList, activity.singleImageWidth);
                    imageGrid.setAdapter(adapter);
                } else if (imageList.size() == 2 || imageList.size() == 4) {
                    imageGrid.setNumColumns(2);
                    imageGrid.setColumnWidth(120);
                    imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    // These later calls replace the width and stretch mode set just above, so the
                    // grid ends with doubleImageWidth columns and no stretching.
                    imageGrid.setColumnWidth(activity.doubleImageWidth);
                    imageGrid.setStretchMode(GridView.NO_STRETCH);
                    ZoneImageGridAdapter adapter = new ZoneImageGridAdapter(activity, imageList, activity.doubleImageWidth);
                    imageGrid.setAdapter(adapter);
                } else {
                    imageGrid.setNumColumns(3);
                    imageGrid.setColumnWidth(activity.tripleImageWidth);
                    imageGrid.setStretchMode(GridView.STRETCH_SPACING);
                    ZoneImageGridAdapter adapter = new ZoneImageGridAdapter(activity, imageList, activity.tripleImageWidth);
                    imageGrid.setAdapter(adapter);
                }
                // Set to VISIBLE here because a recycled holder may have hidden the grid for a
                // post with no images.
                imageGrid.setVisibility(View.VISIBLE);
            }

            SysFileMeta video = milieu.getMilieuVideo();
            // Both URLs default to an empty string, so a video without cover metadata still
            // reaches Glide with an empty path instead of null.
            String videoUrl = "";
            SysFileMeta imgVideo = milieu.getMilieuVideoImg();
            String imgVideoUrl = "";
            if (null != imgVideo) {
                imgVideoUrl = imgVideo.getFileContent();
            }
            // The player is hidden when the post has no video and otherwise set up with the video
            // URL, its thumbnail loaded from the cover image.
            if (null == video) {
                videoPlayer.setVisibility(View.GONE);
            } else {
                videoPlayer.setVisibility(View.VISIBLE);
                videoUrl = video.getFileContent();
                videoPlayer.setUp(videoUrl, 1, "");
                Glide.with(activity).load(imgVideoUrl).into(videoPlayer.thumbImageView);
            }

            String label1 = milieu.getLabel1();
            String label2 = milieu.getLabel2();
            String label3 = milieu.getLabel3();

            // Empty labels are set to GONE rather than cleared, so absent labels take no space in
            // the label row.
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
         * Network actions check the static HttpsContext.isLogin flag first and send logged-out
         * users to the login screen; opening the detail page needs no login.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_praise:
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    likeMilieu(milieuId);  //点赞
                    break;
                case R.id.img_trans: //分享
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    showSharePopup();
                    break;
                // Clears both the stored nickname and the input field.
                case R.id.icon_reset:
                    nickName = "";
                    nickInput.setText("");
                    break;
                // The message icon and the whole detail area both open CircleDetail2Activity with
                // the post id and the bound position.
                case R.id.img_message: //跳转到详情页
                case R.id.rl_detail:
                    Intent intent = new Intent(activity, CircleDetail2Activity.class);
                    intent.putExtra("CIRCLE_ID", milieuId);
                    intent.putExtra("CIRCLE_POSITION", position);
                    activity.startActivity(intent);
                    break;
                case R.id.btn_delete: //删除帖子
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    confirmDelete();
                    break;
                case R.id.tv_nick_cancel:
                    nickPopup.dismiss();
                    break;
                case R.id.tv_nick_sure:
                    submitNickName();
                    break;
                case R.id.qq_friend: //分享给QQ好友
                    // The popup is dismissed before the login check, so a logged-out user loses
                    // the popup and goes to the login screen.
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    shareToQq();
                    break;
                case R.id.tv_qqZone: //分享给QQ空间
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    shareToQZone();
                    break;
                case R.id.tv_wx_friend: //分享给Wx好友
                    // The install check comes before dismissing, so when the client is missing the
                    // popup stays open and only a toast is shown.
                    if (!activity.wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    // The type code picks the branch in handler once the thumbnail has been
                    // decoded.
                    loadShareImage(userPhoto, 1); //1:分享给微信好友
                    break;
                case R.id.tv_wx_friends: //分享给微信朋友圈
                    if (!activity.wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    loadShareImage(userPhoto, 2); //2分享到微信朋友圈
                    break;
                case R.id.tv_weibo: //分享到微博
                    // Weibo has no install check; like QQ, it dismisses the popup first and then
                    // checks login.
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) { //未登录
                        activity.toLogin();
                        return;
                    }
                    loadShareImage(userPhoto, 5);
                    break;
                case R.id.rl_cancel_share:
                    sharePopup.dismiss();
                    break;
            }
        }

        /**
         * An empty input shows a toast and leaves the popup open; otherwise the popup closes and
         * the name is POSTed as a SysUserExtendInfo. Only after a successful response is the name
         * stored in AppConfig.nickName and AnswerActivity opened with TYPE "2" and this post's id.
         */
        private void submitNickName() {
            nickName = nickInput.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                Toast.makeText(activity, "请填写昵称", Toast.LENGTH_SHORT).show();
                return;
            }
            nickPopup.dismiss();
            SysUserExtendInfo info = new SysUserExtendInfo();
            info.setNickName(nickName);
            BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
            request.setRequestBody(info);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    AppConfig.nickName = nickName;
                    Intent intent = new Intent(activity, AnswerActivity.class);
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("ANS_ID", milieuId);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Toggles the like on the server and mirrors the result locally: empty data in the
         * response means the like was removed, non-empty data means it was added. The counter is
         * worked out from its current text, so "5" becomes "4" on removal or "6" on adding, and a
         * removal at "0" leaves "0". Integer.valueOf throws NumberFormatException if the counter
         * text is not a decimal integer.
         */
        private void likeMilieu(final String milieuId) {
            CommunityLikedNumRecord record = new CommunityLikedNumRecord();
            User user = new User();
            // When no user id is known the record still carries a User, just with no id set.
            if (!TextUtils.isEmpty(AppConfig.userId)) {
                user.setId(AppConfig.userId);
            }
            record.setUser(user);
            record.setMilieuId(milieuId);
            BeanRequest<String> request = new BeanRequest<>("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
            request.setRequestBody(record);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<String>) response);
                }

                public void handleResponse(BaseResp<String> resp) {
                    if (TextUtils.isEmpty(resp.getData())) { //取消点赞
                        Integer num = Integer.valueOf(praiseCount.getText().toString());
                        if (num > 0) {
                            Integer count = num - 1;
                            praiseCount.setText(String.valueOf(count));
                        }
                        praiseIcon.setImageResource(R.drawable.icon_praise_nor);
                    } else {
                        Integer num = Integer.valueOf(praiseCount.getText().toString());
                        Integer count = num + 1;
                        praiseCount.setText(String.valueOf(count));
                        praiseIcon.setImageResource(R.drawable.icon_praise_sel);
                    }
                }
            });
        }

        /**
         * Moves the bitmap decode onto a ThreadManager background thread so the click handler
         * returns at once; the result comes back through handler.
         */
        private void loadShareImage(final String userPhoto, final int type) {
            ThreadManager.executeOnSubThread(()-> decodeShareBitmap(userPhoto, type));
        }

        /**
         * Uses the author's photo URL scaled to 80 by 80 through BitmapLoader, or the launcher
         * icon when the URL is empty, then posts it with message.what set to the share type.
         */
        private void decodeShareBitmap(final String userPhoto, final int type) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(userPhoto)) {
                bitmap = BitmapLoader.loadBitmap(userPhoto, 80, 80);
            } else {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            }
            Message message = new Message();
            message.what = type;
            message.obj = bitmap;
            handler.sendMessage(message);
        }


        //分享给微信好友
        private void shareToWxFriend(final Bitmap bitmap) {
            // Records the share on the server first; the counter increment and the call to the Wx
            // helper happen only in the success callback, so no share is opened if the request
            // does not succeed.
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    // Increments the displayed counter from its text, for example "3" becomes "4";
                    // it relies on that text being a decimal integer.
                    Integer num = Integer.valueOf(translateCount.getText().toString());
                    Integer count = num + 1;
                    translateCount.setText(String.valueOf(count));
                    // The title is built from the author's cached name, and the decoded bitmap is
                    // passed as the thumbnail.
                    WxShareHelper.shareToFriend(activity.wxApi, activity, shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                }
            });

        }

        //分享到微信朋友圈
        private void shareToWxTimeline(final Bitmap bitmap) {
            // Same server-then-share order as the friend share, but sends to the Wx timeline.
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer num = Integer.valueOf(translateCount.getText().toString());
                    Integer count = num + 1;
                    translateCount.setText(String.valueOf(count));
                    WxShareHelper.shareToTimeline(activity.wxApi, activity, shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * QQ shares get the photo URL rather than a decoded bitmap, so they skip the background
         * decode and go straight to the server request.
         */
        private void shareToQq() {
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer num = Integer.valueOf(translateCount.getText().toString());
                    Integer count = num + 1;
                    translateCount.setText(String.valueOf(count));
                    QqShareHelper.shareToQq(activity.tencentApi, activity, shareUrl, milieuText, "来自" + userName + "的动态", 0, userPhoto, activity.qqShareListener);
                }
            });
        }

        /**
         * Same flow as the QQ friend share, but the helper targets the QZone.
         */
        private void shareToQZone() {
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer num = Integer.valueOf(translateCount.getText().toString());
                    Integer count = num + 1;
                    translateCount.setText(String.valueOf(count));
                    QqShareHelper.shareToQzone(activity.tencentApi, activity, shareUrl, milieuText, "来自" + userName + "的动态", 0, userPhoto, activity.qqShareListener);
                }
            });
        }

        /**
         * Uses the bitmap decoded for type 5 and the activity's weiboShareHandler for the share.
         */
        private void shareToWeibo(final Bitmap bitmap) {
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitShareNumber/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    Integer num = Integer.valueOf(translateCount.getText().toString());
                    Integer count = num + 1;
                    translateCount.setText(String.valueOf(count));
                    WeiboShareHelper.share(activity.weiboShareHandler, activity, shareUrl, milieuText, "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * The dialog is shown before its window content is replaced with view_dialog2, and the
         * views are looked up through the dialog afterwards, so tv_content, tv_cancel and tv_sure
         * come from that layout. Touching outside does not close it; cancel only dismisses, and
         * sure dismisses and then starts the delete.
         */
        private void confirmDelete() {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.view_dialog2);
            TextView contentText = (TextView) dialog.findViewById(R.id.tv_content);
            contentText.setText("是否要删除");
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
            dialog.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                dialog.dismiss();
                deleteMilieu();
            });
        }

        /**
         * On success it posts a "refresh" BusMsg for any EventBus subscribers, removes the item at
         * the bound position from the shared list, and redraws every row so later positions shift
         * up.
         */
        private void deleteMilieu() {
            BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/deleteCommunityMilieu/" + milieuId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object response) {
                    handleResponse((BaseResp<Void>) response);
                }

                public void handleResponse(BaseResp<Void> resp) {
                    EventBus.getDefault().post(new BusMsg("refresh"));
                    milieuList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Builds a new full-width, content-height, focusable popup on each call and registers this
         * holder for its six buttons. The empty BitmapDrawable background together with
         * setOutsideTouchable lets a tap outside close the popup.
         */
        private void showSharePopup() {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.item_share, null);
            sharePopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            contentView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
            contentView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
            contentView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
            contentView.findViewById(R.id.qq_friend).setOnClickListener(this);
            contentView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
            contentView.findViewById(R.id.tv_weibo).setOnClickListener(this);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);
            // A separately inflated row view serves only as the anchor passed to showAtLocation;
            // the popup is placed by Gravity.BOTTOM.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_circle2, null);
            sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            // Dims the activity window to alpha 0.3 while the popup shows; the dismiss listener
            // sets it back to 1, so every path that dismisses the popup also restores full
            // brightness.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            activity.getWindow().setAttributes(lp);
            sharePopup.setOnDismissListener(()-> {
                WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
                lp1.alpha = 1f;
                activity.getWindow().setAttributes(lp1);
            });
        }
    }
}
