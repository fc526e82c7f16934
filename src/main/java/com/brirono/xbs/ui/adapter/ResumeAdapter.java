/*
 * Lists the resumes received for a position. Each row shows the applicant's name, the position
 * they hope for, their highest schooling and the city they live in. Tapping a row starts
 * PreviewResumeActivity with that resume's id under RESUME_ID. The list can be swapped at any time
 * through setData.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.resume.PreviewResumeActivity;

import java.util.List;

/**
 * Resumes received for a position: name, hoped-for position, schooling and city. Tapping a row
 * opens the resume preview by id.
 */
public class ResumeAdapter extends RecyclerView.Adapter<ResumeAdapter.ResumeHolder> {
    /**
     * Used only to start the preview screen; the rows themselves inflate from the parent's
     * context.
     */
    private Context context;
    private List<RecruitResume> resumes;

    public ResumeAdapter(Context context, List<RecruitResume> resumes) {
        this.context = context;
        this.resumes = resumes;
    }

    /**
     * Replaces the list reference and redraws everything; a null list is allowed and shows no
     * rows.
     */
    public void setData(List<RecruitResume> resumes) {
        this.resumes = resumes;
        notifyDataSetChanged();
    }

    @Override
    public ResumeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResumeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recruit_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ResumeHolder holder, int i) {
        RecruitResume resume = resumes.get(i);
        // A resume may come without its user, so the name falls back to an empty string.
        User user = resume.getUser();
        holder.nameView.setText(user == null ? "" : user.getName());
        holder.positionView.setText(resume.getHopePosition());
        holder.educationView.setText(resume.getHighestSchoolingLabel());
        // The live city is optional as well, and shows as blank when missing.
        Area city = resume.getLiveCity();
        holder.cityView.setText(city == null ? "" : city.getName());
        // The id is copied into a final local, so the listener keeps this row's id even after the
        // holder is re-bound to another position.
        final String resumeId = resume.getId();
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PreviewResumeActivity.class);
            intent.putExtra("RESUME_ID", resumeId);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter is safe to attach before the first load.
        return resumes == null ? 0 : resumes.size();
    }

    /**
     * Holds the four text views of item_recruit_list, found once when the row is created.
     */
    public class ResumeHolder extends RecyclerView.ViewHolder {
        private TextView nameView, positionView, educationView, cityView;

        public ResumeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            educationView = (TextView) itemView.findViewById(R.id.tv_education_record);
            cityView = (TextView) itemView.findViewById(R.id.tv_work_city);
        }
    }
}
