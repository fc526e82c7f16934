/*
 * Confirms an order for one product: the product comes from the "GOODS_INFO" extra, the delivery
 * address from the user's default address or the address screen, and the quantity from countEdit
 * and the plus and minus buttons. The server's fee quote depends on goodsId, cityId and count, so
 * a change to any of them leads to loadOrderFee, which does nothing until all three are usable.
 * Submitting validates the address views and the quantity, posts a purchase record, and on success
 * opens PayActivity with the returned pay id and total, then finishes this screen.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.bean.shop.BaseCommodityFee;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityPayRecord;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;

public class ShopOrderActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Set only from the product extra; without it no fee is ever quoted.
     */
    private String goodsId;
    /**
     * Taken from the city of the default or picked address; required for the fee request and sent
     * with the order.
     */
    private String cityId;
    /**
     * Quantity shared by the plus and minus buttons, the text watcher, the fee request and the
     * order body.
     */
    private int count = 1;

    // 产品图片
    private ImageView productImage;
    private TextView userNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView doorNumberView;

    private TextView productNameView;
    private TextView goodsPriceView;
    private TextView expressFeeView;
    private TextView costView;
    private TextView totalPriceView;
    private EditText countEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        initViews();
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("提交订单");

        productImage = (ImageView) findViewById(R.id.iv_product);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        doorNumberView = (TextView) findViewById(R.id.tv_door);

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        goodsPriceView = (TextView) findViewById(R.id.tv_goods_price);
        expressFeeView = (TextView) findViewById(R.id.tv_express_fee);
        costView = (TextView) findViewById(R.id.tv_cost);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);

        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);

        countEdit = (EditText) findViewById(R.id.et_count);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                try {
                    // An empty box is ignored: count keeps its previous value and no fee is
                    // requested, while submitOrder rejects the empty box.
                    if (!TextUtils.isEmpty(str)) {
                        // A leading zero resets the value to 1. setText fires this watcher again
                        // with "1", which sets count and requests a fee, and then this call
                        // requests one too.
                        if (str.startsWith("0")) {
                            count = 1;
                            countEdit.setText(String.valueOf(count));
                        } else {
                            // Text that is not a number or does not fit an int, such as
                            // "99999999999", throws here and is reset to 1 in the catch.
                            count = Integer.valueOf(str);
                        }
                        loadOrderFee();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    count = 1;
                    countEdit.setText(String.valueOf(count));
                    loadOrderFee();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressUserActivity.class);
                // Request code 2 is matched in onActivityResult to read the picked address.
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_add:
                // setText fires the text watcher, which parses the new value and reloads the fee,
                // so no direct fee call is needed.
                count++;
                countEdit.setText(String.valueOf(count));
                break;
            case R.id.iv_reduce:
                // The minus button stops at 1.
                if (count > 1) {
                    count--;
                    countEdit.setText(String.valueOf(count));
                }
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
        }
    }

    private void initData() {
        // If cityId is still unset when the fee call below runs, that call returns early, and the
        // address callback calls it again once the city is known.
        loadDefaultAddress();
        // 加载商品信息
        CommodityInfo commodityInfo = (CommodityInfo) getIntent().getSerializableExtra("GOODS_INFO");
        if (commodityInfo != null) {
            goodsId = commodityInfo.getId();

            productNameView.setText(commodityInfo.getName());

            BigDecimal marketingPrice = commodityInfo.getMarketingPrice();
            // The marketing price fills both the item price and the total until a fee response
            // overwrites the total with the server amount.
            goodsPriceView.setText(String.format("¥ %s", marketingPrice));
            totalPriceView.setText(String.format("¥ %s", marketingPrice));

            SysFileMeta fileMeta = commodityInfo.getTitleImg();
            if (fileMeta != null) {
                Glide.with(this).load(fileMeta.getFileContent()).into(productImage);
            }
        }

        // 加载商品费用
        loadOrderFee();
    }

    // 加载默认收货地址
    private void loadDefaultAddress() {
        BeanRequest<SysUserAddress> request = new BeanRequest<>("/a/u/address/getUserDefaultAddress",
                RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object what) {
                BaseResp<SysUserAddress> resp = (BaseResp<SysUserAddress>) what;
                SysUserAddress address = resp.getData();
                if (address != null) {
                    // The city id is what lets the fee request below go out.
                    ShopOrderActivity.this.cityId = address.getCity().getId();
                    userNameView.setText(address.getLinkMan());
                    phoneView.setText(address.getLinkTel());
                    addressView.setText(address.getDetailAddress());
                    doorNumberView.setText(address.getHouseNumer());

                    loadOrderFee();
                }
            }
        });
    }

    // 加载订单费用
    private void loadOrderFee() {
        // All three inputs are required, and a quote is skipped rather than failed while any is
        // missing. For example, goods g1, city c9 and count 3 request .../getOrderFee/g1/c9/3.
        if (TextUtils.isEmpty(goodsId)) return;
        if (TextUtils.isEmpty(cityId)) return;
        if (count == 0) return;
        BeanRequest<BaseCommodityFee> request = new BeanRequest<>("/a/u/commodity/getOrderFee/",
                RequestMethod.GET, BaseCommodityFee.class);
        request.path(goodsId).path(cityId).path(count);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object what) {
                BaseResp<BaseCommodityFee> resp = (BaseResp<BaseCommodityFee>) what;
                BaseCommodityFee fee = resp.getData();
                if (fee != null) {
                    expressFeeView.setText(String.format("¥ %s", fee.getPostageFee().toString()));
                    costView.setText(String.format("¥ %s", fee.getOrderFee().toString()));
                    totalPriceView.setText(String.format("实付 ¥ %s", fee.getTotalFee().toString()));
                }
            }
        });
    }

    // 提交订单
    private void submitOrder() {
        // The contact fields are read back from the views the address fills, so an order can only
        // go out after an address has been loaded or picked.
        String linkMan = userNameView.getText().toString();
        if (TextUtils.isEmpty(linkMan)) {
            showToast("联系人不能为空");
            return;
        }
        String tel = phoneView.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            showToast("联系人电话不能为空");
            return;
        }
        String houseNum = doorNumberView.getText().toString();
        if (TextUtils.isEmpty(houseNum)) {
            showToast("地址门牌号不能为空");
            return;
        }
        String address = addressView.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showToast("联系地址不能为空");
            return;
        }
        // Checks the box text, but the order uses the count field, which holds the last value the
        // watcher accepted.
        if (TextUtils.isEmpty(countEdit.getText().toString())) {
            showToast("请选择数量!");
            return;
        }
        CommodityPurchaseRecord requestBody = new CommodityPurchaseRecord();
        requestBody.setCommodity(new CommodityInfo(goodsId));
        requestBody.setBuyUnit(count);
        requestBody.setLinkMan(linkMan);
        requestBody.setTel(tel);
        requestBody.setCity(new Area(cityId));
        requestBody.setAddress(address);
        requestBody.setHouseNum(houseNum);
        BeanRequest<CommodityPayRecord> request = new BeanRequest<>("/a/u/commodity/buyCommodity",
                RequestMethod.POST, CommodityPayRecord.class);
        request.setRequestBody(requestBody);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object what) {
                BaseResp<CommodityPayRecord> resp = (BaseResp<CommodityPayRecord>) what;
                CommodityPayRecord payRecord = resp.getData();
                if (payRecord != null) {
                    Intent intent = new Intent(ShopOrderActivity.this, PayActivity.class);
                    intent.putExtra("PAY_ID", payRecord.getId());
                    // Passes the server's total as a double and a fixed pay type of 102; finishing
                    // keeps back navigation from returning to an order that was already submitted.
                    intent.putExtra("PAY_COST", payRecord.getTotalFee().doubleValue());
                    intent.putExtra("PAY_TYPE", 102);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a result intent there is nothing to read, so the current address stays.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 2:
                SysUserAddress address = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
                if (address != null) {
                    // Fills the same views as the default-address path, then requests a new fee
                    // quote for the new city.
                    cityId = address.getCity().getId();
                    userNameView.setText(address.getLinkMan());
                    phoneView.setText(address.getLinkTel());
                    addressView.setText(address.getDetailAddress());
                    doorNumberView.setText(address.getHouseNumer());
                    loadOrderFee();
                }
                break;
        }
    }
}
