/*
 * Lists job positions for a PositionFragment and opens PositionDetailActivity for the tapped one.
 * No list is given at construction, so nothing shows until setPositions supplies one and redraws.
 * Each holder's bind stores the position id that its row click sends under POSITION_ID. Missing
 * fields are either blanked or hidden, so a recycled row does not keep the previous position's
 * values.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.resume.PositionDetailActivity;
import com.brirono.xbs.ui.fragment.resume.PositionFragment;

import java.util.List;

public class RecruitPositionAdapter extends RecyclerView.Adapter<RecruitPositionAdapter.PositionViewHolder> {

    private PositionFragment fragment;

    private List<RecruitPosition> positions;

    /**
     * Only the fragment is kept; the list stays null until setPositions is called, and
     * getItemCount reports zero before that.
     */
    public RecruitPositionAdapter(PositionFragment fragment) {
        this.fragment = fragment;
    }

    public void setPositions(List<RecruitPosition> positions) {
        this.positions = positions;
        // Rebinds every visible row against the new list, since only the reference changes.
        notifyDataSetChanged();
    }

    @Override
    public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_position_list,
                        parent,
                        false);
        return new PositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PositionViewHolder holder, int i) {
        // A null entry is passed through; bind returns early for it and leaves the row as it was.
        holder.bind(positions.get(i));
    }

    @Override
    public int getItemCount() {
        return positions == null ? 0 : positions.size();
    }

    public class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView positionName;
        private TextView salary;
        private TextView cityText;
        private TextView workTime;
        private TextView education;
        private TextView orgName;
        private RelativeLayout container;

        private String positionId;

        public PositionViewHolder(View itemView) {
            super(itemView);
            positionName = (TextView) itemView.findViewById(R.id.tv_position_name);
            salary = (TextView) itemView.findViewById(R.id.tv_position_salary);
            cityText = (TextView) itemView.findViewById(R.id.tv_work_city);
            workTime = (TextView) itemView.findViewById(R.id.tv_work_time);
            education = (TextView) itemView.findViewById(R.id.tv_education_record);
            orgName = (TextView) itemView.findViewById(R.id.tv_org_name);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_position);
            container.setOnClickListener(this);
        }

        public void bind(RecruitPosition position) {
            // Returning early also keeps the old positionId, so tapping such a row opens the
            // position previously bound to this holder.
            if (position == null) return;

            positionId = position.getId();

            // 职位名称
            positionName.setText(position.getPositionName());

            // 工作城市
            Area city = position.getCity();
            // The city view is hidden when there is no city, so its space collapses instead of
            // showing empty text.
            if (city != null) {
                cityText.setVisibility(View.VISIBLE);
                cityText.setText(city.getName());
            } else {
                cityText.setVisibility(View.GONE);
            }

            // 工作薪资
            Integer monthlyPayDown = position.getMonthlyPayDown();
            Integer monthlyPayUp = position.getMonthlyPayUp();
            // Both bounds are needed. For example, 10 and 15 give "10k-15k", while a missing bound
            // clears the text.
            if (monthlyPayDown != null && monthlyPayUp != null) {
                salary.setText(monthlyPayDown.toString() + "k" + "-" + monthlyPayUp.toString() + "k");
            } else {
                salary.setText("");
            }

            // 工作时长
            String workYearsLabel = position.getWorkYearsLabel();
            // Work years and schooling labels are hidden rather than blanked when empty, in the
            // same way as the city.
            if (!TextUtils.isEmpty(workYearsLabel)) {
                workTime.setVisibility(View.VISIBLE);
                workTime.setText(workYearsLabel);
            } else {
                workTime.setVisibility(View.GONE);
            }

            // 学历要求
            String lowestSchoolingLabel = position.getLowestSchoolingLabel();
            if (!TextUtils.isEmpty(lowestSchoolingLabel)) {
                education.setVisibility(View.VISIBLE);
                education.setText(lowestSchoolingLabel);
            } else {
                education.setVisibility(View.GONE);
            }

            // 职位单位
            SysOrg org = position.getOrg();
            // Unlike city, work time and education, the organisation name is blanked but stays
            // visible when absent.
            if (org != null) {
                orgName.setText(org.getOrgName());
            } else {
                orgName.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the container is registered as a click target, and the check keeps any other id
            // from doing anything.
            if (id == R.id.rl_position) {
                // getActivity() is called at tap time, so the fragment must be attached to an
                // activity when the row is tapped.
                Intent intent = new Intent(fragment.getActivity(), PositionDetailActivity.class);
                intent.putExtra("POSITION_ID", positionId);
                fragment.getActivity().startActivity(intent);
            }
        }
    }
}
