/*
 * Feeds a RecyclerView of community posts for UserZoneDetailActivity, rendering each EsCommunity
 * in one of three sub-layouts chosen by its communityType: circle post for "1", library file for
 * "2", and question for any other value. bind copies ids, text and publisher data from the item
 * into holder fields, and the single onClick handler later reads those fields to open detail
 * screens or to send follow, like, share-count and nickname requests through the activity's
 * executeRequest. The share popup's buttons route back into the same onClick; bitmaps for WeChat
 * and Weibo shares are built on a worker thread and handed back through a Handler. Successful
 * follow requests make the activity reload the list, while likes and shares edit counter text in
 * place.
 */
package com.brirono.xbs.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.bean.user.EsSysUser;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
import com.brirono.xbs.ui.activity.answer.QuestionDetail1Activity;
import com.brirono.xbs.ui.activity.doc.LibraryDetailActivity;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.activity.zone.CircleDetailActivity;
import com.brirono.xbs.ui.activity.zone.UserZoneDetailActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a single view type: every row inflates the same layout, and the holder switches sub-layouts
 * per item rather than using separate view types.
 */
public class CommunityAdapter extends RecyclerView.Adapter {

    /**
     * The host activity serves as Glide and Intent context and also supplies the image sizes for
     * the grids, the share APIs, executeRequest, goToLogin and loadCommunities, so this adapter
     * only works inside UserZoneDetailActivity.
     */
    private UserZoneDetailActivity activity;

    /**
     * May be null; getItemCount then reports 0, so an adapter built before data arrives shows an
     * empty list instead of failing.
     */
    private List<EsCommunity> communities;

    /**
     * Keeps the given list reference as is; later changes to that list show only after a notify
     * call such as the one in setCommunities.
     */
    public CommunityAdapter(UserZoneDetailActivity activity, List<EsCommunity> communities) {
        this.activity = activity;
        this.communities = communities;
    }

    /**
     * Swaps the backing list and redraws every row with notifyDataSetChanged, because no per-item
     * diff is computed; passing null empties the list.
     */
    public void setCommunities(List<EsCommunity> communities) {
        this.communities = communities;
        notifyDataSetChanged();
    }


