/*
 * Lets a user rate and review a finished maintenance task. onCreate builds the views, then fetches
 * the task bill named by the TASK_ID intent extra and shows its fees and service logo. The picked
 * photos live in selectedMedia, which the add/delete listener, the picker callback, the preview
 * listener and both submit paths all read. On submit, a missing nickname first goes through a
 * popup that saves it to the server and then repeats the same checks. Otherwise any photos are
 * uploaded first, and the evaluation is posted with their returned URLs. A successful post
 * broadcasts BusMsg("service") and closes the screen.
 */
package com.brirono.xbs.ui.activity.repair;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.repair.RepairServiceEvaluate;
import com.brirono.xbs.bean.repair.RepairServiceEvaluateAttachment;
import com.brirono.xbs.bean.repair.RepairTaskBill;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 维保服务评价
 */
public class RepairServiceCommentActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in loadTask and reused in the upload parameters and the evaluate URL,
     * so it is set before any submit path can run.
     */
    private String taskId;
    // 服务信息
    private ImageView serviceLogo;
    private TextView serviceName;
    private TextView serviceCostView;
    private TextView servicePriceView;
    private TextView serviceCountView;
    private TextView materialCostView;
    private TextView allCostView;

    // 服务评分
    private AppCompatRatingBar ratingBar;
    // 输入评价
    private EditText commentInput;
    /**
     * Built anew by each showNickDialog call. The cancel and confirm handlers dismiss it, and
     * onDestroy dismisses it if it is still showing.
     */
    private PopupWindow nickPopup;
    /**
     * Input inside the current nickname popup; the reset and confirm handlers read it, so it is
     * only usable after showNickDialog has run.
     */
    private EditText nickInput;

    /**
     * 图片选择适配器
     */
    private GridImageAdapter photoAdapter;
    /**
     * Photos chosen for the review. It starts empty in initViews, is replaced by each picker
     * result and shrinks on delete taps; its size decides whether submit uploads first.
     */
    private List<LocalMedia> selectedMedia;

    /**
     * 添加图片点击监听
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 is the add tile, which reopens the picker seeded with the current selection
            // so earlier picks stay selected; type 1 is a delete tap on the item at position.
            switch (type) {
                case 0: {
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .create();
                    PictureConfig.getInstance()
                            .init(options)
                            .openPhoto(RepairServiceCommentActivity.this, selectResultCallback);
                    break;
                }
                case 1: {
                    // Removes the entry from the activity's list and tells the adapter about only
                    // that one position, so other rows are not rebound.
                    selectedMedia.remove(position);
                    photoAdapter.notifyItemRemoved(position);
                    break;
                }
            }
        }
    };

    /**
     * 图片选择回调
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // The picker returns the whole selection, so the field is replaced rather than
            // appended to; the adapter is refreshed only when that list is non-null.
            selectedMedia = resultList;
            if (selectedMedia != null) {
                photoAdapter.setList(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }
        }

        // Left empty; this screen only consumes the list variant of the result.
        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    /**
     * 图片项点击查看大图监听
     */
    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // The preview opens at the tapped position over the same selectedMedia list, so
            // preview positions line up with the adapter rows.
            PictureConfig.getInstance().externalPicturePreview(RepairServiceCommentActivity.this, position, selectedMedia);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_comment);
        initViews();
        // Runs after initViews because its response writes straight into the views bound there.
        loadTask();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow goes through onClick, which finishes the activity.
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("服务评价");

        // 服务信息
        serviceLogo = findViewById(R.id.iv_service_logo);
        serviceName = findViewById(R.id.tv_service_name);
        serviceCostView = findViewById(R.id.tv_service_cost);
        servicePriceView = findViewById(R.id.tv_service_price);
        serviceCountView = findViewById(R.id.tv_service_count);
        materialCostView = findViewById(R.id.tv_material_cost);
        allCostView = findViewById(R.id.tv_all_cost);

        // 评分评价
        ratingBar = findViewById(R.id.rb_service);
        commentInput = findViewById(R.id.et_comment);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // 评价图片
        RecyclerView recyclerView = findViewById(R.id.rv_service_comment);
        // Created before any click can happen, since submit and the add handler read its size and
        // contents.
        selectedMedia = new ArrayList<>();
        // One-row horizontal grid of photo tiles.
        recyclerView.setLayoutManager(new ImageGridLayoutManager(RepairServiceCommentActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        photoAdapter = new GridImageAdapter(RepairServiceCommentActivity.this, addPicListener);
        // Sets the adapter's selection limit to nine photos, with the add and delete tile images
        // set next.
        photoAdapter.setSelectMax(9);
        photoAdapter.setAddImage(R.drawable.add_img6);
        photoAdapter.setDeleteImage(R.drawable.delete_img1);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        // Handles both the activity's buttons and the nickname popup's buttons, because
        // showNickDialog registers this same listener on the popup views.
        switch (v.getId()) {
            case R.id.icon_reset:
                nickInput.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure: {
                saveNickAndSubmit();
                break;
            }
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_submit: {
                // Submission is gated on AppConfig.nickName being non-empty. saveNickAndSubmit
                // stores the entered nickname there, so the dialog appears only until one save
                // succeeds.
                if (TextUtils.isEmpty(AppConfig.nickName)) { // 昵称为空
                    showNickDialog();
                    break;
                }
                // A comment is required; text made only of whitespace counts as empty because of
                // trim.
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    showToast("请输入您的评价！");
                    break;
                }
                // With photos, the upload runs first and the evaluation is posted from its
                // callback; without photos it is posted at once with null files, which becomes an
                // empty attachment list.
                if (selectedMedia.size() > 0) {
                    uploadImagesAndSubmit();
                } else {
                    submitEvaluate(null);
                }
                break;
            }
        }
    }

    /**
     * 加载服务信息
     */
    private void loadTask() {
        taskId = getIntent().getStringExtra("TASK_ID");
        BeanRequest<RepairTaskBill> request = new BeanRequest<>("/a/u/repair/procOperation/get/" + taskId,
                RequestMethod.GET,
                RepairTaskBill.class);
        // Only the success path is handled here; a response with null data leaves the fee views as
        // laid out.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<RepairTaskBill>) resp);
            }

            public void handleResponse(BaseResp<RepairTaskBill> resp) {
                RepairTaskBill bill = resp.getData();
                if (bill != null) {
                    showTaskBill(bill);
                }
            }
        });
    }

    /**
     * 显示服务信息
     *
     * @param bill 维保服务账单
     */
    private void showTaskBill(RepairTaskBill bill) {
        // Fills the header from the bill's nested service item, and the logo further down from its
        // nested service.
        serviceName.setText(bill.getRepairServiceItem().getServiceName());

        BigDecimal visitingFee = bill.getVisitingFee(); // 上门费
        BigDecimal servicePrice = bill.getServiceUnitPrice(); // 服务单价
        BigDecimal materialFee = bill.getTotalMaterialFee(); // 材料费
        BigDecimal fee = bill.getTotalFee(); // 总费用

        // Fees are formatted with String.valueOf on BigDecimal, so the server's scale is kept, for
        // example 50.00 shows as "¥ 50.00/次".
        serviceCostView.setText(String.format("上门费：¥ %s/次", String.valueOf(visitingFee)));
        servicePriceView.setText(String.format("服务费：¥ %s/点", String.valueOf(servicePrice)));
        serviceCountView.setText(String.format("x %s", String.valueOf(bill.getServiceCount())));
        materialCostView.setText(String.format("材料费：¥ %s元", String.valueOf(materialFee)));
        allCostView.setText(String.format("合    计：¥ %s元", String.valueOf(fee)));
        Glide.with(this)
                .load(bill.getRepairService().getLogoImg())
                .dontAnimate()
                .placeholder(R.drawable.ic_place_120120)
                .into(serviceLogo);
    }

    /**
     * 上传图片并提交评价
     */
    private void uploadImagesAndSubmit() {
        // This loading indicator is dismissed in submitEvaluate's success or failure handler, or
        // in the upload's onError.
        showLoading("请等待...");
        List<CloudFile> files = new ArrayList<>();
        for (LocalMedia localMedia : selectedMedia) {
            // Each photo is uploaded from its compress path, in selection order.
            files.add(new CloudFile(1, localMedia.getCompressPath(), ""));
        }
        // The upload parameters are bound to this task's id.
        CloudUploader.getInstance()
                .setParams(2, 2, 3, taskId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onProgress(int progress, int total) {
                    }

                    @Override
                    public void onFilesLoaded(List<CloudFile> files) {
                        // Chains straight into submitEvaluate, whose attachments take each
                        // uploaded file's new URL.
                        submitEvaluate(files);
                    }

                    @Override
                    public void onError(String error) {
                        // The error is marshalled to the UI thread before the loading view and
                        // toast are touched.
                        runOnUiThread(() -> showErrorToast(error));
                    }

                    private void showErrorToast(String error) {
                        dismissLoading();
                        showToast(error);
                    }
                });
    }

    /**
     * 提交服务评价
     *
     * @param files 已上传的图片
     */
    private void submitEvaluate(List<CloudFile> files) {
        RepairServiceEvaluate evaluate = new RepairServiceEvaluate();
        // The comment is set only when it is non-blank, although both submit paths already require
        // it.
        String s = commentInput.getText().toString().trim();
        if (!TextUtils.isEmpty(s)) {
            evaluate.setComment(s);
        }

        // 评论数据
        ArrayList<RepairServiceEvaluateAttachment> evaluateAttachments = new ArrayList<>();
        // Null files, the no-photo case, yield an empty list, and the list is set on the body
        // either way; each attachment carries its URL, an empty second field and the action "add".
        if (files != null) {
            for (CloudFile file : files) {
                evaluateAttachments.add(new RepairServiceEvaluateAttachment(file.getNewUrl(), "", "add"));
            }
        }
        evaluate.setRepairServiceEvaluateAttachments(evaluateAttachments);
        // 评价等级
        evaluate.setServiceStar((int) (ratingBar.getRating() * 2));
        BeanRequest<Void> request = new BeanRequest<>("/a/u/repairTaskBill/base/evaluateBill/" + taskId,
                RequestMethod.POST,
                Void.class);
        request.setRequestBody(evaluate);
        // On success the loading view closes, other screens are notified and this one finishes; on
        // failure only the loading view closes, so the user stays here and can submit again.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<Void>) resp);
            }

            public void handleResponse(BaseResp<Void> resp) {
                dismissLoading();
                EventBus.getDefault().post(new BusMsg("service")); // 通知刷新服务相关页面
                finish();
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                dismissLoading();
            }
        });
    }

    /**
     * 显示输入昵称对话框
     */
    private void showNickDialog() {
        View nickView = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        // The fourth argument makes the popup focusable from the start, so its EditText can take
        // input.
        nickPopup = new PopupWindow(nickView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickInput = nickView.findViewById(R.id.edit_nick);
        nickView.findViewById(R.id.icon_reset).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable is set together with outside-touchable, so a tap outside the popup
        // closes it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true); // 点击外部可关闭
        nickPopup.setFocusable(true); // 设置可获取焦点，否则弹出菜单中的EditText是无法获取焦点的
        View rootView = LayoutInflater.from(this).inflate(R.layout.item_circle_serach_list, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dims the activity window to 60% opacity while the popup shows; the dismiss listener sets
        // it back to 1 for cancel, confirm and outside taps alike.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        nickPopup.setOnDismissListener(() -> restoreWindowAlpha());
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 保存昵称并提交
     */
    private void saveNickAndSubmit() {
        // Empty input keeps the popup open and shows a toast instead of sending anything.
        String nickName = nickInput.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称!");
            return;
        }
        // The popup closes before the request is sent, so a failed save leaves AppConfig.nickName
        // empty and the next submit reopens the dialog.
        nickPopup.dismiss();
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickName);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName",
                RequestMethod.POST,
                Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<Void>) resp);
            }

            public void handleResponse(BaseResp<Void> resp) {
                // Stored only after the server accepts it. The same comment and photo checks as
                // onClick then run, so the user need not press submit again.
                AppConfig.nickName = nickName;
                if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
                    showToast("请输入您的评价！");
                    return;
                }
                if (selectedMedia.size() > 0) {
                    uploadImagesAndSubmit();
                } else {
                    submitEvaluate(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A popup that is still visible is dismissed here so it does not outlive the activity's
        // window.
        if (nickPopup != null) {
            if (nickPopup.isShowing()) {
                nickPopup.dismiss();
            }
            nickPopup = null;
        }
        super.onDestroy();
    }

}
