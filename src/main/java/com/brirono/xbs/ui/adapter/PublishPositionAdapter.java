/*
 * Shows job positions as rows, each offering edit, delete and detail actions. Each holder binds
 * one RecruitPosition and keeps its id in positionId. A single onClick routes the three tap
 * targets by view id: edit opens ReleaseResumeActivity, the row body opens PositionDetailActivity,
 * and delete first asks for confirmation in a dialog. Confirming sends a GET to the remove
 * endpoint through MyPublishActivity.sendRequest and on success calls the activity's
 * loadPositions. Any field a position lacks is either blanked or hidden, so recycled rows never
 * show the previous position's values.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.resume.MyPublishActivity;
import com.brirono.xbs.ui.activity.resume.PositionDetailActivity;
import com.brirono.xbs.ui.activity.resume.ReleaseResumeActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class PublishPositionAdapter extends RecyclerView.Adapter<PublishPositionAdapter.PublishPositionViewHolder> {

    private MyPublishActivity activity;

    private List<RecruitPosition> positions;

    public PublishPositionAdapter(MyPublishActivity activity, List<RecruitPosition> positions) {
        this.activity = activity;
        this.positions = positions;
    }

    /**
     * Only the reference is replaced; notifyDataSetChanged rebinds every visible row from the new
     * list.
     */
    public void setPositions(List<RecruitPosition> positions) {
        this.positions = positions;
        notifyDataSetChanged();
    }

    @Override
    public PublishPositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_publish_position,
                        parent,
                        false);
        return new PublishPositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PublishPositionViewHolder holder, int i) {
        // bind reads position.getId() without a null check, so every element of the list must be
        // non-null.
        holder.bind(positions.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before the first load.
        return positions == null ? 0 : positions.size();
    }

    /**
     * The holder is itself the listener for its edit, delete and row views, so every action reads
     * the same positionId.
     */
    public class PublishPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView positionName;
        private TextView salary;
        private TextView companyName;
        private TextView cityText;
        private TextView workTime;
        private TextView education;
        private TextView editButton;
        private TextView deleteButton;
        private LinearLayout container;

        /**
         * Written on every bind and read by all three actions, so edit, detail and delete always
         * act on the position last bound to this holder.
         */
        private String positionId;

        public PublishPositionViewHolder(View itemView) {
            super(itemView);
            positionName = (TextView) itemView.findViewById(R.id.tv_position_name);
            salary = (TextView) itemView.findViewById(R.id.tv_position_salary);
            companyName = (TextView) itemView.findViewById(R.id.tv_company_name);
            cityText = (TextView) itemView.findViewById(R.id.tv_work_city);
            workTime = (TextView) itemView.findViewById(R.id.tv_work_time);
            education = (TextView) itemView.findViewById(R.id.tv_education_record);
            editButton = (TextView) itemView.findViewById(R.id.tv_edit_position);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete_position);

            container = (LinearLayout) itemView.findViewById(R.id.ll_position);

            editButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the three views registered in the constructor reach here; any other id falls
            // through and does nothing.
            int id = v.getId();
            if (id == R.id.tv_edit_position) {
                Intent intent = new Intent(activity, ReleaseResumeActivity.class);
                intent.putExtra("POSITION_ID", positionId);
                activity.startActivity(intent);
            } else if (id == R.id.tv_delete_position) {
                showDeleteDialog();
            } else if (id == R.id.ll_position) {
                Intent intent = new Intent(activity, PositionDetailActivity.class);
                intent.putExtra("POSITION_ID", positionId);
                // The detail screen gets POSITION_FLAG "1" from this list, whereas
                // RecruitPositionAdapter opens the same screen without that extra.
                intent.putExtra("POSITION_FLAG", "1");
                activity.startActivity(intent);
            }
        }

        private void showDeleteDialog() {
            final AlertDialog dialog = new AlertDialog.Builder(
                    activity,
                    R.style.Translucent_NoTitle
            ).create();
            // show() runs first so the dialog's window exists and its content can be replaced with
            // view_dialog2; the findViewById calls below depend on that layout being in place.
            dialog.show();
            // Touches outside the dialog no longer close it, so it ends through its cancel or
            // confirm buttons or the back key.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setContentView(R.layout.view_dialog2);

            TextView content = (TextView) dialog.findViewById(R.id.tv_content);
            content.setText("是否要删除");

            // 取消
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 确定
            dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request is sent, so it does not stay on
                    // screen during the network call.
                    dialog.dismiss();

                    // 删除职位
                    removePosition();
                }
            });
        }

        private void removePosition() {
            // The position id is appended to the path of a GET request whose body is typed as
            // Void.
            BeanRequest request = new BeanRequest<Void>(
                    "/a/u/recruit/position/removePosition/" + positionId,
                    RequestMethod.GET,
                    Void.class);
            // Only onSucceed is overridden here; nothing in this listener reacts to a failed
            // request.
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    // The cast matches the BeanRequest<Void> above; the response is never
                    // inspected, so any success triggers a reload.
                    handleRemoved((BaseResp<Void>) o);
                }

                public void handleRemoved(BaseResp<Void> response) {
                    // The list is reloaded through the activity rather than removing the row here,
                    // so the rows shown follow what the server returns next.
                    activity.loadPositions();
                }
            });
        }

        public void bind(RecruitPosition position) {
            positionId = position.getId();

            // 职位名称
            String name = position.getPositionName();
            // Blank text is set explicitly when the name is empty, so a recycled row never keeps
            // the previous position's name.
            if (!TextUtils.isEmpty(name)) {
                positionName.setText(name);
            } else {
                positionName.setText("");
            }

            // 职位薪资
            Integer monthlyPayDown = position.getMonthlyPayDown();
            Integer monthlyPayUp = position.getMonthlyPayUp();
            // Both bounds must be present. For example, 8 and 12 give "8k-12k", while a missing
            // bound clears the text instead of showing half a range.
            if (monthlyPayDown != null && monthlyPayUp != null) {
                salary.setText(monthlyPayDown.toString() + "k" + "-" + monthlyPayUp.toString() + "k");
            } else {
                salary.setText("");
            }

            // 单位
            SysOrg org = position.getOrg();
            if (org != null) {
                companyName.setText(org.getOrgName());
            } else {
                companyName.setText("");
            }

            // 工作城市
            Area city = position.getCity();
            // City, work years and schooling are hidden when missing, so their space collapses,
            // whereas name, salary and company only go blank.
            if (city != null) {
                cityText.setVisibility(View.VISIBLE);
                cityText.setText(city.getName());
            } else {
                cityText.setVisibility(View.GONE);
            }

            // 工作时长
            String workYearsLabel = position.getWorkYearsLabel();
            if (!TextUtils.isEmpty(workYearsLabel)) {
                workTime.setVisibility(View.VISIBLE);
                workTime.setText(workYearsLabel);
            } else {
                workTime.setVisibility(View.GONE);
            }

            // 学历
            String lowestSchoolingLabel = position.getLowestSchoolingLabel();
            if (!TextUtils.isEmpty(lowestSchoolingLabel)) {
                education.setVisibility(View.VISIBLE);
                education.setText(lowestSchoolingLabel);
            } else {
                education.setVisibility(View.GONE);
            }
        }
    }
}
