/*
 * Shows the sub-classes of one document class as a plain list of names. Tapping a name returns it
 * to the screen that started the host activity, with RESULT_OK and two extras: the bare name and
 * the name joined to parentName with a hyphen. The host activity then finishes. setData must be
 * called first to set parentName, because the constructor leaves it unset.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLibraryClassify;

import java.util.List;

/**
 * The sub-classes of the chosen document class. Tapping one ends the screen with it as the result:
 * NAME the class submitted, NAME1 "parent-class" for display.
 */
public class LibraryClassifyAdapter extends BaseAdapter {
    private List<CommunityLibraryClassify> classifies;
    private final Activity activity;
    /**
     * Set only through setData; the label built on a click reads whatever value it holds at that
     * moment.
     */
    private String parentName;

    public LibraryClassifyAdapter(List<CommunityLibraryClassify> classifies, Activity activity) {
        this.classifies = classifies;
        this.activity = activity;
    }

    public void setData(List<CommunityLibraryClassify> classifies, String parentName) {
        this.classifies = classifies;
        this.parentName = parentName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        // A recycled convertView is reused as is; only its text and click listener are replaced
        // below.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false);
        // The name is captured per call, so the listener set below always matches the row now
        // shown.
        String name = classifies.get(position).getName();
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        // Setting a new listener on every getView replaces the one a recycled view still carried
        // from its earlier position.
        view.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("NAME", name);
            // For example, parent "Law" and child "Contract" give NAME "Contract" and NAME1
            // "Law-Contract".
            result.putExtra("NAME1", parentName + "-" + name);
            // The result is set before finish() so the calling screen receives it in its result
            // callback.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        });
        return view;
    }
}
