/*
 * Shows image URLs loaded with Glide. A tap opens PhotoViewActivity with the whole URL list and
 * the tapped index, so the viewer starts at that image. The activity given at construction
 * inflates the rows, scopes the Glide loads and starts the viewer. A null list shows nothing.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Activity activity;
    private ArrayList<String> photoUrls;

    public ImageAdapter(Activity activity, ArrayList<String> photoUrls) {
        this.activity = activity;
        this.photoUrls = photoUrls;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_img2, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Glide.with(activity) ties the load to the activity's lifecycle. Loading into the
        // holder's view replaces any earlier request on that recycled view.
        Glide.with(activity).load(photoUrls.get(position)).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                // image_index is the position at bind time, and image_urls is the same list this
                // adapter displays.
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", photoUrls);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoUrls == null ? 0 : photoUrls.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
