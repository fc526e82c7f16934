/*
 * Shows shopping cart entries as read-only rows with the commodity image, name, marketing price
 * and purchase amount, and opens the commodity detail screen when a row's content is tapped. The
 * adapter has no setter, so the list given to the constructor is the one it shows. Each bind sets
 * a new click listener that captures that row's commodity.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityShoppingCart;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;

import java.util.List;

public class ShoppingCartAdapter2 extends RecyclerView.Adapter {

    private Activity activity;
    private List<CommodityShoppingCart> carts;

    public ShoppingCartAdapter2(Activity activity, List<CommodityShoppingCart> carts) {
        this.activity = activity;
        this.carts = carts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((CartHolder)viewHolder,i);
    }

    public CartHolder inflateHolder(ViewGroup viewGroup, int i) {
        // Every row uses this one layout; it is inflated without attaching so that the
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_orders,viewGroup,false);
        return new CartHolder(itemView);
    }

    public void bindHolder(CartHolder viewHolder, int i) {
        viewHolder.bind(carts.get(i));
    }

    @Override
    public int getItemCount() {
        return carts==null?0:carts.size();
    }

    public class CartHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout container;
        private final ImageView productImage;
        private final TextView nameView,priceView,countView;

        public CartHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_shopContent);
            productImage = itemView.findViewById(R.id.iv_goods_img);
            nameView = itemView.findViewById(R.id.tv_goods_name);
            priceView = itemView.findViewById(R.id.tv_price);
            countView = itemView.findViewById(R.id.tv_shop_count);
        }

        public void bind(final CommodityShoppingCart cart){
            // The commodity, its marketing price and the purchase amount are dereferenced
            // directly, so every cart entry is expected to carry them.
            final CommodityInfo commodity = cart.getCommodity();
            SysFileMeta titleImg = commodity.getTitleImg();
            // Without a title image Glide is not called, so a recycled row keeps whatever image it
            // showed before.
            if (titleImg!=null){
                Glide.with(activity).load(titleImg.getFileContent()).placeholder(R.drawable.ic_place_120120).into(productImage);
            }
            nameView.setText(commodity.getName());
            // A marketing price of 8.5 shows as "¥ 8.5".
            priceView.setText(String.format("¥ %s",commodity.getMarketingPrice().toString()));
            String count = cart.getPurchaseAmount().toString();
            // A purchase amount of 3 shows as "x 3".
            countView.setText(String.format("x %s",count));

            // A new listener on each bind replaces the old one, so a tap opens the commodity that
            // this row now shows.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ShopDetailActivity.class);
                    // The commodity's id, not the cart entry's id, goes to the detail screen under
                    // "COMMODITY_INFO_ID".
                    intent.putExtra("COMMODITY_INFO_ID",commodity.getId());
                    activity.startActivity(intent);
                }
            });
        }
    }
}
