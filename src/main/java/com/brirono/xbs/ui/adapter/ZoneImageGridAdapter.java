/*
 * Supplies square image cells for a grid of image paths. Each cell loads its image with Glide at
 * imageSize by imageSize, with a placeholder while loading. Tapping a cell opens PhotoViewActivity
 * with the tapped index and the full path list. Cells are recycled through a holder stored as the
 * view's tag.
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

public class ZoneImageGridAdapter extends BaseAdapter {
    private List<String> imagePaths;
    private Activity activity;
    /**
     * Side length in pixels, used for both the cell's layout params and Glide's decode size.
     */
    private int imageSize;

    public ZoneImageGridAdapter(Activity activity, List<String> imagePaths, int imageSize) {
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
        ZoneGridHolder zoneGridHolder;
        View view;
        // Layout params are set only when a cell is inflated. Recycled cells keep the size they
        // were created with.
        if (convertView == null) {
            zoneGridHolder = new ZoneGridHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_grid_zone, parent, false);
            zoneGridHolder.imageView = (ImageView) view.findViewById(R.id.iv_grid);
            if (imagePaths.size() == 1) {
                zoneGridHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            } else if (imagePaths.size() == 2 || imagePaths.size() == 4) {
                zoneGridHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            } else {
                zoneGridHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            }
            view.setTag(zoneGridHolder);
        } else {
            view = convertView;
            zoneGridHolder = (ZoneGridHolder) convertView.getTag();
        }
        // Loading into a reused ImageView replaces that view's earlier request, so a fast scroll
        // does not leave the previous image in the cell.
        Glide.with(activity).load(imagePaths.get(position)).override(imageSize, imageSize).placeholder(R.drawable.ic_place_120120).into(zoneGridHolder.imageView);

        // A new listener is attached on every call, so the position it captures is the one the
        // cell now shows.
        zoneGridHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                intent.putExtra("image_index", position);
                // The cast requires imagePaths to be an ArrayList; any other List type throws
                // ClassCastException when a cell is tapped. Worked example: tapping the third of
                // five images passes image_index 2 and all five paths.
                intent.putExtra("image_urls", (ArrayList<String>) imagePaths);
                activity.startActivity(intent);

            }
        });
        return view;
    }

    /**
     * Holds the cell's ImageView so recycled views skip findViewById.
     */
    class ZoneGridHolder {
        ImageView imageView;
    }
}
