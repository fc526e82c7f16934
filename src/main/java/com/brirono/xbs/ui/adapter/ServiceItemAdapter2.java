/*
 * Shows a single-choice list of repair service items, each row with a name and a checkbox, and
 * tracks which item is chosen. updateItems sets both the list and the preselected id. Tapping a
 * row records that row's id and name and redraws every row. Each bind then checks only the rows
 * whose id equals the selected id, and getSelectedId and getSelectedName read the choice back.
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

public class ServiceItemAdapter2 extends RecyclerView.Adapter<ServiceItemAdapter2.ServiceItemViewHolder> {

    private List<RepairServiceItem> items;
    /**
     * Shared by all rows, it is the only source for which checkbox is drawn checked.
     */
    private String selectedId;
    /**
     * Stays null until a row matching selectedId is bound or a row is tapped, because updateItems
     * does not set it.
     */
    private String selectedName;

    @Override
    public ServiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text1, parent, false);
        return new ServiceItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceItemViewHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void updateItems(String checkedId, List<RepairServiceItem> items) {
        this.selectedId = checkedId;
        this.items = items;
        notifyDataSetChanged();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public class ServiceItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private CheckBox checkBox;
        private RelativeLayout itemLayout;

        public ServiceItemViewHolder(final View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            checkBox = itemView.findViewById(R.id.cb);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        public void bindItem(RepairServiceItem item) {
            final String id = item.getId();
            final String name = item.getServiceName();
            nameView.setText(name);

            boolean isChecked = false;
            // Rows are compared against the shared selected id rather than keeping their own
            // state, so after tapping the third row the redraw unchecks whichever row was checked
            // before.
            if (id.equals(selectedId)) {
                isChecked = true;
                selectedId = id;
                selectedName = name;
            }

            checkBox.setChecked(isChecked);

            // The whole row, not only the checkbox, takes the tap, and notifyDataSetChanged
            // rebinds all rows so the old choice is redrawn unchecked.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = id;
                    selectedName = name;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
