/*
 * Collects a product review made of three star ratings, text and up to nine photos, and posts it
 * for the product id passed in the launching Intent. The submit button first checks
 * AppConfig.userId. When it is empty, a nickname popup opens, and its confirmation posts the
 * nickname, stores it in AppConfig.userId and then continues down the same submit path. With
 * photos selected, their compressed files are uploaded through CloudUploader and the returned URLs
 * become review attachments; without photos the review is posted directly. A successful post opens
 * CommitOverActivity and closes this screen, while selectedMedia is shared by the picker
 * callbacks, the image grid adapter, the preview and the upload.
 */
package com.brirono.xbs.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.shop.CommodityEvaluate;
import com.brirono.xbs.bean.shop.CommodityEvaluateAttachment;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that owns the review form; its onClick handles the toolbar back button, the submit button
 * and the nickname popup's buttons through one listener.
 */
public class GoodsCommentActivity extends AppBaseActivity implements View.OnClickListener {

    private ImageView goodsImage;
    private TextView goodsName;
    private TextView goodsPrice;
    private TextView goodsCount;
    private AppCompatRatingBar goodsRating;
    private AppCompatRatingBar serviceRating;
    private AppCompatRatingBar transportRating;
    private EditText commentInput;
    private TextView hintText;

    /**
     * Pictures chosen for the review, replaced as a whole by each picker result and displayed by
     * imageAdapter; their compressed paths are what gets uploaded.
     */
    private List<LocalMedia> selectedMedia;
    private GridImageAdapter imageAdapter;

    /**
     * Product id from the GOODS_ID extra, used both as an upload parameter and as the last path
     * segment of the review endpoint.
     */
    private String goodsId;

    /**
     * Created anew on each showNickDialog call, and null until the first time the submit button
     * finds no user id.
     */
    private PopupWindow nickPopup;
    private EditText nickInput;

