/*
 * Shows a read-only list of project experiences with name, time range, role, description and
 * achievement, and has no click handling. Each bind first blanks all five fields and then fills
 * only those the entry provides. This stops recycled rows from keeping the previous entry's text.
 * The list is fixed at construction and a null list shows no rows.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitProjectExperience;

import java.util.List;

public class ReviewWorkAdapter extends RecyclerView.Adapter<ReviewWorkAdapter.ReviewWorkViewHolder>{

    /**
     * The list reference is stored as given and this class has no setter, so the owner must call a
     * notify method on this adapter after changing that list.
     */
    private List<RecruitProjectExperience> experiences;

    public ReviewWorkAdapter(List<RecruitProjectExperience> experiences) {
        this.experiences = experiences;
    }

    @Override
    public ReviewWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_review_work,
                        parent,
                        false);
        return new ReviewWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReviewWorkViewHolder holder, int i) {
        RecruitProjectExperience experience = experiences.get(i);
        // Blanking every field first is what lets the later checks skip empty values without
        // leaving a previous entry's text behind.
        holder.projectNameView.setText("");
        holder.workTime.setText("");
        holder.positionText.setText("");
        holder.contentText.setText("");
        holder.achievementText.setText("");
        // A null entry keeps its row with all fields cleared.
        if (experience == null) return;

        // 项目名称
        String projectName = experience.getProjectName();
        if (!TextUtils.isEmpty(projectName)) {
            // Each field is written only when non-empty; a null or empty value leaves the field cleared.
            holder.projectNameView.setText(projectName);
        }

        // The time range label is shown exactly as the entry provides it, without further
        // formatting here.
        String timeSectionLabel = experience.getTimeSectionLabel();
        if (!TextUtils.isEmpty(timeSectionLabel)) {
            holder.workTime.setText(timeSectionLabel);
        }

        String projectRole = experience.getProjectRole();
        if (!TextUtils.isEmpty(projectRole)) {
            holder.positionText.setText(projectRole);
        }

        String projectDescription = experience.getProjectDescription();
        if (!TextUtils.isEmpty(projectDescription)) {
            // The fixed prefix is added only when there is a description, so a missing one shows
            // nothing rather than a bare label; the achievement below follows the same rule.
            holder.contentText.setText("项目描述：" + projectDescription);
        }

        String projectAchieve = experience.getProjectAchieve();
        if (!TextUtils.isEmpty(projectAchieve)) {
            holder.achievementText.setText("项目业绩：" + projectAchieve);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return experiences == null ? 0 : experiences.size();
    }

    public class ReviewWorkViewHolder extends RecyclerView.ViewHolder {

        private TextView projectNameView;

        private TextView workTime;

        private TextView positionText;

        private TextView contentText;

        private TextView achievementText;

        public ReviewWorkViewHolder(View itemView) {
            super(itemView);
            // The project name goes into the row layout's tv_company_name view.
            projectNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            workTime = (TextView) itemView.findViewById(R.id.tv_work_time);
            positionText = (TextView) itemView.findViewById(R.id.tv_work_position);
            contentText = (TextView) itemView.findViewById(R.id.tv_work_content);
            achievementText = (TextView) itemView.findViewById(R.id.tv_work_achievement);
        }
    }
}
