/*
 * Shows a list of equipment records as cards in a RecyclerView and opens the device detail screen
 * when a card or its button is tapped. The list starts empty, so the adapter reports zero rows
 * until setEquipments supplies data and triggers a full redraw. Each holder fills its text views
 * and image from one record and keeps that record's id. Both clickable views share one click
 * handler, which sends the id to DeviceInfoActivity under the key "DEVICE_ID".
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.EsMyEquipment;
import com.brirono.xbs.ui.activity.device.DeviceInfoActivity;

import java.util.List;

/**
 * 我的设备 适配器
 */
public class DeviceSortAdapter2 extends RecyclerView.Adapter<DeviceSortAdapter2.DeviceSortHolder> {
    /**
     * Used both to start the detail activity and as the lifecycle owner for Glide image loads.
     */
    private Activity activity;                          //上下文
    /**
     * Null until setEquipments is called; getItemCount treats null as zero rows, so no bind reads
     * it before then.
     */
    private List<EsMyEquipment> equipments;          //设备列表

    @Override
    public void onBindViewHolder(DeviceSortHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public DeviceSortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DeviceSortAdapter2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the caller's list reference and redraws every row, so later changes to that list
     * appear only after another notify call.
     */
    public void setEquipments(List<EsMyEquipment> equipments) {
        this.equipments = equipments;
        notifyDataSetChanged();
    }
    /** 创建自定义ViewHolder  */
    public DeviceSortHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_sort_child, parent, false);
        DeviceSortHolder holder = new DeviceSortHolder(view);
        return holder;
    }
    /**绑定自定义ViewHolder  */
    public void bindHolder(DeviceSortHolder holder, int position) {
        holder.bind(equipments.get(position));
    }

    @Override
    public int getItemCount() {
        return equipments == null ? 0 : equipments.size();
    }

    /**自定义ViewHolder  */
    public class DeviceSortHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CardView cardView;          //主界面
        private final Button button;              //入口按钮
        private final ImageView icon;             //设备头像
        private final TextView nameView;          //设备名称
        private final TextView brandView;         //品牌名称
        private final TextView typeView;          //型号名称
        private final TextView countView;         //维修次数
        /**
         * Refreshed on every bind, so a recycled holder launches the record it currently shows
         * rather than the one it showed first.
         */
        private String deviceId;               //设备ID

        public DeviceSortHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_device);
            button = (Button) itemView.findViewById(R.id.btn_device);
            cardView.setOnClickListener(this);
            button.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.iv_device_child);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            brandView = (TextView) itemView.findViewById(R.id.tv_device_brand);
            typeView = (TextView) itemView.findViewById(R.id.tv_device_type);
            countView = (TextView) itemView.findViewById(R.id.tv_device_count);
        }

        /** 绑定数据 */
        private void bind(EsMyEquipment equipment) {
            deviceId = equipment.getId();
            nameView.setText(equipment.getDeviceName());
            brandView.setText(equipment.getBrand());
            typeView.setText(equipment.getModel());
            // Concatenating with an empty string turns the count into text; a plain int given to
            // setText would be taken as a string resource id.
            countView.setText(equipment.getMaintenanceTimes() + "");
            // The placeholder shows while the image loads; the request is tied to the activity and
            // to this ImageView, so rebinding a recycled row replaces the earlier request for that
            // view.
            Glide.with(activity)
                    .load(equipment.getImageUrl())
                    .placeholder(R.drawable.ic_place_120120)
                    .into(icon);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both ids fall through to the same branch, so the button and the card act the
                // same.
                case R.id.btn_device:            //设备详情按钮
                case R.id.card_device:           //设备详情界面
                    Intent intent = new Intent(activity, DeviceInfoActivity.class);
                    intent.putExtra("DEVICE_ID", deviceId);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

}
