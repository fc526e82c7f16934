/*
 * Single-choice list of repair service items, each a name with a checkbox. update seeds the
 * selection with an id and swaps in a new list. A tap stores that row's id, name and form key,
 * then rebinds all rows so only the row with the matching id stays checked. Callers read the
 * result through the three getters.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairServiceItem;

import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter<ServiceItemAdapter.ServiceItemViewHolder> {

    /**
     * The selection is tracked by id, not position, so it survives reordering or replacing the
     * list.
     */
    private String selectedId;
    private String selectedName;
    /**
     * Set only by a tap; update does not change it, so it stays null until a row is tapped.
     */
    private String selectedFormKey;

    private List<RepairServiceItem> items;
    public ServiceItemAdapter(List<RepairServiceItem> items) {
        this.items = items;
    }

    public void update(String selectedId, List<RepairServiceItem> items) {
        this.selectedId = selectedId;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServiceItemViewHolder(parent,viewType);

    }

    public ServiceItemViewHolder createServiceItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text1, parent, false);
        return new ServiceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceItemViewHolder holder, int position) {
        bindServiceItemViewHolder(holder,position);

    }

    public void bindServiceItemViewHolder(ServiceItemViewHolder holder, int position) {
        RepairServiceItem item = items.get(position);

        // 获取数据
        String id = item.getId();
        String serviceName = item.getServiceName();
        String formKey = item.getFormKey();

        holder.nameText.setText(serviceName);

        // Each item needs a non-null id; a null selectedId leaves every row unchecked.
        boolean checked = id.equals(selectedId);
        if (checked) {
            // When the selection was seeded by update, this fills selectedName once the matching
            // row is bound.
            selectedId = id;
            selectedName = serviceName;
        }

        holder.checkBox.setChecked(checked);
        // The row's values are captured at bind time, so the listener needs no position lookup.
        holder.itemLayout.setOnClickListener(v -> onItemSelected(id, serviceName, formKey, v));
    }

    private void onItemSelected(String id, String serviceName, String formKey, View v) {
        selectedId = id;
        selectedName = serviceName;
        selectedFormKey = formKey;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public String getSelectedFormKey() {
        return selectedFormKey;
    }

    public class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private CheckBox checkBox;
        private TextView nameText;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
