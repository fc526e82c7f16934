/*
 * Lists device categories and opens a DeviceSortActivity for the tapped category instead of
 * returning a result. Data arrives through setData, which replaces the list and redraws; until
 * then the list is null and no rows are shown.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceClass;
import com.brirono.xbs.ui.activity.device.DeviceSortActivity;

import java.util.List;

/**
 * 分类适配器
 */
public class DeviceSortAdapter extends RecyclerView.Adapter {
    private Context context;
    //分类列表
    private List<DeviceClass> classes;

    public DeviceSortAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置分类数据
     * @param classes 分类数据
     */
    public void setData(List<DeviceClass> classes) {
        // The caller's list reference is kept, so later changes to it appear only after another
        // refresh.
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public DeviceSortViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_sort, viewGroup, false);
        return new DeviceSortViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DeviceSortViewHolder viewHolder = (DeviceSortViewHolder)holder;
        //显示分类名称
        viewHolder.groupNameText.setText(classes.get(position).getClassify());
        //点击分类，打开分类页面
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id and name are read again from the current list at click time, at the
                // position captured when the row was bound.
                Intent intent = new Intent(context, DeviceSortActivity.class);
                //传递分类ID
                intent.putExtra("DEVICE_SORT_ID", classes.get(position).getId());
                //传递分类名称
                intent.putExtra("DEVICE_SORT_NAME", classes.get(position).getClassify());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return classes == null ? 0 : classes.size();
    }

    public class DeviceSortViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final TextView groupNameText;

        public DeviceSortViewHolder(View itemView) {
            super(itemView);
            //分类名称文本
            groupNameText = itemView.findViewById(R.id.tv_device_group_name);
            //分类行
            itemLayout = itemView.findViewById(R.id.item_sort);
        }
    }
}
