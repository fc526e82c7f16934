/*
 * Composes and sends an image post. On open it launches the camera, and every picker path (camera,
 * gallery and the grid's add tile) reports to selectCallback. That callback replaces
 * selectedMedia, the list that the grid, the preview and the upload all read. Labels come back
 * from LabelActivity through onActivityResult and are drawn in a flow view. Sending needs at least
 * one image and a login. It then uploads the compressed files through CloudUploader and posts a
 * CommunityMilieu with the text, one URL per image slot and the labels. On success it posts a
 * refresh event, opens CommitOverActivity and closes.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PictureActivity extends AppBaseActivity implements View.OnClickListener {

    private RecyclerView photoRecycler;
    private GridImageAdapter imageAdapter;
    /**
     * Holds the current picks. selectCallback assigns a whole new list here, and the grid's delete
     * action removes entries from it before notifying the adapter.
     */
    private List<LocalMedia> selectedMedia;
    private EditText descriptionEdit;
    private TextView addLabelView;
    private FlowView labelFlow;
    private TextView editLabelView;
    /**
     * Null until LabelActivity first returns. It is sent back to LabelActivity as the LABEL extra
     * so the current set can be edited, and submitMilieu reads it when building the post.
     */
    private ArrayList<String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        initViews();
    }

    private void initViews() {
        photoRecycler = findViewById(R.id.rv_photo);
        selectedMedia = new ArrayList<>();
        descriptionEdit = findViewById(R.id.edit_picture);
        // A span count of 1 with horizontal orientation lays the thumbnails out as one scrolling
        // row.
        ImageGridLayoutManager gridManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        photoRecycler.setLayoutManager(gridManager);
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // The cap of nine matches the nine image slots that submitMilieu can fill.
        imageAdapter.setSelectMax(9);
        imageAdapter.setAddImage(R.drawable.add_img2);
        // Nothing is selected yet, so the add tile starts hidden. selectCallback and the delete
        // branch of addPicListener change this flag later.
        imageAdapter.setAddImageHide(true);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        photoRecycler.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);

        findViewById(R.id.tv_cancel_send).setOnClickListener(this);
        addLabelView = findViewById(R.id.tv_add_label);
        labelFlow = findViewById(R.id.fv_label);
        editLabelView = findViewById(R.id.edit_btn);
        addLabelView.setOnClickListener(this);
        editLabelView.setOnClickListener(this);
        findViewById(R.id.icon_photo).setOnClickListener(this);
        findViewById(R.id.picture_send).setOnClickListener(this);
        // The camera opens as soon as the views are wired, so the screen usually starts with a
        // fresh photo delivered to selectCallback.
        openCamera();
    }

    private void openCamera() {
        final FunctionOptions options = new FunctionOptions.Builder()
                .setType(1)
                .setSelectMode(1)
                .create();
        // Uses the same selectCallback as the gallery paths, so a camera result replaces
        // selectedMedia rather than adding to it.
        PictureConfig.getInstance().init(options).startOpenCamera(this, selectCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the add prompt and the edit button open LabelActivity with the current labels,
            // which may be null. The request code 110 is what onActivityResult matches on.
            case R.id.edit_btn:
            case R.id.tv_add_label:
                Intent intent = new Intent(this, LabelActivity.class);
                intent.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(intent, 110);
                break;
            case R.id.icon_photo:
                openPhoto2();
                break;
            case R.id.picture_send:
                //发表动态
                if (selectedMedia.size() == 0) {
                    showToast("至少上传一张照片");
                    return;
                }

                if (!HttpsContext.isLogin) {
                    //如果没登录先登录
                    toLogin();
                    return;
                }

                submit();
                break;
            case R.id.tv_cancel_send:
                finish();
                break;
        }
    }

    // 先上传图片获取图片地址--》然后保存动态

    private void submit() {
        // The loading dialog stays up across the upload and the post. It is dismissed on an upload
        // error, on request failure or on success.
        showLoading("请等待...");

        if (selectedMedia.size() == 0) {
            submitMilieu(null);
            return;
        }

        ArrayList<CloudFile> cloudFileList = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            // Uploads each item's compressed path, not its original file.
            cloudFileList.add(new CloudFile(1, media.getCompressPath() , ""));
        }

        // The uploader is a shared singleton, so its parameters and file list are set right before
        // upload is called.
        CloudUploader.getInstance().setParams(2, 3, 3, AppConfig.userId)
                .setFiles(cloudFileList)
                .upload(new CloudFileListener() {
                    @Override
                    public void onProgress(int progress, int total) {
                    }

                    @Override
                    public void onFilesLoaded(List<CloudFile> files) {
                        // The uploaded files go straight to submitMilieu, which maps list position
                        // i to image slot i + 1.
                        submitMilieu(files);
                    }

                    @Override
                    public void onError(String msg) {
                        // Moves to the main thread before dismissing the dialog and showing the
                        // toast, whichever thread the uploader reports from.
                        runOnUiThread(() -> showError(msg));
                    }

                    private void showError(String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }


    private void submitMilieu(List<CloudFile> files) {
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setuploadType("2");
        String description = descriptionEdit.getText().toString();
        // An empty text is replaced by a default built from AppConfig.nickName and a fixed
        // suffix.
        if (TextUtils.isEmpty(description)) {
            description = AppConfig.nickName + "发表了动态";
        }
        milieu.setMilieuText(description);

        // Each case fills slots 1 to n from indexes 0 to n - 1. For example, three files set Img1
        // to Img3 from indexes 0, 1 and 2 and leave slots 4 to 9 unset. A size outside 1 to 9
        // matches no case, and then no image slot is set.
        switch (files.size()) {
            case 1:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                break;
            case 2:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                break;
            case 3:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                break;
            case 4:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                break;
            case 5:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(files.get(4).getNewUrl()));
                break;
            case 6:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(files.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(files.get(5).getNewUrl()));
                break;
            case 7:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(files.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(files.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(files.get(6).getNewUrl()));
                break;
            case 8:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(files.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(files.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(files.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(files.get(7).getNewUrl()));
                break;
            case 9:
                milieu.setMilieuImg1(new SysFileMeta(files.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(files.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(files.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(files.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(files.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(files.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(files.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(files.get(7).getNewUrl()));
                milieu.setMilieuImg9(new SysFileMeta(files.get(8).getNewUrl()));
                break;
        }
        // Labels are copied in order. A list of two sets Label1 and Label2. A list longer than
        // three matches no case, and then no label is set.
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    milieu.setLabel1(labels.get(0));
                    break;
                case 2:
                    milieu.setLabel1(labels.get(0));
                    milieu.setLabel2(labels.get(1));
                    break;
                case 3:
                    milieu.setLabel1(labels.get(0));
                    milieu.setLabel2(labels.get(1));
                    milieu.setLabel3(labels.get(2));
                    break;
            }
        }

        // The milieu object is sent as the POST body. Void.class means no payload is read from the
        // response.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitCommunityMilieu", RequestMethod.POST, Void.class);
        request.setRequestBody(milieu);
            sendRequest(request, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> result) {
                    dismissLoading();
                    // Broadcasts a refresh message on the default EventBus so that subscribers can
                    // reload their content.
                    EventBus.getDefault().post(new BusMsg("refresh"));

                    Intent i = new Intent(PictureActivity.this, CommitOverActivity.class);
                    // Sent as an int, so the result screen has to read DATA_TYPE as an int extra.
                    i.putExtra("DATA_TYPE", 1);
                    startActivity(i);
                    // Finishing here means pressing back on the result screen does not return to
                    // this composer.
                    finish();
                }

                @Override
                public void onFailed(String errorCode, String msg) {
                    // On failure only the dialog is closed. The text, images and labels stay in
                    // place, so tapping send again re-uploads everything.
                    dismissLoading();
                }
            });
        }


        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A null data intent (for example, when LabelActivity returns nothing) leaves labels
            // and the label views unchanged.
            if (data == null)
                return;

            if (requestCode == 110) {
                // labels is overwritten before the emptiness check. An empty or null result
                // therefore clears what will be submitted, while the previously shown label views
                // stay on screen.
                labels = data.getStringArrayListExtra("LABEL");
                if (labels == null || labels.size() == 0)
                    return;

                // Once labels exist, the add prompt gives way to the flow view and the edit
                // button, which opens the same LabelActivity.
                addLabelView.setVisibility(View.GONE);
                labelFlow.setVisibility(View.VISIBLE);
                editLabelView.setVisibility(View.VISIBLE);

                showLabels(labels);
            }
        }

        private void showLabels(ArrayList<String> labels) {
            // 先清空
            labelFlow.removeAllViews();

            TextView[] tvs = new TextView[labels.size()];
            ImageView[] ivs = new ImageView[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                // Inflating with labelFlow as the parent but without attaching it gives the item
                // layout params from the flow view; addView then attaches it explicitly.
                View labelView = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelFlow, false);
                TextView tvLabel = labelView.findViewById(R.id.tv_label);
                ImageView ivDelete = labelView.findViewById(R.id.iv_delete);
                tvLabel.setText(labels.get(i));
                tvs[i] = tvLabel;
                ivs[i] = ivDelete;
                labelFlow.addView(labelView);
            }
        }

        /**
         * type 0 is the add tile and opens the gallery; type 1 is a delete tap on the thumbnail at
         * position.
         */
        private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick(int type, int position) {
                switch (type) {
                    case 0:
                        // 打开相册
                        final FunctionOptions options = new FunctionOptions.Builder()
                                .setSelectMedia(selectedMedia)
                                .create();
                        PictureConfig.getInstance().init(options).openPhoto(PictureActivity.this, selectCallback);
                        break;
                    case 1:
                        // 删除图片
                        selectedMedia.remove(position);
                        imageAdapter.notifyItemRemoved(position);
                        // When the last image is removed, the add tile is hidden again and the
                        // grid is fully redrawn, returning to the starting state.
                        if (selectedMedia.size() == 0) {
                            imageAdapter.setAddImageHide(true);
                            imageAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };

        private PictureConfig.OnSelectResultCallback selectCallback = new PictureConfig.OnSelectResultCallback() {
            @Override
            public void onSelectSuccess(List<LocalMedia> list) {
                // A null or empty result clears the grid and hides the add tile again.
                selectedMedia = list != null ? list : new ArrayList<LocalMedia>();

                imageAdapter.setAddImageHide(selectedMedia.size() == 0);
                // The adapter is given the same list that the upload and the preview read, so all
                // three stay in step.
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();

            }

            // Only the list callback updates the grid; this single-item callback does nothing.
            @Override
            public void onSelectSuccess(LocalMedia media) {

            }
        };

        private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Opens a preview of the whole current list, starting at the tapped position.
                PictureConfig.getInstance().externalPicturePreview(PictureActivity.this, position, selectedMedia);
            }
        };

        /**
         * Used by the photo icon. Unlike the add tile, it does not pass selectedMedia into the
         * options, and the list it returns replaces selectedMedia entirely.
         */
        private void openPhoto2() {
            final FunctionOptions options = new FunctionOptions.Builder()
                    .setSelectMode(1)
                    .create();
            PictureConfig.getInstance().init(options).openPhoto(this, selectCallback);
        }

}
