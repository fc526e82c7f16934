/*
 * Fills a list or grid with square image cells from a list of paths. Each cell loads its path
 * through Glide at imageSize by imageSize with a placeholder. A tap hands the position to
 * openPhotoViewer, which opens PhotoViewActivity with that index and every path. Views are
 * recycled, and each keeps its holder in its tag.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneImageListAdapter extends BaseAdapter {
    private List<String> imagePaths;
    private Activity activity;
    /**
     * Cell side in pixels, used both for the layout params and for Glide's override size.
     */
    private int imageSize;

    public ZoneImageListAdapter(Activity activity, List<String> imagePaths, int imageSize) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so getView is never called.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZoneListHolder zoneListHolder;
        View view;
        // Inflation, view lookup and sizing happen only for new cells. A recycled convertView
        // reuses its holder and keeps its earlier layout params.
        if (convertView == null) {
            zoneListHolder = new ZoneListHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_grid_zone, parent, false);
            zoneListHolder.imageView = (ImageView) view.findViewById(R.id.iv_grid);
            if (imagePaths.size() == 1) {
                zoneListHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            } else if (imagePaths.size() == 2 || imagePaths.size() == 4) {
                zoneListHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            } else {
                zoneListHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            }
            view.setTag(zoneListHolder);
        } else {
            view = convertView;
            zoneListHolder = (ZoneListHolder) convertView.getTag();
        }
        // A new load into a reused ImageView supersedes that view's previous request.
        Glide.with(activity).load(imagePaths.get(position)).override(imageSize, imageSize).placeholder(R.drawable.ic_place_120120).into(zoneListHolder.imageView);

        // The listener is reassigned on every call, so the lambda captures the current position
        // rather than the one from the cell's first use.
        zoneListHolder.imageView.setOnClickListener(v -> openPhotoViewer(position, v));

        return view;
    }

    /**
     * The clicked view is not used. Worked example: a tap on position 0 of three paths starts the
     * viewer at index 0 with all three paths.
     */
    private void openPhotoViewer(final int position, View v) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("image_index", position);
        // The cast requires imagePaths to be an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putExtra("image_urls", (ArrayList<String>) imagePaths);
        activity.startActivity(intent);
    }

    /**
     * Holds the cell's ImageView so getView does not look it up again on reuse.
     */
    class ZoneListHolder {
        ImageView imageView;
    }
}
