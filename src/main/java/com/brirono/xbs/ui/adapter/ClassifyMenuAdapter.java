/*
 * Drives a ListView-style category menu: each entry of the list becomes one text row, and the row
 * at selectedIndex is drawn in highlight colours. Callers swap the whole list through
 * setClassifies, which refreshes the view at once. setSelectedIndex only stores the index, so the
 * caller must trigger a redraw before the highlight moves. Row views are recycled, and each one
 * keeps its TextView in a holder stored as the view's tag.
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
import com.brirono.xbs.bean.zone.CommunityLibraryClassify;

import java.util.List;

public class ClassifyMenuAdapter extends BaseAdapter {
    private List<CommunityLibraryClassify> classifies;
    private Activity activity;
    /**
     * Starts at 0, so the first entry is highlighted before any selection is made. An index
     * outside the list matches no position, so no row is highlighted.
     */
    private int selectedIndex = 0;

    public ClassifyMenuAdapter(List<CommunityLibraryClassify> classifies, Activity activity) {
        this.classifies = classifies;
        this.activity = activity;
    }

    public void setClassifies(List<CommunityLibraryClassify> classifies) {
        this.classifies = classifies;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the menu shows no rows and getItem and getView are never
        // asked for a position.
        return classifies == null ? 0 : classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        View view;
        // Inflation and findViewById run only for a fresh view. A recycled convertView already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new MenuViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_menu, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuViewHolder) convertView.getTag();
        }

        // Both branches set the background and the text colour, because a reused row may still
        // carry the highlight of the position it showed before.
        if (position == selectedIndex) {
            holder.nameView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.nameView.setTextColor(Color.parseColor("#34b6ff"));
        } else {
            holder.nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.nameView.setTextColor(Color.parseColor("#666666"));
        }
        holder.nameView.setText(classifies.get(position).getName());
        return view;
    }

    class MenuViewHolder {
        private TextView nameView;
    }
}
