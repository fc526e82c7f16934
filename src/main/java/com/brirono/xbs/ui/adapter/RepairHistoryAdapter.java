/*
 * Sets up a list of repair history rows, each with month, year, type, content, worker and cost
 * views, and passes one String per row to the holder's bind method. The holder looks up all six
 * views once when it is created. The row count comes from the items list, and a null list yields
 * no rows.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;

import java.util.List;

/**
 * 维修历史记录列表适配器
 */
public class RepairHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> items;

    public RepairHistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RepairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_repair_history, parent, false);
        return new RepairViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RepairViewHolder viewHolder = (RepairViewHolder)holder;
        // The holder receives the item at this position through bind.
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class RepairViewHolder extends RecyclerView.ViewHolder {
        private final TextView monthText;
        private final TextView yearText;
        private final TextView repairTypeText;
        private final TextView repairContentText;
        private final TextView repairWorkerText;
        private final TextView repairCostText;

        /**
         * The views are found once here and kept in final fields, so later binds reuse them
         * without searching the layout.
         */
        public RepairViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.tv_month);
            yearText = itemView.findViewById(R.id.tv_year);
            repairTypeText = itemView.findViewById(R.id.tv_repair_type);
            repairContentText = itemView.findViewById(R.id.tv_repair_content);
            repairWorkerText = itemView.findViewById(R.id.tv_repair_worker);
            repairCostText = itemView.findViewById(R.id.tv_repair_cost);
        }

        private void bind(String item) {

        }
    }
}
