/*
 * Shows the education entries of a résumé as read-only rows, one per RecruitEducation in the list
 * given to the constructor. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder
 * and bindViewHolder. bindViewHolder writes directly into the holder's four TextViews, and the
 * holder has no behaviour of its own.
 */
package com.brirono.xbs.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitEducation;

import java.util.List;

public class EducationAdapter extends RecyclerView.Adapter {

    private List<RecruitEducation> educations;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((EducationViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The list is kept by reference and never changed here; a null list shows no rows.
     */
    public EducationAdapter(List<RecruitEducation> educations) {
        this.educations = educations;
    }

    public EducationViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_education, parent, false);
        return new EducationViewHolder(view);
    }

    public void bindViewHolder(EducationViewHolder vh, int position) {
        RecruitEducation education = educations.get(position);
        // All four fields are blanked first because row views are recycled. Without this, a row
        // whose entry lacks a value would still show the text of whichever entry the view held
        // before, and a null entry would show an old entry in full.
        vh.schoolNameView.setText("");
        vh.yearView.setText("");
        vh.majorView.setText("");
        vh.recordView.setText("");
        // A null entry keeps its row with all fields cleared.
        if (education != null) {
            String schoolName = education.getSchoolName();
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the field cleared.
            if (!TextUtils.isEmpty(schoolName)) {
                vh.schoolNameView.setText(schoolName);
            }
            String yearSectionLabel = education.getYearSectionLabel();
            if (!TextUtils.isEmpty(yearSectionLabel)) {
                vh.yearView.setText(yearSectionLabel);
            }
            String professionName = education.getProfessionName();
            if (!TextUtils.isEmpty(professionName)) {
                vh.majorView.setText(professionName);
            }
            String schoolingLabel = education.getSchoolingLabel();
            if (!TextUtils.isEmpty(schoolingLabel)) {
                vh.recordView.setText(schoolingLabel);
            }
        }
    }

    @Override
    public int getItemCount() {
        return educations == null ? 0 : educations.size();
    }

    /**
     * Only caches the four TextViews, looked up once when the view is created, so that binding
     * does not search the layout again.
     */
    public class EducationViewHolder extends RecyclerView.ViewHolder {

        private TextView schoolNameView;
        private TextView yearView;
        private TextView majorView;
        private TextView recordView;

        public EducationViewHolder(@NonNull View itemView) {
            super(itemView);
            schoolNameView = itemView.findViewById(R.id.tv_school_name);
            yearView = itemView.findViewById(R.id.tv_school_time);
            majorView = itemView.findViewById(R.id.tv_major);
            recordView = itemView.findViewById(R.id.tv_record);
        }
    }
}
