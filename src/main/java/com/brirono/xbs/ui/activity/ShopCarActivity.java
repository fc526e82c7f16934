/*
 * Shows the user's paged shopping cart and tracks which items are chosen and in what quantity, so
 * the user can edit, delete or check out the selection. Two loaders share one endpoint and the
 * page state. loadCart feeds handleCartResult for the first load, load-more and the reload after a
 * delete. loadCartForRefresh feeds refreshCart for pull-to-refresh, which also clears every item's
 * chosen state. Selection is stored on each item's commodity; the adapter's check and count
 * callbacks and the select-all box call updateTotals to rebuild the price and count labels.
 * Quantity changes stay local until edit mode is left.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.CommodityShoppingCart;
import com.brirono.xbs.data.req.CommodityCartReq;
import com.brirono.xbs.data.resp.CommodityShoppingCartResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.CartAdapter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopCarActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, CartAdapter.CartItemCheckListener, CartAdapter.CartCountListener {

    private TextView editButton, totalPriceView, settleButton, deleteButton;
    private CheckBox selectAllBox;
    private LinearLayout emptyView;
    private RelativeLayout bottomBar;
    /**
     * Set only inside the delayed gesture tasks and cleared by the response handlers. They decide
     * whether a response replaces the list or appends to it; with neither set, the list is
     * reloaded.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private XRecyclerView recyclerView;
    private CartAdapter adapter;
    private List<CommodityShoppingCart> cartItems;
    /**
     * One-based page shared by both loaders. onLoadMore increments it before loading, a failed
     * loadCart load-more decrements it, and refresh and a successful delete reset it to 1.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Changed only by the tv_edit button and mirrored into the adapter. Switching from 1 back to 0
     * also sends quantities to the server.
     */
    private int editMode = 0;//标识是不是处于编辑状态下，默认为0代表非编辑状态
    /**
     * Rebuilt from zero on each updateTotals call, never adjusted step by step.
     */
    private double totalPrice = 0;//合计价格
    private int selectedCount = 0;//标记选中的商品个数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        initViews();
        loadCart();
    }

    private void initViews() {
        editButton = (TextView) findView(R.id.tv_edit);
        totalPriceView = (TextView) findView(R.id.tv_total_price);
        settleButton = (TextView) findView(R.id.tv_cart_cal);
        deleteButton = (TextView) findView(R.id.tv_cart_delete);
        selectAllBox = (CheckBox) findView(R.id.cb_all);
        emptyView = (LinearLayout) findView(R.id.rl_empty);
        bottomBar = (RelativeLayout) findView(R.id.rl_bottom);
        cartItems = new ArrayList<>();
        recyclerView = (XRecyclerView) findView(R.id.shop_rv);
        recyclerView.setXRecyclerViewListener(this);
        // Both gestures start enabled. The first response turns load-more off if that page holds
        // fewer than 10 items.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new CartAdapter(this, cartItems);
        // The casts only pick which listener interface is meant; this activity implements both
        // callbacks itself.
        adapter.setOnItemCheckListener((CartAdapter.CartItemCheckListener) this);
        adapter.setOnCountListener((CartAdapter.CartCountListener) this);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        findView(R.id.shop_back).setOnClickListener(this);


    }

    private void loadCart() {
        //获取购物车列表
        String url = "a/u/commodity/cart/myCart/" + page + "/" + pageSize;
        // For example, page 2 requests a/u/commodity/cart/myCart/2/10.
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                CommodityShoppingCartResp resp = JsonUtils.fromJson(s, CommodityShoppingCartResp.class);
                handleCartResult(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed refresh stops the indicator with a failure state. A failed load-more
                // steps page back, so the next attempt asks for the same page again.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }


    /**
     * Called only from onRefresh. It differs from loadCart only in sending the response to
     * refreshCart, and its load-more error branch leaves page as it is.
     */
    private void loadCartForRefresh() {
        //获取购物车列表
        String url = "a/u/commodity/cart/myCart/" + page + "/" + pageSize;
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                CommodityShoppingCartResp resp = JsonUtils.fromJson(s, CommodityShoppingCartResp.class);
                refreshCart(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleCartResult(CommodityShoppingCartResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        // A null response hides the list, edit button and bottom bar and shows the empty view. It
        // then returns before cartItems is touched.
        if (resp == null) {
            recyclerView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<CommodityShoppingCart> resultList = resp.getData();
        // Null data shows the same empty layout but does not return. The branches below guard
        // their list updates against null, though the no-flag branch still clears the list first.
        if (resultList == null) {
            recyclerView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Fewer than 10 items marks the last page, so 4 items turns load-more off. The bottom
            // bar shows either way, and an empty non-null list does not bring up the empty view.
            if (resultList.size() < 10) {
                recyclerView.setLoadMore(false);
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setLoadMore(true);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        if (isRefreshing) {
            isRefreshing = false;
            if (resultList != null) {
                cartItems.clear();
                cartItems.addAll(resultList);
                adapter.setData(cartItems);
            }
        } else if (isLoadingMore) {
            // For example, with 10 rows shown and 10 new ones, rows 10 to 19 are inserted and only
            // that range is notified. Totals are not recomputed here.
            isLoadingMore = false;
            if (resultList != null) {
                cartItems.addAll(cartItems.size(), resultList);
                adapter.notifyItemRangeInserted(cartItems.size() - resultList.size(), resultList.size());
            } else {
                recyclerView.loadMoreComplete();
            }

        } else {
            // With neither flag set (first load or reload after a delete), the list is replaced
            // and totals recomputed. Chosen flags are kept as they arrive, unlike in refreshCart.
            cartItems.clear();
            adapter.notifyDataSetChanged();
            if (resultList != null) {
                cartItems.addAll(resultList);
                adapter.setData(cartItems);
                updateTotals();
            }
        }
    }

    /**
     * Handles a response like handleCartResult, except that the refresh and no-flag branches clear
     * every chosen flag and uncheck select-all before recomputing totals. A refresh therefore
     * starts with nothing selected.
     */
    private void refreshCart(CommodityShoppingCartResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        List<CommodityShoppingCart> resultList = resp.getData();
        if (resultList == null) {
            recyclerView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (resultList.size() < 10) {
                recyclerView.setLoadMore(false);
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setLoadMore(true);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        if (isRefreshing) {
            isRefreshing = false;
            if (resultList != null) {
                cartItems.clear();
                cartItems.addAll(resultList);
                // Each item must carry a non-null commodity, as every loop over cartItems assumes.
                for (int i = 0; i < cartItems.size(); i++) {
                    cartItems.get(i).getCommodity().setChoosed(false);
                }
                selectAllBox.setChecked(false);
                updateTotals();
                adapter.setData(cartItems);
            }
        } else if (isLoadingMore) {
            isLoadingMore = false;
            // Appended items keep their chosen state, and totals are not recomputed.
            if (resultList != null) {
                cartItems.addAll(cartItems.size(), resultList);
                adapter.notifyItemRangeInserted(cartItems.size() - resultList.size(), resultList.size());
            }
        } else {
            if (resultList != null) {
                cartItems.clear();
                cartItems.addAll(resultList);
                for (int i = 0; i < cartItems.size(); i++) {
                    cartItems.get(i).getCommodity().setChoosed(false);
                }
                selectAllBox.setChecked(false);
                adapter.setData(cartItems);
                updateTotals();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_back:
                finish();
                break;
            case R.id.tv_edit:
                // Entering edit mode swaps the price and settle controls for the delete button.
                // Leaving it restores them and posts every current quantity through syncCartEdits.
                if (editMode == 0) {
                    totalPriceView.setVisibility(View.GONE);
                    settleButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    editButton.setText("完成");
                    editMode = 1;
                } else {
                    totalPriceView.setVisibility(View.VISIBLE);
                    settleButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    editButton.setText("编辑");
                    editMode = 0;
                    syncCartEdits();
                }
                adapter.setEditMode(editMode);
                break;
            case R.id.cb_all:
                toggleSelectAll();
                break;
            case R.id.tv_cart_cal:
                // Checkout requires the shared login flag. Otherwise toLogin runs and the
                // selection stays as it is.
                if (LoginState.isLoggedIn) {
                    checkout();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_cart_delete:
                deleteSelected();
                break;
        }
    }

    private void confirmDelete(final List<String> cartIds) {
        // Outside touches do not dismiss the dialog. tv_cancel just closes it; tv_sure closes it
        // and deletes the cart ids captured when the dialog was opened.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText("确定要删除商品吗？");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteCartItems(cartIds);
            }
        });
    }

    private void checkout() {
        // Collects chosen items and their cart ids in list order. With none chosen it shows a
        // prompt and stays; otherwise it opens ShopOrderListActivity with both lists and finishes
        // this screen.
        if (cartItems != null) {
            List<CommodityShoppingCart> goodsList = new ArrayList<>();
            ArrayList<String> cartIds = new ArrayList<>();
            for (int i = 0; i < cartItems.size(); i++) {
                CommodityShoppingCart cart = cartItems.get(i);
                CommodityInfo info = cart.getCommodity();
                boolean choosed = info.isChoosed();
                if (choosed) {
                    cartIds.add(cart.getId());
                    goodsList.add(cartItems.get(i));
                }
            }
            if (goodsList.size() == 0) {
                showToast("请选择要提交的商品!");
            } else {
                Intent intent = new Intent(this, ShopOrderListActivity.class);
                // The chosen items travel as one Serializable extra, so each element must itself
                // be serializable for the intent to carry it.
                intent.putExtra("GOODS_ORDERS", (Serializable) goodsList);
                intent.putExtra("GOODS_ID", cartIds);
                startActivity(intent);
                finish();
            }
        }
    }

    //同步购物车列表中每项的数量
    private void syncCartEdits() {
        // Sends the id and current quantity of every loaded item, not only chosen ones. An empty
        // cart sends nothing, and the success response is not read.
        List<CommodityShoppingCart> shoppingCarts = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            CommodityShoppingCart cart = cartItems.get(i);
            CommodityShoppingCart cartEdit = new CommodityShoppingCart(cart.getId(), cart.getPurchaseAmount());
            shoppingCarts.add(cartEdit);
        }
        if (shoppingCarts.size() == 0) {
            return;
        }
        CommodityCartReq cartReq = new CommodityCartReq();
        cartReq.setCommodityShoppingCarts(shoppingCarts);

        //请求同步购物车
        String url = "a/u/commodity/cart/editMyCarts";
        httpClient.post(this, url, JsonUtils.toJson(cartReq), new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void deleteSelected() {
        // ids only detects an empty selection; the cart ids are what confirmDelete eventually
        // sends.
        List<String> ids = new ArrayList<>();
        List<String> cartIds = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            CommodityInfo info = cartItems.get(i).getCommodity();
            boolean choosed = info.isChoosed();
            if (choosed) {
                ids.add(info.getId());
                cartIds.add(cartItems.get(i).getId());
            }
        }
        if (ids.size() == 0) {
            showToast("请选择要删除的商品");
        } else {
            confirmDelete(cartIds);
        }
    }

    private void deleteCartItems(List<String> ids) {
        // A CommodityShoppingCart built with the no-argument constructor serves only as the
        // request body carrying the ids.
        CommodityShoppingCart shoppingCart = new CommodityShoppingCart();
        shoppingCart.setCommodityCartIds(ids);
        String json = JsonUtils.toJson(shoppingCart);
        //删除购物车中的商品
        String url = "a/u/commodity/cart/removeMyCartByIds";
        httpClient.post(this, url, json, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // After a delete the cart is reloaded from page 1 with neither flag set, so the
                // list is replaced.
                page = 1;
                loadCart();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    //选择或取消全部商品
    private void toggleSelectAll() {
        for (int i = 0; i < cartItems.size(); i++) {
            cartItems.get(i).getCommodity().setChoosed(selectAllBox.isChecked());
        }
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    //每次商品选中状态变化后调用此方法，即对合计价格进行更新，对其total以及结算按钮进行更新
    private void updateTotals() {
        // Price times quantity is summed over the chosen items. For example, chosen items at 12.5
        // x 2 and 3 x 1 give 28.00 with a count of 2.
        selectedCount = 0;
        totalPrice = 0;

        for (int i = 0; i < cartItems.size(); i++) {
            CommodityInfo info = cartItems.get(i).getCommodity();
            boolean choosed = info.isChoosed();
            if (choosed) {
                selectedCount++;
                totalPrice += info.getMarketingPrice().doubleValue() * cartItems.get(i).getPurchaseAmount();
            }
        }
        //将合计价格进行格式化
        DecimalFormat df = new DecimalFormat("0.00");
        final String toDecimal = df.format(totalPrice);
        // The label shows the ¥ sign, a space and the two-decimal total, for example ¥ 28.00.
        totalPriceView.setText(String.format("\u00A5 %s", toDecimal));
        settleButton.setText("结算" + "(" + selectedCount + ")");
    }


    //检测购物车列表是否被全选
    private boolean isAllChosen() {
        // Returns false at the first unchosen item, otherwise true, which includes an empty cart.
        boolean flag = false;
        for (int i = 0; i < cartItems.size(); i++) {
            CommodityShoppingCart cart = cartItems.get(i);
            CommodityInfo info = cart.getCommodity();
            boolean choosed = info.isChoosed();
            if (!choosed)
                return flag;
        }
        flag = true;
        return flag;
    }

    @Override
    public void onRefresh() {
        // Waits two seconds, then sets the flag, resets to page 1 and loads through
        // loadCartForRefresh.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                page = 1;
                loadCartForRefresh();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        // Load-more goes through loadCart, not loadCartForRefresh, so appended items keep their
        // chosen state.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                page++;
                loadCart();
            }
        }, 2000);
    }


    //接口回调，为CartAdapter里的checkbox选中后调用
    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {
        // Select-all is worked out from the whole list, not from the changed item, before
        // rebinding and updating totals.
        if (isAllChosen()) {//所有Item都被选中则将全选设置为选中状态
            selectAllBox.setChecked(true);
        } else {//只要有一个Item未被选中则将全选设置为未选中状态
            selectAllBox.setChecked(false);
        }
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    //加号按钮点击事件监听回调
    @Override
    public void onIncrease(int position, View countView, boolean isChoosed) {
        // Updates both the model and the row's count text directly, with no upper limit. The
        // server only sees the new amount when syncCartEdits runs on leaving edit mode.
        CommodityShoppingCart cart = cartItems.get(position);
        int current = cart.getPurchaseAmount();
        current++;
        cart.setPurchaseAmount(current);
        TextView countTextView = (TextView) countView;
        countTextView.setText("" + current);
        adapter.notifyDataSetChanged();
        updateTotals();
    }

    //减号按钮点击事件监听回调
    @Override
    public void onDecrease(int position, View countView, boolean isChoosed) {
        CommodityShoppingCart cart = cartItems.get(position);
        // Quantity never drops below 1: at 1 the click is ignored, while 3 becomes 2 and the
        // totals follow.
        int current = cart.getPurchaseAmount();
        if (current == 1)
            return;
        current--;
        cart.setPurchaseAmount(current);
        TextView countTextView = (TextView) countView;
        countTextView.setText("" + current);
        adapter.notifyDataSetChanged();
        updateTotals();
    }
}
