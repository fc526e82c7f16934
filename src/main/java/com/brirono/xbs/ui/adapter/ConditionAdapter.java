/*
 * Shows one head's filter conditions as checkboxes and keeps a single choice among them. Check
 * state lives on the EsCommodityCondition objects. A click unchecks every entry, checks the tapped
 * one and rebinds all rows. The tapped condition then drives ShopListActivity: a head condition
 * loads its sub-conditions by id, and any other condition applies the checked conditions.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommodityCondition;
import com.brirono.xbs.ui.activity.shop.ShopListActivity;

import java.util.ArrayList;

public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ConditionViewHolder> {
    private ShopListActivity activity;

    private ArrayList<EsCommodityCondition> conditions;

    private int checkedPosition = -1;

    public ConditionAdapter(ShopListActivity activity, ArrayList<EsCommodityCondition> conditions) {
        this.activity = activity;
        this.conditions = conditions;
    }

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_goods_filter2, parent, false);
        return new ConditionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, int position) {
        EsCommodityCondition condition = conditions.get(position);
        holder.checkBox.setText(condition.getName());
        // The check state is always set from the model, so a recycled checkbox cannot keep an old
        // check.
        holder.checkBox.setChecked(condition.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all entries and then checking the tapped one leaves exactly one
                // condition checked in this list after a click.
                for (EsCommodityCondition c: conditions) {
                    c.setChecked(false);
                }
                conditions.get(position).setChecked(true);
                // Rebinding every row lets the cleared checkboxes redraw from the updated model.
                notifyDataSetChanged();

                // 再次加载子筛选条件
                if (condition.isHead()) {
                    activity.loadSubConditions(condition.getId());
                } else {
                    activity.applyCheckedConditions();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return conditions == null ? 0 : conditions.size();
    }

    public class ConditionViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;

        public ConditionViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.cb_goods_filter);
        }
    }
}
