/*
 * Shows the signed-in user's questions with CommunityQuestionAdapter's row layout and holder, but
 * as a plain list. The follow button, answer button and picture grid are always hidden. A tap
 * starts QuestionDetail2Activity for request 100 from the UserZoneDetailActivity, with the row's
 * position in POSITION.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.activity.answer.QuestionDetail2Activity;
import com.brirono.xbs.ui.activity.zone.UserZoneDetailActivity;

import java.util.List;

/**
 * The signed-in user's own questions on the "my questions" page: time, text, reward, labels and
 * answer count; a row opens the owner's view of the question (delete, collect, share).
 */
public class CommunityQuestionAdapter2 extends RecyclerView.Adapter<CommunityQuestionAdapter.QuestionHolder> {
    /**
     * Typed as UserZoneDetailActivity, so results for request 100 return to that screen.
     */
    private final UserZoneDetailActivity activity;
    private List<CommunityQuestion> questions;

    public CommunityQuestionAdapter2(UserZoneDetailActivity activity, List<CommunityQuestion> questions) {
        this.activity = activity;
        this.questions = questions;
    }

    public void setData(List<CommunityQuestion> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    @Override
    public CommunityQuestionAdapter.QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the package-private holder of CommunityQuestionAdapter, so both adapters depend
        // on the same ids in item_question.
        return new CommunityQuestionAdapter.QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(CommunityQuestionAdapter.QuestionHolder holder, int position) {
        CommunityQuestion question = questions.get(position);
        // A question without a user shows an empty name. There is no anonymous handling here.
        holder.name.setText(question.getUser() == null ? "" : question.getUser().getName());
        holder.time.setText(question.getCreateDate());
        holder.content.setText(question.getQuestionText());
        holder.gold.setText((TextUtils.isEmpty(question.getQuestionGold()) ? "0" : question.getQuestionGold()) + "元");
        holder.count.setText(String.valueOf(question.getAnswerNumber() == null ? 0 : question.getAnswerNumber()));
        String[] labels = {question.getLabel1(), question.getLabel2(), question.getLabel3()};
        TextView[] labelViews = {holder.label1, holder.label2, holder.label3};
        for (int i = 0; i < 3; i++) {
            labelViews[i].setVisibility(TextUtils.isEmpty(labels[i]) ? View.GONE : View.VISIBLE);
            labelViews[i].setText(labels[i]);
        }
        // Reset on every bind because holders may be recycled. With the grid hidden, no pictures
        // are loaded, and the avatar is never set by this adapter.
        holder.focus.setVisibility(View.GONE);
        holder.answer.setVisibility(View.GONE);
        holder.grid.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, QuestionDetail2Activity.class);
            intent.putExtra("CONTENT_ID", question.getId());
            // Read at tap time, so POSITION matches the row's current place even after earlier
            // rows were added or removed.
            intent.putExtra("POSITION", holder.getAdapterPosition());
            activity.startActivityForResult(intent, 100);
        });
    }

    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }
}
