/*
 * Fills a grid with CommunityLibraryClassify names and returns the tapped one to the hosting
 * activity. getView reuses convertView and keeps an ItemHolder in the view's tag. A tap puts two
 * labels, built from the prefix, the suffix and the item name, into the result Intent. It then
 * sets result code 100 and finishes the activity.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLibraryClassify;

import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Activity activity;
    private List<CommunityLibraryClassify> items;
    private String prefix;
    private String suffix;

    public GridAdapter(Activity activity, List<CommunityLibraryClassify> classes, String prefix, String suffix) {
        this.activity = activity;
        this.items = classes;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // A new view gets its holder attached as a tag. A recycled view reads the holder back and
        // skips findViewById.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gird, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        String label = items.get(position).getName();

        // An empty name skips setText, so a recycled cell keeps its earlier text.
        if (!TextUtils.isEmpty(label)) {
            holder.nameView.setText(label);
        }

        // For example, prefix "A", suffix "B" and name "C" give NAME "ABC" and NAME1 "A-B-C".
        String joinedLabel = prefix + suffix + label;
        String dashedLabel = prefix + "-" + suffix + "-" + label;

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("NAME", joinedLabel);
                data.putExtra("NAME1", dashedLabel);
                activity.setResult(100, data);
                activity.finish();
            }
        });
        return convertView;
    }

    class ItemHolder {
        TextView nameView;
    }
}
