/*
 * Shows a user's purchase records as order rows and drives the actions on each order. bind copies
 * the record's id, commodity name, image, price and unit count into the OrderHolder, then shows
 * only the buttons that fit the record's transaction status; onClick later uses those cached
 * values. Most actions first check the static login flag and otherwise ask the fragment for a
 * login. Network actions go through fragment.sendRequest and, on success, either reset the row's
 * buttons or open another screen. Commenting needs a nickname, so a popup may collect and save one
 * before the comment screen opens.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityPayRecord;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.ui.activity.shop.GoodsCommentActivity;
import com.brirono.xbs.ui.activity.shop.GoodsTraceActivity;
import com.brirono.xbs.ui.activity.shop.ShopOrderActivity;
import com.brirono.xbs.ui.activity.shop.ShopOrderDetailActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.brirono.xbs.ui.fragment.shop.ShopStatusFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class PurchaseRecordAdapter extends RecyclerView.Adapter {

    /**
     * The owning fragment supplies the lifecycle for Glide and the context for intents, and it
     * starts activities, sends requests, and shows toasts and login prompts.
     */
    private ShopStatusFragment fragment;
    private List<CommodityPurchaseRecord> records;

    public PurchaseRecordAdapter(ShopStatusFragment fragment, List<CommodityPurchaseRecord> records) {
        this.fragment = fragment;
        this.records = records;
    }

    /**
     * Replaces the whole list and redraws every row; a null list shows nothing because
     * getItemCount treats it as empty.
     */
    public void setRecords(List<CommodityPurchaseRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because inflateHolder is the only source of holders and it always builds
        // an OrderHolder.
        bindHolder((OrderHolder) viewHolder,i);
    }

    public OrderHolder inflateHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, so the RecyclerView adds the row itself
        // and the layout's own params are kept.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_order,viewGroup,false);
        return new OrderHolder(itemView);
    }

    public void bindHolder(OrderHolder viewHolder, int i) {
        viewHolder.bind(records.get(i));
    }

    @Override
    public int getItemCount() {
        return records==null?0:records.size();
    }

    /**
     * One holder per visible purchase record. The holder is also the click listener for the row
     * content, its six action buttons and, once shown, the nickname popup's controls.
     */
    public class OrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView orderDate,statusView,shopNameView,priceView,
                purchaseButton,cancelButton,commentButton,acceptButton,lookButton,againButton;
        private ImageView shopImage;
        private LinearLayout contentLayout;
        /**
         * nickPopup and nickInput are created only in showNicknameDialog, so the popup cases in
         * onClick can fire only after that method has run.
         */
        private PopupWindow nickPopup;

        /**
         * recordId holds the purchase record's id, not the commodity's; it is sent as the order
         * id, the trace RECORD_ID and the comment GOODS_ID.
         */
        private String recordId,commodityName,imageUrl,nickname;
        private int buyUnit;
        private Number price;
        private SysFileMeta titleImg;
        /**
         * Kept so that the buy-again action can pass the full commodity to the order screen.
         */
        private CommodityPurchaseRecord record;
        private EditText nickInput;

        public OrderHolder(View itemView) {
            super(itemView);
            purchaseButton = itemView.findViewById(R.id.tv_purchase);
            shopImage = itemView.findViewById(R.id.iv_shop);
            orderDate = itemView.findViewById(R.id.tv_order_date);
            statusView = itemView.findViewById(R.id.tv_order_status);
            shopNameView = itemView.findViewById(R.id.tv_shop_name);
            priceView = itemView.findViewById(R.id.tv_shop_price);
            contentLayout = itemView.findViewById(R.id.rl_shop_content);
            cancelButton = itemView.findViewById(R.id.tv_cancel_purchase);
            commentButton = itemView.findViewById(R.id.tv_comment_order);
            acceptButton = itemView.findViewById(R.id.tv_sure_accept);
            againButton = itemView.findViewById(R.id.tv_again_purchase2);
            lookButton = itemView.findViewById(R.id.tv_look_shop);
            // One listener serves all these views; onClick tells them apart by view id.
            contentLayout.setOnClickListener(this);
            purchaseButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            lookButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            againButton.setOnClickListener(this);
        }

        public void bind(CommodityPurchaseRecord record){
            // A null record leaves the holder and its views as they were.
            if (record!=null){
                this.record = record;
                recordId = record.getId();
                buyUnit = record.getBuyUnit();
                orderDate.setText(record.getCreateDate());
                CommodityInfo commodity = record.getCommodity();
                // The commodity and its title image are dereferenced directly, so each record is
                // expected to carry both.
                titleImg = commodity.getTitleImg();
                imageUrl = titleImg.getFileContent();
                // Glide is tied to the fragment, so image loads follow the fragment's lifecycle.
                Glide.with(fragment).load(imageUrl).into(shopImage);
                commodityName = commodity.getName();
                shopNameView.setText(commodityName);
                price = commodity.getMarketingPrice();
                // The price prints through its toString, so a marketing price of 12.5 shows as "¥
                // 12.5".
                priceView.setText(String.format("¥ %s", price));
                statusView.setText(record.getStatusLabel());

                String transactionStatus = record.getTransactionStatus();
                // Each of the seven cases sets all six buttons, so a recycled row does not keep
                // buttons from its previous record. Case "1" offers pay and cancel; "3" offers
                // comment, tracking and confirm receipt; "4" offers only comment; "5" offers only
                // buy again; "2", "6" and "7" hide every action. Any other value changes nothing,
                // and the row keeps its earlier visibility.
                switch (transactionStatus){
                    case "1":
                        purchaseButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        commentButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.GONE);
                        break;
                    case "2":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.GONE);
                        break;
                    case "3":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.VISIBLE);
                        lookButton.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.VISIBLE);
                        againButton.setVisibility(View.GONE);
                        break;
                    case "4":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.GONE);
                        break;
                    case "5":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                        break;
                    case "6":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.GONE);
                        break;
                    case "7":
                        purchaseButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        commentButton.setVisibility(View.GONE);
                        acceptButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_purchase:
                    // HttpsContext.isLogin is a static flag read at tap time; when it is false the
                    // fragment handles the prompt and the action does not run.
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        purchase();
                    }
                    break;
                // Opening the order detail is the one row action that needs no login.
                case R.id.rl_shop_content:
                    Intent intent = new Intent(fragment.getActivity(),ShopOrderDetailActivity.class);
                    intent.putExtra("COMMODITY_ID",recordId);
                    fragment.startActivity(intent);
                    break;
                case R.id.tv_cancel_purchase:
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        cancelOrder();
                    }
                    break;
                case R.id.tv_comment_order:
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        // An empty AppConfig.nickName sends the user through the nickname popup
                        // first; submitNickname fills it, so later taps go straight to the comment
                        // screen.
                        if (TextUtils.isEmpty(AppConfig.nickName)){
                            showNicknameDialog();
                        } else {
                            // The extras are the values cached by bind, so they describe the
                            // record last bound to this row.
                            Intent intent1 = new Intent(fragment.getActivity(), GoodsCommentActivity.class);
                            intent1.putExtra("GOODS_ID", recordId);
                            intent1.putExtra("GOODS_NAME", commodityName);
                            intent1.putExtra("GOODS_PRICE", price.toString());
                            intent1.putExtra("GOODS_IMG", imageUrl);
                            intent1.putExtra("GOODS_COUNT", buyUnit);
                            fragment.startActivity(intent1);
                        }
                    }
                    break;
                //确认收货
                case R.id.tv_sure_accept:
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        confirmReceipt();
                    }
                    break;
                case R.id.tv_look_shop:
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        Intent intent1 = new Intent(fragment.getActivity(),GoodsTraceActivity.class);
                        intent1.putExtra("RECORD_ID",recordId);
                        fragment.startActivity(intent1);
                    }
                    break;
                //再次购买
                case R.id.tv_again_purchase2:
                    if (!HttpsContext.isLogin){
                        fragment.requireLogin();
                    } else {
                        Intent intent1 = new Intent(fragment.getActivity(), ShopOrderActivity.class);
                        // The commodity object itself travels as an extra, so the order screen
                        // starts from the commodity rather than from the purchase record.
                        intent1.putExtra("GOODS_INFO",record.getCommodity());
                        fragment.startActivity(intent1);
                    }
                    break;
                // These three ids belong to the nickname popup's views, which showNicknameDialog
                // wires to this listener.
                case R.id.tv_nick_cancel:
                    nickPopup.dismiss();
                    break;
                case R.id.tv_nick_sure:
                    submitNickname();
                    break;
                case R.id.icon_reset:
                    // Clearing resets both the cached nickname and the input text while the popup
                    // stays open.
                    nickname = "";
                    nickInput.setText("");
                    break;
            }
        }

        /**
         * 取消订单
         */
        private void cancelOrder(){
            // The record id is appended to the path of a GET request; only onSucceed is overridden
            // here.
            BeanRequest<Void> request = new BeanRequest<>("/a/u/commodity/cancelOrder/"+recordId, RequestMethod.GET,Void.class);
            fragment.sendRequest(request, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> resp) {
                    //刷新状态
                    purchaseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    commentButton.setVisibility(View.GONE);
                    acceptButton.setVisibility(View.GONE);
                    lookButton.setVisibility(View.GONE);
                    againButton.setVisibility(View.GONE);
                }
            });
        }

        /**
         * 支付订单
         */
        private void purchase(){
            // Only the id is set on the body record, and request.path is given the same id.
            CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
            purchaseRecord.setId(recordId);

            BeanRequest<CommodityPayRecord> request = new BeanRequest<>("/a/u/commodity/payOrder/",RequestMethod.POST,CommodityPayRecord.class);
            request.setRequestBody(purchaseRecord);
            request.path(recordId);

            fragment.sendRequest(request, new HttpListener<BaseResp<CommodityPayRecord>>() {
                @Override
                public void onSucceed(BaseResp<CommodityPayRecord> resp) {
                    CommodityPayRecord data = resp.getData();
                    // A response without data leaves the user on this screen.
                    if (data!=null){
                        Intent intent = new Intent(fragment.getActivity(), PayActivity.class);
                        intent.putExtra("PAY_ID",data.getId());
                        // The total fee is sent as a double, and PAY_TYPE is passed as the fixed
                        // value shown.
                        intent.putExtra("PAY_COST",data.getTotalFee().doubleValue());
                        intent.putExtra("PAY_TYPE", 104);
                        fragment.startActivity(intent);
                        // The hosting activity finishes after PayActivity starts, so going back
                        // from the payment screen does not return to this list.
                        fragment.getActivity().finish();
                    }
                }
            });
        }

        /**
         * 确认收货
         */
        private void confirmReceipt(){
            BeanRequest<Void> request = new BeanRequest<>("/a/u/commodity/confirmOrder/"+recordId,RequestMethod.GET,Void.class);
            fragment.sendRequest(request, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> resp) {
                    //更新状态
                    commentButton.setVisibility(View.VISIBLE);
                    lookButton.setVisibility(View.GONE);
                    acceptButton.setVisibility(View.GONE);
                }
            });
        }

        private void showNicknameDialog(){
            // Each call inflates a new popup and replaces nickPopup and nickInput, so those fields
            // always point at the latest popup.
            View dialogView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_nick1_dialog,null);
            // The final true makes the popup focusable, so its EditText can take keyboard input.
            nickPopup = new PopupWindow(dialogView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
            nickInput = dialogView.findViewById(R.id.edit_nick);
            View imgClear = dialogView.findViewById(R.id.icon_reset);
            View tvCancel = dialogView.findViewById(R.id.tv_nick_cancel);
            View tvSure = dialogView.findViewById(R.id.tv_nick_sure);
            imgClear.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
            tvSure.setOnClickListener(this);

            // A background drawable together with setOutsideTouchable lets a tap outside the popup
            // dismiss it.
            nickPopup.setBackgroundDrawable(new BitmapDrawable());
            nickPopup.setOutsideTouchable(true);
            nickPopup.setFocusable(true);
            View parent = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_circle_serach_list,null);
            nickPopup.showAtLocation(parent, Gravity.CENTER,0,0);

            // Dims the whole activity window to 0.6 alpha while the popup is open. The dismiss
            // listener sets it back to 1.0, so every way of closing the popup, including an
            // outside tap, undoes the dimming.
            WindowManager.LayoutParams attributes = fragment.getActivity().getWindow().getAttributes();
            attributes.alpha = 0.6f;
            fragment.getActivity().getWindow().setAttributes(attributes);
            nickPopup.setOnDismissListener(this::restoreWindowAlpha);
        }

        private void restoreWindowAlpha(){
            WindowManager.LayoutParams attributes = fragment.getActivity().getWindow().getAttributes();
            attributes.alpha = 1.0f;
            fragment.getActivity().getWindow().setAttributes(attributes);
        }

        private void submitNickname(){
            // An empty entry shows a toast and returns with the popup still open, so the user can
            // try again.
            nickname = nickInput.getText().toString();
            if (TextUtils.isEmpty(nickname)){
                fragment.showToast("请填写昵称！");
                return;
            }
            // Dismissing runs restoreWindowAlpha through the dismiss listener before the request
            // is sent.
            nickPopup.dismiss();

            SysUserExtendInfo sysUserExtendInfo = new SysUserExtendInfo();
            sysUserExtendInfo.setNickName(nickname);

            // The nickname goes out as the body of a POST; the comment screen opens only after the
            // server reports success.
            BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST,Void.class);
            request.setRequestBody(sysUserExtendInfo);

            fragment.sendRequest(request, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> resp) {
                    // The nickname goes into AppConfig.nickName, the field the comment button
                    // tests, so the popup is skipped while that value stays set.
                    AppConfig.nickName = nickname;
                    Intent intent = new Intent(fragment.getActivity(), GoodsCommentActivity.class);
                    intent.putExtra("GOODS_ID", recordId);
                    intent.putExtra("GOODS_NAME", commodityName);
                    intent.putExtra("GOODS_PRICE", price.toString());
                    intent.putExtra("GOODS_IMG", imageUrl);
                    intent.putExtra("GOODS_COUNT", buyUnit);
                    fragment.startActivity(intent);
                }
            });
        }
    }
}
