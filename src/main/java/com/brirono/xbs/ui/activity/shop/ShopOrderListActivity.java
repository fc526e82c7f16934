/*
 * Shows an order confirmation screen for the shopping-cart items passed in the launching Intent,
 * fills the delivery fields from the user's default address, and submits the purchase. Control
 * starts in onCreate, which wires the views and then reads the carts from the Intent and asks for
 * the default address. When that address arrives it sets cityId and calls loadExpressFee, whose
 * response showFees sums into the postage, goods-cost and amount-paid views. Picking another
 * address through AddressUserActivity refills the same fields and reloads the fees. submitOrder
 * reads the contact values back from the text views, posts them with cartIds, and hands the
 * returned payment record to PayActivity.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.bean.shop.CommodityPayRecord;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.bean.shop.CommodityShoppingCart;
import com.brirono.xbs.ui.adapter.ShoppingCartAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopOrderListActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView userNameView, phoneView, addressView, expressFeeView, costView, totalPriceView;
    private RecyclerView goodsRecyclerView;
    private TextView doorView;
    private TextView submitView;
    private ArrayList<String> cartIds;
    private List<CommodityShoppingCart> goodsOrders;

    /**
     * Set only from an address, either the default one or one returned by the picker. Until then
     * it is empty and loadExpressFee sends nothing.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_list);
        initViews();
        loadData();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView centerView = (TextView) findViewById(R.id.tv_center);
        centerView.setText("提交订单");

        userNameView = (TextView) findViewById(R.id.tv_user_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        doorView = (TextView) findViewById(R.id.tv_door);
        expressFeeView = (TextView) findViewById(R.id.tv_express_fee);
        costView = (TextView)findViewById(R.id.tv_cost);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        submitView = (TextView) findViewById(R.id.tv_submit);
        goodsRecyclerView = (RecyclerView)findViewById(R.id.rv_goods_orders);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        submitView.setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressUserActivity.class);
                // Request code 2 is the one onActivityResult matches to read the chosen address.
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
        }
    }

    private void loadData(){
        loadDefaultAddress();
        // Unchecked cast of the serialized extra. A missing extra gives null, which the adapter
        // receives as is and which makes loadExpressFee return early.
        goodsOrders = (List<CommodityShoppingCart>) getIntent().getSerializableExtra("GOODS_ORDERS");
        // cartIds is sent to the server and goodsOrders is only displayed, so the two must
        // describe the same carts.
        cartIds = getIntent().getStringArrayListExtra("GOODS_ID");
        goodsRecyclerView.setAdapter(new ShoppingCartAdapter2(this, goodsOrders));
    }

    private void loadDefaultAddress(){
        BeanRequest<SysUserAddress> request = new BeanRequest<>("/a/u/address/getUserDefaultAddress", RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                BaseResp<SysUserAddress> baseResp = (BaseResp<SysUserAddress>)object;
                SysUserAddress address = baseResp.getData();
                // No default address leaves the contact fields empty, so submitOrder will stop at
                // its first check until the user picks one.
                if(address != null) {
                    cityId = address.getCity().getId();
                    userNameView.setText(address.getLinkMan());
                    phoneView.setText(address.getLinkTel());
                    addressView.setText(address.getDetailAddress());
                    doorView.setText(address.getHouseNumer());
                    loadExpressFee();
                }
            }
        });
    }

    private void loadExpressFee(){
        // Both guards return silently, leaving the fee views with whatever text they already show.
        if(TextUtils.isEmpty(cityId))return;
        if(goodsOrders == null || goodsOrders.size() == 0){
            return;
        }
        Map<String,Object> params = new HashMap<>();
        // The body is a map whose only key holds the cart id list. The reply is a list of cart
        // entries that showFees sums.
        params.put("commodityCartIds", cartIds);
        BeanListRequest<CommodityShoppingCart> request = new BeanListRequest<>("/a/u/commodity/cart/getMutiOrderFeeInCart/"+cityId, RequestMethod.POST, CommodityShoppingCart.class);
        request.setRequestBody(params);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                BaseResp<List<CommodityShoppingCart>> baseResp = (BaseResp<List<CommodityShoppingCart>>)object;
                showFees(baseResp.getData());
            }
        });
    }

    private void showFees(List<CommodityShoppingCart> commodityShoppingCartList){
        // A null list leaves the previously shown totals untouched.
        if(commodityShoppingCartList != null){
            // BigDecimal addition keeps decimal amounts exact. For example, postage 5.00 plus 3.50
            // gives 8.50, shown as "¥ 8.50", with no binary rounding.
            BigDecimal totalOrderFee = new BigDecimal(0.0D);
            BigDecimal totalPostageFee = new BigDecimal(0.0D);
            BigDecimal totalFee = new BigDecimal(0.0);
            for(CommodityShoppingCart cart:commodityShoppingCartList){
                 totalOrderFee = totalOrderFee.add(cart.getOrderFee());
                 totalPostageFee = totalPostageFee.add(cart.getPostageFee());
                 totalFee = totalFee.add(cart.getTotalFee());
            }
            // Postage, goods cost and the amount actually paid each go to their own view. The last
            // one carries the "实付" (amount paid) label.
            expressFeeView.setText(String.format("¥ %s", totalPostageFee.toString()));
            costView.setText(String.format("¥ %s", totalOrderFee.toString()));
            totalPriceView.setText(String.format("实付 ¥ %s", totalFee.toString()));

        }
    }

    private void submitOrder(){
        // The checks run in order and stop at the first empty field with a toast. The values are
        // read back from the views, so the last address loaded is the one sent.
        String userName = userNameView.getText().toString();
        if(TextUtils.isEmpty(userName)){
            showToast("联系人不能为空");
            return;
        }
        String phone = phoneView.getText().toString();
        if(TextUtils.isEmpty(phone)){
            showToast("联系人电话不能为空");
            return;
        }
        String doorplate = doorView.getText().toString();
        if(TextUtils.isEmpty(doorplate)){
            showToast("地址门牌号不能为空");
            return;
        }
        String address = addressView.getText().toString();
        if(TextUtils.isEmpty(address)){
            showToast("联系地址不能为空");
            return;
        }

        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setHouseNum(doorplate);
        purchaseRecord.setTel(phone);
        purchaseRecord.setLinkMan(userName);
        purchaseRecord.setAddress(address);
        // The city is sent as an Area built from cityId alone.
        purchaseRecord.setCity(new Area(cityId));
        purchaseRecord.setCommodityCartIds(cartIds);
        BeanRequest<CommodityPayRecord> request = new BeanRequest<>("/a/u/commodity/buyCommodityInCart", RequestMethod.POST, CommodityPayRecord.class);
        request.setRequestBody(purchaseRecord);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                BaseResp<CommodityPayRecord> baseResp = (BaseResp<CommodityPayRecord>)object;
                CommodityPayRecord payRecord = baseResp.getData();
                // A null payment record keeps the user on this screen with no message.
                if(payRecord != null) {
                    Intent intent = new Intent(ShopOrderListActivity.this, PayActivity.class);
                    intent.putExtra("PAY_ID", payRecord.getId());
                    // The total is passed as a double, and PAY_TYPE is the fixed value 102.
                    intent.putExtra("PAY_COST", payRecord.getTotalFee().doubleValue());
                    intent.putExtra("PAY_TYPE", 102);
                    startActivity(intent);
                    // finish removes this screen, so backing out of PayActivity does not return to
                    // the already submitted order.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent ends here, so closing the picker without a choice leaves the fields
        // and fees as they were.
        if(data == null)return;
        if(requestCode == 2){
            SysUserAddress address = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
            if(address != null) {
                cityId = address.getCity().getId();
                userNameView.setText(address.getLinkMan());
                phoneView.setText(address.getLinkTel());
                addressView.setText(address.getDetailAddress());
                doorView.setText(address.getHouseNumer());
                // A different city can change postage, so the fees are reloaded.
                loadExpressFee();
            }
        }
    }
}