    /**
     * Delegates to createItemViewHolder, so the returned holder is always a CommunityViewHolder,
     * which onBindViewHolder depends on for its cast.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The cast is sound because onCreateViewHolder only ever hands out CommunityViewHolder
     * instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommunityViewHolder) holder, position);
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the view itself while the
     * parent's layout params still apply.
     */
    public CommunityViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_serach_list, parent, false);
        return new CommunityViewHolder(itemView);
    }

    /**
     * Looks the item up by adapter position, so position must be below getItemCount; the holder
     * keeps that position for the intents it later starts.
     */
    public void bindItemViewHolder(@NonNull CommunityViewHolder holder, int position) {
        holder.bind(communities.get(position), position);
    }

    /**
     * Null-safe count: a null list yields 0 rows.
     */
    @Override
    public int getItemCount() {
        return communities == null ? 0 : communities.size();
    }

    /**
     * Holds all three sub-layouts of one row and acts as the click listener both for its own views
     * and for the share and nickname popups it creates, so one switch in onClick handles every id.
     */
    public class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * Values copied out of the current item during bind and read later by click handlers and
         * network callbacks. Only the fields of the branch that ran are rewritten, so the others
         * keep values from whatever item this recycled holder showed before.
         */
        private String userId, communityId, questionId, questionBody, userPhoto, userName, shareUrl,
                circleUserId, libraryId, libraryUserId, fileTitle, communityBody,isAnonymous;

        private final LinearLayout circleLayout;

        private final CircleImageView circleUserLogo;

        private final TextView circleEngineerName;

        private final TextView circleCreateTime;

        private final TextView circleTechnologyDesc;

        private final TextView circleLabel1;

        private final TextView circleLabel2;

        private final TextView circleLabel3;

        private final TextView circleTranslateCount;

        private final TextView circleCommentCount;

        private final TextView circlePraiseCount;

        private final NoScrollGridView zoneGrid;

        private final JCVideoPlayerStandard circleVideoPlayer;

        private final ImageView circleImgTrans;

        private final ImageView circleImgMessage;

        private final ImageView circleImgPraise;

        /**
         * Adapter position captured at bind time; passed as CIRCLE_POSITION and POSITION extras so
         * the started screens can refer back to the row.
         */
        private int position;

        private final LinearLayout libraryLayout;

        private final CircleImageView libraryUserLogo;

        private final TextView libraryEngineerName;

        private final TextView libraryCreateTime;

        private final TextView libraryTitle;

        private final TextView libraryReadNum;

        private final TextView libraryShortDesc;

        private final TextView libraryFileSize;

        private final TextView libraryLabel1;

        private final TextView libraryLabel2;

        private final TextView libraryLabel3;

        private final ImageView libraryIconFile;

        private final LinearLayout questionLayout;

        private final CircleImageView questionUserLogo;

        private final NoScrollGridView questionGrid;

        private final TextView questionEngineerName;

        private final TextView questionCreateTime;

        private final TextView questionTroubleContent;

        private final TextView questionGoldCount;

        private final TextView questionLabel1;

        private final TextView questionLabel2;

        private final TextView questionLabel3;

        private final TextView questionMsgCount;

        private final LinearLayout circleLabelLayout;

        private final LinearLayout libraryLabelLayout;

        private final LinearLayout questionLabelLayout;

        private final Button questionAnswerButton;

        private final TextView circleFocusText;

        private final TextView libraryFocusText;

        private final TextView questionFocusText;

        /**
         * Replaced by a new PopupWindow on each showSharePopup call; the share buttons in onClick
         * dismiss this instance before acting.
         */
        private PopupWindow sharePopup;

        private PopupWindow nickDialog2;

        /**
         * nickInput is set by showNickDialog and read in submitNickname; the icon_reset cases
         * clear these inputs.
         */
        private EditText nickInput,nickInput2;

        /**
         * nickText keeps the entered nickname so the success callback in submitNickname can copy
         * it into AppConfig.nickName after the request returns.
         */
        private String nickText,nickText2;

        /**
         * Created by showNickDialog each time the answer button is pressed while
         * AppConfig.nickName is empty.
         */
        private PopupWindow nickDialog;

        /**
         * Finds every child view once and registers this holder as their click listener, so bind
         * only changes content and visibility and never re-registers listeners.
         */
        public CommunityViewHolder(View itemView) {
            super(itemView);
            circleLayout = (LinearLayout) itemView.findViewById(R.id.rl_circle);
            circleUserLogo = (CircleImageView) itemView.findViewById(R.id.circle_user_logo);
            circleEngineerName = (TextView) itemView.findViewById(R.id.circle_engineer_name);
            circleCreateTime = (TextView) itemView.findViewById(R.id.circle_create_time);
            circleTechnologyDesc = (TextView) itemView.findViewById(R.id.circle_technology_desc);
            circleLabel1 = (TextView) itemView.findViewById(R.id.circle_label1);
            circleLabel2 = (TextView) itemView.findViewById(R.id.circle_label2);
            circleLabel3 = (TextView) itemView.findViewById(R.id.circle_label3);
            circleTranslateCount = (TextView) itemView.findViewById(R.id.circle_translate_count);
            circleCommentCount = (TextView) itemView.findViewById(R.id.circle_comment_count);
            circlePraiseCount = (TextView) itemView.findViewById(R.id.circle_praise_count);
            zoneGrid = (NoScrollGridView) itemView.findViewById(R.id.grid_zone);
            circleVideoPlayer = (JCVideoPlayerStandard) itemView.findViewById(R.id.circle_video_player);

            circleImgTrans = (ImageView) itemView.findViewById(R.id.circle_img_trans);
            circleImgMessage = (ImageView) itemView.findViewById(R.id.circle_img_message);
            circleImgPraise = (ImageView) itemView.findViewById(R.id.circle_img_praise);

            // The layout and the message icon share one click case in onClick, both opening the
            // circle detail screen.
            circleLayout.setOnClickListener(this);
            circleImgMessage.setOnClickListener(this);
            circleImgPraise.setOnClickListener(this);
            circleImgTrans.setOnClickListener(this);

            libraryLayout = (LinearLayout) itemView.findViewById(R.id.rl_library);
            libraryLayout.setOnClickListener(this);
            libraryUserLogo = (CircleImageView) itemView.findViewById(R.id.library_user_logo);
            libraryEngineerName = (TextView) itemView.findViewById(R.id.library_engineer_name);
            libraryCreateTime = (TextView) itemView.findViewById(R.id.library_create_time);
            libraryTitle = (TextView) itemView.findViewById(R.id.tv_library_title);
            libraryReadNum = (TextView) itemView.findViewById(R.id.library_read_num);
            libraryShortDesc = (TextView) itemView.findViewById(R.id.tv_library_short);
            libraryFileSize = (TextView) itemView.findViewById(R.id.library_file_size);
            libraryLabel1 = (TextView) itemView.findViewById(R.id.library_label1);
            libraryLabel2 = (TextView) itemView.findViewById(R.id.library_label2);
            libraryLabel3 = (TextView) itemView.findViewById(R.id.library_label3);
            libraryIconFile = (ImageView) itemView.findViewById(R.id.library_icon_file);

            questionLayout = (LinearLayout) itemView.findViewById(R.id.rl_question);
            questionLayout.setOnClickListener(this);
            questionUserLogo = (CircleImageView) itemView.findViewById(R.id.question_user_logo);
            questionGrid = (NoScrollGridView) itemView.findViewById(R.id.grid_question);
            questionEngineerName = (TextView) itemView.findViewById(R.id.question_engineer_name);
            questionCreateTime = (TextView) itemView.findViewById(R.id.question_create_time);
            questionTroubleContent = (TextView) itemView.findViewById(R.id.question_trouble_content);
            questionGoldCount = (TextView) itemView.findViewById(R.id.question_gold_count);
            questionLabel1 = (TextView) itemView.findViewById(R.id.question_label1);
            questionLabel2 = (TextView) itemView.findViewById(R.id.question_label2);
            questionLabel3 = (TextView) itemView.findViewById(R.id.question_label3);
            questionMsgCount = (TextView) itemView.findViewById(R.id.question_msg_count);

            circleLabelLayout = (LinearLayout) itemView.findViewById(R.id.rl_label_circle);
            libraryLabelLayout = (LinearLayout) itemView.findViewById(R.id.rl_label_library);
            questionLabelLayout = (LinearLayout) itemView.findViewById(R.id.rl_label_question);

            questionAnswerButton = (Button) itemView.findViewById(R.id.question_btn_answer);
            circleFocusText = (TextView) itemView.findViewById(R.id.tv_circle_focus);
            libraryFocusText = (TextView) itemView.findViewById(R.id.tv_library_focus);
            questionFocusText = (TextView) itemView.findViewById(R.id.tv_question_focus);

            circleFocusText.setOnClickListener(this);
            libraryFocusText.setOnClickListener(this);
            questionFocusText.setOnClickListener(this);

            circleUserLogo.setOnClickListener(this);
            libraryUserLogo.setOnClickListener(this);
            questionUserLogo.setOnClickListener(this);

            questionAnswerButton.setOnClickListener(this);

        }

        /**
         * Shows exactly one of the three sub-layouts and fills it; each branch sets the visibility
         * of all three because a recycled holder may still show the layout of its previous item.
         */
        public void bind(EsCommunity community, int position) {

            this.position = position;

            // TextUtils.isEmpty guards against a null type before equals is called; a null or
            // empty type falls through to the question branch.
            String communityType = community.getCommunityType();

            if (!TextUtils.isEmpty(communityType) && communityType.equals("1")) { //圈子

                // Circle branch: only circleLayout stays visible.
                circleLayout.setVisibility(View.VISIBLE);
                libraryLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);

                // 设置"圈子"的值
                circleCreateTime.setText(TimeUtils.timeFormat(community.getCreateDate()));
                // The body is also kept in communityBody because every share method sends it as
                // the share text.
                communityBody = community.getBody();
                circleTechnologyDesc.setText(communityBody);
                // The three counts must be non-null, since toString is called on them directly
                // below.
                Integer shareNum = community.getShareNum();
                Integer likeNum = community.getLikeNum();
                Integer commentNum = community.getCommentNum();
                String likedstatus = community.getLikedstatus();
                communityId = community.getId();

                // These texts are later parsed back with Integer.valueOf by likeCommunity and the
                // share callbacks, so they must stay plain integers.
                circleTranslateCount.setText(shareNum.toString());
                circleCommentCount.setText(commentNum.toString());
                circlePraiseCount.setText(likeNum.toString());
                // The share link is built by appending the community id, and every share method
                // sends this field.
                shareUrl = "https://www.zone-share.example/communityMilieu/content/" + communityId;
                // A liked status of "1" shows the selected praise icon; null, empty or any other
                // value shows the normal icon.
                if (!TextUtils.isEmpty(likedstatus) && likedstatus.equals("1")) {
                    circleImgPraise.setImageResource(R.drawable.icon_praise_sel);
                } else {
                    circleImgPraise.setImageResource(R.drawable.icon_praise_nor);
                }

                // With no publisher, circleUserId, userName and userPhoto keep their values from
                // an earlier bind, and the name and avatar views are left unchanged.
                EsSysUser publishUser = community.getPublishUser();
                if (publishUser != null) {
                    circleUserId = publishUser.getId();
                    userName = publishUser.getName();
                    userPhoto = publishUser.getPhoto(); // 用户头像
                    circleEngineerName.setText(userName);
                    // dontAnimate and the placeholder avatar keep a recycled holder from briefly
                    // showing the previous user's photo while the new one loads.
                    Glide.with(activity)
                            .load(userPhoto).dontAnimate()
                            .centerCrop()
                            .placeholder(R.drawable.ic_user_avatar).into(circleUserLogo);
                }

                // followStatus must be non-null here. "1" draws the followed style, "0" the follow
                // button style, "-1" hides the view; any other value leaves the view as it was.
                String followStatus = community.getFollowStatus();
                if (followStatus.equals("1")) {  // 已关注状态
                    circleFocusText.setText("已关注");
                    circleFocusText.setTextColor(Color.parseColor("#cccccc"));
                    circleFocusText.setBackgroundResource(R.drawable.circle_sel_shape);
                } else if (followStatus.equals("0")) {  // 未关注状态
                    circleFocusText.setText("+关注");
                    circleFocusText.setTextColor(ActivityCompat.getColor(activity, R.color.colorBlue));
                    circleFocusText.setBackgroundResource(R.drawable.circle_normal_shape);
                } else if (followStatus.equals("-1")) {
                    circleFocusText.setVisibility(View.GONE);
                }

                // The label row is hidden only when all three labels are empty; otherwise each
                // label shows or hides on its own, so label1 empty and label2 set gives a row with
                // one visible label.
                String label1 = community.getLabel1();
                String label2 = community.getLabel2();
                String label3 = community.getLabel3();

                if (TextUtils.isEmpty(label1) && TextUtils.isEmpty(label2) && TextUtils.isEmpty(label3)) {
                    circleLabelLayout.setVisibility(View.GONE);
                } else {
                    circleLabelLayout.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(label1)) {
                    circleLabel1.setVisibility(View.VISIBLE);
                    circleLabel1.setText(label1);
                } else {
                    circleLabel1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label2)) {
                    circleLabel2.setVisibility(View.VISIBLE);
                    circleLabel2.setText(label2);
                } else {
                    circleLabel2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label3)) {
                    circleLabel3.setVisibility(View.VISIBLE);
                    circleLabel3.setText(label3);
                } else {
                    circleLabel3.setVisibility(View.GONE);
                }

                // 视频播放
                String vedioThumbUrl = community.getVedioThumbUrl();
                // A non-empty video URL shows the player with its thumbnail loaded into
                // thumbImageView; with no URL the player is hidden and the thumbnail URL is
                // ignored.
                String vedioUrl = community.getVedioUrl();
                if (!TextUtils.isEmpty(vedioUrl)) {
                    Glide.with(activity)
                            .load(vedioThumbUrl)
                            .into(circleVideoPlayer.thumbImageView);
                    circleVideoPlayer.setVisibility(View.VISIBLE);
                    circleVideoPlayer.setUp(vedioUrl, 1, new Object[]{""});
                } else {
                    circleVideoPlayer.setVisibility(View.GONE);
                }

                // 图片加载
                String imageUrl1 = community.getImageUrl1();
                String imageUrl2 = community.getImageUrl2();
                String imageUrl3 = community.getImageUrl3();
                String imageUrl4 = community.getImageUrl4();
                String imageUrl5 = community.getImageUrl5();
                String imageUrl6 = community.getImageUrl6();
                String imageUrl7 = community.getImageUrl7();
                String imageUrl8 = community.getImageUrl8();
                String imageUrl9 = community.getImageUrl9();
                // Collects the non-empty image URLs in slot order, skipping gaps, so slots 1, 3
                // and 4 filled give a list of three entries in that order.
                List<String> list = new ArrayList<String>();
                if (!TextUtils.isEmpty(imageUrl1)) {
                    list.add(imageUrl1);
                }
                if (!TextUtils.isEmpty(imageUrl2)) {
                    list.add(imageUrl2);
                }
                if (!TextUtils.isEmpty(imageUrl3)) {
                    list.add(imageUrl3);
                }
                if (!TextUtils.isEmpty(imageUrl4)) {
                    list.add(imageUrl4);
                }
                if (!TextUtils.isEmpty(imageUrl5)) {
                    list.add(imageUrl5);
                }
                if (!TextUtils.isEmpty(imageUrl6)) {
                    list.add(imageUrl6);
                }
                if (!TextUtils.isEmpty(imageUrl7)) {
                    list.add(imageUrl7);
                }
                if (!TextUtils.isEmpty(imageUrl8)) {
                    list.add(imageUrl8);
                }
                if (!TextUtils.isEmpty(imageUrl9)) {
                    list.add(imageUrl9);
                }

                // Grid shape follows the image count: 0 hides the grid; 1 uses three columns at
                // the large size; 2 or 4 use two columns at the medium size, giving 1x2 or 2x2; 3
                // and 5 to 9 use three columns at the small size, so 5 images form rows of 3 and
                // 2.
                if (list.size() == 0) {
                    zoneGrid.setVisibility(View.GONE);
                } else {
                    if (list.size() == 1) {
                        zoneGrid.setNumColumns(3);
                        zoneGrid.setColumnWidth(activity.largeImageSize);
                        zoneGrid.setStretchMode(GridView.STRETCH_SPACING);
                        // A new ZoneImageListAdapter is made on every bind, with the cell size
                        // matching the column width set just above.
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.largeImageSize);
                        zoneGrid.setAdapter(zoneImageListAdapter);
                    } else if (list.size() == 2 || list.size() == 4) {
                        zoneGrid.setNumColumns(2);
                        zoneGrid.setColumnWidth(activity.mediumImageSize);
                        zoneGrid.setStretchMode(GridView.NO_STRETCH);
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.mediumImageSize);
                        zoneGrid.setAdapter(zoneImageListAdapter);
                    } else {
                        zoneGrid.setNumColumns(3);
                        zoneGrid.setColumnWidth(activity.smallImageSize);
                        zoneGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.smallImageSize);
                        zoneGrid.setAdapter(zoneImageListAdapter);
                    }
                    // Made visible again after the adapter is set, since an earlier bind with no
                    // images may have hidden the grid.
                    zoneGrid.setVisibility(View.VISIBLE);
                }

            } else if (!TextUtils.isEmpty(communityType) && communityType.equals("2")) { //文库

                // Library branch: only libraryLayout stays visible.
                circleLayout.setVisibility(View.GONE);
                libraryLayout.setVisibility(View.VISIBLE);
                questionLayout.setVisibility(View.GONE);

                // As in the circle branch, a null publisher leaves libraryUserId, the name and the
                // avatar as they were.
                EsSysUser publishUser = community.getPublishUser();
                if (publishUser != null) {
                    libraryUserId = publishUser.getId();
                    String name = publishUser.getName();
                    String photo = publishUser.getPhoto();
                    libraryEngineerName.setText(name);
                    Glide.with(activity).load(photo).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(libraryUserLogo);
                }

                libraryCreateTime.setText(TimeUtils.timeFormat(community.getCreateDate()));

                // Kept in fileTitle because the library click case passes it as FILE_TITLE.
                fileTitle = community.getTitle();
                libraryTitle.setText(fileTitle);

                libraryShortDesc.setText(community.getBody());

                // Kept in libraryId for the LIBRARY_ID extra of the detail screen.
                libraryId = community.getId();

                // Same three-way follow mapping as the circle branch; followStatus must be
                // non-null.
                String followStatus = community.getFollowStatus();
                if (followStatus.equals("1")) {  // 已关注状态
                    libraryFocusText.setText("已关注");
                    libraryFocusText.setTextColor(ActivityCompat.getColor(activity, R.color.colorC));
                    libraryFocusText.setBackgroundResource(R.drawable.circle_sel_shape);
                } else if (followStatus.equals("0")) {  // 未关注状态
                    libraryFocusText.setText("+关注");
                    libraryFocusText.setTextColor(ActivityCompat.getColor(activity, R.color.colorBlue));
                    libraryFocusText.setBackgroundResource(R.drawable.circle_normal_shape);
                } else if (followStatus.equals("-1")) {
                    libraryFocusText.setVisibility(View.GONE);
                }

                // The read count must be non-null; the text is the number followed by a fixed
                // suffix.
                libraryReadNum.setText(community.getReadNum().toString() + "人阅读");

                // A positive size is shown through Formatter.formatFileSize as a readable byte
                // unit after a dash; zero or negative sizes make the view INVISIBLE, which keeps
                // its space in the row.
                long size = community.getSize();
                if (size > 0) {
                    String s = Formatter.formatFileSize(activity, size);
                    libraryFileSize.setText(" - " + s);
                } else {
                    libraryFileSize.setVisibility(View.INVISIBLE);
                }
                // fileUrl must be non-null. The suffix checks are case-sensitive, so a name ending
                // ".DOC" gets the common icon, as does any extension not listed.
                String fileUrl = community.getFileUrl();
                if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".docx")) {
                    libraryIconFile.setImageResource(R.drawable.icon_small_word);
                } else if (fileUrl.endsWith(".xls") || fileUrl.endsWith(".xlsx")) {
                    libraryIconFile.setImageResource(R.drawable.icon_small_excel);
                } else if (fileUrl.endsWith(".pptx") || fileUrl.endsWith(".ppt")) {
                    libraryIconFile.setImageResource(R.drawable.icon_small_ppt);
                } else if (fileUrl.endsWith(".txt")) {
                    libraryIconFile.setImageResource(R.drawable.icon_small_txt);
                } else {
                    libraryIconFile.setImageResource(R.drawable.icon_small_common);
                }

                // Same label rules as the circle branch, applied to the library views.
                String label1 = community.getLabel1();
                String label2 = community.getLabel2();
                String label3 = community.getLabel3();

                if (TextUtils.isEmpty(label1) && TextUtils.isEmpty(label2) && TextUtils.isEmpty(label3)) {
                    libraryLabelLayout.setVisibility(View.GONE);
                } else {
                    libraryLabelLayout.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(label1)) {
                    libraryLabel1.setVisibility(View.VISIBLE);
                    libraryLabel1.setText(label1);
                } else {
                    libraryLabel1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label2)) {
                    libraryLabel2.setVisibility(View.VISIBLE);
                    libraryLabel2.setText(label2);
                } else {
                    libraryLabel2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label3)) {
                    libraryLabel3.setVisibility(View.VISIBLE);
                    libraryLabel3.setText(label3);
                } else {
                    libraryLabel3.setVisibility(View.GONE);
                }

            } else {  // 问答

                // Question branch: taken for any type other than "1" or "2", including null or
                // empty.
                circleLayout.setVisibility(View.GONE);
                libraryLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);

                // questionId and isAnonymous are kept for the question detail, answer and
                // user-logo clicks.
                questionId = community.getId();
                isAnonymous = community.getIsAnonymous();

                // Unlike the other branches, the publisher is used without a null check, so
                // question items must carry a publisher with a non-null id for the equals call on
                // userId further down.
                EsSysUser publishUser = community.getPublishUser();
                String name = publishUser.getName();
                String photo = publishUser.getPhoto();
                userId = publishUser.getId();

                String followStatus = community.getFollowStatus();

                // 判断是否匿名提问
                if("1".equals(isAnonymous)){
                    // Anonymous questions show a fixed name, the default avatar and no follow
                    // control, whatever the follow status is.
                    questionEngineerName.setText("匿名");
                    questionUserLogo.setImageResource(R.drawable.ic_user_avatar);
                    questionFocusText.setVisibility(View.GONE);
                }else{
                    // The non-anonymous branch sets VISIBLE in the "1" and "0" cases, undoing a
                    // GONE left by an anonymous or "-1" item shown earlier in this holder.
                    questionEngineerName.setText(name);
                    Glide.with(activity).load(photo).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(questionUserLogo);
                    if (followStatus.equals("1")) {  // 已关注状态
                        questionFocusText.setVisibility(View.VISIBLE);
                        questionFocusText.setText("已关注");
                        questionFocusText.setTextColor(ActivityCompat.getColor(activity, R.color.colorC));
                        questionFocusText.setBackgroundResource(R.drawable.circle_sel_shape);
                    } else if (followStatus.equals("0")) {  // 未关注状态
                        questionFocusText.setVisibility(View.VISIBLE);
                        questionFocusText.setText("+关注");
                        questionFocusText.setTextColor(ActivityCompat.getColor(activity, R.color.colorBlue));
                        questionFocusText.setBackgroundResource(R.drawable.circle_normal_shape);
                    } else if (followStatus.equals("-1")) {
                        questionFocusText.setVisibility(View.GONE);
                    }
                }

                questionCreateTime.setText(TimeUtils.timeFormat(community.getCreateDate()));
                questionBody = community.getBody();
                // questionBody is reused as the QUESTION_TEXT extra for the detail and answer
                // screens.
                questionTroubleContent.setText(questionBody);
                questionGoldCount.setText(community.getOfferCoin());
                // The answer count must be non-null because toString is called on it.
                questionMsgCount.setText(community.getAnswerNum().toString());

                // Questions carry at most three images, collected in slot order with empty slots
                // skipped.
                List<String> list = new ArrayList<String>();
                String imageUrl1 = community.getImageUrl1(); //第一张图片
                String imageUrl2 = community.getImageUrl2(); //第二张图片
                String imageUrl3 = community.getImageUrl3(); //第三张图片
                if (!TextUtils.isEmpty(imageUrl1)) {
                    list.add(imageUrl1);
                }
                if (!TextUtils.isEmpty(imageUrl2)) {
                    list.add(imageUrl2);
                }
                if (!TextUtils.isEmpty(imageUrl3)) {
                    list.add(imageUrl3);
                }

                // Only column width and stretch mode change here: 1 image gets the large size, 2
                // the medium size with no stretching, 3 the small size; 0 hides the grid.
                if (list.size() == 0) {
                    questionGrid.setVisibility(View.GONE);
                } else {
                    if (list.size() == 1) {
                        questionGrid.setColumnWidth(activity.largeImageSize);
                        questionGrid.setStretchMode(GridView.STRETCH_SPACING);
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.largeImageSize);
                        questionGrid.setAdapter(zoneImageListAdapter);
                    } else if (list.size() == 2) {
                        questionGrid.setColumnWidth(activity.mediumImageSize);
                        questionGrid.setStretchMode(GridView.NO_STRETCH);
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.mediumImageSize);
                        questionGrid.setAdapter(zoneImageListAdapter);
                    } else {
                        questionGrid.setColumnWidth(activity.smallImageSize);
                        questionGrid.setStretchMode(GridView.STRETCH_SPACING);
                        ZoneImageListAdapter zoneImageListAdapter = new ZoneImageListAdapter(activity, list, activity.smallImageSize);
                        questionGrid.setAdapter(zoneImageListAdapter);
                    }
                    questionGrid.setVisibility(View.VISIBLE);
                }

                // Same label rules as the other branches, applied to the question views.
                String label1 = community.getLabel1();
                String label2 = community.getLabel2();
                String label3 = community.getLabel3();
                if (TextUtils.isEmpty(label1) && TextUtils.isEmpty(label2) && TextUtils.isEmpty(label3)) {
                    questionLabelLayout.setVisibility(View.GONE);
                } else {
                    questionLabelLayout.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(label1)) {
                    questionLabel1.setVisibility(View.VISIBLE);
                    questionLabel1.setText(label1);
                } else {
                    questionLabel1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label2)) {
                    questionLabel2.setVisibility(View.VISIBLE);
                    questionLabel2.setText(label2);
                } else {
                    questionLabel2.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(label3)) {
                    questionLabel3.setVisibility(View.VISIBLE);
                    questionLabel3.setText(label3);
                } else {
                    questionLabel3.setVisibility(View.GONE);
                }

                // The answer button is hidden on the viewer's own question; for others it is
                // hidden when isOver is "1" and shown when isOver is null or anything else.
                if (userId.equals(AppConfig.userId)) {
                    questionAnswerButton.setVisibility(View.GONE);
                } else {
                    if (community.getIsOver() != null && community.getIsOver().equals("1")) {
                        questionAnswerButton.setVisibility(View.GONE);
                    } else {
                        questionAnswerButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        /**
         * One dispatcher for the row's views and for the popup buttons created by showSharePopup
         * and showNickDialog; ids not listed are ignored. In each login check, break leaves the
         * switch, so the action after it is skipped.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // The message icon falls through to the layout case; both open the circle detail
                // with the id, fixed FLAG and SHARE_TYPE values and the row position.
                case R.id.circle_img_message:
                case R.id.rl_circle:
                    Intent circleDetailIntent = new Intent(activity, CircleDetailActivity.class);
                    circleDetailIntent.putExtra("DETAIL_ID", communityId);
                    circleDetailIntent.putExtra("FLAG", "1");
                    circleDetailIntent.putExtra("SHARE_TYPE", "3");
                    circleDetailIntent.putExtra("CIRCLE_POSITION", position);
                    activity.startActivity(circleDetailIntent);
                    break;
                // Uses libraryId and fileTitle from the last library bind of this holder.
                case R.id.rl_library:
                    Intent libraryDetailIntent = new Intent(activity, LibraryDetailActivity.class);
                    libraryDetailIntent.putExtra("LIBRARY_ID", libraryId);
                    libraryDetailIntent.putExtra("FILE_TITLE", fileTitle);
                    activity.startActivity(libraryDetailIntent);
                    break;
                // Passes the question id, its text and the asker id captured in the question
                // branch.
                case R.id.rl_question:
                    Intent questionDetailIntent = new Intent(activity, QuestionDetail1Activity.class);
                    questionDetailIntent.putExtra("CONTENT_ID", questionId);
                    questionDetailIntent.putExtra("QUESTION_TEXT", questionBody);
                    questionDetailIntent.putExtra("USER_ID", userId);
                    activity.startActivity(questionDetailIntent);
                    break;
                // Liking needs a login; without one the user goes to the login screen and no
                // request is sent.
                case R.id.circle_img_praise:
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    likeCommunity(communityId);
                    break;
                // Login is checked before the popup opens; the popup buttons check it again after
                // dismissing.
                case R.id.circle_img_trans:// 分享
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    showSharePopup();
                    break;
                // The three follow cases share the login gate, each following the publisher id
                // captured by its own branch.
                case R.id.tv_circle_focus:
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    followCircleUser();
                    break;
                case R.id.tv_library_focus:
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    followLibraryUser();
                    break;
                case R.id.tv_question_focus:
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    followQuestionUser();
                    break;
                // The logo cases open the user info screen for the publisher id captured in the
                // matching branch.
                case R.id.circle_user_logo:
                    Intent circleUserIntent = new Intent(activity, CirCleUserInfoActivity.class);
                    circleUserIntent.putExtra("USER_ID", circleUserId);
                    activity.startActivity(circleUserIntent);
                    break;
                case R.id.library_user_logo:
                    Intent libraryUserIntent = new Intent(activity, CirCleUserInfoActivity.class);
                    libraryUserIntent.putExtra("USER_ID", libraryUserId);
                    activity.startActivity(libraryUserIntent);
                    break;
                case R.id.question_user_logo:
                    // 判断是否匿名提问
                    if("1".equals(isAnonymous) && !userId.equals(AppConfig.userId)){
                        // 匿名提问且非本人时不跳转
                    }else{
                        Intent questionUserIntent = new Intent(activity, CirCleUserInfoActivity.class);
                        questionUserIntent.putExtra("USER_ID", userId);
                        activity.startActivity(questionUserIntent);
                    }
                    break;
                case R.id.question_btn_answer:
                    // Answering needs a login first; then the nickname check below may send the
                    // user to the dialog instead.
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    // An empty AppConfig.nickName sends the user to the nickname dialog first.
                    // submitNickname stores the new nickname in that field, so the dialog appears
                    // only until a nickname has been saved.
                    if(TextUtils.isEmpty(AppConfig.nickName)){
                        showNickDialog();
                        break;
                    }
                    // Started for result with request code 120, so the outcome goes to the host
                    // activity's onActivityResult rather than to this holder; POSITION is passed
                    // along with it.
                    Intent answerIntent = new Intent(activity, AnswerActivity.class);
                    answerIntent.putExtra("TYPE", "1");
                    answerIntent.putExtra("ANS_ID", questionId);
                    answerIntent.putExtra("QUESTION_TEXT", questionBody);
                    answerIntent.putExtra("POSITION", position);
                    activity.startActivityForResult(answerIntent, 120);
                    break;
                // The WeChat app check runs before the popup is dismissed, so a missing app leaves
                // the popup open with a toast. Code 1 makes messageHandler call shareToWxFriend
                // once the bitmap is ready.
                case R.id.tv_wx_friend:
                    if (!activity.wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    shareInBackground(userPhoto, 1);
                    break;
                // Same checks as the friend case; code 2 is routed by messageHandler to
                // shareToWxMoments.
                case R.id.tv_wx_friends:
                    if (!activity.wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    shareInBackground(userPhoto, 2);
                    break;
                // QQ and Qzone shares need no bitmap, so they skip the worker thread and send the
                // photo URL directly.
                case R.id.qq_friend:
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    shareToQq();
                    break;
                case R.id.tv_qqZone:
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    shareToQzone();
                    break;
                // Code 5 is routed by messageHandler to shareToWeibo after the bitmap is built.
                case R.id.tv_weibo:
                    sharePopup.dismiss();
                    if (!HttpsContext.isLogin) {
                        activity.goToLogin();
                        break;
                    }
                    shareInBackground(userPhoto, 5);
                    break;
                // Closing the popup also restores the window alpha through its dismiss listener.
                case R.id.rl_cancel_share:
                    sharePopup.dismiss();
                    break;
                // Dismissing the nickname dialog restores the window alpha through the listener
                // set in showNickDialog.
                case R.id.tv_nick_cancel:
                    nickDialog.dismiss();
                    break;
                case R.id.tv_nick_cancel2:
                    nickDialog2.dismiss();
                    break;
                // Validation, dismissal and the request are all handled in submitNickname.
                case R.id.tv_nick_sure:
                    submitNickname();
                    break;
                case R.id.tv_nick_sure2:
                    submitNickname2();
                    break;
                // Clears both the stored text and the input field so they stay in step.
                case R.id.icon_reset:
                    nickText = "";
                    nickInput.setText("");
                    break;
                case R.id.icon_reset2:
                    nickText2 = "";
                    nickInput2.setText("");
                    break;
            }

        }

        /**
         * Builds a new bottom popup on each call and wires its six buttons to this holder's
         * onClick. The window is dimmed to 0.3 alpha while it shows, and the dismiss listener sets
         * it back to 1.
         */
        private void showSharePopup(){
            View contentView = LayoutInflater.from(activity).inflate(R.layout.item_share, null);
            sharePopup = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            View wxFriend = contentView.findViewById(R.id.tv_wx_friend);
            View wxFriends = contentView.findViewById(R.id.tv_wx_friends);
            View qqFriend = contentView.findViewById(R.id.qq_friend);
            View qqZone = contentView.findViewById(R.id.tv_qqZone);
            View weibo = contentView.findViewById(R.id.tv_weibo);
            View cancel = contentView.findViewById(R.id.rl_cancel_share);

            wxFriend.setOnClickListener(this);
            wxFriends.setOnClickListener(this);
            qqFriend.setOnClickListener(this);
            qqZone.setOnClickListener(this);
            weibo.setOnClickListener(this);
            cancel.setOnClickListener(this);

            // Outside taps dismiss the popup only when a background drawable is set, hence the
            // empty BitmapDrawable.
            sharePopup.setBackgroundDrawable(new BitmapDrawable());//点击Popupwindow空白处相应消失必须要设置背景
            sharePopup.setOutsideTouchable(true);
            sharePopup.setFocusable(true);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_circle_serach_list, null);
            sharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            // The alpha change applies to the whole activity window, not just this row.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.3f;
            activity.getWindow().setAttributes(lp);

            // Runs on every dismissal, whether from a button, an outside tap or back, so the dim
            // never outlives the popup.
            sharePopup.setOnDismissListener(() -> restoreWindowAlpha());

        }

        /**
         * 恢复window透明度
         */
        private void restoreWindowAlpha() {
            // Sets the activity window alpha back to fully opaque.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }


        /**
         * 设置昵称弹框
         */
        private void showNickDialog() {
            // Builds a centered nickname popup each time it is called and wires reset, cancel and
            // confirm to onClick; the window is dimmed to 0.6 until dismissal.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_nick1_dialog, null);
            nickDialog = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT
                    , WindowManager.LayoutParams.WRAP_CONTENT, true);

            nickInput = (EditText) contentView.findViewById(R.id.edit_nick);
            View reset = contentView.findViewById(R.id.icon_reset);
            View cancel = contentView.findViewById(R.id.tv_nick_cancel);
            View sure = contentView.findViewById(R.id.tv_nick_sure);

            reset.setOnClickListener(this);
            cancel.setOnClickListener(this);
            sure.setOnClickListener(this);

            nickDialog.setBackgroundDrawable(new BitmapDrawable());//点击Popupwindow空白处相应消失必须要设置背景
            nickDialog.setOutsideTouchable(true);
            nickDialog.setFocusable(true);

            View rootView = LayoutInflater.from(activity).inflate(R.layout.item_circle_serach_list, null);
            nickDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.6f;
            activity.getWindow().setAttributes(lp);

            // The dismiss listener restores alpha however the dialog closes.
            nickDialog.setOnDismissListener(() -> restoreNickWindowAlpha());

        }

        /**
         * 恢复window透明度
         */
        private void restoreNickWindowAlpha() {
            // Does the same as restoreWindowAlpha, setting the window alpha back to 1.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1f;
            activity.getWindow().setAttributes(lp);
        }



        /**
         * 第一次问答时设置昵称
         */
        private void submitNickname(){

            // An empty nickname shows a toast and returns with the dialog still open so the user
            // can retry.
            nickText = nickInput.getText().toString();

            if(TextUtils.isEmpty(nickText)){
                Toast.makeText(activity, "请填写昵称", Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog closes before the request is sent, so a failed request gives no dialog to
            // retry in.
            nickDialog.dismiss();

            SysUserExtendInfo sysUserExtendInfo = new SysUserExtendInfo();
            sysUserExtendInfo.setNickName(nickText);

            // POSTs a SysUserExtendInfo carrying only the new nickname; no response data is
            // expected.
            BeanRequest nickNameRequest = new BeanRequest("/a/u/user/setNickName", RequestMethod.POST, Void.class);
            nickNameRequest.setRequestBody(sysUserExtendInfo);
            activity.executeRequest(nickNameRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {

                    // Storing the nickname makes later answer clicks skip the dialog. This path
                    // then opens AnswerActivity with startActivity, without the request code or
                    // POSITION extra of the direct answer path.
                    AppConfig.nickName = nickText;

                    Intent answerIntent = new Intent(activity, AnswerActivity.class);
                    answerIntent.putExtra("TYPE", "1");
                    answerIntent.putExtra("ANS_ID", questionId);
                    answerIntent.putExtra("QUESTION_TEXT", questionBody);
                    activity.startActivity(answerIntent);

                }
            });

        }

        /**
         * 设置昵称后进入回复页面
         */
        private void submitNickname2() {
            // Same empty check as submitNickname, on the second input and dialog.
            nickText2 = nickInput2.getText().toString();

            if (TextUtils.isEmpty(nickText2)) {
                Toast.makeText(activity, "请填写昵称", Toast.LENGTH_SHORT).show();
                return;
            }

            nickDialog2.dismiss();

            SysUserExtendInfo sysUserExtendInfo = new SysUserExtendInfo();
            sysUserExtendInfo.setNickName(nickText2);

            BeanRequest nickNameRequest = new BeanRequest("/a/u/user/setNickName", RequestMethod.POST, Void.class);
            activity.executeRequest(nickNameRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                // On success opens AnswerActivity with TYPE "2" and the circle post id instead of
                // a question id.
                public void handleResponse(BaseResp<Void> response) {
                    Intent answerIntent = new Intent(activity, AnswerActivity.class);
                    answerIntent.putExtra("TYPE", "2");
                    answerIntent.putExtra("ANS_ID", communityId);
                    activity.startActivity(answerIntent);
                }
            });
        }

        /**
         * Sends the follow for the circle publisher as a GET with the id appended to the path; on
         * success the activity reloads the list, so the new follow state comes from the server
         * instead of being set locally.
         */
        private void followCircleUser() {
            BeanRequest attFollowRequest = new BeanRequest("/a/u/communityLogin/submitCommunityFollow/" + circleUserId, RequestMethod.GET, Boolean.class);
            activity.executeRequest(attFollowRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Boolean> response) {
                    activity.loadCommunities();
                }
            });
        }

        /**
         * Same follow request for the question's asker, also followed by a full reload.
         */
        private void followQuestionUser() {
            BeanRequest attFollowRequest = new BeanRequest("/a/u/communityLogin/submitCommunityFollow/" + userId, RequestMethod.GET, Boolean.class);
            activity.executeRequest(attFollowRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Boolean> response) {
                    activity.loadCommunities();
                }
            });
        }

        /**
         * Same follow request for the library publisher, also followed by a full reload.
         */
        private void followLibraryUser() {
            BeanRequest attFollowRequest = new BeanRequest("/a/u/communityLogin/submitCommunityFollow/" + libraryUserId, RequestMethod.GET, Boolean.class);
            activity.executeRequest(attFollowRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Boolean> response) {
                    activity.loadCommunities();
                }
            });
        }

        /**
         * Posts a like record holding the current user id, set only when logged in, and the post
         * id; the response tells whether the post is now liked.
         */
        private void likeCommunity(String communityId) {

            CommunityLikedNumRecord communityLikedNumRecord = new CommunityLikedNumRecord();
            User user = new User();
            if (HttpsContext.isLogin) {
                user.setId(AppConfig.userId);
            }
            communityLikedNumRecord.setUser(user);
            communityLikedNumRecord.setMilieuId(communityId);
            BeanRequest likeRequest = new BeanRequest("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
            likeRequest.setRequestBody(communityLikedNumRecord);
            activity.executeRequest(likeRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                // Empty response data means unliked: the count drops by one but not below zero;
                // otherwise it rises by one. For example "5" becomes "4" or "6", and "0" stays "0"
                // when unliked. The icon follows the same result.
                public void handleResponse(BaseResp<String> response) {
                    String data = response.getData();
                    if (TextUtils.isEmpty(data)) {
                        Integer count = Integer.valueOf(circlePraiseCount.getText().toString());
                        if (count > 0) {
                            count--;
                            circlePraiseCount.setText(String.valueOf(count));
                        }
                        circleImgPraise.setImageResource(R.drawable.icon_praise_nor);
                    } else {
                        Integer count = Integer.valueOf(circlePraiseCount.getText().toString());
                        count++;
                        circlePraiseCount.setText(String.valueOf(count));
                        circleImgPraise.setImageResource(R.drawable.icon_praise_sel);
                    }
                }
            });
        }

        /**
         * Created without a Looper argument, so it binds to the thread that built the holder,
         * which is the main thread where RecyclerView creates holders; share calls posted here
         * therefore touch views safely. Unlisted codes are ignored.
         */
        @SuppressLint("HandlerLeak")
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        shareToWxFriend((Bitmap) msg.obj);
                        break;
                    case 2:
                        shareToWxMoments((Bitmap) msg.obj);
                        break;
                    case 5:
                        shareToWeibo((Bitmap) msg.obj);
                        break;
                }
            }
        };

        /**
         * Loads the share bitmap through ThreadManager.executeOnSubThread so the click handler
         * returns at once; the result comes back through messageHandler.
         */
        private void shareInBackground(String userPhoto, int msg) {
            ThreadManager.executeOnSubThread(()->createShareBitmap(userPhoto,msg));
        }

        /**
         * A non-empty photo URL is loaded as an 80 by 80 bitmap; otherwise the launcher icon is
         * decoded. The bitmap and share code travel in one Message to messageHandler.
         */
        private void createShareBitmap(String userPhoto, int msg) {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(userPhoto)) {
                bitmap = BitmapLoader.loadBitmap(userPhoto, 80, 80);
            } else {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            }
            Message message = new Message();
            message.what = msg;
            message.obj = bitmap;
            messageHandler.sendMessage(message);
        }

        /**
         * Reports the share to the server first; only on success does it raise the shown share
         * count and open the WeChat friend share, so a failed report means no share.
         */
        private void shareToWxFriend(Bitmap bitmap) {
            BeanRequest shareNumberRequest = new BeanRequest("/a/u/communityLogin/submitShareNumber/" + communityId, RequestMethod.GET, Void.class);
            activity.executeRequest(shareNumberRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {
                    // Parses the shown count and adds one, so "12" becomes "13"; this relies on
                    // bind having written a plain integer.
                    Integer count = Integer.valueOf(circleTranslateCount.getText().toString()) + 1;
                    circleTranslateCount.setText(String.valueOf(count));
                    // The share title is built from userName, which comes from the last circle
                    // bind of this holder.
                    WxShareHelper.shareToFriend(activity.wxApi, activity, shareUrl, communityBody,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * Same report-then-share order as shareToWxFriend, sending to WeChat Moments instead.
         */
        private void shareToWxMoments(Bitmap bitmap) {
            BeanRequest shareNumberRequest = new BeanRequest("/a/u/communityLogin/submitShareNumber/" + communityId, RequestMethod.GET, Void.class);
            activity.executeRequest(shareNumberRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {
                    Integer count = Integer.valueOf(circleTranslateCount.getText().toString()) + 1;
                    circleTranslateCount.setText(String.valueOf(count));
                    WxShareHelper.shareToMoments(activity.wxApi, activity, shareUrl, communityBody,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

        /**
         * Same report-then-share order; QQ gets the photo URL instead of a bitmap, with the
         * activity's listener receiving the share result.
         */
        private void shareToQq() {
            BeanRequest shareNumberRequest = new BeanRequest("/a/u/communityLogin/submitShareNumber/" + communityId, RequestMethod.GET, Void.class);
            activity.executeRequest(shareNumberRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {
                    Integer count = Integer.valueOf(circleTranslateCount.getText().toString()) + 1;
                    circleTranslateCount.setText(String.valueOf(count));

                    QqShareHelper.shareToQq(activity.tencentApi, activity, shareUrl, communityBody,
                            "来自" + userName + "的动态", 0, userPhoto, activity.qqShareListener);
                }
            });
        }

        /**
         * Same as shareToQq but targets Qzone.
         */
        private void shareToQzone() {
            BeanRequest shareNumberRequest = new BeanRequest("/a/u/communityLogin/submitShareNumber/" + communityId, RequestMethod.GET, Void.class);
            activity.executeRequest(shareNumberRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {
                    Integer count = Integer.valueOf(circleTranslateCount.getText().toString()) + 1;
                    circleTranslateCount.setText(String.valueOf(count));

                    QqShareHelper.shareToQzone(activity.tencentApi, activity, shareUrl, communityBody,
                            "来自" + userName + "的动态", 0, userPhoto, activity.qqShareListener);
                }
            });
        }

        /**
         * Same report-then-share order, passing the bitmap built on the worker thread to the
         * activity's Weibo handler.
         */
        private void shareToWeibo(Bitmap bitmap) {
            BeanRequest shareNumberRequest = new BeanRequest("/a/u/communityLogin/submitShareNumber/" + communityId, RequestMethod.GET, Void.class);
            activity.executeRequest(shareNumberRequest, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleResponse((BaseResp) o);
                }

                public void handleResponse(BaseResp<Void> response) {
                    Integer count = Integer.valueOf(circleTranslateCount.getText().toString()) + 1;
                    circleTranslateCount.setText(String.valueOf(count));

                    WeiboShareHelper.share(activity.weiboShareHandler, activity, shareUrl, communityBody,
                            "来自" + userName + "的动态", bitmap);
                }
            });
        }

    }
}
