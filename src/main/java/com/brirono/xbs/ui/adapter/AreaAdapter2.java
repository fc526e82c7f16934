/*
 * Shows a single-choice list of areas: tapping a row marks it selected, and a later
 * returnSelection call hands the chosen id and name back to the calling activity. setData replaces
 * the list and resolves the name for a preselected id. Binding ticks the row whose id matches
 * selectedId and attaches a click that moves the selection and rebinds every row. selectedId and
 * selectedName are the shared state that links binding, clicks and the returned result.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;

import java.util.List;

/**
 * 城市选择列表适配器
 */
public class AreaAdapter2 extends RecyclerView.Adapter {
    private List<Area> areas; //地区列表
    private Activity activity;
    private int selectedPosition = -1;
    private String selectedId; //选中项的ID
    /**
     * Name paired with selectedId. It is set by setData, by binding a matching row or by a click,
     * and is sent back as CITY_NAME.
     */
    private String selectedName;

    public AreaAdapter2(Activity activity, List<Area> areas) {
        this.activity = activity;
        this.areas = areas;
    }

    /**
     * 更新数据及选中项
     * @param areas 地区列表
     * @param selectedId 选中项的ID
     */
    public void setData(List<Area> areas, String selectedId) {
        // selectedName is taken here from the row whose id equals selectedId, or cleared if none
        // matches.
        this.areas = areas;
        this.selectedId = selectedId;
        // Cleared first so an earlier name never survives a new list that has no row with
        // selectedId; a null selectedId, for example, leaves it null.
        this.selectedName = null;
        if (areas != null) {
            for (Area area : areas) {
                if (area.getId().equals(selectedId)) {
                    this.selectedName = area.getName();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text1, parent, false);
        return new AreaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AreaViewHolder viewHolder = (AreaViewHolder)holder;
        final Area area = areas.get(position);
        final String areaId = area.getId();
        final String areaName = area.getName();
        viewHolder.nameView.setText(areaName);
        boolean isChecked = false;
        // Only rows whose id equals selectedId are ticked, and every other row is explicitly
        // unticked below. This matters because holders are reused and may still show an earlier
        // tick.
        if (areaId.equals(selectedId)) {
            isChecked = true;
            selectedId = area.getId();
            selectedName = area.getName();
        }
        viewHolder.checkBox.setChecked(isChecked);
        //点击项
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedId = areaId;
                selectedName = areaName;
                // The full rebind is what clears the tick on the previously selected row; the
                // click itself never touches any checkbox.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas == null ? 0 : areas.size();
    }

    public void returnSelection(String provinceName) {
        // With no chosen id, the user gets a toast and the activity stays open; an empty string
        // counts as no choice.
        if (TextUtils.isEmpty(selectedId)) {
            Toast.makeText(activity, "请选择城市", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("PROVINCE_NAME", provinceName);
        intent.putExtra("CITY_ID", selectedId);
        intent.putExtra("CITY_NAME", selectedName);
        // The result goes out under code 101 with the province name passed in plus the selected
        // city id and name.
        activity.setResult(101, intent);
        activity.finish();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView; //区域名称
        private final CheckBox checkBox; //是否选中
        private final RelativeLayout itemLayout;

        public AreaViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            checkBox = itemView.findViewById(R.id.cb);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

}
