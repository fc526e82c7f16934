/*
 * Builds a refund request for one purchase passed in the launching Intent. It shows the commodity,
 * prefills the refund amount with its marketing price, and lets the user choose a goods status in
 * a bottom popup, attach up to nine photos and type a reason. Shared state ties the pieces
 * together. refundPrice is kept in step with the amount field by a text watcher, goodsStatus is
 * set by the popup rows, and localMedias is shared by the image grid, the picker and the commit
 * step. On commit with photos, CloudUploader uploads them first and applyRefund turns the returned
 * URLs into attachments. Without photos, applyRefundWithoutPhotos posts the record directly. Both
 * paths open MainActivity and finish on success.
 */
package com.brirono.xbs.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.bean.shop.CommodityRefundAttachment;
import com.brirono.xbs.bean.shop.CommodityRefundRecord;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ShopRefundActivity extends AppBaseActivity implements View.OnClickListener {

    private ImageView shopImageView;
    private TextView shopNameView, shopPriceView, stateView;
    private RecyclerView imageRecycler;
    private EditText reasonEdit, moneyEdit;
    private CheckBox notReceivedBox, receivedBox;
    private PopupWindow popupWindow;
    /**
     * Replaced wholesale by each picker result. Its size decides which commit path runs.
     */
    private List<LocalMedia> localMedias;
    private GridImageAdapter madapter;
    /**
     * goodsStatus stays null until a popup row is chosen: "1" goes with the received label and "2"
     * with the not-received label.
     */
    private String purchaseId, goodsStatus;
    private Number marketingPrice;
    private String refundReason;
    /**
     * Holds the trimmed text of moneyEdit as accepted by its watcher. It starts as priceText, and
     * an empty string means no valid amount.
     */
    private String refundPrice;
    private String priceText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_refund);
         initViews();
        loadPurchaseRecord();
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {

        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the picker preloaded with the current selection. Type 1 removes the
            // item at the tapped position and notifies the adapter of that single removal.
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(localMedias)
                            .create();
                    PictureConfig.getInstance().init(options)
                            .openPhoto(ShopRefundActivity.this, resultCallback);
                    break;
                case 1:
                    localMedias.remove(position);
                    madapter.notifyItemRemoved(position);
                    break;
            }

        }
    };

    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> list) {
            // The picker's list replaces the current one, and only a non-null list is pushed to
            // the grid adapter.
            localMedias = list;
            if (localMedias != null) {
                madapter.setList(localMedias);
                madapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView centerView = (TextView) findViewById(R.id.tv_center);
        centerView.setText("申请退款");


        shopImageView = (ImageView) findViewById(R.id.iv_shop);
        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        shopPriceView = (TextView) findViewById(R.id.tv_shop_price);
        stateView = (TextView) findViewById(R.id.tv_commodity_state);
        reasonEdit = (EditText) findViewById(R.id.edit_refund);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_refund);
        moneyEdit = (EditText) findViewById(R.id.edit_money);

        localMedias = new ArrayList<>();
        // One span in horizontal orientation gives a single row of thumbnails that scrolls
        // sideways.
        ImageGridLayoutManager mgr = new ImageGridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(mgr);
        madapter = new GridImageAdapter(this, onAddPicClickListener);
        // The grid accepts at most nine images.
        madapter.setSelectMax(9);
        madapter.setDeleteImage(R.drawable.delete_img1);
        imageRecycler.setAdapter(madapter);
        madapter.setOnItemClickListener(onItemClickListener);

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rules for the amount: empty text clears refundPrice, and text starting with "00"
                // or "." is rejected and the field cleared. For example, ".5" and "00.5" are
                // wiped, while "0.5" and "12" are kept. Clearing the field re-enters this watcher
                // with empty text, which sets refundPrice to "" again.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)){
                    refundPrice = "";
                } else {
                    if(str.startsWith("00") || str.startsWith(".")) {
                        refundPrice = "";
                        moneyEdit.setText("");
                    } else {

                        refundPrice = str;

                    }

                }
            }
        });

        // Only the status and commit rows are wired here. The popup rows get their listeners each
        // time showStatusPopup builds the popup.
        findViewById(R.id.rl_state).setOnClickListener(this);
        findViewById(R.id.rl_commit).setOnClickListener(this);
    }

    private GridImageAdapter.OnItemClickListener onItemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {

            // Preview opens at the tapped position over all selected media.
            PictureConfig.getInstance().externalPicturePreview(ShopRefundActivity.this, position, localMedias);
        }
    };

    private void loadPurchaseRecord(){
        // Without the extra, purchaseId stays null and the commodity views stay empty.
        CommodityPurchaseRecord purchaseRecord = (CommodityPurchaseRecord) getIntent().getSerializableExtra("COMMODITY_PURCHASE");
        if(purchaseRecord != null){
            purchaseId = purchaseRecord.getId();
            CommodityInfo commodityInfo = purchaseRecord.getCommodity();
            shopNameView.setText(commodityInfo.getName());
            marketingPrice = commodityInfo.getMarketingPrice();
            // The price's string form prefills both refundPrice and the amount field. For example,
            // 99.9 shows as "99.9", and the setText call runs the watcher, which keeps refundPrice
            // at "99.9".
            priceText = marketingPrice.toString();
            refundPrice = priceText;
            moneyEdit.setText(priceText);
            shopPriceView.setText(String.format("¥ %s", marketingPrice));
            String imageUrl = commodityInfo.getTitleImg().getFileContent();
            Glide.with(this).load(imageUrl).into(shopImageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.rl_state:
                    showStatusPopup();
                    break;
                // These popup rows act as a pair. Tapping the checked row only unchecks it,
                // leaving stateView and goodsStatus as they were. Tapping the unchecked row checks
                // it, unchecks the other, and sets the label and status code.
                case R.id.rl_nrcy:
                    if(notReceivedBox.isChecked()) {
                        notReceivedBox.setChecked(false);
                    } else {
                        receivedBox.setChecked(false);
                        notReceivedBox.setChecked(true);
                        stateView.setText("未收到货");
                        goodsStatus = "2";
                    }
                    break;
                case R.id.rl_received:
                    if(receivedBox.isChecked()) {
                        receivedBox.setChecked(false);
                    } else {
                        notReceivedBox.setChecked(false);
                        receivedBox.setChecked(true);
                        stateView.setText("已收到货");
                        goodsStatus = "1";
                    }
                    break;
                case R.id.tv_close:
                    popupWindow.dismiss();
                    break;
                case R.id.rl_commit:
                    // Without a login the user is sent to log in, before any field is validated.
                    if(!HttpsContext.isLogin){
                        goToLogin();
                        return;
                    }
                    // The path depends only on whether any photo is attached.
                    if(localMedias.size() != 0){
                        uploadAndApplyRefund();
                    }else {
                        applyRefundWithoutPhotos();
                    }
                    break;
        }
    }

    private void uploadAndApplyRefund(){
       // Checks run in order: amount present, reason present, status chosen, no trailing ".", not
       // exactly "0". For example, "12." and "0" are rejected and "12.5" passes.
       refundReason = reasonEdit.getText().toString();
        if(TextUtils.isEmpty(refundPrice)){
            showToast("请输入退款金额");
            return;
        }
        if(TextUtils.isEmpty(refundReason)){
            showToast("退款理由不能为空");
            return;
        }
       if(TextUtils.isEmpty(goodsStatus)){
           showToast("货物状态不能为空");
           return;
       }
        if(refundPrice.endsWith(".")) {
            showToast("输入数字不合法，请重新输入");
            return;
        }
        if(refundPrice.equals("0")) {
            showToast("退款金额不能为0");
            return;
        }

        // The dialog stays up until applyRefund gets a response or the upload reports an error.
        showLoadingDialog("请等待...");
        ArrayList<CloudFile> cloudFiles = new ArrayList<>();
        for(LocalMedia media:localMedias){
            // Each selected image is uploaded from its compressed path.
            cloudFiles.add(new CloudFile(1, media.getCompressPath(), ""));
        }
         CloudUploader.getInstance()
                .setParams(2, 1,
                        11, purchaseId)
                .setFiles(cloudFiles)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> list) {
                        // The uploaded files, with their new URLs, go straight into the refund
                        // request.
                        applyRefund(list);
                    }

                    @Override
                    public void onProgress(int i, int i1) {

                    }

                    @Override
                    public void onError(final String s) {
                        // The error handling is posted to the UI thread, so the dialog and toast
                        // are touched there whatever thread the uploader calls back on.
                        runOnUiThread(() -> showError(s));
                    }
                });
    }

    private void showError(String error){
        dismissLoadingDialog();
        showToast(error);
    }

    /**
     * Each uploaded file's new URL becomes one attachment marked "add". A null list sends an empty
     * attachment list.
     */
    private void applyRefund(List<CloudFile> list){
        List<CommodityRefundAttachment> refundAttachments = new ArrayList<>();
        if(list != null){
            for(int i=0; i<list.size(); i++) {
                String key = list.get(i).getNewUrl();
                CommodityRefundAttachment attachment = new CommodityRefundAttachment(key, "add");
                refundAttachments.add(attachment);
            }
        }
        CommodityRefundRecord refundRecord = new CommodityRefundRecord();
        // The amount is sent as the string the user typed, as accepted by the watcher.
        refundRecord.setRefundPrice(refundPrice);
        refundRecord.setCommodityRefundAttachments(refundAttachments);
        refundRecord.setCommodityStatus(goodsStatus);
        refundRecord.setRefundReason(refundReason);
        // Only the purchase id is sent, wrapped in a new purchase record.
        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setId(purchaseId);
        refundRecord.setCommodityPurchaseRecord(purchaseRecord);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/commodity/applyRefund", RequestMethod.POST, Void.class);
        request.setRequestBody(refundRecord);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                BaseResp<Void> baseResp = (BaseResp<Void>)object;
                dismissLoadingDialog();
                Intent intent = new Intent(ShopRefundActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String code, String message) {
                // Failure only closes the dialog, leaving the form filled so it can be submitted
                // again.
                dismissLoadingDialog();
            }
        });
    }

    private void applyRefundWithoutPhotos(){
        // Same checks as the upload path, but without attachments or a loading dialog.
        String refundreason = reasonEdit.getText().toString();
        if(TextUtils.isEmpty(refundPrice)){
            showToast("请输入退款金额");
            return;
        }
        if(TextUtils.isEmpty(refundreason)){
            showToast("退款理由不能为空");
            return;
        }
        if(TextUtils.isEmpty(goodsStatus)){
            showToast("货物状态不能为空");
            return;
        }
        if(refundPrice.endsWith(".")) {
            showToast("退款金额输入不合法，请重新输入");
            return;
        }
        if(refundPrice.equals("0")) {
            showToast("退款金额不能为0");
            return;
        }
        CommodityRefundRecord refundRecord = new CommodityRefundRecord();
        refundRecord.setRefundPrice(refundPrice);
        refundRecord.setCommodityStatus(goodsStatus);
        refundRecord.setRefundReason(refundreason);
        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setId(purchaseId);
        refundRecord.setCommodityPurchaseRecord(purchaseRecord);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/commodity/applyRefund", RequestMethod.POST, Void.class);
        request.setRequestBody(refundRecord);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object object) {
                BaseResp<Void> baseResp = (BaseResp<Void>)object;
                Intent intent = new Intent(ShopRefundActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showStatusPopup(){
        // A fresh popup and fresh checkboxes are built on every call. Their checked state starts
        // from the layout each time, while goodsStatus and stateView keep the earlier choice.
        View view = LayoutInflater.from(this).inflate(R.layout.item_refund, null);
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.rl_nrcy).setOnClickListener(this);
        view.findViewById(R.id.rl_received).setOnClickListener(this);
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        notReceivedBox = (CheckBox) view.findViewById(R.id.cb_nrcy);
        receivedBox = (CheckBox) view.findViewById(R.id.cb_received);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        View mainView = LayoutInflater.from(this).inflate(R.layout.activity_shop_refund, null);
        popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);

        // Dim the activity while the popup is shown
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Alpha 0.3 dims the activity window behind the popup until the dismiss listener resets
        // it.
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs whether the popup closes through tv_close or an outside touch, restoring
                // full opacity.
                WindowManager.LayoutParams bgParams = getWindow().getAttributes();
                bgParams.alpha = 1f;
                getWindow().setAttributes(bgParams);
            }
        });
    }
}
