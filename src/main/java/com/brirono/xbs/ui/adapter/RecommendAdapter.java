/*
 * Lists recommended commodities as cards with a name, price and image, and opens the commodity
 * detail screen when a card is tapped. inflateHolder takes the adapter's context field from the
 * parent, so it is set before any holder exists, and every holder shares it for Glide and for
 * starting the detail activity. Each holder keeps the id of the commodity it last bound and sends
 * it under "COMMODITY_INFO_ID" on a tap.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommodityInfo;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;

import java.math.BigDecimal;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {

    private List<EsCommodityInfo> items;
    private Context context;

    /**
     * With this constructor the list starts as null and no rows show until setItems is called.
     */
    public RecommendAdapter() {
    }

    public RecommendAdapter(List<EsCommodityInfo> items) {
        this.items = items;
    }

    public void setItems(List<EsCommodityInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((RecommendHolder)viewHolder,i);
    }

    public RecommendHolder inflateHolder(ViewGroup viewGroup, int i) {
        // Stored each time a holder is created; holders read it later in bind and onItemClick.
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recommend,viewGroup,false);
        return new RecommendHolder(itemView);
    }

    public void bindHolder(RecommendHolder viewHolder, int i) {
        viewHolder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public class RecommendHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView nameView,priceView;
        private String commodityId;

        public RecommendHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_recommended);
            nameView = itemView.findViewById(R.id.tv_shop_name);
            priceView = itemView.findViewById(R.id.tv_shop_price);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Uses the id from the latest bind, so a holder that was never bound with a commodity
         * sends null.
         */
        private void onItemClick(View itemView){
            Intent intent = new Intent(context, ShopDetailActivity.class);
            intent.putExtra("COMMODITY_INFO_ID",commodityId);
            context.startActivity(intent);
        }

        private void bind(final EsCommodityInfo commodityInfo){
            // A null entry leaves the holder showing its previous commodity and keeping its
            // previous id.
            if (commodityInfo!=null){
                commodityId = commodityInfo.getId();
                nameView.setText(commodityInfo.getName());
                BigDecimal marketingPrice = commodityInfo.getMarketingPrice();
                // BigDecimal's toString keeps the scale, so a price of 19.90 shows as "¥ 19.90".
                priceView.setText(String.format("¥ %s",marketingPrice));
                Glide.with(context).load(commodityInfo.getTitleImg()).placeholder(R.drawable.ic_place_120120).into(image);
            }
        }
    }
}
