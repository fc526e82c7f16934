/*
 * Binds community questions to item_question rows and handles four actions per row: open the
 * detail, open the asker's page, answer, and follow. Everything goes through the AppLoadFragment.
 * It starts the screens, so result 100 from the answer form returns to it, and it also sends the
 * follow request and shows the login prompt. The list starts null and shows no rows until
 * setQuestions is called.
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
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
import com.brirono.xbs.ui.activity.answer.QuestionDetail1Activity;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.bumptech.glide.Glide;
import com.yanzhenjie.nohttp.RequestMethod;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's questions: asker (or "匿名") with follow state, time, text, reward, labels,
 * answer count and pictures. A row opens the question; "answer" opens the answer form for a
 * result (request 100, POSITION); the follow button toggles following the asker.
 */
public class CommunityQuestionAdapter extends RecyclerView.Adapter<CommunityQuestionAdapter.QuestionHolder> {
    /**
     * Protected so subclasses can reach it. It is also the Glide owner and the source of resources
     * and context.
     */
    protected final AppLoadFragment fragment;
    private List<CommunityQuestion> questions;

    public CommunityQuestionAdapter(AppLoadFragment fragment) {
        this.fragment = fragment;
    }

    public void setQuestions(List<CommunityQuestion> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    /** The screen a row opens. */
    protected Class<?> detailScreen(CommunityQuestion question) {
        // A hook for subclasses; here every question opens QuestionDetail1Activity, whatever its
        // content.
        return QuestionDetail1Activity.class;
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        CommunityQuestion question = questions.get(position);
        User user = question.getUser();
        // Uses an empty id when the user is missing, so the equals checks and the extras below
        // never see null.
        String userId = user == null ? "" : user.getId();
        // Anonymous questions and those without a user hide the follow button and show the default
        // avatar, so the asker cannot be followed from this row.
        if ("1".equals(question.getIsAnonymit()) || user == null) {
            holder.name.setText("匿名");
            holder.logo.setImageResource(R.drawable.ic_user_avatar);
            holder.focus.setVisibility(View.GONE);
        } else {
            holder.name.setText(user.getName());
            Glide.with(fragment).load(user.getPhoto()).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(holder.logo);
            String follow = question.getFollowStatus();
            // The button shows only for status "1" or "0"; any other value hides it. "1" gets the
            // followed text, colorC and the selected shape; anything else gets the "+关注" style in
            // colorBlue.
            holder.focus.setVisibility("1".equals(follow) || "0".equals(follow) ? View.VISIBLE : View.GONE);
            holder.focus.setText("1".equals(follow) ? "已关注" : "+关注");
            holder.focus.setTextColor(ActivityCompat.getColor(fragment.getActivity(), "1".equals(follow) ? R.color.colorC : R.color.colorBlue));
            holder.focus.setBackgroundResource("1".equals(follow) ? R.drawable.circle_sel_shape : R.drawable.circle_normal_shape);
        }
        holder.time.setText(question.getCreateDate());
        holder.content.setText(question.getQuestionText());
        // A null or empty reward shows "0元"; otherwise the reward string is shown as given.
        holder.gold.setText((TextUtils.isEmpty(question.getQuestionGold()) ? "0" : question.getQuestionGold()) + "元");
        holder.count.setText(String.valueOf(question.getAnswerNumber() == null ? 0 : question.getAnswerNumber()));
        String[] labels = {question.getLabel1(), question.getLabel2(), question.getLabel3()};
        TextView[] labelViews = {holder.label1, holder.label2, holder.label3};
        for (int i = 0; i < 3; i++) {
            labelViews[i].setVisibility(TextUtils.isEmpty(labels[i]) ? View.GONE : View.VISIBLE);
            labelViews[i].setText(labels[i]);
        }
        List<String> images = new ArrayList<>();
        for (SysFileMeta img : new SysFileMeta[]{question.getQuestionImg1(), question.getQuestionImg2(), question.getQuestionImg3()}) {
            if (img != null && !TextUtils.isEmpty(img.getFileContent())) images.add(img.getFileContent());
        }
        holder.grid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        // Width per picture: dp180 for one, dp130 for two and dp110 for three. The grid is already
        // hidden when there are none.
        int size = fragment.getResources().getDimensionPixelOffset(images.size() == 1 ? R.dimen.dp180 : images.size() == 2 ? R.dimen.dp130 : R.dimen.dp110);
        holder.grid.setColumnWidth(size);
        holder.grid.setAdapter(new ZoneImageListAdapter(fragment.getActivity(), images, size));
        // Users do not get the answer button on questions they asked themselves, compared by user
        // id.
        holder.answer.setVisibility(userId.equals(AppConfig.userId) ? View.GONE : View.VISIBLE);

        // detailScreen is called at click time, so a subclass chooses the screen per question.
        // USER_ID carries the asker's id or an empty string.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getActivity(), detailScreen(question));
            intent.putExtra("CONTENT_ID", question.getId());
            intent.putExtra("QUESTION_TEXT", question.getQuestionText());
            intent.putExtra("USER_ID", userId);
            intent.putExtra("FLAG", "1");
            fragment.startActivity(intent);
        });
        holder.logo.setOnClickListener(v -> {
            // Anonymous questions open the asker's page only for the asker; for anyone else the
            // tap does nothing.
            if ("1".equals(question.getIsAnonymit()) && !userId.equals(AppConfig.userId)) return;
            Intent intent = new Intent(fragment.getActivity(), CirCleUserInfoActivity.class);
            intent.putExtra("USER_ID", userId);
            fragment.startActivity(intent);
        });
        holder.answer.setOnClickListener(v -> {
            // A signed-out user gets the fragment's login prompt, and the form is not opened.
            if (!HttpsContext.isLogin) {
                fragment.requireLogin();
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), AnswerActivity.class);
            intent.putExtra("TYPE", "1");
            intent.putExtra("ANS_ID", question.getId());
            intent.putExtra("QUESTION_TEXT", question.getQuestionText());
            // The position is read at the tap, so it matches the row's place when the form returns
            // its result for request 100. It is -1 if the row has left the adapter.
            intent.putExtra("POSITION", holder.getAdapterPosition());
            fragment.startActivityForResult(intent, 100);
        });
        holder.focus.setOnClickListener(v -> {
            if (!HttpsContext.isLogin) {
                fragment.requireLogin();
                return;
            }
            // The request carries only the asker's id, not a wanted state, so whether this follows
            // or unfollows is decided on the server side.
            BeanRequest<Boolean> request = new BeanRequest<>("/a/u/communityLogin/submitCommunityFollow/" + userId, RequestMethod.GET, Boolean.class);
            fragment.sendRequest(request, new HttpListener<BaseResp<Boolean>>() {
                @Override
                public void onSucceed(BaseResp<Boolean> response) {
                    // The button is not updated here. Success only posts a "focus" BusMsg with the
                    // asker's id, and the response body is ignored.
                    EventBus.getDefault().post(new BusMsg("focus", userId));
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final CircleImageView logo;
        final TextView name, time, content, gold, count, label1, label2, label3, focus;
        final NoScrollGridView grid;
        final Button answer;

        QuestionHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.question_user_logo);
            name = itemView.findViewById(R.id.question_engineer_name);
            time = itemView.findViewById(R.id.question_create_time);
            content = itemView.findViewById(R.id.question_trouble_content);
            gold = itemView.findViewById(R.id.question_gold_count);
            count = itemView.findViewById(R.id.question_msg_count);
            label1 = itemView.findViewById(R.id.question_label1);
            label2 = itemView.findViewById(R.id.question_label2);
            label3 = itemView.findViewById(R.id.question_label3);
            focus = itemView.findViewById(R.id.tv_question_focus);
            grid = itemView.findViewById(R.id.grid_question);
            answer = itemView.findViewById(R.id.question_btn_answer);
        }
    }
}
