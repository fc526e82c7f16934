/*
 * Shows installation-location images from a list of URLs, loading each through Glide with a banner
 * placeholder, and opens the photo viewer on tap. The viewer receives the whole URL list under
 * image_urls and the tapped position under image_index.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;

import java.util.ArrayList;

/**
 * 设备安装位置图片列表适配器
 */
public class DeviceLocationAdapter extends RecyclerView.Adapter {
    private AppCompatActivity activity; //activity
    private ArrayList<String> imageUrls; //图片地址列表

    public DeviceLocationAdapter(AppCompatActivity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_location, viewGroup, false);
        return new LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LocationViewHolder viewHolder = (LocationViewHolder)holder;
        //占位图片
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.img_holder_banner);
        //获取图片地址
        String imageUrl = imageUrls.get(position);
        //显示图片
        Glide.with(activity).load(imageUrl).placeholder(drawable).into(viewHolder.imageView);
        //设置图片点击事件
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开图片查看器
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                // The list passed is the one given to the constructor, so every URL goes along.
                // Tapping the third of five images, for example, sends all five URLs and index 2.
                intent.putStringArrayListExtra("image_urls", imageUrls);
                intent.putExtra("image_index", position);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_device_location);
        }
    }
}
