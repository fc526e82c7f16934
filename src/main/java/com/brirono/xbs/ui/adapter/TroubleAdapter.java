/*
 * Shows a list of community questions in a RecyclerView owned by UserZoneDetailActivity, one card
 * per question. The framework callbacks hand off to createItemViewHolder and bindItem. These
 * inflate item_trouble and pass the question at each position to TroubleViewHolder.bind. During
 * bind, each holder copies the question id and the asker's id into its own fields, so its click
 * handler acts on whichever question was last bound to it. Tapping the follow label sends a follow
 * request, or sends the user to log in, and tapping the content area opens the answer detail
 * screen. Image column widths and all network and navigation calls go through the activity.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.activity.answer.AnswerDetailActivity;
import com.brirono.xbs.ui.activity.zone.UserZoneDetailActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class TroubleAdapter extends RecyclerView.Adapter {

    // UI
    private UserZoneDetailActivity activity;
    /**
     * May be null: getItemCount then reports zero rows and nothing is bound. It is replaced as a
     * whole through setQuestions.
     */
    private List<CommunityQuestion> questions;

    public TroubleAdapter(UserZoneDetailActivity activity, List<CommunityQuestion> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    public void setQuestions(List<CommunityQuestion> questions) {
        // notifyDataSetChanged rebinds every visible row because no diff of old and new items is
        // computed.
        this.questions = questions;
        notifyDataSetChanged();
    }

    public TroubleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only so the layout params resolve; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trouble, parent, false);
        TroubleViewHolder holder = new TroubleViewHolder(v);
        return holder;
    }

    public void bindItem(TroubleViewHolder holder, int position) {
        holder.bind(questions.get(position));
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds for every position;
        // adding another view type would need its own holder class here.
        bindItem((TroubleViewHolder) holder, position);
    }

    public class TroubleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // UI
        private CircleImageView logoView;
        private TextView engineerNameView;
        private TextView createTimeView;
        private TextView goldCountView;
        private TextView focusView;
        private TextView label1View;
        private TextView label2View;
        private TextView label3View;
        private TextView troubleContentView;
        private TextView msgCountView;
        private NoScrollGridView imageGridView;
        private LinearLayout contentLayout;

        // Data
        private String questionId;
        private String questionText;
        private String userId;

        private Button answerButton;

        public TroubleViewHolder(View itemView) {
            super(itemView);
            logoView = (CircleImageView) itemView.findViewById(R.id.img_user_logo);
            engineerNameView = (TextView) itemView.findViewById(R.id.zone_engineer_name);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            goldCountView = (TextView) itemView.findViewById(R.id.tv_gold_count);
            focusView = (TextView) itemView.findViewById(R.id.tv_question_focus);
            label1View = (TextView) itemView.findViewById(R.id.tv_labels1);
            label2View = (TextView) itemView.findViewById(R.id.tv_labels2);
            label3View = (TextView) itemView.findViewById(R.id.tv_labels3);
            msgCountView = (TextView) itemView.findViewById(R.id.tv_msg_count);
            troubleContentView = (TextView) itemView.findViewById(R.id.tv_trouble_content);
            imageGridView = (NoScrollGridView) itemView.findViewById(R.id.grid_question);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.rl_content);
            answerButton = (Button) itemView.findViewById(R.id.btn_answer);
            // Hidden once per holder; bind never touches the button, so it stays hidden in every
            // recycled row.
            answerButton.setVisibility(View.GONE); // 隐藏回答问题的按钮

            focusView.setOnClickListener(this);
            logoView.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
        }

        public void bind(CommunityQuestion question) {
            questionId = question.getId();

            // 填充用户的信息数据
            User user = question.getUser();
            engineerNameView.setText(user.getName());
            String photo = user.getPhoto();
            // The asker's id, not the question id, is what the follow request is sent for.
            userId = user.getId();

            // Glide is tied to the activity's lifecycle, and the placeholder avatar shows until
            // the photo has loaded into this recycled view.
            Glide.with(activity).load(photo)
                    .dontAnimate().centerCrop()
                    .placeholder(R.drawable.ic_user_avatar)
                    .into(logoView);

            // 填充提问的时间
            createTimeView.setText(TimeUtils.timeFormat(question.getCreateDate()));
            // 填充问题内容
            questionText = question.getQuestionText();
            // The else branch clears the text so a recycled row does not keep the previous
            // question's content.
            if (!TextUtils.isEmpty(questionText)) {
                troubleContentView.setText(questionText);
            } else {
                troubleContentView.setText("");
            }
            // 填充关注状态
            String followStatus = question.getFollowStatus();
            // Only three status values are handled. "1" shows the followed style, "0" shows the
            // follow prompt, and "-1" hides the label. Any other value leaves the label as the
            // previous binding set it.
            if (followStatus.equals("1")) {
                focusView.setText("已关注");
                focusView.setTextColor(ActivityCompat.getColor(activity, R.color.colorC));
                focusView.setBackgroundResource(R.drawable.circle_sel_shape);
                focusView.setVisibility(View.VISIBLE);
            } else if (followStatus.equals("0")) {
                focusView.setText("+关注");
                focusView.setTextColor(ActivityCompat.getColor(activity, R.color.colorBlue));
                focusView.setBackgroundResource(R.drawable.circle_normal_shape);
                focusView.setVisibility(View.VISIBLE);
            } else if (followStatus.equals("-1")) {
                focusView.setVisibility(View.GONE);
            }


            // Each label is shown only when it is non-empty and is hidden otherwise, so a reused
            // row never shows stale tags. The three blocks are identical apart from the field.
            String label1 = question.getLabel1();
            if (!TextUtils.isEmpty(label1)) {
                label1View.setText(label1);
                label1View.setVisibility(View.VISIBLE);
            } else {
                label1View.setVisibility(View.GONE);
            }

            String label2 = question.getLabel2();
            if (!TextUtils.isEmpty(label2)) {
                label2View.setText(label2);
                label2View.setVisibility(View.VISIBLE);
            } else {
                label2View.setVisibility(View.GONE);
            }

            String label3 = question.getLabel3();
            if (!TextUtils.isEmpty(label3)) {
                label3View.setText(label3);
                label3View.setVisibility(View.VISIBLE);
            } else {
                label3View.setVisibility(View.GONE);
            }

            // 填充悬赏的信息
            String questionGold = question.getQuestionGold();
            // For example, "50" becomes "50元", and a null or empty amount shows "0元".
            if (!TextUtils.isEmpty(questionGold)) {
                goldCountView.setText(String.format("%s元", questionGold));
            } else {
                goldCountView.setText("0元");
            }

            // 填充回答的条数
            Integer answerNumber = question.getAnswerNumber();
            msgCountView.setText(String.valueOf(answerNumber));

            SysFileMeta questionImg1 = question.getQuestionImg1();
            SysFileMeta questionImg2 = question.getQuestionImg2();
            SysFileMeta questionImg3 = question.getQuestionImg3();

            // Only the images that are present are collected, in order. For example, if img1 and
            // img3 exist, the list has two URLs and the two-image layout below is used.
            List<String> imagUrls = new ArrayList<>();
            if (questionImg1 != null) imagUrls.add(questionImg1.getFileContent());
            if (questionImg2 != null) imagUrls.add(questionImg2.getFileContent());
            if (questionImg3 != null) imagUrls.add(questionImg3.getFileContent());

            // 显示问题相关的图片
            if (imagUrls.size() == 0) {
                imageGridView.setVisibility(View.GONE);
            } else {
                // The column width and stretch mode depend on the image count, and the same width
                // is passed to ZoneImageListAdapter. The widths themselves come from fields on the
                // activity.
                if (imagUrls.size() == 1) { // 有一张图片
                    imageGridView.setColumnWidth(activity.singleImageWidth);
                    imageGridView.setStretchMode(GridView.STRETCH_SPACING);
                    imageGridView.setAdapter(new ZoneImageListAdapter(activity, imagUrls, activity.singleImageWidth));
                } else if (imagUrls.size() == 2) { // 有两张图片
                    imageGridView.setColumnWidth(activity.doubleImageWidth);
                    imageGridView.setStretchMode(GridView.NO_STRETCH);
                    imageGridView.setAdapter(new ZoneImageListAdapter(activity, imagUrls, activity.doubleImageWidth));
                } else { // 有三张图片
                    imageGridView.setColumnWidth(activity.tripleImageWidth);
                    imageGridView.setStretchMode(GridView.STRETCH_SPACING);
                    imageGridView.setAdapter(new ZoneImageListAdapter(activity, imagUrls, activity.tripleImageWidth));
                }
                // Set visible only after the adapter is attached. The zero-image branch hides the
                // grid so a recycled row drops the old pictures.
                imageGridView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_question_focus: // 关注问题按钮的事件
                    // HttpsContext.isLogin is a static flag read at tap time. A user who is not
                    // logged in gets activity.toLogin instead of a request.
                    if (HttpsContext.isLogin) {
                        followQuestionUser();
                    } else {
                        activity.toLogin();
                    }
                    break;
                case R.id.rl_content: // 查看此问题的详情
                    Intent intent = new Intent(activity, AnswerDetailActivity.class);
                    // The question id travels under the "ANSWER_ID" extra. The detail screen is
                    // opened from the hosting activity, not from the row's own context.
                    intent.putExtra("ANSWER_ID", questionId);
                    activity.startActivity(intent);
                    break;
            }
        }

        /**
         * 关注当前用户
         */
        private void followQuestionUser() {
            // The asker's id is appended to the follow endpoint path and sent as a GET, with the
            // response body typed as Boolean.
            String url = "/a/u/communityLogin/submitCommunityFollow/" + userId;
            BeanRequest<Boolean> request = new BeanRequest<>(url, RequestMethod.GET, Boolean.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    // The callback receives a plain Object, so it is cast to the response type
                    // before being handled.
                    onFollowResult((BaseResp<Boolean>) o);
                }

                public void onFollowResult(BaseResp<Boolean> resp) {
                    // The Boolean in the response is not inspected. Any successful callback asks
                    // the activity to refresh the follow state for this asker.
                    activity.updateFollowStatus(userId);
                }
            });
        }
    }

}
