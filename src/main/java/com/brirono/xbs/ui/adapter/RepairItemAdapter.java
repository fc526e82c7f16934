/*
 * Shows repair categories as rows, each with a title and a nested two-column grid of that
 * category's services. bindViewHolder builds a new RepairServiceAdapter from the row's service
 * list on every bind and sets it on the row's inner RecyclerView. The grid's layout manager,
 * spacing and scroll and focus flags are set once, in the holder constructor. setItems supplies
 * the category list and redraws all rows, and the Activity is passed down so the inner adapter can
 * start service pages.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairItemResp;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.List;

public class RepairItemAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<RepairItemResp> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((RepairItemViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RepairItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<RepairItemResp> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 创建Holder
     */
    public RepairItemViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repair, parent, false);
        return new RepairItemViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindViewHolder(RepairItemViewHolder vh, int position) {
        RepairItemResp resp = items.get(position);
        // The row title is the label of the category's dictionary entry.
        vh.titleView.setText(resp.getDict().getLabel());
        // A fresh adapter on each bind means a recycled row shows only the new category's
        // services.
        RepairServiceAdapter adapter = new RepairServiceAdapter(activity, resp.getRepairServices());
        vh.recyclerView.setAdapter(adapter);
    }


    public class RepairItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final RecyclerView recyclerView;

        public RepairItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_repair_item_name);
            recyclerView = itemView.findViewById(R.id.rv_repair_item);
            recyclerView.setLayoutManager(new GridLayoutManager(activity ,2));
            // Spacing is 4dp converted to pixels for this screen. It is added here rather than in
            // bind so each inner grid carries only one decoration; adding it on every rebind would
            // stack the spacing.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(activity, 4f), true));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(true);
            // The inner grid is made non-focusable so it does not take focus away from the outer
            // list.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }

    }
}
