/*
 * Lays out the user's equipment as tiles, followed by one trailing add tile while there are fewer
 * than maxCount items. Every tap goes to the single ActionListener.onAction as a code plus the
 * holder's adapter position: 0 for a tap on a whole tile, 1 for the image set up in the add-tile
 * branch, and 2 for a device tile's delete button. getItemViewType marks the position equal to the
 * list size as the add tile. With 3 devices, positions 0 to 2 are devices and position 3 is the
 * add tile.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.EsMyEquipment;

import java.util.ArrayList;

public class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.EquipmentViewHolder> {

    /**
     * View type codes from getItemViewType; both types inflate the same layout, so the type only
     * steers how a row is bound.
     */
    private final int typeAdd = 1;
    private final int typeDevice = 2;

    /**
     * Cap on device tiles; once the list reaches it the add tile is dropped, so 100 devices give
     * 100 rows and no add tile.
     */
    private int maxCount = 100;

    private int addImageRes = R.drawable.add_img2;
    private int deleteImageRes = R.drawable.delete_img1;

    private ArrayList<EsMyEquipment> equipments;

    private LayoutInflater inflater;
    private Context context;
    private ActionListener listener;

    public EquipmentAdapter(Context context, ActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Rebinds every row, because both the row count and the add-tile position come from the list
     * size.
     */
    public void setEquipments(ArrayList<EsMyEquipment> equipments) {
        this.equipments = equipments;
        notifyDataSetChanged();
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEquipmentViewHolder(parent,viewType);
    }

    public EquipmentViewHolder createEquipmentViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_scan, parent, false);
        EquipmentViewHolder viewHolder = new EquipmentViewHolder(view);
        if (listener != null) {
            // Registered once per holder; the position is read when the tile is tapped.
            viewHolder.itemView.setOnClickListener(v -> onTileClicked(viewHolder, v));
        }
        return viewHolder;
    }

    private void onTileClicked(EquipmentViewHolder holder, View v) {
        listener.onAction(0, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(EquipmentViewHolder holder, int position) {
        bindEquipmentViewHolder(holder,position);
    }

    public void bindEquipmentViewHolder(EquipmentViewHolder holder, int position) {
        // The add tile hides the delete button with INVISIBLE rather than GONE, so the tile keeps
        // the button's layout space.
        if (getItemViewType(position) == typeAdd) {
            // 添加控件
            holder.imageView.setImageResource(addImageRes);
            holder.imageView.setOnClickListener(v -> onImageClicked(holder, v));
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }else {
            // 设备控件
            holder.deleteButton.setImageResource(deleteImageRes);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(v -> onDeleteClicked(holder, v));

            EsMyEquipment equipment = equipments.get(position);
            String imagePath = equipment.getImageUrl();
            // Loads the device image centre-cropped, caching it on disk with
            // DiskCacheStrategy.ALL; a thumbnail at 0.1 of full size is shown first.
            Glide.with(context)
                    .load(imagePath)
                    .centerCrop()
                    .placeholder(R.color.color_f6)
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // 设置缓存
                    .thumbnail(0.1f)
                    .into(holder.imageView);
            holder.detailText.setText(equipment.getDeviceName());
        }
    }

    private void onImageClicked(EquipmentViewHolder holder, View v) {
        listener.onAction(1,holder.getAdapterPosition());
    }

    private void onDeleteClicked(EquipmentViewHolder holder, View v) {
        listener.onAction(2,holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        // One extra row for the add tile while under the cap.
        if (equipments.size()<maxCount) {
            return equipments.size() + 1;
        }else {
            return equipments.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        return isAddPosition(position)?typeAdd:typeDevice;
    }

    private boolean isAddPosition(int position) {
        // With a null list, position 0 counts as the add tile.
        return position == (equipments == null?0:equipments.size());
    }

    public class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView deleteButton;
        private final TextView detailText;
        public EquipmentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            detailText = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }

    public interface ActionListener {
        void onAction(int action, int position);
    }
}
