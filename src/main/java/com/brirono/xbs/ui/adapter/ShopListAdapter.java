/*
 * Shows commodities as rows with a picture, name, price and evaluation count, and opens the
 * commodity detail screen when a row's content area is tapped. The list from the constructor or
 * from setCommodities is read directly, and setCommodities refreshes all rows. Each holder is its
 * own click listener and stores the id of the commodity it last bound, which the click handler
 * puts into the detail intent.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;

import java.math.BigDecimal;
import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopViewHolder> {

    private Activity activity;
    /**
     * Null gives an empty list.
     */
    private List<EsCommodityInfo> commodities;

    public ShopListAdapter(Activity activity, List<EsCommodityInfo> commodities) {
        this.activity = activity;
        this.commodities = commodities;
    }

    public void setCommodities(List<EsCommodityInfo> commodities) {
        this.commodities = commodities;
        this.notifyDataSetChanged();
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list, parent, false);
        return new ShopViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        holder.bindCommodity(commodities.get(position));
    }

    @Override
    public int getItemCount() {
        return commodities == null ? 0 : commodities.size();
    }

    /**
     * The holder itself serves as the click listener, registered once in the constructor, and
     * reads the stored id only when a tap happens.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by every bindCommodity call, so a tap opens the commodity the row currently shows.
         */
        private String commodityId;
        private final ImageView imageView;
        private TextView descView;
        private TextView priceView;
        private TextView commentCountView;
        private TextView commentsView;
        private RelativeLayout contentLayout;

        public ShopViewHolder(final View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.shop_picture);
            descView = itemView.findViewById(R.id.tv_shop_desc);
            priceView = itemView.findViewById(R.id.tv_shop_price);
            commentCountView = itemView.findViewById(R.id.tv_shop_comment);
            commentsView = itemView.findViewById(R.id.tv_shop_comments);
            contentLayout = itemView.findViewById(R.id.rl_shopContent);
            contentLayout.setOnClickListener(this);
        }

        public void bindCommodity(EsCommodityInfo commodity) {
            commodityId = commodity.getId();

            String title = commodity.getName();
            // The name is written only when it is non-empty.
            if (!TextUtils.isEmpty(title)) {
                descView.setText(title);
            }

            BigDecimal price = commodity.getMarketingPrice();
            // The BigDecimal's string form follows a currency sign, e.g. 12.50 shows as "¥ 12.50".
            String priceFm = String.format("¥ %s", price);
            priceView.setText(priceFm);

            if (commodity.getEvaluationCount() != null) {
                // The count is followed by a fixed suffix, and the text is written only when the
                // count is non-null.
                commentCountView.setText(commodity.getEvaluationCount().toString() + "条评论");
            }

            String imgPath = commodity.getTitleImg();
            // Glide centre-crops the title image into the view and shows a placeholder drawable
            // while it loads.
            Glide.with(activity)
                    .load(imgPath)
                    .centerCrop()
                    .placeholder(R.drawable.ic_place_120120)
                    .into(imageView);
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The id check limits navigation to taps on the content layout.
            if (id == R.id.rl_shopContent) {
                Intent intent = new Intent(activity, ShopDetailActivity.class);
                // The detail screen gets the commodity id under the COMMODITY_INFO_ID extra.
                intent.putExtra("COMMODITY_INFO_ID", commodityId);
                activity.startActivity(intent);
            }
        }
    }
}
