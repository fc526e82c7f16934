/*
 * Single-choice picker over work project orders; each row shows the project subject and client
 * name with a checkbox. A tap stores the row's position and rebinds every row, so only that row
 * stays checked. The chosen id and name are captured during that rebind. confirmSelection then
 * returns them to the hosting Activity as a result and finishes it. setOrders clears the
 * selection, since stored positions refer to the old list.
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

import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.screen.WorkProjectOrder;

import java.util.List;

public class ProjectOrderAdapter extends RecyclerView.Adapter<ProjectOrderAdapter.ProjectViewHolder> {

    private String selectedName;

    private Activity activity;
    private List<WorkProjectOrder> orders;

    public ProjectOrderAdapter(Activity activity, List<WorkProjectOrder> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    public void setOrders(List<WorkProjectOrder> orders) {
        this.orders = orders;
        this.selectedPosition = -1L;
        this.selectedId = null;
        this.selectedName = null;
        this.notifyDataSetChanged();
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProjectViewHolder(parent,viewType);
    }

    public ProjectViewHolder createProjectViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pro, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        bindProjectViewHolder(holder,position);
    }

    /**
     * Position of the tapped row, or -1 when nothing is chosen; this long is compared with the int
     * position during bind.
     */
    private long selectedPosition = -1L;
    /**
     * Filled in when the row whose position matches selectedPosition is bound, not at tap time.
     */
    private String selectedId;

    public void bindProjectViewHolder(ProjectViewHolder holder, int position) {
        WorkProjectOrder order = orders.get(position);

        String id = order.getId();
        String workName = order.getPoSubject();
        // getWorkClient is dereferenced directly, so each order must carry a client.
        String workClientName = order.getWorkClient().getFullName();

        holder.nameText.setText(String.format("项目名称: %s", workName));
        holder.clientText.setText(String.format("客户名称: %s", workClientName));

        // After a tap, notifyDataSetChanged rebinds the visible rows, and the matching row records
        // its id and name here; confirmSelection later reads these values.
        if (selectedPosition==position) {
            holder.checkBox.setChecked(true);
            selectedId = id;
            selectedName = workName;
        }else {
            holder.checkBox.setChecked(false);
        }

        // A new listener is set on every bind and keeps that bind's position, so a recycled holder
        // reports the row it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void confirmSelection(){
        // Until a selected row has been bound, a toast asks the user to pick a project and the
        // screen stays open.
        if (TextUtils.isEmpty(selectedId)) {
            Toast.makeText(activity,"请选择项目",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("PRO_ID",selectedId);
        intent.putExtra("PRO_NAME",selectedName);
        // Sends RESULT_FIRST_USER with the PRO_ID and PRO_NAME extras, then closes the picker
        // Activity.
        activity.setResult(Activity.RESULT_FIRST_USER,intent);
        activity.finish();
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private CircleImageView logoView;
        private TextView nameText;
        private TextView clientText;
        private CheckBox checkBox;
        public ProjectViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item);
            logoView = (CircleImageView) itemView.findViewById(R.id.iv_logo);
            nameText = (TextView) itemView.findViewById(R.id.tv_name1);
            clientText = (TextView) itemView.findViewById(R.id.tv_name2);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb);
        }
    }
}
