/*
 * Shows a fixed list of executed bills as read-only rows, using the same row layout as the order
 * list. Each row shows the service name, a state label, the formatted appointment time and the
 * service record. When there is no record, a progress text takes its place.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;

import java.util.List;

/**
 * Read-only rows of a task's executed bills (service, state, appointment, record), in the
 * item_repair_order layout the order list uses.
 */
public class ExecutedBillAdapter extends RecyclerView.Adapter<ExecutedBillAdapter.BillHolder> {
    /**
     * The list is held by reference and is never replaced, so a caller that changes it must notify
     * the adapter itself.
     */
    private final List<RepairExecutedBill> bills;

    public ExecutedBillAdapter(List<RepairExecutedBill> bills) {
        this.bills = bills;
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repair_order, parent, false));
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        RepairExecutedBill bill = bills.get(position);
        // A bill with no solve service gets an empty name, not a crash.
        holder.name.setText(bill.getSolveService() == null ? "" : bill.getSolveService().getServiceName());
        holder.state.setText(bill.getStateCodeLabelCus());
        // The appointment time is formatted to year, month, day, hour and minute, then placed
        // after a fixed label.
        holder.time.setText(String.format("预约时间：%s", TimeUtils.getYearMonthDayHourMin(bill.getAppointToDoorTime())));
        // An empty or null record shows the fixed in-progress text, so the content line is never
        // blank.
        holder.content.setText(TextUtils.isEmpty(bill.getServiceRecord()) ? "服务正在进行中..." : bill.getServiceRecord());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any bills exist.
        return bills == null ? 0 : bills.size();
    }

    /**
     * Caches the four text views of item_repair_order once per inflated row.
     */
    static class BillHolder extends RecyclerView.ViewHolder {
        final TextView name, state, time, content;

        BillHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_service_name);
            state = itemView.findViewById(R.id.tv_order_state);
            time = itemView.findViewById(R.id.tv_appoint_time);
            content = itemView.findViewById(R.id.tv_service_content);
        }
    }
}
