/*
 * Lists a resume's work experiences, each showing its company and period. Tapping an entry starts
 * AddWorkActivity from the resume screen with three extras: the entry's id, the total number of
 * experiences and the resume id. The list and the count are both fixed when the adapter is built.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitWorkExperience;
import com.brirono.xbs.ui.activity.resume.AddWorkActivity;
import com.brirono.xbs.ui.activity.resume.MyResumeActivity;

import java.util.List;

/**
 * A resume's work experiences on the resume screen: company and period. Tapping one opens
 * AddWorkActivity for that entry.
 */
public class WorkExperienceAdapter extends RecyclerView.Adapter<WorkExperienceAdapter.WorkHolder> {
    private MyResumeActivity activity;
    private List<RecruitWorkExperience> works;
    /**
     * The experience count is given by the caller and forwarded unchanged as WORK_SIZE; it is
     * never derived from works.
     */
    private int workSize;
    private String resumeId;

    /**
     * The size is passed in separately from the list, so a caller that changes the list must pass
     * a matching count.
     */
    public WorkExperienceAdapter(MyResumeActivity activity, List<RecruitWorkExperience> works, int size, String resumeId) {
        this.activity = activity;
        this.works = works;
        this.workSize = size;
        this.resumeId = resumeId;
    }

    @Override
    public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the item_recruit_education layout, which holds the two text views looked up in
        // WorkHolder.
        return new WorkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recruit_education, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkHolder holder, int position) {
        RecruitWorkExperience work = works.get(position);
        holder.companyView.setText(work.getCompanyName());
        // The period is the start and end values joined by a hyphen, with no further formatting;
        // for example "A" and "B" give "A-B".
        holder.timeView.setText(work.getStartDate() + "-" + work.getEndDate());
        // The id is captured per bind, so a recycled holder never opens the entry it showed
        // earlier.
        final String workId = work.getId();
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, AddWorkActivity.class);
            // These three extras tell AddWorkActivity which entry to edit, how many entries exist
            // and which resume they belong to.
            intent.putExtra("WORK_ID", workId);
            intent.putExtra("WORK_SIZE", workSize);
            intent.putExtra("RECRUITRESUME_ID", resumeId);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return works == null ? 0 : works.size();
    }

    public class WorkHolder extends RecyclerView.ViewHolder {
        private TextView companyView;
        private TextView timeView;

        public WorkHolder(View itemView) {
            super(itemView);
            companyView = (TextView) itemView.findViewById(R.id.tv_company_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_work_time);
        }
    }
}
