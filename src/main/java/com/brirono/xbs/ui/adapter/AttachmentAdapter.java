/*
 * Displays one of three flat lists (attachment categories, attachments or equipment) in the same
 * single-text row, and turns a tap into navigation to a matching screen. Each setter stores its
 * list, switches mode and refreshes, so the last setter called decides what is shown. Lists from
 * other modes stay stored but are ignored. onBindViewHolder and getItemCount both branch on mode,
 * and each branch's click handler opens a detail activity with values from the bound item.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.device.MyEquipmentOrgAttachment;
import com.brirono.xbs.bean.device.MyEquipmentOrgAttachmentClassify;
import com.brirono.xbs.ui.activity.device.DeviceDocActivity;
import com.brirono.xbs.ui.activity.device.DeviceInfoActivity;
import com.brirono.xbs.ui.activity.device.DeviceLocation2Activity;
import com.brirono.xbs.ui.activity.device.DevicePaperInfoClassActivity;

import java.util.List;

/**
 * 机构附件
 */
public class AttachmentAdapter extends RecyclerView.Adapter {
    private Activity activity;
    //附件分类列表
    private List<MyEquipmentOrgAttachmentClassify> classifies;
    //附件列表
    private List<MyEquipmentOrgAttachment> attachments;
    //设备列表
    private List<MyEquipment> equipments;
    //显示模式（1=附件分类，2=附件，3=设备）
    private int mode;

    public AttachmentAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置附件分类列表
     * @param classifies 分类列表
     */
    public void setClassifies(List<MyEquipmentOrgAttachmentClassify> classifies) {
        this.mode = 1;
        this.classifies = classifies;
        notifyDataSetChanged();
    }

    /**
     * 设置附件列表
     * @param attachments 附件列表
     */
    public void setAttachments(List<MyEquipmentOrgAttachment> attachments) {
        this.mode = 2;
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    public void setEquipments(List<MyEquipment> equipments) {
        this.mode = 3;
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_text, viewGroup, false);
        return new AttachmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final AttachmentViewHolder holder = (AttachmentViewHolder)viewHolder;
        final MyEquipment equipment;
        final MyEquipmentOrgAttachmentClassify attachmentClassify; //附件分类项
        final MyEquipmentOrgAttachment attachment;
        // This check must agree with getItemCount's, since position i is only valid in the list
        // that produced the count.
        if (mode == 1) { //分类
            attachmentClassify = classifies.get(i);
            //设置分类名称
            holder.titleText.setText(attachmentClassify.getClassifyName());
            //设置事件
            holder.itemView.setOnClickListener(view -> openClassify(attachmentClassify, view));
        } else if (mode == 2) {
            attachment = attachments.get(i);
            //设置附件名称
            holder.titleText.setText(attachment.getTitle());
            // Read at bind time so the click handler picks the target screen from this value.
            String fileType = attachment.getFileType();
            //设置事件
            holder.itemView.setOnClickListener(view -> openAttachment(fileType, attachment, view));
        } else if (mode == 3) {
            equipment = equipments.get(i);
            //设置设备名称
            holder.titleText.setText(equipment.getDeviceName());
            //设置事件
            holder.itemView.setOnClickListener(view -> openEquipment(equipment, view));
        }
    }

    /**
     * Opens the category screen with the category's id and name; the view argument is not used.
     */
    private void openClassify(MyEquipmentOrgAttachmentClassify attachmentClassify, View view) {
        Intent intent = new Intent(activity, DevicePaperInfoClassActivity.class);
        intent.putExtra("CLASS_ID", attachmentClassify.getId());
        intent.putExtra("CLASS_NAME", attachmentClassify.getClassifyName());
        activity.startActivity(intent);
    }

    private void openAttachment(String fileType, MyEquipmentOrgAttachment attachment, View view) {
        //1=文档
        if ("1".equals(fileType)) {
            //打开文档
            Intent intent = new Intent(activity, DeviceDocActivity.class);
            intent.putExtra("DOC_ID", attachment.getDocId());
            intent.putExtra("DOC_TITLE", attachment.getTitle());
            intent.putExtra("DOC_URL", attachment.getFileUrl());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, DeviceLocation2Activity.class);
            intent.putExtra("ATTACHMENT_ID", attachment.getId()); //附件ID
            intent.putExtra("DEVICE_LOCATION_URL", attachment.getFileUrl());
            activity.startActivity(intent);
        }
    }

    /**
     * Only the equipment id is passed to the detail screen.
     */
    private void openEquipment(MyEquipment equipment, View view) {
        Intent intent = new Intent(activity, DeviceInfoActivity.class);
        intent.putExtra("DEVICE_ID", equipment.getId());
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // Each case guards against a setter having been given null. For example,
        // setAttachments(null) sets mode 2 and yields 0 rows.
        switch (mode) {
            case 1: {
                size = classifies == null ? 0 : classifies.size();
                break;
            }
            case 2: {
                size = attachments == null ? 0 : attachments.size();
                break;
            }
            case 3: {
                size = equipments == null ? 0 : equipments.size();
                break;
            }
        }
        return size;
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_name);
        }
    }
}
