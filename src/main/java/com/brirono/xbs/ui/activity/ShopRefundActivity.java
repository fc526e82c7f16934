/*
 * Collects a refund request for one purchase record passed in the launching Intent, and sends it
 * to the server as JSON. The screen shows the commodity's name, price and title image, and
 * prefills the refund amount with the marketing price. The user edits the amount, types a reason,
 * picks a goods status from a bottom popup and may attach pictures. On commit a logged-in user
 * takes one of two paths. If pictures were picked, they are uploaded first and their new URLs
 * become attachments on the request; otherwise the request is posted with no attachments. The
 * fields refundPrice, goodsStatus, selectedMedia and purchaseId carry the user's choices from the
 * listeners to whichever submit path runs, and a successful post opens MainActivity and closes
 * this screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.listener.UploadCallback;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.CommodityInfo;
import com.brirono.xbs.data.bean.CommodityPurchaseRecord;
import com.brirono.xbs.data.bean.CommodityRefundAttachment;
import com.brirono.xbs.data.bean.CommodityRefundRecord;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopRefundActivity extends BaseActivity implements View.OnClickListener {

    private ImageView shopImage;
    private TextView shopNameView;
    private TextView priceView;
    private TextView stateView;
    private EditText refundEdit;
    private RecyclerView refundList;
    private EditText moneyEdit;
    /**
     * Rebuilt on every showStatusPopup call; the close handler in onClick dismisses whichever
     * instance was created last.
     */
    private PopupWindow statePopup;
    /**
     * The picked images; replaced wholesale by each picker result, and a non-empty list sends
     * commit down the upload path.
     */
    private List<LocalMedia> selectedMedia;
    private GridImageAdapter imageAdapter;
    /**
     * Both checkboxes are bound only when the popup is inflated, so they exist only after the
     * first showStatusPopup call; the onClick cases that use them come from rows inside that
     * popup.
     */
    private CheckBox nrcyCheckBox;
    private CheckBox receivedCheckBox;
    /**
     * Kept as a field because submitRefund reads it after the asynchronous upload has finished.
     */
    private String refundReason;
    /**
     * "2" after choosing not received, "1" after choosing received; stays null until a status is
     * picked, which the submit checks reject.
     */
    private String goodsStatus;
    private Number commodityPrice;
    /**
     * The amount as typed, kept in step by the TextWatcher; an empty string means there is no
     * usable amount.
     */
    private String refundPrice;
    private String originalPrice;//原价
    /**
     * Sent as the id of the purchase record in the request and passed to the uploader; stays null
     * if the Intent carried no record.
     */
    private String purchaseId;//交易记录id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_refund);
        // initViews must run first, because loadPurchaseRecord writes into the views it looks up
        // and relies on the amount watcher already being attached.
        initViews();
        loadPurchaseRecord();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        View backButton = findView(R.id.tv_left);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findView(R.id.tv_center);
        titleView.setText("申请退款");
        shopImage = (ImageView) findView(R.id.iv_shop);
        shopNameView = (TextView) findView(R.id.tv_shop_name);
        priceView = (TextView) findView(R.id.tv_shop_price);
        stateView = (TextView) findView(R.id.tv_commodity_state);
        refundEdit = (EditText) findView(R.id.edit_refund);
        refundList = (RecyclerView) findView(R.id.rv_refund);
        moneyEdit = (EditText) findView(R.id.edit_money);
        selectedMedia = new ArrayList<>();
        // One span in a horizontal grid lays the thumbnails out as a single scrolling row.
        ImageGridLayoutManager dm = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        refundList.setLayoutManager(dm);
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // The adapter accepts at most nine pictures.
        imageAdapter.setSelectMax(9);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        refundList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rejects inputs that start with "00" or ".": "00.5" and ".5" are cleared, while
                // "0.5" is kept. Clearing the field runs this watcher again with an empty string,
                // which only resets refundPrice, so the loop stops.
                String priceString = s.toString().trim();
                if (TextUtils.isEmpty(priceString)) {
                    refundPrice = "";
                } else if (priceString.startsWith("00") || priceString.startsWith(".")) {
                    //不合法的开头，清空输入
                    refundPrice = "";
                    moneyEdit.setText("");
                } else {
                    // A trailing dot such as "5." is still stored here; the submit checks reject
                    // it later.
                    refundPrice = priceString;
                }
            }
        });
        findView(R.id.rl_state).setOnClickListener(this);
        findView(R.id.rl_commit).setOnClickListener(this);
    }

    //加载交易记录
    private void loadPurchaseRecord() {
        Intent intent = getIntent();
        // If the extra is missing, nothing is filled in and purchaseId stays null.
        CommodityPurchaseRecord purchaseRecord = (CommodityPurchaseRecord) intent.getSerializableExtra("COMMODITY_PURCHASE");
        if (purchaseRecord != null) {
            purchaseId = purchaseRecord.getId();
            CommodityInfo commodityInfo = purchaseRecord.getCommodity();
            shopNameView.setText(commodityInfo.getName());
            commodityPrice = commodityInfo.getMarketingPrice();
            originalPrice = commodityPrice.toString();
            refundPrice = originalPrice;
            // Setting the text runs the amount watcher, which stores the same string again as
            // refundPrice.
            moneyEdit.setText(originalPrice);
            priceView.setText(String.format("¥ %s", commodityPrice));
            String path = commodityInfo.getTitleImg().getFileContent();
            Glide.with(this)
                    .load(path)//加载图片路径
                    .into(shopImage);//显示的位置
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left://返回
                finish();
                break;
            case R.id.rl_state://选择物品状态
                showStatusPopup();
                break;
            case R.id.rl_commit://提交
                // The login check guards both submit paths; a logged-out user is sent to log in
                // and nothing is validated or posted.
                if (!LoginState.isLogin) {
                    goLogin();
                    return;
                }
                if (selectedMedia.size() != 0) {
                    submitRefundWithUpload();
                } else {
                    submitRefundWithoutImages();
                }
                break;
            case R.id.rl_nrcy:
                // Tapping the checked row only unchecks it. goodsStatus and the status label keep
                // the last choice, so the submit check for a missing status still passes.
                if (nrcyCheckBox.isChecked()) {
                    nrcyCheckBox.setChecked(false);
                } else {
                    receivedCheckBox.setChecked(false);
                    nrcyCheckBox.setChecked(true);
                    stateView.setText("未收到货");
                    goodsStatus = "2";
                }
                break;
            case R.id.rl_received:
                if (receivedCheckBox.isChecked()) {
                    receivedCheckBox.setChecked(false);
                } else {
                    nrcyCheckBox.setChecked(false);
                    receivedCheckBox.setChecked(true);
                    stateView.setText("已收到货");
                    goodsStatus = "1";
                }
                break;
            case R.id.tv_close:
                // statePopup is always set here, since the close button exists only inside the
                // popup.
                statePopup.dismiss();
                break;
        }
    }

    //获取图片
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {//type==0，+ type==1删除(+:跳转到相册,   ：删除图片)
            // Type 0 opens the picker with the current selection preselected; type 1 deletes the
            // picture at the tapped position.
            switch (type) {
                case 0://图片
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)//当前已选中的图片
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(ShopRefundActivity.this, selectResultCallback);
                    break;
                case 1:
                    // Removes the picture from the list the submit path reads, then tells the
                    // adapter which row disappeared.
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    //图片回调
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // The picker's list replaces the field, and the grid is refreshed only when a list
            // comes back.
            selectedMedia = resultList;
            if (selectedMedia != null) {
                imageAdapter.setList(selectedMedia);//设置图片数据
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    //图片预览相关
    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View v) {
            // The preview opens on the tapped picture within the full selection.
            PictureConfig.getInstance().externalPicturePreview(ShopRefundActivity.this, position, selectedMedia);
        }
    };

    private void submitRefundWithUpload() {
        // The checks run in a fixed order (amount, reason, status, trailing dot, zero), and only
        // the first failure is shown as a toast.
        refundReason = refundEdit.getText().toString();

        if (TextUtils.isEmpty(refundPrice)) {
            showToast("请输入退款金额");
            return;
        }
        if (TextUtils.isEmpty(refundReason)) {
            showToast("退款理由不能为空");
            return;
        }
        if (TextUtils.isEmpty(goodsStatus)) {
            showToast("货物状态不能为空");
            return;
        }
        if (refundPrice.endsWith(".")) {
            showToast("输入数字不合法，请重新输入");
            return;
        }
        // This compares strings, so it matches only the exact text "0".
        if (refundPrice.equals("0")) {
            showToast("退款金额不能为0");
            return;
        }

        // The loading dialog stays up through both the upload and the post. It is closed by the
        // upload failure handler or by submitRefund's callbacks.
        showLoading("请等待...");
        List<CloudFile> cloudFileList = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            // Each picked image contributes its compressed file path, not the original.
            CloudFile cloudFile = new CloudFile(1, media.getCompressPath(), "");
            cloudFileList.add(cloudFile);
        }
        // The upload is tied to this purchase's id. On success the uploaded file list, holding the
        // new URLs, goes straight on to submitRefund.
        CloudUploader.getInstance().init(2, 1, 11, purchaseId).setFiles(cloudFileList).upload(new UploadCallback() {
            @Override
            public void onProgress(int code, int msg) {
            }

            @Override
            public void onSuccess(List<CloudFile> cloudFiles) {
                submitRefund(cloudFiles);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }
        });
    }

    private void submitRefund(List<CloudFile> cloudFileList) {
        List<CommodityRefundAttachment> attachmentList = new ArrayList<>();
        // A null list produces a request with an empty attachment list.
        if (cloudFileList != null) {
            for (int i = 0; i < cloudFileList.size(); i++) {
                String imageUrl = cloudFileList.get(i).getNewUrl();
                // Each uploaded file's new URL becomes an attachment marked "add".
                CommodityRefundAttachment refundAttachment = new CommodityRefundAttachment(imageUrl, "add");
                attachmentList.add(refundAttachment);
            }
        }

        CommodityRefundRecord refundRecord = new CommodityRefundRecord();
        refundRecord.setRefundPrice(refundPrice);
        refundRecord.setCommodityRefundAttachments(attachmentList);
        refundRecord.setCommodityStatus(goodsStatus);
        refundRecord.setRefundReason(refundReason);
        // The nested purchase record carries only the id, which is enough to link the refund to
        // the purchase.
        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setId(purchaseId);
        refundRecord.setCommodityPurchaseRecord(purchaseRecord);

        final String json = JsonUtils.toJson(refundRecord);
        final String url = "a/u/commodity/applyRefund";
        ApiClient.post(this, url, json, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                dismissLoading();
                // On success the user is taken to MainActivity and this screen is finished, so
                // Back does not return to the form.
                Intent intent = new Intent(ShopRefundActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                // On a server error the body is parsed as a BaseResp and its message is shown. A
                // null response, or a body that fails to read or parse, only closes the dialog.
                if (response != null) {
                    try {
                        BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs the same checks as the upload path, but keeps the reason in a local variable because
     * everything happens in this call.
     */
    private void submitRefundWithoutImages() {
        String reason = refundEdit.getText().toString();
        if (TextUtils.isEmpty(refundPrice)) {
            showToast("请输入退款金额");
            return;
        }else if (TextUtils.isEmpty(reason)) {
            showToast("退款理由不能为空");
            return;
        } else if (TextUtils.isEmpty(goodsStatus)) {
            showToast("货物状态不能为空");
            return;
        }else if (refundPrice.endsWith(".")) {
            showToast("退款金额输入不合法，请重新输入");
            return;
        }else if(refundPrice.equals("0")){
            showToast("退款金额不能为0");
            return;
        }

        // No attachment list is set on this request.
        CommodityRefundRecord refundRecord = new CommodityRefundRecord();
        refundRecord.setRefundPrice(refundPrice);
        refundRecord.setCommodityStatus(goodsStatus);
        refundRecord.setRefundReason(reason);
        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setId(purchaseId);
        refundRecord.setCommodityPurchaseRecord(purchaseRecord);

        final String json = JsonUtils.toJson(refundRecord);
        final String url = "a/u/commodity/applyRefund";

        // No loading dialog is shown on this path, so neither callback has one to close.
        ApiClient.post(this, url, json, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Intent intent=new Intent(ShopRefundActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (response != null) {
                    try {
                        BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    //物品状态选择
    private void showStatusPopup() {
        // A fresh popup is inflated on each call, so the checkboxes start in their layout state,
        // while goodsStatus and the status label keep the earlier choice.
        View popView = LayoutInflater.from(this).inflate(R.layout.item_refund, null);
        statePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popView.findViewById(R.id.rl_nrcy).setOnClickListener(this);
        popView.findViewById(R.id.rl_received).setOnClickListener(this);
        popView.findViewById(R.id.tv_close).setOnClickListener(this);
        nrcyCheckBox = (CheckBox) popView.findViewById(R.id.cb_nrcy);
        receivedCheckBox = (CheckBox) popView.findViewById(R.id.cb_received);
        // With outside touches enabled, tapping outside the popup dismisses it, which runs the
        // dismiss listener below.
        statePopup.setBackgroundDrawable(null);
        statePopup.setOutsideTouchable(true);
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_shop_refund, null);
        // The popup is shown full width at the bottom of the screen.
        statePopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        //调暗屏幕背景
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The activity window is dimmed to 30% opacity while the popup is open. The dismiss
        // listener restores full opacity, however the popup closes.
        layoutParams.alpha = 0.3f;
        getWindow().setAttributes(layoutParams);
        statePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }
}
