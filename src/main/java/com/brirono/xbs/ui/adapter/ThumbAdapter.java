/*
 * Shows image URLs as small Glide thumbnails. A tap opens PhotoViewActivity with the full URL list
 * and the tapped index. The activity passed in inflates the rows, scopes the loads and starts the
 * viewer. A null list shows nothing.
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

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    private Activity activity;
    private ArrayList<String> photoUrls;

    public ThumbAdapter(Activity activity, ArrayList<String> photoUrls) {
        this.activity = activity;
        this.photoUrls = photoUrls;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        // override(83, 83) makes Glide size each image to 83 by 83 pixels. The placeholder
        // drawable shows until the load finishes, and loading into a recycled view replaces its
        // earlier request.
        Glide.with(activity).load(photoUrls.get(position)).override(83, 83).placeholder(R.drawable.ic_place_120120).into(holder.imageView);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                // Passes the bind-time position together with the same list this adapter shows, so
                // the viewer opens on the thumbnail that was tapped.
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

    public class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }
}
