/*
 * Lists device categories for DeviceOrgActivity and works as a picker: tapping a row returns that
 * category's id and name as the activity result and closes the activity. The list is fixed at
 * construction, since there is no setter.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceClass;
import com.brirono.xbs.ui.activity.device.DeviceOrgActivity;

import java.util.List;

/**
 * 分类列表
 */
public class DeviceClassAdapter extends RecyclerView.Adapter {
    //页面中的activity
    private DeviceOrgActivity activity;
    //分类列表
    private List<DeviceClass> classes;

    /**
     * The list reference is kept as given; a null list shows no rows.
     */
    public DeviceClassAdapter(DeviceOrgActivity activity, List<DeviceClass> classes) {
        this.activity = activity;
        this.classes = classes;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sort_org, viewGroup, false);
        return new ClassViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final ClassViewHolder viewHolder = (ClassViewHolder)holder;
        //获取分类实体
        final DeviceClass deviceClass = classes.get(i);
        //设置分类名称
        viewHolder.nameView.setText(deviceClass.getClassify());
        //设置点击事件
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result uses code 1, while OrgAdapter uses code 0 on the same activity, so a
                // category pick and an organisation pick arrive with distinct codes.
                Intent intent = new Intent();
                intent.putExtra("CLASS_ID", deviceClass.getId());
                intent.putExtra("CLASS_NAME", deviceClass.getClassify());
                activity.setResult(1, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return classes == null ? 0 : classes.size();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView; //分类名
        private final RelativeLayout itemLayout; //布局

        public ClassViewHolder(View itemView) {
            super(itemView);
            // Both row ids come from item_sort_org, the same layout OrgAdapter inflates.
            itemLayout = itemView.findViewById(R.id.ll_org_sort);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
