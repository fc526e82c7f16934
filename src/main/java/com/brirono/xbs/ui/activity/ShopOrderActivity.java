/*
 * Order-confirmation screen for buying one commodity. The product arrives in the launching intent,
 * and the delivery address comes either from the default-address request or from the address
 * picker's result. Both paths feed goodsId, cityId and buyCount into loadOrderFee, which asks the
 * server for postage, order fee and total. Submitting posts a purchase record built from the shown
 * contact fields and these ids, then hands the returned payment record to PayActivity and closes
 * this screen.
 */
package com.brirono.xbs.ui.activity;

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
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.BaseCommodityFee;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.CommodityPayRecord;
import com.brirono.xbs.data.bean.CommodityPurchaseRecord;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.resp.BaseCommodityFeeResp;
import com.brirono.xbs.data.resp.SysUserAddressResp;
import com.brirono.xbs.tool.util.JsonUtils;

import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

public class ShopOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView userNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView doorView;
    private ImageView productImageView;
    private TextView productNameView;
    private TextView goodsPriceView;
    private TextView expressFeeView;
    private TextView costView;
    private TextView totalPriceView;
    private EditText countEdit;

    /**
     * Quantity sent in the fee and purchase requests; the reduce button never takes it below 1,
     * and text that fails to parse resets it to 1.
     */
    private int buyCount = 1;
    /**
     * Set only from the GOODS_INFO extra; while it is empty, loadOrderFee does nothing.
     */
    private String goodsId;
    /**
     * Set only by the two address paths (default-address response or picker result), so fees can't
     * load until an address is known.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);

        // Views must be bound before initData, whose setText calls and callbacks write into them.
        initViews();
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("提交订单");

        productImageView = (ImageView) findView(R.id.iv_product);
        userNameView = (TextView) findView(R.id.tv_user_name);
        phoneView = (TextView) findView(R.id.tv_phone);
        addressView = (TextView) findView(R.id.tv_address);
        doorView = (TextView) findView(R.id.tv_door);
        productNameView = (TextView) findView(R.id.tv_product_name);
        goodsPriceView = (TextView) findView(R.id.tv_goods_price);
        expressFeeView = (TextView) findView(R.id.tv_express_fee);
        costView = (TextView) findView(R.id.tv_cost);
        totalPriceView = (TextView) findView(R.id.tv_total_price);
        findView(R.id.tv_submit).setOnClickListener(this);
        findView(R.id.rl_address).setOnClickListener(this);
        findView(R.id.iv_add).setOnClickListener(this);
        findView(R.id.iv_reduce).setOnClickListener(this);

        countEdit = (EditText) findView(R.id.et_count);
        // The watcher is where quantity changes actually trigger a fee reload; the plus and minus
        // buttons only rewrite the text and rely on this listener.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field keeps the previous buyCount;
                // submitOrder's empty-text check blocks ordering in that state.
                String text = s.toString().trim();
                try {
                    if (!TextUtils.isEmpty(text)) {
                        // a leading zero resets the count to 1
                        if (text.startsWith("0")) {
                            buyCount = 1;
                            // setText re-enters this watcher with "1", which then parses normally.
                            countEdit.setText(String.valueOf(buyCount));
                        } else {
                            // Integer.valueOf throws on non-digits or values beyond int range, for
                            // example "99999999999"; the catch below resets to 1.
                            buyCount = Integer.valueOf(text);
                        }
                        loadOrderFee();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Recovery mirrors the leading-zero case: count back to 1, field rewritten,
                    // fees reloaded.
                    buyCount = 1;
                    countEdit.setText(String.valueOf(buyCount));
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
            case R.id.tv_submit:
                submitOrder();
                break;
            case R.id.rl_address:
                // Request code 2 is matched in onActivityResult to read the chosen address.
                startActivityForResult(new Intent(this, AddressUserActivity.class), 2);
                break;
            case R.id.iv_add:
                buyCount++;
                // No fee request here; the text change fires afterTextChanged, which parses the
                // new value and calls loadOrderFee.
                countEdit.setText(String.valueOf(buyCount));
                break;
            case R.id.iv_reduce:
                // Keeps the count at 1 or more when decrementing. At 1 the click does nothing, so
                // no text change and no reload.
                if (buyCount > 1) {
                    buyCount--;
                    countEdit.setText(String.valueOf(buyCount));
                }
                break;
        }
    }

    private void initData() {
        // The address request is started first. Its response sets cityId and calls loadOrderFee
        // itself, because the call at the end of this method returns at its guard until cityId is
        // set.
        loadDefaultAddress();

        CommodityInfo info = (CommodityInfo) getIntent().getSerializableExtra("GOODS_INFO");
        if (info != null) {
            goodsId = info.getId();
            productNameView.setText(info.getName());
            BigDecimal price = info.getMarketingPrice();
            goodsPriceView.setText(String.format("¥ %s", price));
            // Total shows the bare unit price until a fee response replaces it with the server's
            // total.
            totalPriceView.setText(String.format("¥ %s", price));
            SysFileMeta image = info.getTitleImg();
            if (image != null) {
                // The title image is optional; without it the image view keeps its layout default.
                Glide.with(this).load(image.getFileContent()).into(productImageView);
            }
        }

        loadOrderFee();
    }

    private void loadDefaultAddress() {
        httpClient.get(this, "a/u/address/getUserDefaultAddress", new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response okRes) {
                SysUserAddressResp result = JsonUtils.fromJson(response, SysUserAddressResp.class);
                if (result != null) {
                    SysUserAddress address = result.getData();
                    if (address != null) {
                        // cityId must be set before loadOrderFee so its guard lets the request
                        // through.
                        cityId = address.getCity().getId();
                        userNameView.setText(address.getLinkMan());
                        phoneView.setText(address.getLinkTel());
                        addressView.setText(address.getDetailAddress());
                        doorView.setText(address.getHouseNumer());
                        loadOrderFee();
                    }
                }
            }

            @Override
            public void onError(Call call, Response okRes, Exception e) {
                handleError(okRes);
            }
        });
    }

    private void loadOrderFee() {
        // All three inputs are path segments, so the request is skipped until each is present and
        // the count is non-zero.
        if (TextUtils.isEmpty(goodsId) || TextUtils.isEmpty(cityId) || buyCount == 0) {
            return;
        }
        // For example goodsId "g1", cityId "c9" and buyCount 3 request
        // "a/u/commodity/getOrderFee/g1/c9/3".
        httpClient.get(this, "a/u/commodity/getOrderFee/" + goodsId + "/" + cityId + "/" + buyCount, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response okRes) {
                BaseCommodityFeeResp result = JsonUtils.fromJson(response, BaseCommodityFeeResp.class);
                if (result != null) {
                    BaseCommodityFee fee = result.getData();
                    if (fee != null) {
                        expressFeeView.setText(String.format("¥ %s", fee.getPostageFee().toString()));
                        costView.setText(String.format("¥ %s", fee.getOrderFee().toString()));
                        // The total label gains a prefix here that the initial unit-price display
                        // lacks.
                        totalPriceView.setText(String.format("实付 ¥ %s", fee.getTotalFee().toString()));
                    }
                }
            }

            @Override
            public void onError(Call call, Response okRes, Exception e) {
                handleError(okRes);
            }
        });
    }

    private void submitOrder() {
        // Checks run in this order and stop at the first empty field, so only one message shows at
        // a time.
        String userName = userNameView.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showMessage("联系人不能为空");
            return;
        }
        String phone = phoneView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showMessage("联系人电话不能为空");
            return;
        }
        String door = doorView.getText().toString();
        if (TextUtils.isEmpty(door)) {
            showMessage("地址门牌号不能为空");
            return;
        }
        String address = addressView.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showMessage("联系地址不能为空");
            return;
        }
        String count = countEdit.getText().toString();

        // Only emptiness is checked; the quantity sent is buyCount, which the watcher has already
        // parsed and possibly reset.
        if (TextUtils.isEmpty(count)) {
            showMessage("请选择数量!");
            return;
        }

        CommodityPurchaseRecord record = new CommodityPurchaseRecord();
        // Commodity and city are sent as objects built only from their ids.
        record.setCommodity(new CommodityInfo(goodsId));
        record.setBuyUnit(buyCount);
        record.setLinkMan(userName);
        record.setTel(phone);
        record.setCity(new Area(cityId));
        record.setAddress(address);
        record.setHouseNum(door);

        // The record is serialized to JSON and sent as the POST body.
        String purchaseParams = JsonUtils.toJson(record);
        httpClient.post(this, "a/u/commodity/buyCommodity", purchaseParams, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response okRes) {
                // Parsed with fromDataJson, unlike the other responses, which go through fromJson
                // and getData.
                CommodityPayRecord record = JsonUtils.fromDataJson(response, CommodityPayRecord.class);
                if (record != null) {
                    Intent intent = new Intent(ShopOrderActivity.this, PayActivity.class);
                    intent.putExtra("PAY_ID", record.getId());
                    // The total is passed as a double, so PayActivity receives a primitive rather
                    // than the BigDecimal.
                    intent.putExtra("PAY_COST", record.getTotalFee().doubleValue());
                    intent.putExtra("PAY_TYPE", 102);
                    startActivity(intent);
                    // Finishing after starting payment keeps the back button from returning to
                    // this already-submitted form.
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response okRes, Exception e) {
                handleError(okRes);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode, so any returned intent carrying
        // USER_ADDRESS updates the form.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    SysUserAddress address = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
                    if (address != null) {
                        // Same field updates as the default-address response, so a picked address
                        // replaces it and refreshes the fees.
                        cityId = address.getCity().getId();
                        userNameView.setText(address.getLinkMan());
                        phoneView.setText(address.getLinkTel());
                        addressView.setText(address.getDetailAddress());
                        doorView.setText(address.getHouseNumer());
                        loadOrderFee();
                    }
                    break;
            }
        }
    }
}
