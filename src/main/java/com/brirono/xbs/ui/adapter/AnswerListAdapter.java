/*
 * Binds a question's answers to item_answer rows. setData swaps the list, hides the optional
 * answer button if any answer belongs to AppConfig.userId, then refreshes. Binding picks a name
 * and avatar, copies the date and text, and fills a grid whose column width shrinks as more
 * pictures are present. The list is held by reference, not copied.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityAnswer;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers of a question: who answered (or "匿名"), when, the text and up to three pictures.
 * Given the screen's answer button, it hides it once the signed-in user has answered.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.AnswerHolder> {
    private final Activity activity;
    private List<CommunityAnswer> answers;
    /**
     * Optional. It is null from the two-argument constructor, in which case setData never changes
     * any visibility.
     */
    private final View answerButton;

    public AnswerListAdapter(Activity activity, List<CommunityAnswer> answers, View answerButton) {
        this.activity = activity;
        this.answers = answers;
        this.answerButton = answerButton;
    }

    public AnswerListAdapter(Activity activity, List<CommunityAnswer> answers) {
        this(activity, answers, null);
    }

    /**
     * Once hidden, the button is never made visible again, even by a later list without the user's
     * answer. A null list skips the scan, and getItemCount then gives 0.
     */
    public void setData(List<CommunityAnswer> answers) {
        this.answers = answers;
        if (answerButton != null && answers != null) {
            for (CommunityAnswer answer : answers) {
                // Answers without a user are skipped. The loop does not stop at the first match;
                // later matches only repeat the same GONE.
                if (answer.getUser() != null && AppConfig.userId.equals(answer.getUser().getId())) {
                    answerButton.setVisibility(View.GONE);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, int position) {
        CommunityAnswer answer = answers.get(position);
        User user = answer.getUser();
        // The flag "1" or a missing user both show "匿名" and the placeholder avatar, so an
        // anonymous answer never shows its writer.
        if ("1".equals(answer.getIsAnonymit()) || user == null) {
            holder.name.setText("匿名");
            holder.logo.setImageResource(R.drawable.ic_user_avatar);
        } else {
            holder.name.setText(user.getName());
            // Glide is tied to the activity and shows the default avatar while the photo loads.
            Glide.with(activity).load(user.getPhoto()).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(holder.logo);
        }
        holder.time.setText(answer.getCreateDate());
        holder.text.setText(answer.getAnswerText());
        List<String> images = new ArrayList<>();
        // Only pictures with non-empty content count, kept in slot order. Empty slots are closed
        // up, so images 1 and 3 become a two-picture grid.
        for (SysFileMeta img : new SysFileMeta[]{answer.getAnswerImg1(), answer.getAnswerImg2(), answer.getAnswerImg3()}) {
            if (img != null && !TextUtils.isEmpty(img.getFileContent())) images.add(img.getFileContent());
        }
        holder.grid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        // One picture gets dp180, two get dp130 and three get dp110. With none, the grid is hidden
        // and the dp110 width goes unused.
        int size = activity.getResources().getDimensionPixelOffset(images.size() == 1 ? R.dimen.dp180 : images.size() == 2 ? R.dimen.dp130 : R.dimen.dp110);
        holder.grid.setColumnWidth(size);
        // A fresh image adapter is set on every bind, because a recycled holder may still show
        // another answer's pictures.
        holder.grid.setAdapter(new ZoneImageListAdapter(activity, images, size));
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        final CircleImageView logo;
        final TextView name, time, text;
        final NoScrollGridView grid;

        AnswerHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.answer_user_logo);
            name = itemView.findViewById(R.id.answer_user_name);
            time = itemView.findViewById(R.id.answer_create_time);
            text = itemView.findViewById(R.id.answer_text);
            grid = itemView.findViewById(R.id.grid_answer);
        }
    }
}
