/*
 * Home-screen version of the service list. Each cell shows a service picture, its name and a
 * single price, and a tap opens the same introduction pages as RepairServiceAdapter. It is tied to
 * a support Fragment instead of an Activity, so the fragment starts the page and owns the Glide
 * loads. The list is fixed at construction, and bind stores the service id and type id for the
 * click handler.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.ui.activity.delivery.DeliveryIntroduceActivity;
import com.brirono.xbs.ui.activity.repair.RepairIntroduceActivity;

import java.math.BigDecimal;
import java.util.List;

public class RepairServiceFragmentAdapter extends RecyclerView.Adapter {

    private Fragment fragment;
    private List<RepairService> services;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((RepairServiceFragmentViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The list is kept by reference; a null list shows no rows.
     */
    public RepairServiceFragmentAdapter(Fragment fragment, List<RepairService> services) {
        this.fragment = fragment;
        this.services = services;
    }

    /**
     * 创建Holder
     */
    public RepairServiceFragmentViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_repair, parent, false);
        return new RepairServiceFragmentViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindViewHolder(RepairServiceFragmentViewHolder vh, int position) {
        vh.bind(services.get(position));
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public class RepairServiceFragmentViewHolder extends RecyclerView.ViewHolder {

        private String repairId;
        private Integer serviceTypeId;
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView priceView;

        public RepairServiceFragmentViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_repair);
            nameView = itemView.findViewById(R.id.tv_repair_name);
            priceView = itemView.findViewById(R.id.tv_price);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * 打开服务介绍页，类型 50 为配送服务
         */
        private void onItemClick(View v) {
            // The fragment's activity is used only as the Intent context; fragment.startActivity
            // does the launch.
            Intent intent = new Intent(fragment.getActivity(), serviceTypeId == 50 ? DeliveryIntroduceActivity.class : RepairIntroduceActivity.class);
            intent.putExtra("REPAIR_ID", repairId);
            fragment.startActivity(intent);
        }

        /**
         * 绑定数据
         */
        private void bind(RepairService rs) {
            repairId = rs.getId();
            serviceTypeId = rs.getServiceTypeId();

            // 填充名称
            nameView.setText(rs.getServiceName());

            // 填充价格
            if (TextUtils.isEmpty(rs.getActivitySubject())) {
                BigDecimal amount = rs.getDefaultPrice().add(rs.getUnitPrice());
                priceView.setText(String.format("¥ %s", amount));
            } else {
                BigDecimal amount = rs.getActivityDefaultPrice().add(rs.getActivityUnitPrice());
                priceView.setText(String.format("¥ %s", amount));
            }

            // 填充图片地址
            String url = rs.getTitleImg();
            // Glide.with(fragment) ties the image request to the fragment's lifecycle rather than
            // to the activity's.
            Glide.with(fragment).load(url).placeholder(R.drawable.ic_place_120120).into(imageView);

        }
    }
}
