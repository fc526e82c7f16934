/*
 * Lists organisations for DeviceOrgActivity as a picker: tapping a row returns the organisation's
 * id and name with result code 0 and finishes the activity. The list is supplied once in the
 * constructor, and rows use the same item_sort_org layout as the category picker.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.device.DeviceOrgActivity;

import java.util.List;

/**
 * 组织适配器
 */
public class OrgAdapter extends RecyclerView.Adapter {
    //页面activity
    private DeviceOrgActivity activity;
    //组织列表
    private List<SysOrg> orgs;

    /**
     * 组织列表适配器
     * @param activity 页面activity
     * @param orgs 组织列表
     */
    public OrgAdapter(DeviceOrgActivity activity, List<SysOrg> orgs) {
        this.activity = activity;
        this.orgs = orgs;
    }

    @Override
    public OrgViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sort_org, viewGroup, false);
        return new OrgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final OrgViewHolder holder = (OrgViewHolder)viewHolder;
        final SysOrg org = orgs.get(i);
        holder.nameView.setText(org.getOrgName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("ORG_ID", org.getId());
                intent.putExtra("ORG_NAME", org.getOrgName());
                // Code 0 keeps this pick distinct from DeviceClassAdapter's code 1 on the same
                // activity.
                activity.setResult(0, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return orgs == null ? 0 : orgs.size();
    }

    public class OrgViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout itemLayout;
        private final TextView nameView; //组织名称

        public OrgViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_org_sort);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
