/*
 * Backs a list of top-level commodity categories, one text row per entry, and highlights a single
 * row as the selected one. getView reuses a recycled row through its tag-held MenuHolder, sets the
 * category name, and compares the position with selectedIndex to choose between the highlight
 * color pair and the plain one.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityPrimaryCategory;

import java.util.List;

public class PrimaryCategoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<CommodityPrimaryCategory> categories;

    public PrimaryCategoryAdapter(List<CommodityPrimaryCategory> categories, Activity activity){
        this.categories = categories;
        this.activity = activity;
    }

    /**
     * Position of the highlighted row, starting at the first row; there is no bounds check, so an
     * index outside the list simply highlights no row.
     */
    private int selectedIndex = 0;

    public void setCategories(List<CommodityPrimaryCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index; rows change color the next time getView runs for them, for example
     * after setCategories or a notifyDataSetChanged call.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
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
        View itemView;
        MenuHolder holder;
        if (view==null){
            holder = new MenuHolder();
            itemView = LayoutInflater.from(activity).inflate(R.layout.item_menu,null);
            holder.nameView = itemView.findViewById(R.id.tv_name);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (MenuHolder) view.getTag();
        }
        holder.nameView.setText(categories.get(i).getName());

        if (i==selectedIndex){
            holder.nameView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.nameView.setTextColor(Color.parseColor("#34b6ff"));
        } else {
            holder.nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.nameView.setTextColor(Color.parseColor("#666666"));
        }
        return itemView;
    }

    class MenuHolder{
        private TextView nameView;
    }
}
