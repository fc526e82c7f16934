/*
 * Shows a list of job résumés. Each row has the owner's avatar and name, last update time, wanted
 * position, years of work, highest schooling and city, and tapping a row opens
 * PreviewResumeActivity for that résumé. The list arrives through setResumes, and until then
 * getItemCount reports zero. Binding runs onBindViewHolder, then bindViewHolder, then
 * RecruitResumeViewHolder.bind. bind also stores the résumé id that onClick later puts into the
 * intent. The RecruitFragment given to the constructor supplies the activity used for both the
 * image loads and the launch.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.resume.PreviewResumeActivity;
import com.brirono.xbs.ui.fragment.resume.RecruitFragment;

import java.util.List;

public class RecruitResumeAdapter extends RecyclerView.Adapter {

    private List<RecruitResume> resumes;
    private RecruitFragment fragment;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((RecruitResumeViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RecruitResumeAdapter(RecruitFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the reference and rebinds every row; the adapter never copies or edits the list
     * itself.
     */
    public void setResumes(List<RecruitResume> resumes) {
        this.resumes = resumes;
        notifyDataSetChanged();
    }

    /**
     * 创建Holder
     */
    public RecruitResumeViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recruit_list, parent, false);
        return new RecruitResumeViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindViewHolder(RecruitResumeViewHolder vh, int position) {
        vh.bind(resumes.get(position));
    }

    @Override
    public int getItemCount() {
        return resumes == null ? 0 : resumes.size();
    }

    public class RecruitResumeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String resumeId;
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView positionView;
        private TextView timeView;
        private TextView workTimeView;
        private TextView educationView;
        private TextView cityView;
        private RelativeLayout recruitLayout;

        public RecruitResumeViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById((R.id.icon_user_avatar));
            nameView = itemView.findViewById(R.id.tv_user_name);
            positionView = itemView.findViewById(R.id.tv_position);
            timeView = itemView.findViewById(R.id.tv_time);
            workTimeView = itemView.findViewById(R.id.tv_work_time);
            educationView = itemView.findViewById(R.id.tv_education_record);
            cityView = itemView.findViewById(R.id.tv_work_city);
            recruitLayout = itemView.findViewById(R.id.rl_recruit);
            recruitLayout.setOnClickListener(this);
        }

        /**
         * 绑定数据
         */
        public void bind(RecruitResume resume) {
            // Stored on the holder because onClick runs later and needs to know which résumé this
            // row currently shows.
            resumeId = resume.getId();

            // 获取用户信息
            User user = resume.getUser();
            if (user != null) {
                String avatarUrl = user.getPhoto();
                // Glide centre-crops the photo into the circular view, shows the default avatar
                // drawable while loading, and dontAnimate skips the fade-in.
                Glide.with(fragment.getActivity()).load(avatarUrl).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(avatarView);
                String name = user.getName();
                nameView.setText(name);
            }

            // 获取更新日期
            String time = resume.getUpdateDate();
            // TimeUtils.timeFormat is only called on a non-empty string; otherwise the time view
            // is left as it was.
            if (!TextUtils.isEmpty(time)) {
                timeView.setText(TimeUtils.timeFormat(time));
            }

            // 获取期望岗位
            String hopePosition = resume.getHopePosition();
            if (!TextUtils.isEmpty(hopePosition)) {
                positionView.setText(hopePosition);
            }

            // 获取工作年限
            Integer workAge = resume.getWorkAge();
            // Unlike name, time and position, the work-age, schooling and city views are hidden
            // when their value is missing, so the row closes up instead of leaving a blank field.
            // Each branch sets the visibility so that a recycled row does not keep the state of
            // the entry it showed before. Example: a workAge of 3 displays "3年".
            if (workAge != null) {
                workTimeView.setVisibility(View.VISIBLE);
                workTimeView.setText(workAge.toString() + "年");
            } else {
                workTimeView.setVisibility(View.GONE);
            }

            // 获取最高学历
            String highestSchoolingLabel = resume.getHighestSchoolingLabel();
            if (!TextUtils.isEmpty(highestSchoolingLabel)) {
                educationView.setVisibility(View.VISIBLE);
                educationView.setText(highestSchoolingLabel);
            } else {
                educationView.setVisibility(View.GONE);
            }

            // 获取工作城市
            Area liveCity = resume.getLiveCity();
            if (liveCity != null) {
                cityView.setVisibility(View.VISIBLE);
                cityView.setText(liveCity.getName());
            } else {
                cityView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                // Only rl_recruit is given this listener, so this is the only case.
                case R.id.rl_recruit:
                    Intent intent = new Intent(fragment.getActivity(), PreviewResumeActivity.class);
                    intent.putExtra("RESUME_ID", resumeId);
                    fragment.getActivity().startActivity(intent);
                    break;
            }
        }
    }
}
