/*
 * Shows one order to its buyer and offers the next action that fits the order's state. onCreate
 * binds the views, then loadOrder fetches the order by the id in the "COMMODITY_ID" extra.
 * bindOrder fills the screen and copies the record and its commodity's name, price, image and
 * count into fields. It also picks which action buttons show from the transaction status. The
 * click handler reads those fields to pay, confirm receipt, request a refund, comment, view the
 * shop or buy again, and each of these first sends a logged-out user to login. Commenting needs a
 * nickname in AppConfig: without one, a popup collects it and the comment screen opens only after
 * the server accepts it.
 */
package com.brirono.xbs.ui.activity;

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
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.CommodityPayRecord;
import com.brirono.xbs.data.bean.CommodityPurchaseRecord;
import com.brirono.xbs.data.bean.ImUserInfo;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.UserInfo2;
import com.brirono.xbs.data.resp.CommodityPurchaseRecordResp2;
import com.brirono.xbs.data.resp.UserInfo2Resp;
import com.brirono.xbs.tool.util.JsonUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 买家的订单详情
 */
public class ShopOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The action buttons are TextViews, and bindOrder decides which of them are visible from the
     * transaction status.
     */
    private TextView acceptName, acceptPhone,addressName, orderDate, orderStatus,
            shopName, shopPrice, actualPay, orderNum, createDate, actualDate, sendDate, purchaseButton,
            cancelPurchaseButton, commentButton, lookShopButton, sureAcceptButton, againPurchaseButton,shopCount
    ,refundButton;
    private ImageView shopImage;
    /**
     * Rows that bindOrder hides when their value is empty or the status calls for it; refundLayout
     * is the only one it can also make visible.
     */
    private RelativeLayout statusLayout,orderNumLayout,createDateLayout,buyDateLayout,sendDateLayout,refundLayout;

    /**
     * Holds the loaded order for the refund and buy-again screens; it stays null until bindOrder
     * receives data, so those clicks depend on the order having loaded.
     */
    private CommodityPurchaseRecord purchaseRecord;

    /**
     * Copied from the loaded order in bindOrder and reused as extras for the comment screen, both
     * from onClick and after a nickname is saved; nickName holds the popup's text.
     */
    private String recordId,commodityName,titleImageUrl,nickName;
    /**
     * The popup's input box, set only once showNickPopup has run; the reset and confirm handlers
     * read it.
     */
    private EditText nickEdit;
    private Number marketingPrice;
    /**
     * Quantity bought; it is shown as "x" plus the count, multiplies the paid amount and is sent
     * as GOODS_COUNT.
     */
    private int buyUnit;

    /**
     * The nickname popup; showNickPopup replaces it each time, and onDestroy dismisses it.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_detail);

        // Views must be bound before loadOrder, because its callback writes into them.
        initViews();
        loadOrder();
    }

    /**
     * Binds the toolbar title, labels, rows and buttons, and routes every click here to this
     * activity's onClick.
     */
    private void initViews(){
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("订单详情");

        acceptName = (TextView) findView(R.id.tv_accept_name);
        acceptPhone = (TextView) findView(R.id.tv_accept_phone);
        addressName = (TextView) findView(R.id.tv_address_name);
        orderDate = (TextView) findView(R.id.tv_order_date);
        orderStatus = (TextView) findView(R.id.tv_order_status);
        shopName = (TextView) findView(R.id.tv_shop_name);
        shopPrice = (TextView) findView(R.id.tv_shop_price);
        actualPay = (TextView) findView(R.id.tv_actual_pay);
        orderNum = (TextView) findView(R.id.tv_order_num);
        createDate = (TextView) findView(R.id.tv_create_date);
        actualDate = (TextView) findView(R.id.tv_actual_date);
        sendDate = (TextView) findView(R.id.tv_send_date);
        shopImage = (ImageView) findView(R.id.iv_shop);

        purchaseButton = (TextView) findView(R.id.tv_purchase);
        shopCount = (TextView) findView(R.id.tv_shop_count);
        cancelPurchaseButton = (TextView) findView(R.id.tv_cancel_purchase);
        commentButton = (TextView) findView(R.id.tv_comment_order);
        lookShopButton = (TextView) findView(R.id.tv_look_shop);
        sureAcceptButton = (TextView) findView(R.id.tv_sure_accept);
        againPurchaseButton = (TextView) findView(R.id.tv_again_purchase2);
        refundButton = (TextView) findView(R.id.tv_order_refund);

        statusLayout = (RelativeLayout) findView(R.id.rl_status);
        orderNumLayout = (RelativeLayout) findView(R.id.rl_order_number);
        createDateLayout = (RelativeLayout) findView(R.id.rl_create_date);
        buyDateLayout = (RelativeLayout) findView(R.id.rl_buy_date);
        sendDateLayout = (RelativeLayout) findView(R.id.rl_send_date);
        refundLayout = (RelativeLayout) findView(R.id.rl_refund);

        refundButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        cancelPurchaseButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        lookShopButton.setOnClickListener(this);
        sureAcceptButton.setOnClickListener(this);
        againPurchaseButton.setOnClickListener(this);

        findView(R.id.tv_link_custom).setOnClickListener(this);
    }

    /**
     * Reads the order id into a local and sends no request when it is missing or empty; the
     * recordId field is set later from the server's response, not from this extra.
     */
    private void loadOrder(){
        String recordId = getIntent().getStringExtra("COMMODITY_ID");
        if(!TextUtils.isEmpty(recordId))
            ApiClient.get(this, "a/u/commodity/getOrder/" + recordId, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response sourceResponse) {
                    // bindOrder ignores a null parse result or null data, which leaves the screen
                    // unfilled.
                    CommodityPurchaseRecordResp2 dataResp = JsonUtils.fromJson(response,CommodityPurchaseRecordResp2.class);
                    bindOrder(dataResp);
                }

                @Override
                public void onError(Call call, Response sourceResponse, Exception e) {
                    handleFailure(sourceResponse);
                }
            });
    }

    /**
     * Fills the screen from the response and sets the fields the click handlers need; the refund
     * row is toggled both ways, the other rows are only ever hidden, and status values outside the
     * switch leave the buttons as the layout has them.
     */
    private void bindOrder(CommodityPurchaseRecordResp2 dataResp){
        if(dataResp != null){
            CommodityPurchaseRecord purchaseRecord = dataResp.getData();
            if(purchaseRecord == null) return;

            this.purchaseRecord = purchaseRecord;
            // The refund row follows the server's refundAble flag.
            if(purchaseRecord.getRefundAble()){
                refundLayout.setVisibility(View.VISIBLE);
            }else {
                refundLayout.setVisibility(View.GONE);
            }

            buyUnit = purchaseRecord.getBuyUnit();
            shopCount.setText("x"+String.valueOf(buyUnit));

            // The record id, not a commodity id, is what pay, confirm, comment and shop lookups
            // send.
            recordId = purchaseRecord.getId();

            acceptName.setText(purchaseRecord.getLinkMan());
            acceptPhone.setText(purchaseRecord.getTel());
            addressName.setText(purchaseRecord.getAddress());

            orderDate.setText(purchaseRecord.getCreateDate());

            orderStatus.setText(purchaseRecord.getStatusLabel());

            // Assumes the order carries its commodity and title image, since their name, price and
            // image are read directly.
            CommodityInfo commodityInfo = purchaseRecord.getCommodity();
            commodityName = commodityInfo.getName();
            shopName.setText(commodityName);
            marketingPrice = commodityInfo.getMarketingPrice();
            // The price is rendered with %s, e.g. 12.5 gives "¥ 12.5". The paid line is the
            // order's own price times its quantity plus its postage.
            shopPrice.setText(String.format("¥ %s",marketingPrice));

            // For example, a buy price of 12.50, 2 units and postage 5 give 25.00 + 5 = "¥ 30.00".
            actualPay.setText(String.format("¥ %s",purchaseRecord.getBuyPrice().multiply(new BigDecimal(buyUnit))
                    .add(new BigDecimal(purchaseRecord.getPostage()))));

             // The title image's file content is the URL that Glide loads into the product image.
             titleImageUrl = commodityInfo.getTitleImg().getFileContent();
            Glide.with(this).load(titleImageUrl).into(shopImage);

            // The order-number, buy-date and send-date rows each hide when their value is empty.
            String code = purchaseRecord.getPurchaseRecordCode();
            if(!TextUtils.isEmpty(code))
                orderNum.setText(code);
            else
                orderNumLayout.setVisibility(View.GONE);

            // The creation date fills both this row and orderDate above.
            createDate.setText(purchaseRecord.getCreateDate());

            String date = purchaseRecord.getBuyTime();
            if(!TextUtils.isEmpty(date))
                actualDate.setText(date);
            else
                buyDateLayout.setVisibility(View.GONE);

            String sendTime = purchaseRecord.getDeliverTime();
            // The delivery time is parsed as epoch milliseconds and shown in the device's time
            // zone; text that is not a number makes Long.valueOf throw.
            if(!TextUtils.isEmpty(sendTime)){
                sendDate.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss",Long.valueOf(sendTime)));
            }
            else
                sendDateLayout.setVisibility(View.GONE);
            // Status codes are compared as strings: "1", "3", "4" and "5" each set all six action
            // buttons, "2", "6" and "7" hide the whole status row, and any other value changes
            // nothing.
            switch (purchaseRecord.getTransactionStatus()){
                case "1": //待付款
                    purchaseButton.setVisibility(View.VISIBLE);
                    cancelPurchaseButton.setVisibility(View.VISIBLE);

                    commentButton.setVisibility(View.GONE);
                    sureAcceptButton.setVisibility(View.GONE);
                    lookShopButton.setVisibility(View.GONE);
                    againPurchaseButton.setVisibility(View.GONE);
                    break;
                case "6":
                    statusLayout.setVisibility(View.GONE);
                    break;
                case "2":
                    statusLayout.setVisibility(View.GONE);
                    break;
                case "7":
                    statusLayout.setVisibility(View.GONE);
                    break;
                // Only status "3" shows the look-shop and confirm-receipt buttons, which lead to
                // ShopInfoActivity and confirmOrder.
                case "3": //待收货
                    purchaseButton.setVisibility(View.GONE);
                    cancelPurchaseButton.setVisibility(View.GONE);
                    commentButton.setVisibility(View.GONE);

                    lookShopButton.setVisibility(View.VISIBLE);
                    sureAcceptButton.setVisibility(View.VISIBLE);
                    againPurchaseButton.setVisibility(View.GONE);
                    break;
                case "4": //待评价
                    purchaseButton.setVisibility(View.GONE);
                    cancelPurchaseButton.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);

                    sureAcceptButton.setVisibility(View.GONE);
                    lookShopButton.setVisibility(View.GONE);
                    againPurchaseButton.setVisibility(View.GONE);
                    break;
                case "5": //交易完成
                    purchaseButton.setVisibility(View.GONE);
                    cancelPurchaseButton.setVisibility(View.GONE);
                    commentButton.setVisibility(View.GONE);

                    sureAcceptButton.setVisibility(View.GONE);
                    lookShopButton.setVisibility(View.GONE);
                    // Only status "5" shows buy-again, which passes the order's commodity to
                    // ShopOrderActivity.
                    againPurchaseButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Also handles the nickname popup's reset, cancel and confirm views, which showNickPopup
        // registers with this listener; those three cases assume the popup has been created.
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_purchase: //马上支付
                if (!LoginState.loggedIn){
                    toLogin();
                }else {
                    payOrder();
                }
                break;
            case R.id.tv_order_refund: //申请退货
                if (!LoginState.loggedIn){
                    toLogin();
                }else {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, ShopRefundActivity.class);
                    // The whole loaded record goes to the refund screen as an extra, so its type
                    // has to be Serializable or Parcelable.
                    intent.putExtra("COMMODITY_PURCHASE",purchaseRecord);
                    startActivity(intent);
                }
                break;
            case R.id.tv_link_custom:
                showServiceDialog();
                break;
            case R.id.tv_comment_order: //立即评价
                // Login is checked first, then the nickname; without a nickname the popup is
                // shown, and the comment screen opens only after submitNick succeeds.
                if (!LoginState.loggedIn)
                    toLogin();
                else if (TextUtils.isEmpty(AppConfig.nickName))
                    showNickPopup();
                else {
                    Intent intent1 = new Intent(ShopOrderDetailActivity.this, GoodsCommentActivity.class);
                    intent1.putExtra("GOODS_ID",recordId);
                    intent1.putExtra("GOODS_NAME",commodityName);
                    // marketingPrice comes from bindOrder, so this needs the order loaded; the
                    // price is passed as text.
                    intent1.putExtra("GOODS_PRICE",marketingPrice.toString());
                    intent1.putExtra("GOODS_IMG",titleImageUrl);
                    intent1.putExtra("GOODS_COUNT",buyUnit);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_look_shop:
                if (!LoginState.loggedIn){
                    toLogin();
                }else {
                    Intent intent1 = new Intent(ShopOrderDetailActivity.this, ShopInfoActivity.class);
                    intent1.putExtra("RECORD_ID",recordId);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_sure_accept: //确认收货
                if (!LoginState.loggedIn){
                    toLogin();
                }else {
                    confirmOrder();
                }
                break;
            case R.id.tv_again_purchase2: //再次购买
                if (!LoginState.loggedIn){
                    toLogin();
                }else {
                    Intent intent1 = new Intent(ShopOrderDetailActivity.this,ShopOrderActivity.class);
                    intent1.putExtra("GOODS_INFO",purchaseRecord.getCommodity());
                    startActivity(intent1);
                }
                break;
            case R.id.icon_reset:
                // Clears both the stored nickname and the input box.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_nick_sure:
                submitNick();
                break;
        }
    }

    /**
     * Sends a record that carries only the order id; a parsed pay record opens PayActivity with
     * its id, its total and pay type 104, and this screen closes.
     */
    private void payOrder(){
        CommodityPurchaseRecord record = new CommodityPurchaseRecord();
        record.setId(recordId);
        String data = JsonUtils.toJson(record);
        ApiClient.postJson(this, "a/u/commodity/payOrder", data, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response sourceResponse) {
                CommodityPayRecord payRecord = JsonUtils.parseData(response,CommodityPayRecord.class);
                if (payRecord != null){
                    Intent intent1 = new Intent(ShopOrderDetailActivity.this,PayActivity.class);
                    intent1.putExtra("PAY_ID",payRecord.getId());
                    // The total fee travels as a double, not as a BigDecimal.
                    intent1.putExtra("PAY_COST",payRecord.getTotalFee().doubleValue());
                    intent1.putExtra("PAY_TYPE",104);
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

    private void confirmOrder(){
        // On success the screen simply closes; the order is not reloaded here.
        ApiClient.get(this, "a/u/commodity/confirmOrder/" + recordId, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response sourceResponse) {
                finish();
            }

            @Override
            public void onError(Call call, Response sourceResponse, Exception e) {
                handleFailure(sourceResponse);
            }
        });
    }

    /**
     * Builds a focusable popup from item_nick, wires its three views to onClick and shows it
     * centred, dimming this window to alpha 0.6 until dismissal restores 1.
     */
    private void showNickPopup(){
        View contentView = LayoutInflater.from(ShopOrderDetailActivity.this).inflate(R.layout.item_nick,null);
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        nickEdit = (EditText) contentView.findViewById(R.id.edit_nick);
        contentView.findViewById(R.id.icon_reset).setOnClickListener(this);
        contentView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable together with outside-touchable lets a tap outside dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        View rootView = LayoutInflater.from(ShopOrderDetailActivity.this).inflate(R.layout.item_circle_serach_list,null);
        popupWindow.showAtLocation(rootView, Gravity.CENTER,0,0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // Restoring alpha in the dismiss listener covers every way the popup closes: cancel,
        // confirm, outside tap and onDestroy.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * An empty nickname keeps the popup open with a prompt; otherwise the popup closes before the
     * request, and AppConfig receives the name only on success. The comment screen then opens with
     * the same extras as in onClick.
     */
    private void submitNick(){
        nickName = nickEdit.getText().toString();
        if(TextUtils.isEmpty(nickName)){
            showMessage("请填写昵称！");
        }else {
            popupWindow.dismiss();
            SysUserExtendInfo extendInfo = new SysUserExtendInfo();
            extendInfo.setNickName(nickName);
            String data = JsonUtils.toJson(extendInfo);
            ApiClient.postJson(this, "a/u/user/setNickName", data, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response sourceResponse) {
                    AppConfig.nickName = nickName;
                    Intent intent1 = new Intent(ShopOrderDetailActivity.this, GoodsCommentActivity.class);
                    intent1.putExtra("GOODS_ID",recordId);
                    intent1.putExtra("GOODS_NAME",commodityName);
                    intent1.putExtra("GOODS_PRICE",marketingPrice.toString());
                    intent1.putExtra("GOODS_IMG",titleImageUrl);
                    intent1.putExtra("GOODS_COUNT",buyUnit);
                    startActivity(intent1);
                }

                @Override
                public void onError(Call call, Response sourceResponse, Exception e) {
                    handleFailure(sourceResponse);
                }
            });
        }
    }

    /**
     * The cancel-side button dials the fixed number and the confirm-side button starts an in-app
     * chat with customer service; touching outside does not close the dialog.
     */
    private void showServiceDialog(){
        final AlertDialog dlg = new AlertDialog.Builder(this,R.style.Translucent_NoTitle).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView titleView = (TextView) dlg.findViewById(R.id.tv_content);
        titleView.setText(R.string.me_hint_phone);
        TextView tvCancel = (TextView) dlg.findViewById(R.id.tv_cancel);
        tvCancel.setText(R.string.me_mobile);
        TextView tvConfirm = (TextView) dlg.findViewById(R.id.tv_sure);
        tvConfirm.setText(R.string.me_im);

        tvCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                callPhone("4000000000");
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                loadServiceUser();
            }
        });
    }

    /**
     * Chat needs login; the service user is looked up by AppConfig.customerServiceKey, and only a
     * successful response is handled here.
     */
    private void loadServiceUser(){
        if (!LoginState.loggedIn){
            toLogin();
        }else {
            ApiClient.get(this, "a/u/im/user/getCustomerServiceUser/" + AppConfig.customerServiceKey, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response sourceResponse) {
                    UserInfo2Resp dataResp = JsonUtils.fromJson(response,UserInfo2Resp.class);
                    startServiceChat(dataResp);
                }
            });
        }
    }

    /**
     * Caches the service user in AppConfig.imUsers by id, creating the map on first use, then
     * registers a provider that answers RongIM's user lookups from that map before opening the
     * private chat.
     */
    private void startServiceChat(UserInfo2Resp dataResp){
        if(dataResp == null)
            return;
        UserInfo2  userData = dataResp.getData();
        if(userData == null)
            return;
        if(AppConfig.imUsers == null){
            AppConfig.imUsers = new HashMap<>();
        }
        // A missing photo stays a null Uri instead of being parsed.
        AppConfig.imUsers.put(userData.getId(),new ImUserInfo(userData.getId(),userData.getName(), userData.getPhoto() == null ? null : Uri.parse(userData.getPhoto()),userData.getCode()));
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                //通过ID或者存放信息的单例获取UserName和iconUrl
                return (AppConfig.imUsers == null ? null : AppConfig.imUsers.get(s));
            }
        }, true);
        // Failures to open the chat are only printed.
        try {
            RongIM.getInstance().startPrivateChat(ShopOrderDetailActivity.this,userData.getId(),userData.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here closes a popup that is still open along with the activity, and it also
        // runs the listener that restores window alpha.
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }
}