    /**
     * Grid callback where type 0 is a tap on the add-picture tile and type 1 is a delete of the
     * picture at position.
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    // Passing the current selection lets the picker open with those pictures
                    // already checked.
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .create();
                    PictureConfig.getInstance()
                            .init(options)
                            .openPhoto(GoodsCommentActivity.this, selectResultCallback);
                    break;
                case 1:
                    // Removal edits the shared list in place, so the adapter and any later upload
                    // both see the shorter list.
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // The picker result replaces the whole selection rather than appending to it; a null
            // result counts as an empty selection.
            selectedMedia = resultList != null ? resultList : new ArrayList<LocalMedia>();
            if (selectedMedia != null) {
                // The upload hint is shown only while no picture is selected.
                if (selectedMedia.size() > 0) {
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                }
                // The adapter is handed the same list object that selectedMedia holds.
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            } else {
                hintText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Previews the tapped picture within the whole current selection.
            PictureConfig.getInstance().externalPicturePreview(GoodsCommentActivity.this, position, selectedMedia);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        // Views must be found before initData writes the product details into them.
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);

        TextView textTitle = (TextView) findViewById(R.id.tv_center);
        textTitle.setText("评  价");

        goodsImage = (ImageView) findViewById(R.id.iv_goods);
        goodsName = (TextView) findViewById(R.id.tv_goods);
        goodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        goodsCount = (TextView) findViewById(R.id.tv_goods_count);
        goodsRating = (AppCompatRatingBar) findViewById(R.id.rb_goods);
        serviceRating = (AppCompatRatingBar) findViewById(R.id.rb_service);
        transportRating = (AppCompatRatingBar) findViewById(R.id.rb_transport);
        commentInput = (EditText) findViewById(R.id.et_comment);
        hintText = (TextView) findViewById(R.id.tv_hint);
        // Characters at indices 9 to 11 of the hint (end index 12 is exclusive) are colored blue.
        SpannableStringBuilder style = new SpannableStringBuilder("上传照片有机会获得商城券哦");
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#34B6FF")), 9, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        hintText.setText(style);

        findViewById(R.id.btn_submit).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_goods_comment);
        selectedMedia = new ArrayList<>();
        // One span with horizontal orientation lays the pictures out as a single horizontally
        // scrolling row.
        recyclerView.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // At most nine pictures can be selected.
        imageAdapter.setSelectMax(9);
        imageAdapter.setAddImage(R.drawable.add_img6);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // A nickname has to be set before a review can be posted
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    showNickDialog();
                } else {
                    // Whitespace-only text counts as empty, so nothing is sent until some real
                    // text is entered.
                    if (TextUtils.isEmpty(commentInput.getText().toString().trim().trim())) {
                        showToast("请输入您的评价！");
                        return;
                    }
                    // Photos force the upload step first; submitEvaluate then runs from the upload
                    // callback with the returned cloud files.
                    if (selectedMedia.size() > 0) {
                        submitWithImages();
                    } else {
                        submitEvaluate(null);
                    }
                }
                break;
            case R.id.tv_left:
                finish();
                break;
            // The nickname ids below only come from the popup views wired in showNickDialog, so
            // nickPopup and nickInput are set by the time they arrive.
            case R.id.tv_nick_sure:
                submitNickName();
                break;
            case R.id.tv_nick_cancel:
                // Dismissing runs the popup's dismiss listener, which restores the window's full
                // opacity.
                nickPopup.dismiss();
                break;
            case R.id.icon_reset:
                nickInput.setText("");
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    private void initData() {
        // Product details come from Intent extras, and a missing GOODS_COUNT displays as 1.
        goodsId = getIntent().getStringExtra("GOODS_ID");
        String name = getIntent().getStringExtra("GOODS_NAME");
        String price = getIntent().getStringExtra("GOODS_PRICE");
        String image = getIntent().getStringExtra("GOODS_IMG");
        int count = getIntent().getIntExtra("GOODS_COUNT", 1);
        goodsName.setText(name);
        // The price string is shown as given, so "12.50" becomes "¥ 12.50", and a count of 3
        // becomes "x 3".
        goodsPrice.setText(String.format("¥ %s", price));
        goodsCount.setText(String.format("x %d", count));
        Glide.with(this).load(image).into(goodsImage);
    }

    private void submitWithImages() {
        // The loading indicator stays up through the upload and the post; submitEvaluate hides it
        // when the post finishes.
        showLoading("请等待...");
        List<CloudFile> files = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            // Each picture is uploaded from its compressed path.
            files.add(new CloudFile(1, media.getCompressPath(), ""));
        }
        CloudUploader.getInstance()
                .setParams(2, 2, 3, goodsId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> cloudFiles) {
                        submitEvaluate(cloudFiles);
                    }

                    @Override
                    public void onError(final String message) {
                        // Hides the loading and shows the uploader's message on the UI thread; the
                        // review is not posted, so the user stays on the form with the input kept.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showToast(message);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int current, int total) {

                    }
                });
    }

    /**
     * Builds the review body from the form and posts it; files is null when no pictures were
     * chosen, which yields an empty attachment list rather than no list.
     */
    private void submitEvaluate(List<CloudFile> files) {
        final CommodityEvaluate commodityEvaluate = new CommodityEvaluate();
        String content = commentInput.getText().toString().trim();
        // Text that is empty after trimming leaves the comment field unset.
        if (!TextUtils.isEmpty(content)) {
            commodityEvaluate.setComment(content);
        }
        List<CommodityEvaluateAttachment> attachments = new ArrayList<>();
        if (files != null) {
            // Each uploaded file becomes an attachment pointing at its new URL and marked "add".
            for (CloudFile file : files)
                attachments.add(new CommodityEvaluateAttachment(file.getNewUrl(), "", "add"));
        }
        commodityEvaluate.setCommodityEvaluateAttachments(attachments);
        // Star ratings are sent doubled
        commodityEvaluate.setCommodityStar((int) (goodsRating.getRating() * 2));
        // A rating of 3.5 becomes 7, and the int cast drops any fraction left after doubling.
        commodityEvaluate.setServiceStar((int) (serviceRating.getRating() * 2));
        commodityEvaluate.setExpressStar((int) (transportRating.getRating() * 2));

        // The product id forms the last path segment of the endpoint.
        String url = "/a/u/commodity/evaluateOrder/" + goodsId;

        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        request.setRequestBody(commodityEvaluate);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> response) {
                hideLoading();
                // On success the confirmation screen opens with DATA_TYPE 4 and this form
                // finishes, so pressing back does not return to it.
                Intent intent = new Intent(GoodsCommentActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 4);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // On failure only the loading indicator is cleared; the form keeps its input so it
                // can be submitted again.
                hideLoading();
            }
        });
    }

    /**
     * Shows the nickname popup centered and dims this window to 0.6 alpha; the dismiss listener
     * restores 1.0 however the popup closes.
     */
    private void showNickDialog() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        nickPopup = new PopupWindow(rootView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        nickInput = (EditText) rootView.findViewById(R.id.edit_nick);
        rootView.findViewById(R.id.icon_reset).setOnClickListener(this);
        rootView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        View rootParent = LayoutInflater.from(this).inflate(R.layout.item_circle_serach_list, null);
        nickPopup.showAtLocation(rootParent, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Rejects an empty nickname, though without trimming, so spaces alone pass; then closes the
     * popup and posts the nickname.
     */
    private void submitNickName() {
        final String nickName = nickInput.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称!");
            return;
        }
        nickPopup.dismiss();
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickName);
        String url = "/a/u/user/setNickName";
        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> response) {
                // Storing the nickname in AppConfig.userId makes later submit taps skip the popup;
                // the steps after it repeat the submit button's checks, so the review goes out
                // without a second tap.
                AppConfig.userId = nickName;
                if (TextUtils.isEmpty(commentInput.getText().toString().trim().trim())) {
                    showToast("请输入您的评价！");
                    return;
                }
                if (selectedMedia.size() > 0) {
                    submitWithImages();
                } else {
                    submitEvaluate(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the popup before the activity is destroyed keeps its window from outliving
        // this one.
        if (nickPopup != null) {
            if (nickPopup.isShowing()) {
                nickPopup.dismiss();
            }
            nickPopup = null;
        }
        super.onDestroy();
    }
}
