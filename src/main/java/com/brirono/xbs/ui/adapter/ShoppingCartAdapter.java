/*
 * Shows shopping-cart entries with picture, name, price and quantity. Normal mode opens the
 * commodity detail on tap, and edit mode shows reduce and add buttons around an editable amount.
 * The owning screen supplies the cart list and two listeners: checkbox taps go to
 * CartCheckListener with the row position, and the reduce and add buttons go to CartButtonListener
 * along with the amount field so the listener can change it. A text watcher writes typed amounts
 * straight back into the bound cart object, and setEditMode or setCarts redraws all rows.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityShoppingCart;
import com.brirono.xbs.ui.activity.shop.ShopDetailActivity;

import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.CartViewHolder> {

    private Activity activity;
    /**
     * Called on every checkbox tap, so it needs to be set before rows can be tapped.
     */
    private CartCheckListener checkListener;
    private CartButtonListener buttonListener;
    private List<CommodityShoppingCart> carts;
    /**
     * Any value other than 0 or 1 leaves both layouts at whatever visibility they already had.
     */
    private int editMode = 0; // 0:未编辑状态  1:编辑状态


    public ShoppingCartAdapter(Activity activity, List<CommodityShoppingCart> carts) {
        this.activity = activity;
        this.carts = carts;
    }

    public void setCheckListener(CartCheckListener listener) {
        this.checkListener = listener;
    }

    public void setButtonListener(CartButtonListener listener) {
        this.buttonListener = listener;
    }

    public void setCarts(List<CommodityShoppingCart> carts) {
        this.carts = carts;
        this.notifyDataSetChanged();
    }

    /**
     * Redraws all rows because the switch between the two layouts happens in bindCart.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_car, parent, false);
        return new CartViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        holder.bindCart(carts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return carts == null ? 0 : carts.size();
    }

    public class CartViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView priceView;
        private TextView countView;
        private EditText amountEdit;
        private CheckBox checkBox;
        private Button reduceButton;
        private Button addButton;
        private RelativeLayout editLayout;
        private RelativeLayout normalLayout;
        /**
         * Last text the watcher saw; the focus listener uses it to tell whether the field was left
         * empty.
         */
        private String amountText;
        /**
         * Kept so the next bindCart can detach it before writing into the field.
         */
        private TextWatcher amountWatcher;


        public CartViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.shop_picture);   //商品图
            nameView = itemView.findViewById(R.id.tv_shop_name);    //商品名称
            priceView = itemView.findViewById(R.id.tv_price);   //商品价格
            countView =  itemView.findViewById(R.id.tv_shop_count); //商品数量
            amountEdit = itemView.findViewById(R.id.et_num);    //加、减中间的数量, 可编辑
            checkBox = itemView.findViewById(R.id.cb_all);   // 是否选中
            reduceButton = itemView.findViewById(R.id.bt_reduce);
            addButton = itemView.findViewById(R.id.bt_add);
            editLayout = itemView.findViewById(R.id.rl_edit);
            normalLayout = itemView.findViewById(R.id.rl_normal);
        }

        public void bindCart(CommodityShoppingCart cart, int position) {
            // Removing the previous binding's watcher first stops the setText below from writing
            // this row's amount into the cart bound before. The new watcher is added only after
            // that setText, so binding by itself changes no cart.
            amountEdit.removeTextChangedListener(amountWatcher);
            CommodityInfo commodity = cart.getCommodity();
            final String commodityId = commodity.getId();
            // The title image's file content serves as the image source for Glide.
            Glide.with(activity).load(commodity.getTitleImg().getFileContent()).into(imageView);
            nameView.setText(commodity.getName());

            String priceFm = String.format("¥ %s", commodity.getMarketingPrice().toString());
            priceView.setText(priceFm);

            // 获取商品数量
            final String amount = cart.getPurchaseAmount().toString();
            // This captured amount is also what gets restored when the field loses focus while
            // empty, e.g. a cart holding 3 shows "x3" and the field goes back to "3".
            if (!TextUtils.isEmpty(amount)) {
                countView.setText("x" + amount);
                amountEdit.setText(amount);
            }

            // In normal mode the detail click listener is attached again on each bind; in edit
            // mode the normal layout is only hidden.
            if (editMode == 0) {
                normalLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                normalLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ShopDetailActivity.class);
                        intent.putExtra("COMMODITY_INFO_ID", commodityId);
                        activity.startActivity(intent);
                    }
                });
            }else if (editMode == 1) {
                normalLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }

            boolean isChecked = commodity.isChoosed();
            checkBox.setChecked(isChecked);
            // A click listener, not a check-change listener, is used, so the setChecked call
            // during binding does not fire it. The new state is stored on the commodity and
            // reported with the position captured at bind time.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox)v).isChecked();
                    commodity.setChoosed(isChecked);
                    checkBox.setChecked(isChecked);
                    checkListener.onItemChecked(position, isChecked);
                }
            });

            reduceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the amount field itself and the row's current checked
                    // state, so it can update the shown amount directly.
                    buttonListener.onReduce(position, amountEdit, checkBox.isChecked());
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonListener.onAdd(position, amountEdit, checkBox.isChecked());
                }
            });

            amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recorded on every change, including an empty one, for the focus check below.
                    amountText = s.toString();
                    if (!TextUtils.isEmpty(amountText)) {
                        // A leading zero resets the field to "1", which runs this watcher again
                        // and stores 1 on the cart; for example, typing 0 into an empty field
                        // turns it into 1. Any other text is trimmed, parsed and stored on the
                        // cart.
                        if (amountText.startsWith("0")) {
                            amountEdit.setText("1");
                        }else {
                            cart.setPurchaseAmount(Integer.valueOf(amountText.trim()));
                        }
                    }
                }
            };
            amountEdit.addTextChangedListener(amountWatcher);

            amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When focus leaves a field that was left empty, the amount captured at bind
                    // time is put back, and the watcher then stores it on the cart again.
                    if (!hasFocus) {
                        if (TextUtils.isEmpty(amountText)) {
                            amountEdit.setText(amount);
                        }
                    }
                }
            });
        }
    }


    /**
     * Receives the row position and the new checked state after the commodity's chosen flag has
     * already been updated.
     */
    public interface CartCheckListener {
        void onItemChecked(int position, boolean isChecked);
    }


    /**
     * Receives the row position, the amount field as a View and the row's current checked state;
     * the adapter itself never changes the amount on these taps.
     */
    public interface CartButtonListener {
        void onReduce(int position, View amountView, boolean isChecked);
        void onAdd(int position, View amountView, boolean isChecked);
    }

}
