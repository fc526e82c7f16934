/*
 * Shows a list of areas as tappable rows and, on a tap, starts SelectCityActivity for a result
 * from the hosting Activity. The tapped area's id and name are forwarded along with the cityId,
 * isOpen and serviceId values fixed at construction. onCreateViewHolder inflates a row,
 * onBindViewHolder sets its name and attaches the click listener, and openCitySelect builds the
 * Intent. Any result is delivered to the Activity passed in, not to this adapter.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.ui.activity.repair.SelectCityActivity;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private Activity activity;

    private List<Area> areas;

    private String cityId;

    private int isOpen;

    private String serviceId;

    /**
     * The list reference is stored as given and this class has no setter, so the owner must call a
     * notify method on this adapter after changing that list.
     */
    public AreaAdapter(Activity activity, List<Area> areas, String cityId, int isOpen,
                       String serviceId) {
        this.activity = activity;
        this.areas = areas;
        this.cityId = cityId;
        this.isOpen = isOpen;
        this.serviceId = serviceId;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.item_text,
                        parent,
                        false);
        return new AreaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int i) {

        final Area area = areas.get(i);

        // The id and name are read at bind time and captured by the listener, so a tap sends the
        // values of the area this row was last bound to.
        final String id = area.getId();

        final String name = area.getName();

        holder.nameText.setText(name);

        holder.item.setOnClickListener(view -> {
            openCitySelect(id, name, view);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives and
        // onBindViewHolder is then never called.
        return areas == null ? 0 : areas.size();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout item;

        private final TextView nameText;

        public AreaViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            // The iv_go view is made visible once per holder, and nothing else here changes it, so
            // every recycled row keeps it shown.
            itemView.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        }
    }

    private void openCitySelect(String provinceId, String provinceName, View view) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        intent.putExtra("CITY_ID", cityId);
        intent.putExtra("PROVINCE_ID", provinceId);
        intent.putExtra("PROVINCE_NAME", provinceName);
        intent.putExtra("IS_OPEN", isOpen);
        intent.putExtra("SERVICE_ID1", serviceId);
        // Started for a result with request code 101, so the selection comes back through the
        // Activity's onActivityResult under that code.
        activity.startActivityForResult(intent, 101);
    }
}
