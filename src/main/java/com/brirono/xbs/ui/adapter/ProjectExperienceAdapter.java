/*
 * Lists project experiences by project name and, on a tap, opens AddProjectActivity for the tapped
 * project. The projectSize and resumeId values are fixed at construction and sent with every tap,
 * under PROJECT_SIZE and RECRUITRESUME_ID, next to the project's id under PROJECT_ID. projectSize
 * is passed through as given and is never compared with the list's own size. The row layout's
 * right icon is hidden for every row.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitProjectExperience;
import com.brirono.xbs.ui.activity.resume.AddProjectActivity;
import com.brirono.xbs.ui.activity.resume.MyResumeActivity;

import java.util.List;

public class ProjectExperienceAdapter extends RecyclerView.Adapter<ProjectExperienceAdapter.ProjectViewHolder> {

    private MyResumeActivity activity;

    private List<RecruitProjectExperience> projects;

    private int projectSize;

    private String resumeId;

    public ProjectExperienceAdapter(MyResumeActivity activity, List<RecruitProjectExperience> projects,
                                    int projectSize, String resumeId) {
        this.activity = activity;
        this.projects = projects;
        this.projectSize = projectSize;
        this.resumeId = resumeId;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_recruit_project,
                        parent,
                        false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int i) {
        // The entry is used without a null check, so every element of the list must be non-null.
        holder.projectNameView.setText(projects.get(i).getProjectName());

        // The id is captured at bind time, so a tap opens the project this row was last bound to.
        final String id = projects.get(i).getId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddProjectActivity.class);
                intent.putExtra("PROJECT_ID", id);
                intent.putExtra("PROJECT_SIZE", projectSize);
                intent.putExtra("RECRUITRESUME_ID", resumeId);
                // Started with startActivity, so no result comes back and the list is not
                // refreshed from here.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return projects == null ? 0 : projects.size();
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {

        private TextView projectNameView;

        private ImageView rightIcon;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            projectNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            rightIcon = (ImageView) itemView.findViewById(R.id.icon_right);
            // Hidden once when the holder is created; nothing else shows it again, so recycled
            // rows stay without the icon.
            rightIcon.setVisibility(View.GONE);
        }
    }
}
