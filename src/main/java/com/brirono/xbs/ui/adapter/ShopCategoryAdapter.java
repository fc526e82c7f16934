/*
 * Fills a grid of sub-categories, where each cell shows a name and an icon and opens the commodity
 * list for its category on a tap. getView reuses recycled cells through a tag-held CategoryHolder
 * and rebinds the text and image. It then attaches a fresh click listener that captures the
 * current category, so a recycled cell opens the category it now shows.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.shop.CommodityMinorCategory;
import com.brirono.xbs.ui.activity.shop.ShopListActivity;

import java.util.List;

public class ShopCategoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<CommodityMinorCategory> categories;

    /**
     * The activity inflates the cells, acts as the Glide lifecycle owner and starts the list
     * screen.
     */
    public ShopCategoryAdapter(List<CommodityMinorCategory> categories,Activity activity){
        this.categories = categories;
        this.activity = activity;
    }

    public void setCategories(List<CommodityMinorCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells.
        return categories==null?0:categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        CategoryHolder holder;
        View itemView;
        if (view==null){
            holder = new CategoryHolder();
            // Inflating against the parent without attaching keeps the layout's own params for the
            // grid cell.
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_gird2,parent,false);
            holder.container = itemView.findViewById(R.id.rl_content);
            holder.nameView = itemView.findViewById(R.id.tv_item_name);
            holder.iconView = itemView.findViewById(R.id.icon_shop);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (CategoryHolder) view.getTag();
        }
        CommodityMinorCategory category = categories.get(i);
        holder.nameView.setText(category.getName());
        SysFileMeta img = category.getImg();
        // A category without an image shows the placeholder, also in a recycled cell.
        if (img!=null){
            Glide.with(activity).load(img.getFileContent()).into(holder.iconView);
        } else {
            Glide.with(activity).load((String) null).placeholder(R.drawable.placeholder_image).into(holder.iconView);
        }

        // A new listener on every call replaces the one left from the cell's previous position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,ShopListActivity.class);
                // The category's id goes to ShopListActivity under the "CLASS_ID" key.
                intent.putExtra("CLASS_ID",category.getId());
                activity.startActivity(intent);
            }
        });

        return itemView;
    }

    class CategoryHolder {
        private TextView nameView;
        private ImageView iconView;
        private RelativeLayout container;
    }
}
