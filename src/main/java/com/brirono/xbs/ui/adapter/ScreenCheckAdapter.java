/*
 * Shows one row per installed screen, titled with a 1-based screen number. Each row has two
 * photos: the screen lit up and its serial number. Tapping either photo opens PhotoViewActivity
 * with a one-element URL list for that photo. The holder keeps the URLs from its last bind, so the
 * click handler opens what the row shows now. Callers set the list with setPhotos and must call
 * notifyDataSetChanged themselves.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.bean.screen.ViewCheckPhoto;
import com.brirono.xbs.ui.activity.screen.install.ScreenCheckActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenCheckAdapter extends RecyclerView.Adapter<ScreenCheckAdapter.ScreenCheckViewHolder> {

    private ScreenCheckActivity activity;

    /**
     * Null before setPhotos is called, which gives zero rows.
     */
    private List<ViewCheckPhoto> photos;

    public ScreenCheckAdapter(ScreenCheckActivity activity) {
        this.activity = activity;
    }

    public void setPhotos(List<ViewCheckPhoto> photos) {
        this.photos = photos;
    }

    @Override
    public ScreenCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createScreenCheckViewHolder(parent,viewType);
    }

    public ScreenCheckViewHolder createScreenCheckViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_check, parent, false);
        return new ScreenCheckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScreenCheckViewHolder holder, int position) {
        bindScreenCheckViewHolder(holder,position);
    }

    public void bindScreenCheckViewHolder(ScreenCheckViewHolder holder, int position) {
        holder.bind(position,photos.get(position));
    }

    @Override
    public int getItemCount() {
        return photos == null?0:photos.size();
    }

    public class ScreenCheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView groupText;

        private final ImageView workImage;
        private final TextView workText;

        private final ImageView numImage;
        private final TextView numText;

        /**
         * 1-based screen number; position 0 binds as 1.
         */
        private int index;

        /**
         * URLs saved during bind for onClick to use.
         */
        private String viewLightUrl;
        private String serialCodeUrl;

        public ScreenCheckViewHolder(View itemView) {
            super(itemView);
            groupText = (TextView) itemView.findViewById(R.id.tv_screen_group);

            workImage = (ImageView) itemView.findViewById(R.id.iv_screen_work);
            workText = (TextView) itemView.findViewById(R.id.tv_screen_work);

            numImage = (ImageView) itemView.findViewById(R.id.iv_screen_num);
            numText = (TextView) itemView.findViewById(R.id.tv_screen_num);

            // Only the two images react to taps; onClick picks the photo by view id.
            workImage.setOnClickListener(this);
            numImage.setOnClickListener(this);
        }

        public void bind(int position,ViewCheckPhoto viewCheckPhoto) {
            // Converts to 1-based numbering for the labels: position 2 gives index 3.
            index = position+1;

            RepairExecutedAttachment viewLight = viewCheckPhoto.getViewLight();

            RepairExecutedAttachment serialCode = viewCheckPhoto.getSerialCode();

            // Locale.CHINESE fixes how %d is formatted, whatever the device locale is.
            groupText.setText(String.format(Locale.CHINESE,"第%d块屏",index));
            workText.setText(String.format(Locale.CHINESE,"第%d块屏点亮",index));
            numText.setText(String.format(Locale.CHINESE,"第%d块屏序列号",index));

            // Both attachments are dereferenced directly, so every ViewCheckPhoto must carry a
            // lit-screen photo and a serial-number photo.
            viewLightUrl = viewLight.getFileContent();
            serialCodeUrl = serialCode.getFileContent();

            Glide.with(activity)
                    .load(viewLightUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_place_120120)
                    .into(workImage);

            Glide.with(activity)
                    .load(serialCodeUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_place_120120)
                    .into(numImage);

        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.iv_screen_work:
                    intent = new Intent(activity,PhotoViewActivity.class);
                    // Passes image_index 1 together with a list that holds only this photo's URL.
                    intent.putExtra("image_index",1);
                    ArrayList<String> works= new ArrayList<>();
                    works.add(viewLightUrl);
                    intent.putExtra("image_urls",works);
                    activity.startActivity(intent);
                    break;
                // Same as the lit-screen case, but with the serial-number URL.
                case R.id.iv_screen_num:
                    intent = new Intent(activity,PhotoViewActivity.class);
                    intent.putExtra("image_index",1);
                    ArrayList<String> nums= new ArrayList<>();
                    nums.add(serialCodeUrl);
                    intent.putExtra("image_urls",nums);
                    activity.startActivity(intent);
                    break;
            }
        }
    }
}
