/*
 * Displays device search results as cards with image, name, brand and model, and opens
 * DeviceInfoActivity for the tapped card. Rows come from the list given to the constructor.
 * bindHolder fills the holder and sets a fresh click listener that captures the record bound at
 * that moment, sending its id under "DEVICE_ID". The same context serves for starting the activity
 * and for loading images.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.ui.activity.device.DeviceInfoActivity;

import java.util.List;

/**
 * 设备搜索适配器
 */
public class SearchDeviceAdapter extends RecyclerView.Adapter<SearchDeviceAdapter.SearchDeviceHolder> {
    /**
     * Used for Glide requests and for building and starting the detail intent.
     */
    private Context context;                      //上下文
    /**
     * Held as given; getItemCount returns zero rows when it is null.
     */
    private List<MyEquipment> equipments;         //设备列表

    @Override
    public void onBindViewHolder(SearchDeviceHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SearchDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchDeviceAdapter(Context context, List<MyEquipment> equipments) {
        this.context = context;
        this.equipments = equipments;
    }

    /**
     * 创建自定义ViewHolder
     */
    public SearchDeviceHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device, parent, false);
        SearchDeviceHolder holder = new SearchDeviceHolder(view);
        return holder;
    }

    /**
     * 绑定自定义ViewHolder
     */
    public void bindHolder(SearchDeviceHolder holder, int position) {
        // Read once and captured by the listener below, so the id sent is the one for this bind
        // even after the holder is recycled and rebound.
        MyEquipment equipment = equipments.get(position);
        holder.bind(equipment);
        // Only the card is clickable; setting the listener on every bind replaces the one from the
        // holder's earlier row.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceInfoActivity.class);
                intent.putExtra("DEVICE_ID", equipment.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return equipments == null ? 0 : equipments.size();
    }

    /**
     * 自定义ViewHolder
     */
    public class SearchDeviceHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;          //主界面
        private final ImageView icon;             //设备头像
        private final TextView nameView;          //设备名称
        private final TextView brandView;         //品牌名称
        private final TextView typeView;          //型号名称

        public SearchDeviceHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_search_device);
            icon = (ImageView) itemView.findViewById(R.id.iv_device_child);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            brandView = (TextView) itemView.findViewById(R.id.tv_device_brand);
            typeView = (TextView) itemView.findViewById(R.id.tv_device_type);
        }

        /** 绑定数据 */
        private void bind(MyEquipment equipment) {
            nameView.setText(equipment.getDeviceName());
            brandView.setText(equipment.getBrand());
            typeView.setText(equipment.getModel());
            // No placeholder is given here; Glide cancels any earlier request for this view when
            // the new one starts.
            Glide.with(context).load(equipment.getImageUrl()).into(icon);
        }
    }

}
