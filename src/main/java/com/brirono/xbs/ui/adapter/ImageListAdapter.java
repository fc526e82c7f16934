/*
 * Shows a list of images, each with a caption, and opens the photo viewer at the tapped image.
 * titles and imageUrls are parallel lists read at the same position, while the row count comes
 * from imageUrls alone.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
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

import java.util.ArrayList;

/**
 * 图片列表适配器
 */
public class ImageListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    //图片地址列表
    private ArrayList<String> imageUrls;
    //标题列表
    private ArrayList<String> titles;

    public ImageListAdapter(Activity activity, ArrayList<String> titles, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.titles = titles;
        this.imageUrls = imageUrls;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ImageViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_img_device, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder)holder;
        //显示标题
        viewHolder.detailText.setText(titles.get(position));
        //显示图片
        Glide.with(activity)
                .load(imageUrls.get(position))
                .override(83, 83)
                .placeholder(R.drawable.ic_place_120120)
                .into(viewHolder.imageView);
        //设置图片点击事件
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开图片查看器
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                intent.putExtra("image_index", position);
                // The whole URL list goes to the viewer with the tapped index; tapping row 0, for
                // example, sends index 0 and every URL.
                intent.putExtra("image_urls", imageUrls);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView detailText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            detailText = itemView.findViewById(R.id.tv_detail);
        }
    }
}
