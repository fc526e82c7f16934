/*
 * Lets the customer rate and comment on a finished repair task. loadBill reads TASK_ID, fetches
 * the task bill and showBill fills in the fee lines and the service logo. On submit the comment
 * must be non-empty; if photos were chosen, submit uploads them through CloudUploader and passes
 * the uploaded files to submitEvaluate, otherwise submitEvaluate is called with null and no
 * attachments. selectList is shared by the picker result callback, the add/delete listener, the
 * preview listener and submit, and taskId from loadBill is used in both the upload and the
 * evaluation URL.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.RepairServiceEvaluate;
import com.brirono.xbs.data.bean.RepairServiceEvaluateAttachment;
import com.brirono.xbs.data.bean.RepairTaskBill;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RepairServiceCommentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView logoImage;
    private TextView serviceNameView;
    private TextView serviceCostView;
    private TextView servicePriceView;
    private TextView materialCostView;
    private TextView serviceCountView;
    private TextView totalCostView;
    private AppCompatRatingBar ratingBar;
    private EditText commentEdit;
    /**
     * Set from the intent in loadBill; even when it is empty and loading stops early, submit and
     * submitEvaluate still build their requests with it.
     */
    private String taskId;
    /**
     * Photos currently chosen; the picker result replaces the whole list and the delete action
     * removes single entries.
     */
    private List<LocalMedia> selectList;
    private GridImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_comment);

        initView();
        loadBill();
    }

    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView centerTitle = findView(R.id.tv_center);
        centerTitle.setText("服务评价");

        logoImage = findView(R.id.iv_service_logo);
        serviceNameView = findView(R.id.tv_service_name);
        serviceCostView = findView(R.id.tv_service_cost);
        servicePriceView = findView(R.id.tv_service_price);
        serviceCountView = findView(R.id.tv_service_count);
        materialCostView = findView(R.id.tv_material_cost);
        totalCostView = findView(R.id.tv_all_cost);
        ratingBar = findView(R.id.rb_service);
        commentEdit = findView(R.id.et_comment);
        findView(R.id.btn_submit).setOnClickListener(this);

        RecyclerView serviceCommentRecycler = findView(R.id.rv_service_comment);
        selectList = new ArrayList<>();
        // A single-row grid laid out horizontally, so the thumbnails scroll sideways.
        ImageGridLayoutManager layoutManager = new ImageGridLayoutManager(this, 1, ImageGridLayoutManager.HORIZONTAL, false);
        serviceCommentRecycler.setLayoutManager(layoutManager);
        adapter = new GridImageAdapter(this, addPicListener);
        // Caps the picker at 9 images.
        adapter.setSelectMax(9);
        adapter.setAddImage(R.drawable.add_img6);
        adapter.setDeleteImage(R.drawable.delete_img1);
        serviceCommentRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_submit:
                // Blank or whitespace-only text is rejected here, so every submission that gets
                // past this check carries a comment.
                if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    showToast("请输入您的评价！");
                    return;
                }
                // With photos, the evaluation is posted only from the upload's success callback;
                // without photos it is posted at once, with no loading dialog shown first.
                if (selectList.size() > 0) {
                    submit();
                } else {
                    submitEvaluate(null);
                }
                break;
        }
    }

    private void loadBill() {
        taskId = getIntent().getStringExtra("TASK_ID");
        // Without a task id no request is made and the bill views keep their layout defaults.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        httpClient.get(this, "a/u/repairTaskBill/operation/get/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                RepairTaskBill bill = JsonUtils.parseData(result, RepairTaskBill.class);
                // A response that parses to null is skipped, so the screen keeps its default
                // texts.
                if (bill != null) {
                    showBill(bill);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void showBill(RepairTaskBill bill) {
        // Assumes the bill's service item and, further down, its repair service are non-null; a
        // null either one throws here.
        serviceNameView.setText(bill.getRepairServiceItem().getServiceName());

        BigDecimal visitingFee = bill.getVisitingFee();
        BigDecimal serviceUnitPrice = bill.getServiceUnitPrice();
        BigDecimal totalMaterialFee = bill.getTotalMaterialFee();
        BigDecimal totalFee = bill.getTotalFee();

        // String.valueOf turns a null amount into the text "null"; a visiting fee of 50 shows as
        // "上门费：¥ 50/次".
        serviceCostView.setText(String.format("上门费：¥ %s/次", String.valueOf(visitingFee)));
        servicePriceView.setText(String.format("服务费：¥ %s/点", String.valueOf(serviceUnitPrice)));
        serviceCountView.setText(String.format("x %s", String.valueOf(bill.getServiceCount())));
        materialCostView.setText(String.format("材料费：¥ %s元", String.valueOf(totalMaterialFee)));
        totalCostView.setText(String.format("合    计：¥ %s元", String.valueOf(totalFee)));

        Glide.with(this).load(bill.getRepairService().getLogoImg())
                .dontAnimate().placeholder(R.drawable.ic_place_120120)
                .into(logoImage);
    }

    private void submit() {
        showLoading("请等待...");
        // Each selected item is uploaded from its compressed path, with the constant 1 and an
        // empty string as the other CloudFile fields.
        final List<CloudFile> uploadList = new ArrayList<>();
        for (LocalMedia localMedia : selectList) {
            uploadList.add(new CloudFile(1, localMedia.getCompressPath(), ""));
        }

        // The uploader is obtained through getInstance and configured afresh for each submission
        // with fixed values and this task id.
        CloudUploader.getInstance()
                .init(2, 2, 3, taskId)
                .setFiles(uploadList).upload(new UploadCallback() {
            @Override
            public void onFailure(String error) {
                showToast(error);
                // dismissLoading is wrapped in runOnUiThread so it runs on the UI thread whichever
                // thread delivers onFailure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onProgress(int total, int progress) {

            }

            @Override
            public void onSuccess(List<CloudFile> allSuccessFile) {
                // The loading dialog stays up through the evaluation request and is dismissed by
                // that request's callback.
                submitEvaluate(allSuccessFile);
            }
        });
    }

    private void submitEvaluate(List<CloudFile> allSuccessFile) {
        RepairServiceEvaluate mRepairServiceEvaluate = new RepairServiceEvaluate();
        String comment = commentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            mRepairServiceEvaluate.setComment(comment);
        }

        // Always set on the evaluation, left empty when there are no uploaded files.
        ArrayList<RepairServiceEvaluateAttachment> attachments = new ArrayList<>();
        if (allSuccessFile != null) {
            for (CloudFile mCloudFile : allSuccessFile) {
                // Each attachment takes the uploaded file's new URL, with an empty string and
                // "add" as its other two values.
                RepairServiceEvaluateAttachment attachment = new RepairServiceEvaluateAttachment(mCloudFile.getNewUrl(), "", "add");
                attachments.add(attachment);
            }
        }

        mRepairServiceEvaluate.setRepairServiceEvaluateAttachments(attachments);
        // The half-star rating is doubled and truncated to an int, so 3.5 stars is sent as 7; the
        // detail screen halves it back.
        mRepairServiceEvaluate.setServiceStar((int) (ratingBar.getRating() * 2));

        httpClient.post(this, "a/u/repairTaskBill/base/evaluateBill/" + taskId, JsonUtils.toJson(mRepairServiceEvaluate), new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                dismissLoading();
                // On success the result screen is opened with DATA_TYPE 4 and this activity is
                // closed, so Back does not return to the form.
                Intent intent = new Intent(RepairServiceCommentActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 4);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                handleError(response);
            }
        });
    }

    /**
     * 添加或删除
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the picker with the current selection preselected; type 1 removes the
            // item at the given position.
            switch (type) {
                case 0:
                    // 进入相册
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectList) // 已选中的图片数据集合
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(RepairServiceCommentActivity.this, selectResultCallback);
                    break;
                case 1:
                    // 删除图片
                    selectList.remove(position);
                    adapter.notifyItemRemoved(position);
                    break;
            }
        }
    };


    /**
     * 返回结果callback
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> selectList) {
            // The field is replaced by the picker's list, and the grid is refreshed only when that
            // list is non-null.
            RepairServiceCommentActivity.this.selectList = selectList;
            if (RepairServiceCommentActivity.this.selectList != null) {
                adapter.setList(RepairServiceCommentActivity.this.selectList);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    /**
     * 预览图片
     */
    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Opens the full-screen preview at the tapped position over the current selection.
            PictureConfig.getInstance().externalPicturePreview(RepairServiceCommentActivity.this, position, selectList);
        }
    };

}
