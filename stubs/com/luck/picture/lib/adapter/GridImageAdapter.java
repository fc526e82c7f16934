// Stub: stands in for com.luck.picture.lib.adapter.GridImageAdapter (old picture picker, not served).
// RecyclerView adapter showing the chosen images (Glide) with a delete mark on each and an "add" tile
// at the end while fewer than selectMax are shown. Add tile -> onAddPicClick(0, pos); delete mark ->
// onAddPicClick(1, pos); image -> OnItemClickListener. Keeps the caller's list object (no copy).
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.Holder> {
    public interface onAddPicClickListener {
        void onAddPicClick(int type, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    protected final Context context;
    private final onAddPicClickListener addPicClickListener;
    private OnItemClickListener itemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;
    private int addImage = android.R.drawable.ic_input_add;
    private int deleteImage = android.R.drawable.ic_delete;
    private boolean addImageHide, deleteImageHide;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) { this.list = list; }
    public void setSelectMax(int selectMax) { this.selectMax = selectMax; }
    public void setAddImage(int resId) { this.addImage = resId; }
    public void setDeleteImage(int resId) { this.deleteImage = resId; }
    public void setAddImageHide(boolean hide) { this.addImageHide = hide; }
    public void setDeleteImageHide(boolean hide) { this.deleteImageHide = hide; }
    public void setOnItemClickListener(OnItemClickListener listener) { this.itemClickListener = listener; }

    private boolean showAddTile() {
        return !addImageHide && list.size() < selectMax;
    }

    @Override
    public int getItemCount() {
        return list.size() + (showAddTile() ? 1 : 0);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        float dp = context.getResources().getDisplayMetrics().density;
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        boolean horizontal = lm != null && lm.canScrollHorizontally();
        // Square cell: fixed 80dp in a horizontal row, the span width in a vertical grid.
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, widthSpec);
            }
        };
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(horizontal ? (int) (80 * dp) : ViewGroup.LayoutParams.MATCH_PARENT, (int) (80 * dp));
        lp.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
        cell.setLayoutParams(lp);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView delete = new ImageView(context);
        cell.addView(delete, new FrameLayout.LayoutParams((int) (20 * dp), (int) (20 * dp), Gravity.TOP | Gravity.END));
        return new Holder(cell, image, delete);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (position == list.size()) {
            Glide.clear(holder.image);
            holder.image.setImageResource(addImage);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(v -> {
                if (addPicClickListener != null) addPicClickListener.onAddPicClick(0, holder.getAdapterPosition());
            });
            return;
        }
        LocalMedia media = list.get(position);
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(context).load(path).centerCrop().into(holder.image);
        holder.delete.setImageResource(deleteImage);
        holder.delete.setVisibility(deleteImageHide ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(v -> {
            if (addPicClickListener != null) addPicClickListener.onAddPicClick(1, holder.getAdapterPosition());
        });
        holder.image.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(holder.getAdapterPosition(), v);
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image, delete;

        Holder(View itemView, ImageView image, ImageView delete) {
            super(itemView);
            this.image = image;
            this.delete = delete;
        }
    }
}
