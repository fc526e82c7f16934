/*
 * Shows the user's shopping cart as a paged list, keeps a running count and total for the chosen
 * entries, and lets the user change amounts, delete entries or go on to checkout. Pages come from
 * the cart endpoint through requestCart, and showCart merges each answer into the one list the
 * adapter displays. The flags isRefresh and isLoadMore decide whether an answer replaces or
 * extends that list. Choice and amount changes arrive through the adapter callbacks, which
 * recompute the totals. The edited amounts go back to the server only when edit mode is switched
 * off.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityCartReq;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityShoppingCart;
import com.brirono.xbs.ui.adapter.ShoppingCartAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, the list's refresh and load-more listener, and the
 * adapter's check and amount-button listener, so every change to the cart passes through the
 * methods below.
 */
public class ShopCarActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, ShoppingCartAdapter.CartCheckListener, ShoppingCartAdapter.CartButtonListener {
    private TextView tv_edit;
    private XRecyclerView shop_rv;
    private RelativeLayout rl_bottom;
    private TextView tv_total_price;
    private TextView tv_cart_cal;
    private TextView tv_cart_delete;
    private CheckBox cb_all;
    private LinearLayout rl_empty;
    // set while a "load more" request is pending
    private boolean isLoadMore;
    // set while a pull-to-refresh request is pending
    private boolean isRefresh;
    /**
     * One-based page sent with each request: load-more raises it, refresh and deletion set it back
     * to 1, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Sent after the page number in the request path.
     */
    private  int pageSize = 10;
    private ShoppingCartAdapter shoppingCartAdapter;
    /**
     * This one list object is handed to the adapter and is only cleared and refilled, never
     * replaced.
     */
    private List<CommodityShoppingCart> cartList;
    // 0 = normal mode, 1 = edit (delete) mode
    private int editMode = 0;
    /**
     * Both totals are rebuilt from scratch by calculatePrice, never adjusted step by step.
     */
    private double totalPrice = 0;
    private int checkNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        initViews();
        // The first load runs with both flags false, so showCart replaces the list with whatever
        // comes back.
        requestCart();
    }

    private void initViews() {
        tv_edit = findViewById(R.id.tv_edit);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_cart_cal = findViewById(R.id.tv_cart_cal);
        tv_cart_delete = findViewById(R.id.tv_cart_delete);
        cb_all = findViewById(R.id.cb_all);
        rl_empty = findViewById(R.id.rl_empty);
        rl_bottom = findViewById(R.id.rl_bottom);
        cartList = new ArrayList<>();
        shop_rv = findViewById(R.id.shop_rv);
        shop_rv.setXRecyclerViewListener(this);
        shop_rv.setRefresh(true);
        // Both are on at the start; showCart switches load-more off once a short page arrives.
        shop_rv.setLoadMore(true);
        shoppingCartAdapter = new ShoppingCartAdapter(this, cartList);
        shoppingCartAdapter.setCheckListener(this);
        shoppingCartAdapter.setButtonListener(this);
        shop_rv.setAdapter(shoppingCartAdapter);
        cb_all.setOnClickListener(this);
        tv_cart_delete.setOnClickListener(this);
        tv_cart_cal.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        findViewById(R.id.shop_back).setOnClickListener(this);
    }

    private void requestCart() {
        BeanListRequest<CommodityShoppingCart> request = new BeanListRequest<>("/a/u/commodity/cart/myCart/", RequestMethod.GET, CommodityShoppingCart.class);
        // The page number and the page size are added to the path in that order.
        request.path(page).path(pageSize);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                // The cast assumes that this listener always receives a BaseResp holding a list of
                // cart entries.
                handleCart((BaseResp<List<CommodityShoppingCart>>) obj);
            }

            private void handleCart(BaseResp<List<CommodityShoppingCart>> resp) {
                List<CommodityShoppingCart> carts = resp.getData();
                showCart(carts);
            }

            @Override
            public void onFailed(String code, String message) {
                // A failure in the first load or a reload after deletion sets neither flag, so the
                // screen stays as it was.
                if (isRefresh) {
                    isRefresh = false;
                    shop_rv.refreshComplete(false);
                } else if (isLoadMore) {
                    isLoadMore = false;
                    // Undoes the increment from onLoadMore so the next attempt asks for the same
                    // page again; for example, a failed page 3 leaves page at 2, and the next
                    // load-more asks for 3.
                    page = page - 1;
                    shop_rv.loadMoreComplete();
                }
            }
        });
    }

    private void showCart(List<CommodityShoppingCart> carts) {
        // The spinners are stopped here; the flags are cleared further down, where they also
        // choose how to merge.
        if (isRefresh) {
            shop_rv.refreshComplete(true);
        } else if (isLoadMore) {
            shop_rv.loadMoreComplete();
        }
        // Null data counts as an empty cart and shows the empty view in place of the list, the
        // edit button and the bottom bar.
        if (carts == null) {
            // empty cart
            shop_rv.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.INVISIBLE);
            rl_empty.setVisibility(View.VISIBLE);
        } else {
            // A page with fewer than 10 entries counts as the last one; for example, 7 entries
            // turn load-more off, while 10 keep it on.
            if(carts.size()<10){
                shop_rv.setLoadMore(false);
                rl_bottom.setVisibility(View.VISIBLE);
            }else{
                shop_rv.setLoadMore(true);
                rl_bottom.setVisibility(View.VISIBLE);
            }
        }
        // Refresh replaces the list, load-more appends to it, and a request with neither flag also
        // replaces it.
        if (isRefresh) {
            isRefresh = false;
            if (carts != null) {
                cartList.clear();
                cartList.addAll(carts);
                shoppingCartAdapter.setCarts(cartList);
                // Only the refresh branch syncs the select-all box with the reloaded choices.
                cb_all.setChecked(isAllCheck());
                calculatePrice();
            }
        } else if (isLoadMore) {
            isLoadMore = false;
            if (carts != null) {
                cartList.addAll(cartList.size(), carts);
                // The range starts at the old size; for example, 10 entries plus a page of 10
                // inserts items 10 to 19.
                shoppingCartAdapter.notifyItemRangeInserted(cartList.size() - carts.size(), carts.size());
            } else {
                shop_rv.loadMoreComplete();
            }
        } else {
            // Clearing and notifying first makes sure the old rows vanish even when this answer is
            // null.
            cartList.clear();
            shoppingCartAdapter.notifyDataSetChanged();
            if (carts != null) {
                cartList.addAll(carts);
                shoppingCartAdapter.setCarts(cartList);
                calculatePrice();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_back:
                finish();
                break;
            case R.id.tv_edit:
                // Edit mode hides the total and checkout views and shows delete; leaving it
                // restores them and saves the amounts.
                if (editMode == 0) {
                    tv_total_price.setVisibility(View.GONE);
                    tv_cart_cal.setVisibility(View.GONE);
                    tv_cart_delete.setVisibility(View.VISIBLE);
                    tv_edit.setText("\u5b8c\u6210");
                    editMode = 1;
                } else {
                    tv_total_price.setVisibility(View.VISIBLE);
                    tv_cart_cal.setVisibility(View.VISIBLE);
                    tv_cart_delete.setVisibility(View.GONE);
                    tv_edit.setText("\u7f16\u8f91");
                    editMode = 0;
                    // leaving edit mode: save the changed amounts
                    updateShopCart();
                }
                // The adapter hears the new mode in both directions.
                shoppingCartAdapter.setEditMode(editMode);
                break;
            case R.id.cb_all:
                cheekAll();
                break;
            case R.id.tv_cart_delete:
                deleteChosen();
                break;
            case R.id.tv_cart_cal:
                // Without a login, the user is sent to the login screen and no order screen opens.
                if(HttpsContext.isLogin){
                    checkout();
                }else {
                    toLogin();
                }
                break;
            default:
                break;

        }
    }

    // asks for confirmation before removing the given cart entries
    private void showDialog(List<String> idList) {
        // The dialog is shown first and then given its layout through the window, and the buttons
        // are looked up in that layout afterward.
        AlertDialog alertDialog = new AlertDialog.Builder(ShopCarActivity.this, R.style.Translucent_NoTitle).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView tv_content = alertDialog.findViewById(R.id.tv_content);
        tv_content.setText("\u786e\u5b9a\u8981\u5220\u9664\u5546\u54c1\u5417\uff1f");
        View bt_cancel = alertDialog.findViewById(R.id.tv_cancel);
        bt_cancel.setOnClickListener(v -> alertDialog.dismiss());
        View bt_sure = alertDialog.findViewById(R.id.tv_sure);
        // The dialog is dismissed before the removal request goes out; cancel removes nothing.
        bt_sure.setOnClickListener(v -> {
            alertDialog.dismiss();
            removeCarts(idList);
        });
    }

    // opens the order screen with the chosen cart entries
    private void checkout() {
        // `cartIds` holds cart entry ids, not commodity ids, in the same order as resultList.
        if(cartList==null){
            return;
        }
        List<CommodityShoppingCart> resultList = new ArrayList<>();
        ArrayList<String> cartIds = new ArrayList<>();
        for (int i = 0; i < cartList.size(); i++) {
            CommodityShoppingCart carts = cartList.get(i);
            // The chosen flag is kept on the commodity of each entry, not on the entry itself.
            if (carts.getCommodity().isChoosed()) {
                cartIds.add(carts.getId());
                resultList.add(cartList.get(i));
            }
        }
        if (resultList.size() == 0) {
            showToast("\u8bf7\u9009\u62e9\u8981\u63d0\u4ea4\u7684\u5546\u54c1!");
            return;
        }
        Intent intent = new Intent(ShopCarActivity.this, ShopOrderListActivity.class);
        // The cast relies on ArrayList being Serializable.
        intent.putExtra("GOODS_ORDERS", (Serializable) resultList);
        intent.putExtra("GOODS_ID", cartIds);
        startActivity(intent);
        // This screen is finished, so going back from the order screen does not return to the
        // cart.
        finish();
    }

    // sends the current purchase amounts of all cart entries
    private void updateShopCart() {
        List<CommodityShoppingCart> list_update = new ArrayList<>();
        // Every entry is sent, chosen or not, each as a new object that carries only its id and
        // amount.
        for (int i = 0; i < cartList.size(); i++) {
            CommodityShoppingCart carts = cartList.get(i);
            list_update.add(new CommodityShoppingCart(carts.getId(), carts.getPurchaseAmount()));
        }
        // With an empty cart no request is sent.
        if (list_update.size() == 0) {
            return;
        }
        CommodityCartReq commodityShoppingCartDto = new CommodityCartReq();
        commodityShoppingCartDto.setCommodityShoppingCarts(list_update);
        BeanRequest<Void> requestBean = new BeanRequest<>("/a/u/commodity/cart/editMyCarts", RequestMethod.POST, Void.class);
        requestBean.setRequestBody(commodityShoppingCartDto);
        sendRequest(requestBean, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleUpdate((BaseResp<Void>) obj);
            }

            // The answer is ignored; the local amounts already show the edits.
            private void handleUpdate(BaseResp<Void> resp) {

            }
        });
    }

    // collects the chosen entries and asks whether to delete them
    private void deleteChosen() {
        List<String> list_id = new ArrayList<>();
        List<String> list_cartId = new ArrayList<>();
        for (int i = 0; i < cartList.size(); i++) {
            CommodityInfo info = cartList.get(i).getCommodity();
            // If nothing is chosen, a toast is shown and no dialog opens.
            if (info.isChoosed()) {
                list_id.add(info.getId());
                list_cartId.add(cartList.get(i).getId());
            }
        }
        if (list_id.size() == 0) {
            showToast("\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u5546\u54c1");
            return;
        }
        // The dialog, and then the removal request, gets the cart entry ids, not the commodity
        // ids.
        showDialog(list_cartId);

    }

    // removes the given cart entries, then reloads the cart
    private void removeCarts(List<String> list_cartId) {
        // The request body is a cart entry object that carries only the list of ids to remove.
        CommodityShoppingCart cartDto = new CommodityShoppingCart();
        cartDto.setCommodityCartIds(list_cartId);
        BeanRequest<Void> requestBean = new BeanRequest<>("/a/u/commodity/cart/removeMyCartByIds", RequestMethod.POST, Void.class);
        requestBean.setRequestBody(cartDto);
        sendRequest(requestBean, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleRefresh((BaseResp<Void>) obj);
            }

            private void handleRefresh(BaseResp<Void> resp) {
                // With page at 1 and both flags false, the reload replaces the whole list in
                // showCart.
                page = 1;
                requestCart();
            }

        });
    }

    // selects or deselects all entries like the "all" check box
    private void cheekAll() {
        // The check box has already toggled when its click listener runs, so isChecked gives the
        // new state.
        if (cb_all.isChecked()) {
            for (int i = 0; i < cartList.size(); i++) {
                CommodityShoppingCart carts = cartList.get(i);
                CommodityInfo info = carts.getCommodity();
                info.setChoosed(true);
            }
        } else {
            for (int i = 0; i < cartList.size(); i++) {
                CommodityShoppingCart carts = cartList.get(i);
                CommodityInfo info = carts.getCommodity();
                info.setChoosed(false);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged();
        // The totals follow the new choice at once: all chosen gives the whole cart sum, none
        // chosen gives 0.
        calculatePrice();
    }


    // sums count and price of the chosen entries
    private void calculatePrice() {
        // Both totals are reset so that the loop below rebuilds them from the current choices
        // only.
        checkNum = 0;
        totalPrice = 0;
        for (int i = 0; i < cartList.size(); i++) {
            CommodityShoppingCart carts = cartList.get(i);
            CommodityInfo info = carts.getCommodity();
            if (info.isChoosed()) {
                checkNum += 1;
                // Unit price times amount is summed; for example, 12.5 × 2 plus 3.333 × 1 gives
                // 28.333.
                totalPrice += info.getMarketingPrice().doubleValue() * carts.getPurchaseAmount();
            }
        }
        // The sum is shown with exactly two decimals, so 28.333 becomes 28.33 and 0 becomes 0.00.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String string = decimalFormat.format(totalPrice);
        tv_total_price.setText(String.format("\u00A5 %s", string));
        tv_cart_cal.setText("\u7ed3\u7b97(" + checkNum + ")");
    }

    @Override
    public void onRefresh() {
        // The request waits two seconds, and the flags are set only when it fires, so they stay
        // false until then.
        new Handler().postDelayed(() -> {
            isRefresh = true;
            page = 1;
            requestCart();
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(() -> {
            isLoadMore = true;
            // The page is raised before the request; onFailed lowers it again if the request
            // fails.
            page = page + 1;
            requestCart();
        }, 2000);
    }

    @Override
    public void onItemChecked(int position, boolean check) {
        // The select-all box is re-derived from the whole list, so it clears as soon as one entry
        // is unchosen.
        if (isAllCheck()) {
            cb_all.setChecked(true);
        } else {
            cb_all.setChecked(false);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        calculatePrice();
    }

    @Override
    public void onAdd(int position, View root, boolean isChecked) {
        // There is no upper limit, and the new amount stays local until edit mode is next left.
        CommodityShoppingCart carts = cartList.get(position);
        int num = carts.getPurchaseAmount();
        num += 1;
        carts.setPurchaseAmount(num);
        ((TextView) root).setText(String.valueOf(num));
        shoppingCartAdapter.notifyDataSetChanged();
        calculatePrice();
    }

    @Override
    public void onReduce(int position, View root, boolean isChecked) {
        CommodityShoppingCart carts = cartList.get(position);
        int num = carts.getPurchaseAmount();
        // The amount never drops below 1; reducing at 1 changes nothing, and removal goes through
        // delete instead.
        if (num == 1) {
            return;
        }
        num -= 1;
        carts.setPurchaseAmount(num);
        ((TextView) root).setText(String.valueOf(num));
        shoppingCartAdapter.notifyDataSetChanged();
        calculatePrice();
    }

    // true when every entry is chosen
    private boolean isAllCheck() {
        // An empty cart counts as all chosen, because the loop finds nothing unchosen.
        boolean isAllCheck = true;
        for (int i = 0; i < cartList.size(); i++) {
            if (!cartList.get(i).getCommodity().isChoosed()) {
                return false;
            }
        }
        return isAllCheck;
    }

}
