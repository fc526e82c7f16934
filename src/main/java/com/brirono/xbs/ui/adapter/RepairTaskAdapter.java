/*
 * Shows repair task bills in a list owned by TaskListFragment and routes taps to the screens that
 * handle them. setBills replaces the data, and bind copies each bill's ids, flags and service
 * fields into the row's holder so that onClick can use them later without the bill. A tap on the
 * row body opens a detail screen chosen by the service's process id. A tap on the action label
 * either opens a handler screen found by using the bill's form key as an intent action, or opens
 * the comment screen. Images load through Glide, tied to the fragment's lifecycle.
 */
package com.brirono.xbs.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairTaskBill;
import com.brirono.xbs.ui.activity.delivery.DeliveryServiceActivity;
import com.brirono.xbs.ui.activity.repair.RepairServiceActivity;
import com.brirono.xbs.ui.activity.repair.RepairServiceCommentActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenServiceActivity;
import com.brirono.xbs.ui.activity.screen.protection.ScreenProServiceActivity;
import com.brirono.xbs.ui.fragment.TaskListFragment;

import java.util.List;

public class RepairTaskAdapter extends RecyclerView.Adapter<RepairTaskAdapter.TaskViewHolder> {

    private List<RepairTaskBill> bills;
    /**
     * The fragment serves as Glide's lifecycle owner and as the launcher for every activity; its
     * getActivity must be non-null when a click arrives.
     */
    private TaskListFragment fragment;

    public RepairTaskAdapter(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    public void setBills(List<RepairTaskBill> bills) {
        this.bills = bills;
        notifyDataSetChanged();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        RepairTaskBill repairTaskBill = bills.get(position);
        holder.bind(repairTaskBill);
    }

    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    /**
     * One listener serves both the row body and the action label, and onClick tells them apart by
     * view id.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView statusView;
        private final TextView contentView;
        private final TextView typeView;
        private final ImageView titleImageView;
        private final CircleImageView logoView;
        private final TextView dispatchView;
        /**
         * These fields are overwritten on every bind, so a recycled holder's clicks act on the
         * bill it currently shows.
         */
        private String taskId;
        private String serviceId;
        private String procId;
        private String formKey;
        private String serviceName;
        /**
         * The flags are boxed and may be null; each check here treats null as not enabling the
         * matching label.
         */
        private Boolean exec;
        private Boolean claim;
        private Boolean evaluate;

        public TaskViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.task_item_status);
            contentView = (TextView) itemView.findViewById(R.id.task_project_content);
            typeView = (TextView) itemView.findViewById(R.id.task_item_type);
            titleImageView = (ImageView) itemView.findViewById(R.id.project_image);
            logoView = (CircleImageView) itemView.findViewById(R.id.task_item_image);
            dispatchView = (TextView) itemView.findViewById(R.id.project_dispatch);
            itemView.findViewById(R.id.rl_content).setOnClickListener(this);
        }

        public void bind(RepairTaskBill bill) {
            claim = bill.getClaim();
            exec = bill.getExec();
            evaluate = bill.getEvaluate();
            taskId = bill.getId();
            // Both getCurrRepairExecutedBill and getRepairService must return non-null values, or
            // bind throws.
            serviceId = bill.getCurrRepairExecutedBill().getId();
            formKey = bill.getFormKey();
            RepairService repairService = bill.getRepairService();
            procId = repairService.getProcDefaultId();
            serviceName = repairService.getServiceName();
            String titleImg = bill.getRepairTitleImg();
            String logoImg = repairService.getLogoImg();

            typeView.setText(serviceName);
            contentView.setText(String.format("需求描述：%s", bill.getFaultDesc()));
            statusView.setText(bill.getCurrentStateCodeLabelCus());
            Glide.with(fragment).load(logoImg).dontAnimate().override(60, 60).placeholder(R.drawable.ic_place_6060).into(logoView);
            Glide.with(fragment).load(titleImg).dontAnimate().override(160, 160).placeholder(R.drawable.ic_place_120120).into(titleImageView);

            // 可执行或可认领时显示“处理”，未评价时显示“评价”
            if ((exec != null && exec) || (claim != null && claim)) {
                dispatchView.setText("处 理");
                dispatchView.setVisibility(View.VISIBLE);
                // The listener is attached only when the label is visible; a GONE label receives
                // no taps.
                dispatchView.setOnClickListener(this);
            } else if (evaluate != null && !evaluate) {
                dispatchView.setText("评 价");
                dispatchView.setVisibility(View.VISIBLE);
                dispatchView.setOnClickListener(this);
            } else {
                // Hiding the label keeps a recycled row from showing the previous bill's label.
                dispatchView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.project_dispatch:
                    // This repeats the test from bind, so the action always matches the label
                    // text; the else branch is reached only when the label reads 评 价.
                    if ((exec != null && exec) || (claim != null && claim)) {
                        Intent intent;
                        try {
                            // 以表单 key 作为 action 打开本应用内对应的处理页面
                            intent = new Intent();
                            // Limiting the intent to this app's package means only its own
                            // activities that declare formKey as an action can match; if none
                            // does, the ActivityNotFoundException is caught and only printed, so
                            // the tap has no visible effect.
                            intent.setPackage(fragment.getActivity().getPackageName());
                            intent.setAction(formKey);
                            intent.putExtra("FORM_KEY", formKey);
                            intent.putExtra("TASK_ID", taskId);
                            intent.putExtra("SERVICE_ID", serviceId);
                            fragment.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(fragment.getActivity(), RepairServiceCommentActivity.class);
                        intent.putExtra("TASK_ID", taskId);
                        intent.putExtra("SERVICE_ID", serviceId);
                        fragment.startActivity(intent);
                    }
                    break;
                case R.id.rl_content:
                    Class clazz;
                    // For example, procId "procBigView" opens ScreenServiceActivity; any other
                    // value, including null, falls through to DeliveryServiceActivity.
                    if ("procOperation".equals(procId)) {
                        clazz = RepairServiceActivity.class;
                    } else if ("procBigView".equals(procId)) {
                        clazz = ScreenServiceActivity.class;
                    } else if ("procBigViewOp".equals(procId)) {
                        clazz = ScreenProServiceActivity.class;
                    } else {
                        clazz = DeliveryServiceActivity.class;
                    }
                    Intent intent = new Intent(fragment.getActivity(), clazz);
                    // Detail screens receive the same TASK_ID and SERVICE_ID pair that the action
                    // screens get.
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("SERVICE_ID", serviceId);
                    fragment.startActivity(intent);
                    break;
            }
        }
    }
}
