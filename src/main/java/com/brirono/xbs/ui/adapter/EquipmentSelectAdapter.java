/*
 * Provides a multi-select list of equipment; each row shows name, brand, model and a thumbnail,
 * with a checkbox marking membership in the selection. setData supplies the full list and an
 * initial selection. Row taps flip the checkbox and add or remove the item in that same selection
 * list, and confirmSelection returns the list as the activity result. When the caller passes a
 * selection list, it is shared, so taps change the caller's list too.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.EsMyEquipment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择适配器
 */
public class EquipmentSelectAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<EsMyEquipment> equipments;
    /**
     * Never null after setData, which substitutes an empty list for null; the click handler adds
     * and removes without a null check.
     */
    private ArrayList<EsMyEquipment> selectedEquipments;

    public EquipmentSelectAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<EsMyEquipment> equipments, ArrayList<EsMyEquipment> selectedEquipments) {
        this.equipments = equipments;
        if (selectedEquipments == null) {
            this.selectedEquipments = new ArrayList<>();
        } else {
            this.selectedEquipments = selectedEquipments;
        }
        notifyDataSetChanged();
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new EquipmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EquipmentViewHolder viewHolder = (EquipmentViewHolder)holder;
        final EsMyEquipment equipment = equipments.get(position);
        final String id = equipment.getId();
        //设备名称
        viewHolder.nameText.setText(equipment.getDeviceName());
        //设备品牌
        viewHolder.brandText.setText(equipment.getBrand());
        //设备型号
        viewHolder.typeText.setText(equipment.getModel());
        //设备图片
        Glide.with(activity)
                .load(equipment.getImageUrl())
                .dontAnimate()
                .override(64, 64)
                .placeholder(R.drawable.ic_place_120120)
                .into(viewHolder.imageView);
        //初始化选中状态
        viewHolder.checkBox.setChecked(false);
        if (selectedEquipments != null && selectedEquipments.size() > 0) {
            for (EsMyEquipment selectedEquipment : selectedEquipments) {
                if ((id).equals(selectedEquipment.getId())) {
                    viewHolder.checkBox.setChecked(true);
                }
            }
        }
        //设置事件
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox state decides the toggle: a ticked row's item is removed from the
                // selection, and an unticked one's is added. No refresh follows, so only this row
                // changes.
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    selectedEquipments.remove(equipment);
                } else {
                    viewHolder.checkBox.setChecked(true);
                    selectedEquipments.add(equipment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return equipments == null ? 0 : equipments.size();
    }

    /**
     * 确定选择项
     */
    public void confirmSelection() {
        // An empty selection blocks confirmation with a toast and keeps the activity open.
        if (selectedEquipments == null || selectedEquipments.size() == 0) {
            Toast.makeText(activity, "请选择您的设备！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The list travels through the Serializable overload of putExtra under result code 5, so
        // its elements must be serializable.
        intent.putExtra("SELECT_LIST", selectedEquipments);
        activity.setResult(5, intent);
        activity.finish();
    }

    public class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private CheckBox checkBox;
        private ImageView imageView; //设备图片
        private TextView nameText;
        private TextView brandText; //设备品牌
        private TextView typeText; //设备型号

        public EquipmentViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            checkBox = itemView.findViewById(R.id.cb_select);
            imageView = itemView.findViewById(R.id.iv_device);
            nameText = itemView.findViewById(R.id.tv_device_name);
            brandText = itemView.findViewById(R.id.tv_device_brand);
            typeText = itemView.findViewById(R.id.tv_device_type);
        }
    }
}
