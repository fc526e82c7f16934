/*
 * Builds the filter panel for ShopListActivity. Each row shows one EsCommodityConditionHead name
 * above a nested three-column grid of that head's conditions. setHeads does not notify the
 * adapter, so the caller has to refresh it afterwards. Until then, or with a null list, the count
 * is zero. Each bind gives the nested grid a new ConditionAdapter, and clicks in that grid call
 * back into the same activity.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.brirono.widget.xrecyclerview.XGridLayoutManager;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommodityCondition;
import com.brirono.xbs.bean.shop.EsCommodityConditionHead;
import com.brirono.xbs.ui.activity.shop.ShopListActivity;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyViewHolder> {
    private ShopListActivity activity;

    private ArrayList<EsCommodityConditionHead> heads;

    public ClassifyAdapter(ShopListActivity activity) {
        this.activity = activity;
    }

    public void setHeads(ArrayList<EsCommodityConditionHead> heads) {
        this.heads = heads;
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_goods_filter, parent, false);
        return new ClassifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        EsCommodityConditionHead head = heads.get(position);
        holder.nameView.setText(head.getName());
        ArrayList<EsCommodityCondition> conditions = head.getCommodityConditions();
        // 设置筛选条件详情
        ConditionAdapter adapter = new ConditionAdapter(activity, conditions);
        // Because the adapter is rebuilt on every bind, check state survives only in the
        // EsCommodityCondition objects, and ConditionAdapter reads it from there.
        holder.conditionList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return heads == null ? 0 : heads.size();
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final RecyclerView conditionList;

        public ClassifyViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_class_name);
            conditionList = (RecyclerView) itemView.findViewById(R.id.rv_goods_filter);
            // The layout manager and spacing are set once per holder here. Adding the decoration
            // in onBindViewHolder would stack another one each time the holder is reused.
            conditionList.setLayoutManager(new XGridLayoutManager(activity, 3));
            // Uses three columns with 8dp spacing, which dip2px converts to pixels for the
            // activity's screen.
            conditionList.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(activity, 8), true));
            conditionList.setHasFixedSize(true);
            // The nested grid cannot take focus, either in normal mode or in touch mode.
            conditionList.setFocusable(false);
            conditionList.setFocusableInTouchMode(false);
        }
    }
}
