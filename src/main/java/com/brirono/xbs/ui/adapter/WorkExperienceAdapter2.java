/*
 * Shows a resume's work experiences in full on the preview: company, period, position, work
 * content and achievements. The rows only display data and have no click handling. Content and
 * achievements get a fixed label in front, and only when they have text.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitWorkExperience;

import java.util.List;

/**
 * Read-only list of work experiences for the resume preview; rows have no click handling.
 */
public class WorkExperienceAdapter2 extends RecyclerView.Adapter<WorkExperienceAdapter2.WorkHolder> {
    /**
     * The list is held by reference and has no setter, so each new preview needs a new adapter.
     */
    private List<RecruitWorkExperience> works;

    public WorkExperienceAdapter2(List<RecruitWorkExperience> works) {
        this.works = works;
    }

    @Override
    public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_work, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkHolder holder, int i) {
        RecruitWorkExperience work = works.get(i);
        holder.companyName.setText(work.getCompanyName());
        // The period joins the start and end values with a hyphen, the same way the editable list
        // does.
        holder.workTime.setText(work.getStartDate() + "-" + work.getEndDate());
        holder.positionText.setText(work.getPositionName());
        // The label is added only to non-empty text, so a missing content leaves the line blank
        // instead of showing a bare label.
        holder.contentText.setText(TextUtils.isEmpty(work.getWorkContent()) ? "" : "工作内容：" + work.getWorkContent());
        // Achievements follow the same rule: an empty value clears the view, so a recycled row
        // keeps no old text.
        holder.achievementText.setText(TextUtils.isEmpty(work.getGetAchievement()) ? "" : "工作业绩：" + work.getGetAchievement());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return works == null ? 0 : works.size();
    }

    public class WorkHolder extends RecyclerView.ViewHolder {
        /**
         * The five text views of item_review_work, found once per inflated row.
         */
        private TextView companyName, workTime, positionText, contentText, achievementText;

        public WorkHolder(View itemView) {
            super(itemView);
            companyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            workTime = (TextView) itemView.findViewById(R.id.tv_work_time);
            positionText = (TextView) itemView.findViewById(R.id.tv_work_position);
            contentText = (TextView) itemView.findViewById(R.id.tv_work_content);
            achievementText = (TextView) itemView.findViewById(R.id.tv_work_achievement);
        }
    }
}
