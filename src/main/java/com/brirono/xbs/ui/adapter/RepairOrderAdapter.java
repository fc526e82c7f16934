/*
 * Lists executed repair bills as tappable rows and opens a detail screen for the tapped bill. The
 * type string fixed at construction decides which detail activity every row opens. The bill list
 * starts null and arrives later through setBills, which refreshes the whole list. Each holder
 * remembers the id of the bill it last bound, so its click handler always opens the bill currently
 * shown in that row.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.ui.activity.repair.RepairServiceDetailActivity;
import com.brirono.xbs.ui.activity.repair.ServiceOrderActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenServiceDetailActivity;
import com.brirono.xbs.ui.activity.screen.protection.ScreenProServiceDetailActivity;

import java.util.List;

public class RepairOrderAdapter extends RecyclerView.Adapter<RepairOrderAdapter.RepairOrderViewHolder> {

    private ServiceOrderActivity activity;
    private List<RepairExecutedBill> bills;
    /**
     * Set once in the constructor and read on every click; nothing here changes it afterwards.
     */
    private String type;

    public RepairOrderAdapter(ServiceOrderActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    public void setBills(List<RepairExecutedBill> bills) {
        this.bills = bills;
        this.notifyDataSetChanged();
    }

    @Override
    public RepairOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repair_order, parent, false);
        return new RepairOrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RepairOrderViewHolder holder, int position) {
        holder.bindBill(bills.get(position));
    }

    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    public class RepairOrderViewHolder extends RecyclerView.ViewHolder {

        private final TextView serviceNameView;
        private final TextView appointTimeView;
        private final TextView stateView;
        private final TextView contentView;
        private final CircleImageView logoView;
        /**
         * Written in bindBill and read in openDetail, so it always matches the row's current
         * binding.
         */
        private String billId;

        public RepairOrderViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ic_repair_logo);
            serviceNameView  = itemView.findViewById(R.id.tv_service_name);
            appointTimeView = itemView.findViewById(R.id.tv_appoint_time);
            stateView = itemView.findViewById(R.id.tv_order_state);
            contentView = itemView.findViewById(R.id.tv_service_content);
            // One listener per holder is registered here rather than in bindBill, so rebinding a
            // recycled row does not add new listeners.
            itemView.setOnClickListener(view -> openDetail(view));
        }

        private void openDetail(View view) {
            Class clazz;
            // "procOperation" maps to the repair detail screen, "procBigView" to the
            // screen-install detail screen, and any other value, null included, to the
            // screen-protection detail screen.
            if ("procOperation".equals(type)) {
                clazz = RepairServiceDetailActivity.class;
            }else if ("procBigView".equals(type)) {
                clazz = ScreenServiceDetailActivity.class;
            }else {
                clazz = ScreenProServiceDetailActivity.class;
            }
            Intent intent = new Intent(activity, clazz);
            // The receiving activity gets the bill id under the SERVICE_ID extra.
            intent.putExtra("SERVICE_ID", billId);
            activity.startActivity(intent);
        }

        public void bindBill(RepairExecutedBill bill) {
            billId = bill.getId();
            String serviceName = bill.getSolveService().getServiceName();
            serviceNameView.setText(serviceName);

            String stateName = bill.getStateCodeLabelCus();
            stateView.setText(stateName);

            // The door-appointment time is formatted to year-month-day hour-minute and then
            // prefixed with a fixed label.
            String appointTime = TimeUtils.getYearMonthDayHourMin(bill.getAppointToDoorTime());
            String appointTimeFm = String.format("预约时间：%s", appointTime);
            appointTimeView.setText(appointTimeFm);

            String content = bill.getServiceRecord();
            // Null and "" both count as empty here, and either one shows a fixed in-progress
            // message instead of a blank record.
            if (TextUtils.isEmpty(content)) {
                contentView.setText("服务正在进行中...");
            }else {
                contentView.setText(content);
            }

            String logo = bill.getSolveService().getLogoImg();
            // Glide loads the service logo resized to 90 by 90 pixels and ties the request to the
            // activity's lifecycle.
            Glide.with(activity).load(logo).override(90, 90).into(logoView);
        }
    }

}
