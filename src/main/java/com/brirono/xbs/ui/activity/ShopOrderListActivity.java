/*
 * Checks out several shopping-cart items in one submission. onCreate binds the views, then
 * loadGoods reads the cart items and their ids from the intent and requests the default address.
 * Each address, whether the default or one picked in AddressUserActivity, fills the contact
 * fields, sets cityId and reloads fees. loadFees posts the cart ids for that city, and bindFees
 * totals the returned goods, postage and payable amounts. Submitting checks the four contact
 * fields, posts them with the city and cart ids, and hands the returned pay record to PayActivity.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.CommodityPayRecord;
import com.brirono.xbs.data.bean.CommodityPurchaseRecord;
import com.brirono.xbs.data.bean.CommodityShoppingCart;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.resp.CommodityShoppingCartResp;
import com.brirono.xbs.data.resp.SysUserAddressResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.OrderGoodsAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description: 商城提交多订单界面
 */
public class ShopOrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Contact values are read back from these views at submit time, so the address bound last is
     * the one that gets ordered.
     */
    private TextView acceptName,phone,address,doorNumber,expressFee,cost,totalPrice,submitButton;

    private RecyclerView goodsRecycler;

    /**
     * Cart items from the "GOODS_ORDERS" extra; they are only displayed and checked for presence
     * before loading fees, while the fees themselves come from the server.
     */
    private List<CommodityShoppingCart> cartList;

    /**
     * City of the current address, used in the fee and order requests; it is null when the address
     * has no city.
     */
    private String cityId;

    /**
     * Cart ids from the "GOODS_ID" extra; these, not cartList, identify the items to the server.
     */
    private ArrayList<String> cartIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_list);

        initViews();
        loadGoods();
    }

    private void initViews(){
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("提交订单");

        acceptName = (TextView) findView(R.id.tv_user_name);
        phone = (TextView) findView(R.id.tv_phone);
        address = (TextView) findView(R.id.tv_address);
        doorNumber = (TextView) findView(R.id.tv_door);
        expressFee = (TextView) findView(R.id.tv_express_fee);
        cost = (TextView) findView(R.id.tv_cost);
        totalPrice = (TextView) findView(R.id.tv_total_price);
        submitButton = (TextView) findView(R.id.tv_submit);
        goodsRecycler = (RecyclerView) findView(R.id.rv_goods_orders);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));

        submitButton.setOnClickListener(this);

        findView(R.id.rl_address).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address:
                // Request code 2 is the one matched in onActivityResult.
                startActivityForResult(new Intent(ShopOrderListActivity.this,AddressUserActivity.class),2);
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
        }
    }

    private void loadGoods(){
        // loadFees sends nothing if cartList is still unset when the address response is handled.
        loadDefaultAddress();  //加载配送地址

        cartList = (List<CommodityShoppingCart>) getIntent().getSerializableExtra("GOODS_ORDERS");  //商品订单

       cartIds = getIntent().getStringArrayListExtra("GOODS_ID");

        // The adapter shows the items as passed in; the fee figures are not taken from it.
        goodsRecycler.setAdapter(new OrderGoodsAdapter(ShopOrderListActivity.this,cartList));
    }

    private void loadDefaultAddress(){
        ApiClient.get(this, "a/u/address/getUserDefaultAddress", new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response sourceResponse) {
                SysUserAddressResp dataResp = JsonUtils.fromJson(response,SysUserAddressResp.class);
                if(dataResp != null){
                    SysUserAddress userAddress = dataResp.getData();
                    if(userAddress != null){
                        // A missing city leaves cityId null, and loadFees then sends no request.
                        cityId = userAddress.getCity() != null ? userAddress.getCity().getId() : null;
                        acceptName.setText(userAddress.getLinkMan());
                        phone.setText(userAddress.getLinkTel());
                        address.setText(userAddress.getDetailAddress());
                        doorNumber.setText(userAddress.getHouseNumer());
                        // Fees depend on the city, so they load only once an address is known.
                        loadFees();
                    }
                }
            }
        });
    }

    private void loadFees(){
        // Sends nothing without a city or with no cart items; the body maps commodityCartIds to
        // the id list, and the city id goes in the path.
        if(TextUtils.isEmpty(cityId) || cartList == null || cartList.size() == 0) return;
        Map<String,ArrayList<String>> paramMap = new HashMap<>();
        paramMap.put("commodityCartIds",cartIds);
        String data = JsonUtils.toJson(paramMap);
        ApiClient.postJson(this, "a/u/commodity/cart/getMutiOrderFeeInCart/" + cityId, data, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response sourceResponse) {
                CommodityShoppingCartResp dataResp = JsonUtils.fromJson(response,CommodityShoppingCartResp.class);
                bindFees(dataResp);
            }

            @Override
            public void onError(Call call, Response sourceResponse, Exception e) {
                handleFailure(sourceResponse);
            }
        });
    }

    /**
     * Sums the three fees over every returned entry: goods 20.00 and 15.50, postage 5.00 and 0.00,
     * and totals 25.00 and 15.50 show ¥ 35.50, ¥ 5.00 and 实付 ¥ 40.50. A null list leaves the
     * labels unchanged, and an empty list shows "¥ 0".
     */
    private void bindFees(CommodityShoppingCartResp dataResp){
        if(dataResp != null){
            List<CommodityShoppingCart> cartList = dataResp.getData();
            if(cartList == null) return;
            BigDecimal orderFee = new BigDecimal(0.0);
            BigDecimal postageFee = new BigDecimal(0.0);
            BigDecimal totalFee = new BigDecimal(0.0);
            for (CommodityShoppingCart cart : cartList){
                 orderFee = orderFee.add(cart.getOrderFee());
                 postageFee = postageFee.add(cart.getPostageFee());
                 totalFee = totalFee.add(cart.getTotalFee());
            }
            expressFee.setText(String.format("¥ %s",postageFee.toString()));
            cost.setText(String.format("¥ %s",orderFee.toString()));
            totalPrice.setText(String.format("实付 ¥ %s",totalFee.toString()));
        }
    }

    /**
     * Checks name, phone, door number and address in that order, and the first empty one stops
     * with a message.
     */
    private void submitOrder(){
        String name = acceptName.getText().toString();
        if(isEmpty(name)){
            showMessage("联系人不能为空");
            return;
        }

        String userPhone = phone.getText().toString();
        if(isEmpty(userPhone)){
            showMessage("联系人电话不能为空");
            return;
        }

        String doorNum = doorNumber.getText().toString();
        if(isEmpty(doorNum)){
            showMessage("地址门牌号不能为空");
            return;
        }

        String addr = address.getText().toString();
        if(isEmpty(addr)){
            showMessage("联系地址不能为空");
            return;
        }

        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setHouseNum(doorNum);
        purchaseRecord.setTel(userPhone);
        purchaseRecord.setLinkMan(name);
        purchaseRecord.setAddress(addr);
        // cityId is the one from the last bound address.
        purchaseRecord.setCity(new Area(cityId));
        purchaseRecord.setCommodityCartIds(cartIds);
        String data = JsonUtils.toJson(purchaseRecord);
        ApiClient.postJson(this, "a/u/commodity/buyCommodityInCart", data, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response sourceResponse) {
                CommodityPayRecord payRecord = JsonUtils.parseData(response,CommodityPayRecord.class);
                if (payRecord != null){
                    Intent intent1 = new Intent(ShopOrderListActivity.this,PayActivity.class);
                    intent1.putExtra("PAY_ID",payRecord.getId());
                    intent1.putExtra("PAY_COST",payRecord.getTotalFee().doubleValue());
                    // Same hand-off as a single order but with pay type 102; this screen closes
                    // only when a pay record was parsed.
                    intent1.putExtra("PAY_TYPE",102);
                    startActivity(intent1);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response sourceResponse, Exception e) {
                handleFailure(sourceResponse);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts on any returned data for request 2 whatever the result code; a chosen address
        // replaces the shown one, and fees are recomputed for its city.
        if(data != null){
            switch (requestCode){
                case 2:
                    SysUserAddress userAddress = (SysUserAddress)data.getSerializableExtra("USER_ADDRESS");
                    if(userAddress != null){
                        // 使用地址所在城市的ID
                        cityId = userAddress.getCity() != null ? userAddress.getCity().getId() : null;
                        acceptName.setText(userAddress.getLinkMan());
                        phone.setText(userAddress.getLinkTel());
                        address.setText(userAddress.getDetailAddress());
                        doorNumber.setText(userAddress.getHouseNumer());
                        loadFees();
                        }
                    break;
            }
        }
    }
}
