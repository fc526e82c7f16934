/*
 * Shows one shop order, fetched from the server by the id in the "COMMODITY_ID" extra, and picks
 * which action buttons appear from the order's transaction status. onCreate binds the views and
 * then calls loadOrder, whose response goes through showRecord. showRecord stores the record and
 * copies its id, name, image, price and count into fields that the click handlers read later, so
 * every action works on the last order shown. The handlers call the server to pay, cancel, confirm
 * or set a nickname, or open another screen, and most of them send a logged-out user to login
 * first. A service dialog offers a phone call or an in-app chat, whose contact is cached in
 * AppConfig for the chat's user info provider.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityPayRecord;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * One click listener serves the toolbar, the action buttons, the nickname popup's controls and the
 * service link, and dispatches on view id.
 */
public class ShopOrderDetailActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView acceptName;
    private TextView acceptPhone;
    private TextView addressName;
    private TextView orderDate;
    private TextView orderStatus;
    private TextView shopName;
    private TextView shopPrice;
    private TextView actualPay;
    private TextView orderNum;
    private TextView createDate;
    private TextView actualDate;
    private TextView sendDate;
    private ImageView shopImage;
    private TextView purchaseButton;
    private TextView shopCount;
    private TextView cancelPurchase;
    private TextView commentOrder;
    private TextView lookShop;
    private TextView sureAccept;
    private TextView againPurchase;
    private TextView orderRefund;

    private RelativeLayout statusLayout;
    private RelativeLayout orderNumberLayout;
    private RelativeLayout createDateLayout;
    private RelativeLayout buyDateLayout;
    private RelativeLayout sendDateLayout;
    private RelativeLayout refundLayout;

    /**
     * These five values are copied from the record by showRecord and stay at their defaults until
     * an order has been shown; the comment and trace screens read them from here.
     */
    private String recordId;
    private String commodityName;
    private String commodityImg;
    private Number commodityPrice;
    private int buyCount;

    /**
     * The popup and its edit box are created only by showNickDialog, so the nickname click cases
     * can only fire after that method has run.
     */
    private PopupWindow nickPopup;
    private EditText nickEdit;
    private String nickName;

    /**
     * The full record last shown, passed whole to the refund screen and read for its commodity by
     * the buy-again action.
     */
    private CommodityPurchaseRecord purchaseRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_detail);
        initViews();
        // Views must be bound before loading, because the response writes into them straight away.
        loadOrder();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("订单详情");
        acceptName = (TextView) findViewById(R.id.tv_accept_name);
        acceptPhone = (TextView) findViewById(R.id.tv_accept_phone);
        addressName = (TextView) findViewById(R.id.tv_address_name);
        orderDate = (TextView) findViewById(R.id.tv_order_date);
        orderStatus = (TextView) findViewById(R.id.tv_order_status);
        shopName = (TextView) findViewById(R.id.tv_shop_name);
        shopPrice = (TextView) findViewById(R.id.tv_shop_price);
        actualPay = (TextView) findViewById(R.id.tv_actual_pay);
        orderNum = (TextView) findViewById(R.id.tv_order_num);
        createDate = (TextView) findViewById(R.id.tv_create_date);
        actualDate = (TextView) findViewById(R.id.tv_actual_date);
        sendDate = (TextView) findViewById(R.id.tv_send_date);
        shopImage = (ImageView) findViewById(R.id.iv_shop);
        purchaseButton = (TextView) findViewById(R.id.tv_purchase);
        shopCount = (TextView) findViewById(R.id.tv_shop_count);
        cancelPurchase = (TextView) findViewById(R.id.tv_cancel_purchase);
        commentOrder = (TextView) findViewById(R.id.tv_comment_order);
        lookShop = (TextView) findViewById(R.id.tv_look_shop);
        sureAccept = (TextView) findViewById(R.id.tv_sure_accept);
        againPurchase = (TextView) findViewById(R.id.tv_again_purchase2);
        orderRefund = (TextView) findViewById(R.id.tv_order_refund);
        statusLayout = (RelativeLayout) findViewById(R.id.rl_status);
        orderNumberLayout = (RelativeLayout) findViewById(R.id.rl_order_number);
        createDateLayout = (RelativeLayout) findViewById(R.id.rl_create_date);
        buyDateLayout = (RelativeLayout) findViewById(R.id.rl_buy_date);
        sendDateLayout = (RelativeLayout) findViewById(R.id.rl_send_date);
        refundLayout = (RelativeLayout) findViewById(R.id.rl_refund);
        orderRefund.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        cancelPurchase.setOnClickListener(this);
        commentOrder.setOnClickListener(this);
        lookShop.setOnClickListener(this);
        sureAccept.setOnClickListener(this);
        againPurchase.setOnClickListener(this);
        findViewById(R.id.tv_link_custom).setOnClickListener(this);
    }

    private void loadOrder() {
        // Without this extra no request is sent, so the screen keeps its layout defaults and no
        // record is stored.
        String orderId = getIntent().getStringExtra("COMMODITY_ID");
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        BeanRequest request = new BeanRequest<>("/a/u/commodity/getOrder/" + orderId, RequestMethod.GET, CommodityPurchaseRecord.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                // The listener hands back an untyped object, which is cast to the response type
                // this request was built with.
                onOrderResponse((BaseResp<CommodityPurchaseRecord>) obj);
            }

            private void onOrderResponse(BaseResp<CommodityPurchaseRecord> response) {
                CommodityPurchaseRecord data = response.getData();
                showRecord(data);
            }
        });
    }

    /**
     * A null body returns before anything is stored, so fields from an earlier load stay as they
     * were. Each optional row is hidden when its value is empty, and its text is set only when the
     * value is present.
     */
    private void showRecord(CommodityPurchaseRecord data) {
        if (data == null) {
            return;
        }
        purchaseRecord = data;
        // The refund row appears only when the server marks the order as refundable.
        if (data.getRefundAble()) {
            refundLayout.setVisibility(View.VISIBLE);
        } else {
            refundLayout.setVisibility(View.GONE);
        }
        buyCount = data.getBuyUnit();
        // The count is shown with a leading "x", so a quantity of 3 reads "x3".
        shopCount.setText("x" + String.valueOf(buyCount));
        recordId = data.getId();
        acceptName.setText(data.getLinkMan());
        acceptPhone.setText(data.getTel());
        addressName.setText(data.getAddress());
        orderDate.setText(data.getCreateDate());
        orderStatus.setText(data.getStatusLabel());
        CommodityInfo info = data.getCommodity();
        commodityName = info.getName();
        shopName.setText(commodityName);
        commodityPrice = info.getMarketingPrice();
        // The price shows the marketing price formatted with %s, so 12.5 becomes "¥ 12.5". The
        // amount paid is the order's own price times its quantity plus its postage.
        shopPrice.setText(String.format("¥ %s", commodityPrice));
        // Worked example: a buy price of 9.9, a count of 2 and a postage of 6 give 9.9 × 2 = 19.8,
        // then 19.8 + 6 = 25.8, shown as "¥ 25.8". BigDecimal keeps the sum exact, so no float
        // rounding creeps in.
        actualPay.setText(String.format("¥ %s", data.getBuyPrice().multiply(new BigDecimal(buyCount))
                .add(new BigDecimal(data.getPostage()))));
        // The title image's file content is used as the load source for Glide and is kept for the
        // comment screen.
        commodityImg = info.getTitleImg().getFileContent();
        Glide.with(this).load(commodityImg).into(shopImage);
        String orderCode = data.getPurchaseRecordCode();
        if (!TextUtils.isEmpty(orderCode)) {
            orderNum.setText(orderCode);
        } else {
            orderNumberLayout.setVisibility(View.GONE);
        }
        createDate.setText(data.getCreateDate());
        String buyTime = data.getBuyTime();
        if (!TextUtils.isEmpty(buyTime)) {
            actualDate.setText(buyTime);
        } else {
            buyDateLayout.setVisibility(View.GONE);
        }
        String sendTime = data.getDeliverTime();
        if (!TextUtils.isEmpty(sendTime)) {
            // The deliver time must be a numeric string of epoch milliseconds; Long.valueOf throws
            // on anything else. DateFormat renders it in the device's local time zone.
            CharSequence temp = DateFormat.format("yyyy-MM-dd HH:mm:ss", Long.valueOf(sendTime).longValue());
            sendDate.setText(temp);
        } else {
            sendDateLayout.setVisibility(View.GONE);
        }
        // A null status would throw here, since a switch on a String dereferences it. Statuses
        // "2", "6" and "7" hide the whole button bar. "1" offers pay and cancel, "3" offers trace
        // and confirm receipt, "4" offers comment and "5" offers buy again. Any other value leaves
        // the bar as the layout defines it.
        switch (data.getTransactionStatus()) {
            case "1":
                purchaseButton.setVisibility(View.VISIBLE);
                cancelPurchase.setVisibility(View.VISIBLE);
                commentOrder.setVisibility(View.GONE);
                sureAccept.setVisibility(View.GONE);
                lookShop.setVisibility(View.GONE);
                againPurchase.setVisibility(View.GONE);
                break;
            case "2":
                statusLayout.setVisibility(View.GONE);
                break;
            case "3":
                purchaseButton.setVisibility(View.GONE);
                cancelPurchase.setVisibility(View.GONE);
                commentOrder.setVisibility(View.GONE);
                lookShop.setVisibility(View.VISIBLE);
                sureAccept.setVisibility(View.VISIBLE);
                againPurchase.setVisibility(View.GONE);
                break;
            case "4":
                purchaseButton.setVisibility(View.GONE);
                cancelPurchase.setVisibility(View.GONE);
                commentOrder.setVisibility(View.VISIBLE);
                sureAccept.setVisibility(View.GONE);
                lookShop.setVisibility(View.GONE);
                againPurchase.setVisibility(View.GONE);
                break;
            case "5":
                purchaseButton.setVisibility(View.GONE);
                cancelPurchase.setVisibility(View.GONE);
                commentOrder.setVisibility(View.GONE);
                sureAccept.setVisibility(View.GONE);
                lookShop.setVisibility(View.GONE);
                againPurchase.setVisibility(View.VISIBLE);
                break;
            case "6":
                statusLayout.setVisibility(View.GONE);
                break;
            case "7":
                statusLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_again_purchase2:
                // Each order action checks the global login flag first and sends the user to login
                // instead of acting.
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    Intent i = new Intent(this, ShopOrderActivity.class);
                    // The buy-again screen gets the commodity of the stored record, so it starts a
                    // new order for the same goods.
                    i.putExtra("GOODS_INFO", purchaseRecord.getCommodity());
                    startActivity(i);
                }
                break;
            case R.id.tv_purchase:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    payOrder();
                }
                break;
            case R.id.tv_cancel_purchase:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    cancelOrder();
                }
                break;
            case R.id.tv_sure_accept:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    confirmOrder();
                }
                break;
            case R.id.tv_comment_order:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else if (TextUtils.isEmpty(AppConfig.nickName)) {
                    showNickDialog();
                } else {
                    Intent commentIntent = new Intent(this, GoodsCommentActivity.class);
                    commentIntent.putExtra("GOODS_ID", recordId);
                    commentIntent.putExtra("GOODS_NAME", commodityName);
                    // The price goes as a String via toString, so 12.5 travels as "12.5".
                    commentIntent.putExtra("GOODS_PRICE", commodityPrice.toString());
                    commentIntent.putExtra("GOODS_IMG", commodityImg);
                    commentIntent.putExtra("GOODS_COUNT", buyCount);
                    startActivity(commentIntent);
                }
                break;
            case R.id.tv_look_shop:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    Intent traceIntent = new Intent(this, GoodsTraceActivity.class);
                    traceIntent.putExtra("RECORD_ID", recordId);
                    startActivity(traceIntent);
                }
                break;
            case R.id.tv_order_refund:
                if (!HttpsContext.isLogin) {
                    goLogin();
                } else {
                    Intent refundIntent = new Intent(this, ShopRefundActivity.class);
                    refundIntent.putExtra("COMMODITY_PURCHASE", purchaseRecord);
                    startActivity(refundIntent);
                }
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.icon_reset:
                // Both the field and the edit box are cleared, so the next submit reads an empty
                // box and shows the toast.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_sure:
                submitNick();
                break;
            case R.id.tv_link_custom:
                showServiceDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 支付订单
     *
     */
    private void payOrder() {
        // The request body carries only the order id. The server answers with a pay record whose
        // id and total fee drive the payment screen.
        CommodityPurchaseRecord record = new CommodityPurchaseRecord();
        record.setId(recordId);
        BeanRequest request = new BeanRequest<>("/a/u/commodity/payOrder", RequestMethod.POST, CommodityPayRecord.class);
        request.setRequestBody(record);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                onPayResponse((BaseResp<CommodityPayRecord>) obj);
            }

            private void onPayResponse(BaseResp<CommodityPayRecord> response) {
                CommodityPayRecord data = response.getData();
                // With no pay record in the response nothing happens, and the user stays on this
                // screen.
                if (data != null) {
                    Intent payIntent = new Intent(ShopOrderDetailActivity.this, PayActivity.class);
                    payIntent.putExtra("PAY_ID", data.getId());
                    payIntent.putExtra("PAY_COST", data.getTotalFee().doubleValue());
                    // This screen always passes the fixed type 104 to the payment screen.
                    payIntent.putExtra("PAY_TYPE", 104);
                    startActivity(payIntent);
                    // The detail screen closes once payment starts, so returning from payment does
                    // not land back on a stale order.
                    finish();
                }
            }
        });
    }

    /**
     * 取消订单, then shows the order again in its new status.
     */
    private void cancelOrder() {
        BeanRequest request = new BeanRequest<>("/a/u/commodity/cancelOrder/" + recordId, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                // On success the order is fetched again, so showRecord redraws it with the
                // server's new status.
                loadOrder();
            }
        });
    }

    /**
     * 确认收货
     *
     */
    private void confirmOrder() {
        BeanRequest request = new BeanRequest<>("/a/u/commodity/confirmOrder/" + recordId, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                // The response body is ignored; any success closes the screen.
                onConfirmResponse((BaseResp<Void>) obj);
            }

            private void onConfirmResponse(BaseResp<Void> response) {
                finish();
            }
        });
    }

    /**
     * 显示填写昵称框
     */
    private void showNickDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View nickView = factory.inflate(R.layout.layout_nick1_dialog, null);
        int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The last argument makes the popup focusable, so its edit box can take keyboard input.
        nickPopup = new PopupWindow(nickView, popupWidth, popupHeight, true);
        nickEdit = (EditText) nickView.findViewById(R.id.edit_nick);
        nickView.findViewById(R.id.icon_reset).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable is set so that touches outside the popup dismiss it together with
        // setOutsideTouchable.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        // A freshly inflated view serves only as the anchor passed to showAtLocation for centring
        // the popup.
        View rootView = LayoutInflater.from(this).inflate(R.layout.item_circle_serach_list, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The activity window is dimmed to 0.6 while the popup is open, and the dismiss listener
        // below restores full opacity however the popup closes.
        layoutParams.alpha = 0.6f;
        getWindow().setAttributes(layoutParams);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * 提交昵称
     */
    private void submitNick() {
        nickName = nickEdit.getText().toString();
        // An empty nickname shows a toast and returns early, leaving the popup open for another
        // try.
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称！");
            return;
        }
        // The popup closes before the request is sent, so a failed request leaves no popup and no
        // cached nickname.
        nickPopup.dismiss();
        SysUserExtendInfo requestBody = new SysUserExtendInfo();
        requestBody.setNickName(nickName);
        String url = "/a/u/user/setNickName";
        BeanRequest request = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        request.setRequestBody(requestBody);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                onNickResponse((BaseResp<Void>) obj);
            }

            private void onNickResponse(BaseResp<Void> response) {
                // The nickname is cached globally, so later comment taps go straight to the
                // comment screen without the popup.
                AppConfig.nickName = nickName;
                Intent commentIntent = new Intent(ShopOrderDetailActivity.this, GoodsCommentActivity.class);
                commentIntent.putExtra("GOODS_ID", recordId);
                commentIntent.putExtra("GOODS_NAME", commodityName);
                commentIntent.putExtra("GOODS_PRICE", commodityPrice.toString());
                commentIntent.putExtra("GOODS_IMG", commodityImg);
                commentIntent.putExtra("GOODS_COUNT", buyCount);
                startActivity(commentIntent);
            }
        });
    }

    private void showServiceDialog() {
        // The dialog is shown before its window content is replaced, so the custom layout is in
        // place when findViewById looks up the three choices.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        // Only the three choices close the dialog; outside touches are ignored.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog6);
        dialog.findViewById(R.id.tv_choice_call).setOnClickListener((v) -> {
            dialog.dismiss();
            String phone = "4000000000";
            // The number is a fixed string passed to callPhone.
            callPhone(phone); //电话
        });
        dialog.findViewById(R.id.tv_choice_chat).setOnClickListener((v) -> {
            dialog.dismiss();
            // Chat needs login and a network lookup, which openCustomerChat handles; the dialog is
            // already gone by then.
            openCustomerChat();//在线客服
        });
        dialog.findViewById(R.id.tv_choice_cancel).setOnClickListener((v) -> {
            dialog.dismiss();//取消
        });
    }

    /**
     * 打开聊天界面
     */
    private void openCustomerChat() {
        if (!HttpsContext.isLogin) {
            goLogin();
            return;
        }
        // The customer service contact depends on the current city id held in AppConfig.
        String url = "/a/u/im/user/getShopCustomerServiceUser/" + AppConfig.cityId;
        BeanRequest request = new BeanRequest<>(url, RequestMethod.GET, UserInfo2.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                onServiceUserResponse((BaseResp<UserInfo2>) obj);
            }

            private void onServiceUserResponse(BaseResp<UserInfo2> response) {
                UserInfo2 data = response.getData();
                // A missing contact in the response ends the flow silently without opening a chat.
                if (data != null) {
                    startChat(data);
                }
            }
        });
    }

    private void startChat(UserInfo2 userInfo2) {
        // The cache map is created lazily, on the first chat opened from any screen that uses it.
        if (AppConfig.imUserInfoCache == null) {
            AppConfig.imUserInfoCache = new HashMap<>();
        }
        // The contact is stored under its id with its name, photo and code. A null photo becomes a
        // null Uri instead of being parsed.
        AppConfig.imUserInfoCache.put(userInfo2.getId(), new ImUserInfo(userInfo2.getId(), userInfo2.getName(), userInfo2.getPhoto() == null ? null
                : Uri.parse(userInfo2.getPhoto()), userInfo2.getCode()));
        // The provider answers the chat library's user lookups from the same cache, so the contact
        // just stored can be shown by name and photo. The true flag asks the library to cache what
        // the provider returns.
        RongIM.UserInfoProvider userInfoProvider = (String userId1) -> queryUserInfo(userId1);
        RongIM.setUserInfoProvider(userInfoProvider, true);
        try {
            // Any exception from starting the chat is printed and swallowed, so the user sees no
            // chat and no error.
            RongIM.getInstance().startPrivateChat(this, userInfo2.getId(), userInfo2.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the cache does not exist yet and when the id was never stored.
     */
    private static UserInfo queryUserInfo(String userId) {
        if (AppConfig.imUserInfoCache == null) {
            return null;
        }
        return AppConfig.imUserInfoCache.get(userId);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity is destroyed so that its window does not
        // outlive the activity; the field is cleared to drop the reference.
        if (nickPopup != null) {
            nickPopup.dismiss();
            nickPopup = null;
        }
        super.onDestroy();
    }

}
