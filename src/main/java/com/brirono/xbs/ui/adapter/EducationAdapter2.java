/*
 * Lists a résumé's education entries as rows showing the school name and year range, and opens
 * AddEducationActivity for the tapped entry. All data comes through the constructor and there is
 * no setter, so rows change only if the caller alters the same list and notifies the adapter. Each
 * tap sends the entry id together with the résumé id and the entry count given at construction.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitEducation;
import com.brirono.xbs.ui.activity.resume.AddEducationActivity;
import com.brirono.xbs.ui.activity.resume.MyResumeActivity;

import java.util.List;

/**
 * 招聘教育经历适配器
 */
public class EducationAdapter2 extends RecyclerView.Adapter<EducationAdapter2.EducationHolder> {
    private MyResumeActivity activity;                //上下文
    private List<RecruitEducation> educations;        //教育经历列表
    /**
     * Fixed at construction and not recomputed from the list, so it can differ from
     * educations.size() if the list changes later.
     */
    private int educationSize;                        //教育经历数目
    private String resumeId;                          //简历ID

    @Override
    public void onBindViewHolder(EducationHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public EducationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EducationAdapter2(MyResumeActivity activity, List<RecruitEducation> educations, int size, String resumeId) {
        this.activity = activity;
        this.educations = educations;
        this.educationSize = size;
        this.resumeId = resumeId;
    }

    /**创建自定义ViewHolder **/
    public EducationHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recruit_education, parent, false);
        EducationHolder holder = new EducationHolder(view);
        return holder;
    }
    /** 绑定自定义ViewHolder */
    public void bindHolder(EducationHolder holder, int position) {
        holder.schoolView.setText(educations.get(position).getSchoolName());
        holder.timeView.setText(educations.get(position).getYearSectionLabel());
        // Read into a local so the listener captures this row's id; a new listener is set on every
        // bind, replacing the one left from the holder's previous row.
        String educationId = educations.get(position).getId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {       //跳转到教育经历界面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddEducationActivity.class);
                // The three extras identify the entry and the résumé it belongs to and pass the
                // entry count; the keys must match those the target activity reads.
                intent.putExtra("EDUCATION_SIZE", educationSize);
                intent.putExtra("EDUCATION_ID", educationId);
                intent.putExtra("RECRUITRESUME_ID", resumeId);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return educations == null ? 0 : educations.size();
    }
    /**自定义ViewHolder  */
    public class EducationHolder extends RecyclerView.ViewHolder {
        private TextView schoolView;               //学校名称
        private TextView timeView;                 //工作时间

        public EducationHolder(View itemView) {
            super(itemView);
            // The layout's view ids are named for company and work time, but these views show the
            // school name and the year-section label.
            schoolView = (TextView) itemView.findViewById(R.id.tv_company_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_work_time);
        }
    }

}
