/*
 * Collects a product review for the goods named in the launching intent: three star ratings, text
 * and up to nine photos. It posts the review to the evaluateOrder endpoint. When photos are
 * picked, submit first uploads them through FileUploader and, on success, submits with the
 * returned files; text alone is posted at once. The picked photos live in selectedMedia, which the
 * photo picker replaces and the delete button shrinks, and the grid adapter is kept in step with
 * it. A successful post opens CommitOverActivity and closes this screen.
 */
package com.brirono.xbs.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.CommodityEvaluate;
import com.brirono.xbs.data.bean.CommodityEvaluateAttachment;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.upload.FileUploader;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 商品评价
 */
public class GoodsCommentActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView goodsImage;
    private TextView goodsName, goodsPrice, goodsCount, hintText;
    private AppCompatRatingBar goodsRatingBar, serviceRatingBar, transportRatingBar;
    private EditText commentInput;

    private GridImageAdapter imageAdapter;
    private List<LocalMedia> selectedMedia;
    /**
     * Read from the GOODS_ID extra in loadGoodsInfo and used as the upload target and in the
     * evaluation URL, so loadGoodsInfo must run before any submit.
     */
    private String goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        initView();
        loadGoodsInfo();
    }

    private void initView() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("评  价");

        goodsImage = (ImageView) findView(R.id.iv_goods);
        goodsName = (TextView) findView(R.id.tv_goods);
        goodsPrice = (TextView) findView(R.id.tv_goods_price);
        goodsCount = (TextView) findView(R.id.tv_goods_count);
        goodsRatingBar = (AppCompatRatingBar) findView(R.id.rb_goods);
        serviceRatingBar = (AppCompatRatingBar) findView(R.id.rb_service);
        transportRatingBar = (AppCompatRatingBar) findView(R.id.rb_transport);
        commentInput = (EditText) findView(R.id.et_comment);
        hintText = (TextView) findView(R.id.tv_hint);
        SpannableStringBuilder builder = new SpannableStringBuilder("上传照片有机会获得商城券哦");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#34B6FF"));
        // Colors characters 9 to 11 of the hint (end index 12 is exclusive), the three characters
        // 商城券, in #34B6FF.
        builder.setSpan(colorSpan, 9, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hintText.setText(builder);

        findView(R.id.btn_submit).setOnClickListener(this);

        RecyclerView imageRecyclerView = (RecyclerView) findView(R.id.rv_goods_comment);
        selectedMedia = new ArrayList<>();
        // One row laid out horizontally, so the picked photos scroll sideways.
        ImageGridLayoutManager gm = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(gm);
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // At most nine photos can be chosen through this grid.
        imageAdapter.setSelectMax(9);
        imageAdapter.setAddImage(R.drawable.add_img6);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_submit:
                // Text is required even when photos are picked. With photos, the upload runs first
                // and submitEvaluation is called from its success callback; otherwise it is called
                // with null and no attachments are sent.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim().trim())) {
                    showToast("请输入您的评价！");
                } else if (selectedMedia.size() > 0) {
                    uploadImages();
                } else {
                    submitEvaluation(null);
                }
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    private void loadGoodsInfo() {
        // All goods details come from intent extras. A missing GOODS_COUNT shows as x 1, and the
        // price is shown as given after the ¥ sign, so 12.50 shows as ¥ 12.50.
        goodsId = getIntent().getStringExtra("GOODS_ID");
        String name = getIntent().getStringExtra("GOODS_NAME");
        String price = getIntent().getStringExtra("GOODS_PRICE");
        String img = getIntent().getStringExtra("GOODS_IMG");
        int count = getIntent().getIntExtra("GOODS_COUNT", 1);
        goodsName.setText(name);
        goodsPrice.setText(String.format("¥ %s", price));
        goodsCount.setText(String.format("x %d", count));
        Glide.with(this).load(img).into(goodsImage);
    }

    private GridImageAdapter.onAddPicClickListener addPicListener =
            new GridImageAdapter.onAddPicClickListener() {
                @Override
                public void onAddPicClick(int type, int position) {
                    switch (type) {
                        // type 0 is the add tile: the picker opens with the current selection
                        // preselected and reports back through selectResultCallback.
                        case 0:
                            // 进入相册
                            FunctionOptions options = new FunctionOptions.Builder()
                                    .setSelectMedia(selectedMedia) // 传入已选图片
                                    .create();
                            PictureConfig.getInstance().init(options)
                                    .openPhoto(GoodsCommentActivity.this, selectResultCallback);
                            break;
                        case 1:
                            // 删除图片
                            selectedMedia.remove(position);
                            imageAdapter.notifyItemRemoved(position);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * 选择照片回调
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> result) {
            // The picker result replaces the selection wholesale. A null result is taken as an
            // empty selection.
            selectedMedia = result != null ? result : new ArrayList<LocalMedia>();
            if (selectedMedia != null) {
                // The upload hint is hidden once any photo is picked and shown again when the
                // picker returns none.
                if (selectedMedia.size() > 0) {
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                }
                // The adapter is given the new list object, because selectedMedia was replaced
                // rather than changed in place.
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

    /**
     * 查看照片回调
     */
    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {

        // Opens the picker's preview at the tapped position over the whole selection.
        @Override
        public void onItemClick(int position, View v) {
            //预览图片
            PictureConfig.getInstance().externalPicturePreview(GoodsCommentActivity.this,
                    position, selectedMedia);
        }
    };

    /**
     * 上传照片
     */
    private void uploadImages() {
        // The loading dialog opened here is closed by onFailure, or by submitEvaluation's
        // callbacks after a successful upload.
        showLoading("请等待...");
        List<CloudFile> cloudFiles = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            // Each photo is uploaded from its compressed path, not its original one.
            CloudFile temp = new CloudFile(1, media.getCompressPath(), "");
            cloudFiles.add(temp);
        }
        // The target values and goodsId are passed through as given; the uploader's reply list,
        // not selectedMedia, is what goes into the review.
        FileUploader.getInstance().setTarget(Integer.valueOf(2),
                Integer.valueOf(2),
                Integer.valueOf(3),
                goodsId)
                .setFiles(cloudFiles)
                .upload(new UploadCallback() {
                    @Override
                    public void onSuccess(List<CloudFile> files) {
                        //上传成功
                        submitEvaluation(files);
                    }

                    @Override
                    public void onFailure(String msg) {
                        //上传失败
                        showToast(msg);
                        // dismissLoading goes through runOnUiThread, which works whether or not
                        // this callback arrives on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int curr, int total) {
                        //上传中
                    }
                });
    }

    /**
     * 提交评价信息
     *
     * @param files 已上传的照片信息对象
     */
    private void submitEvaluation(List<CloudFile> files) {
        CommodityEvaluate evaluate = new CommodityEvaluate();

        // An empty comment is left unset rather than sent as an empty string; the click handler
        // already refuses empty text.
        String comment = commentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            evaluate.setComment(comment);
        }

        List<CommodityEvaluateAttachment> attachments = new ArrayList<>();
        if (files != null) {
            for (CloudFile file : files) {
                // Each uploaded file becomes an attachment built from its new URL with the add
                // action.
                attachments.add(new CommodityEvaluateAttachment(file.getNewUrl(), "", "add"));
            }
        }
        evaluate.setCommodityEvaluateAttachments(attachments);

        // Ratings are doubled and truncated to whole numbers, so half stars are kept: 3.5 stars
        // becomes 7, 4.0 becomes 8, and 2.3 becomes 4.
        evaluate.setCommodityStar((int) (goodsRatingBar.getRating() * 2));
        evaluate.setServiceStar((int) (serviceRatingBar.getRating() * 2));
        evaluate.setExpressStar((int) (transportRatingBar.getRating() * 2));

        ApiClient.post(this,
                "a/u/commodity/evaluateOrder/" + goodsId,
                JsonUtils.toJson(evaluate), new HttpCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        // On success the loading dialog closes, CommitOverActivity opens with
                        // DATA_TYPE 4 and this screen finishes.
                        dismissLoading();
                        Intent intent = new Intent(GoodsCommentActivity.this, CommitOverActivity.class);
                        intent.putExtra("DATA_TYPE", 4);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            dismissLoading();
                            if (response != null) {
                                // The error body is parsed as a BaseResp and its returnMsg is
                                // shown. A missing response shows nothing, and any exception while
                                // reading or parsing is only printed.
                                BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                                showToast(resp.getReturnMsg());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

}
