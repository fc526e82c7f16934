/*
 * Shows repair services as grid cells with a picture, name and price, and opens an introduction
 * page for a service when its cell is tapped. RepairItemAdapter creates one instance per category
 * row and passes in that category's service list. bind stores the service id and type id on the
 * holder, and onItemClick reads them to pick and start the target activity. A tap therefore always
 * refers to the cell's latest bind.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.BaseUtils;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.ui.activity.delivery.DeliveryIntroduceActivity;
import com.brirono.xbs.ui.activity.repair.RepairIntroduceActivity;

import java.math.BigDecimal;
import java.util.List;

public class RepairServiceAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<RepairService> services;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((RepairServiceViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public RepairServiceAdapter(Activity activity, List<RepairService> services) {
        this.activity = activity;
        this.services = services;
    }

    /**
     * 创建Holder
     */
    public RepairServiceViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repair_item, parent, false);
        return new RepairServiceViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindViewHolder(RepairServiceViewHolder vh, int position) {
        vh.bind(services.get(position));
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public class RepairServiceViewHolder extends RecyclerView.ViewHolder {

        private String repairId;
        private Integer serviceTypeId;
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView newPriceView;
        private final TextView oldPriceView;

        public RepairServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_repair_item);
            nameView = itemView.findViewById(R.id.tv_repair_item);
            newPriceView = itemView.findViewById(R.id.tv_new_price);
            oldPriceView = itemView.findViewById(R.id.tv_old_price);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * 打开服务介绍页，类型 50 为配送服务
         */
        private void onItemClick(View v) {
            // The target activity is chosen by the type id, and either activity receives the
            // service id under the REPAIR_ID key.
            Intent intent = new Intent(activity, serviceTypeId == 50 ? DeliveryIntroduceActivity.class : RepairIntroduceActivity.class);
            intent.putExtra("REPAIR_ID", repairId);
            activity.startActivity(intent);
        }

        /**
         * 绑定数据
         */
        public void bind(RepairService rs) {
            repairId = rs.getId();
            serviceTypeId = rs.getServiceTypeId();

            // 填充名称
            nameView.setText(rs.getServiceName());

            // 填充价格
            if (TextUtils.isEmpty(rs.getActivitySubject())) {
                BigDecimal amount = rs.getDefaultPrice().add(rs.getUnitPrice());
                newPriceView.setText(String.format("¥ %s", amount));
                // The old-price visibility is set in both branches so that a recycled cell never
                // keeps the other branch's state.
                oldPriceView.setVisibility(View.GONE);
            } else {
                BigDecimal activityAmount = rs.getActivityDefaultPrice().add(rs.getActivityUnitPrice());
                BigDecimal regularAmount = rs.getDefaultPrice().add(rs.getUnitPrice());
                newPriceView.setText(String.format("¥ %s", activityAmount));
                oldPriceView.setText(BaseUtils.setLine(String.format("¥ %s ", regularAmount)));
                oldPriceView.setVisibility(View.VISIBLE);
            }

            // 填充图片地址
            String url = rs.getTitleImg();
            // Shows the placeholder image until the title image loads.
            Glide.with(activity).load(url).placeholder(R.drawable.ic_place_120120).into(imageView);

        }

    }
}
