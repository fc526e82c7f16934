/*
 * Builds a photo post and submits it. Entering the screen opens the camera at once. Every picker
 * result replaces selectedMedia and is shown in a one-row horizontal grid capped at nine images.
 * Labels are edited in LabelActivity through request 110 and come back into the labels field.
 * Sending first uploads each image's compressed file through CloudUploader. The returned URLs, up
 * to three labels and the text are then posted as a CommunityMilieu JSON body. Success opens
 * CommitOverActivity and closes this screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import android.support.v7.widget.GridLayoutManager;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.listener.UploadCallback;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PictureActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView photoList;
    private GridImageAdapter photoAdapter;
    private EditText contentEdit;
    private TextView addLabelView;
    private FlowView labelFlow;
    private TextView editLabelButton;
    /**
     * The picker callback replaces this list rather than appending to it, and the adapter is given
     * the same list object, so deletions in the grid affect what is sent.
     */
    private List<LocalMedia> selectedMedia;//保存已选择的图片
    /**
     * Stays null until LabelActivity first returns; it is passed back to LabelActivity each time
     * so earlier labels can be edited.
     */
    private ArrayList<String> labels;//保存添加的标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        initViews();
    }

    private void initViews() {
        photoList = (RecyclerView) findView(R.id.rv_photo);
        selectedMedia = new ArrayList<>();

        contentEdit = (EditText) findView(R.id.edit_picture);
        // A span count of 1 with horizontal orientation lays the grid out as a single row that
        // scrolls sideways.
        ImageGridLayoutManager horizontalLayoutManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(horizontalLayoutManager);

        photoAdapter = new GridImageAdapter(this, addPicListener);
        // The cap of nine matches the nine image slots that publishMilieu can fill.
        photoAdapter.setSelectMax(9);
        photoAdapter.setAddImage(R.drawable.add_img2);
        // The add tile starts hidden; the select callback shows it once at least one photo exists,
        // and deleting the last photo hides it again.
        photoAdapter.setAddImageHide(true);
        photoAdapter.setDeleteImage(R.drawable.delete_img1);
        photoList.setAdapter(photoAdapter);

        photoAdapter.setOnItemClickListener(itemClickListener);

        findView(R.id.tv_cancel_send).setOnClickListener(this);

        addLabelView = (TextView) findView(R.id.tv_add_label);
        labelFlow = (FlowView) findView(R.id.fv_label);
        editLabelButton = (TextView) findView(R.id.edit_btn);
        addLabelView.setOnClickListener(this);
        editLabelButton.setOnClickListener(this);
        findView(R.id.icon_photo).setOnClickListener(this);
        findView(R.id.picture_send).setOnClickListener(this);

        // This runs at the end of setup, so the camera opens as soon as the screen does, and its
        // result comes back through selectResultCallback.
        openCamera();
    }

    /**
     * @description 打开相机
     */
    private void openCamera() {
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(1)
                .setSelectMode(1)
                .create();

        PictureConfig.getInstance().init(options).startOpenCamera(this, selectResultCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_send://取消
                finish();
                break;

            case R.id.picture_send://发送
                // The empty-selection check comes before the login check, so a user who is logged
                // out and has no photos sees the photo toast first.
                if (selectedMedia.size() == 0) {
                    showToast("至少上传一张照片");
                    return;
                }
                if (!LoginState.loggedIn) {
                    toLogin();
                    return;
                }

                submit();
                break;

            case R.id.tv_add_label://添加标签
            case R.id.edit_btn:
                // Request code 110 is the one that onActivityResult matches to read the edited
                // labels back.
                Intent intent = new Intent(PictureActivity.this, LabelActivity.class);
                intent.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(intent, 110);
                break;

            case R.id.icon_photo://选择照片
                openPhotoPicker();
                break;
        }
    }

    /**
     * @description 点击发送
     */
    private void submit() {
        // The progress dialog opened here is closed by the upload-failure path or by either
        // publish callback.
        showProgress("请等待...");
        if (selectedMedia.size() == 0) {
            publishMilieu(null);
        } else {
            ArrayList<CloudFile> cloudFiles = new ArrayList<>();
            for (LocalMedia media : selectedMedia) {
                // Each selected image is uploaded from its compressed path, not its original path.
                CloudFile cloudFile = new CloudFile(1, media.getCompressPath(), "");
                cloudFiles.add(cloudFile);
            }

            CloudUploader.getInstance()
                    .upload(2, 3, 3, AppConfig.uploadFolder)
                    .addFiles(cloudFiles)
                    .start(new UploadCallback() {
                        @Override
                        public void onUploadProgress(int totalFileNum, int uploadedNum) {

                        }

                        @Override
                        public void onUploadSuccess(List<CloudFile> cloudFiles) {
                            // The uploaded list supplies, through getNewUrl, the URLs that become
                            // the post's image slots.
                            publishMilieu(cloudFiles);
                        }

                        @Override
                        public void onUploadFailed(final String message) {
                            // The toast and dialog are posted to the UI thread before they touch
                            // the views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(message);
                                    PictureActivity.this.dismissProgress();
                                }
                            });
                        }
                    });
        }
    }

    private void publishMilieu(List<CloudFile> cloudFiles) {
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setuploadType("2");

        String milieuText = contentEdit.getText().toString();
        // Blank text is replaced by the user's name followed by a fixed suffix, so the post always
        // carries some text.
        if (isEmpty(milieuText)) {
            milieuText = AppConfig.userName + "发表了动态";
        }
        milieu.setMilieuText(milieuText);//朋友圈文字内容

        // n uploaded files fill slots 1 to n in upload order. With 3 files, Img1 to Img3 are set
        // and Img4 to Img9 stay unset. A count outside 1 to 9 matches no case and sets no image.
        switch (cloudFiles.size()) {
            case 1:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                break;
            case 2:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                break;
            case 3:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                break;
            case 4:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                break;
            case 5:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                break;
            case 6:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                break;
            case 7:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                break;
            case 8:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(cloudFiles.get(7).getNewUrl()));
                break;
            case 9:
                milieu.setMilieuImg1(new SysFileMeta(cloudFiles.get(0).getNewUrl()));
                milieu.setMilieuImg2(new SysFileMeta(cloudFiles.get(1).getNewUrl()));
                milieu.setMilieuImg3(new SysFileMeta(cloudFiles.get(2).getNewUrl()));
                milieu.setMilieuImg4(new SysFileMeta(cloudFiles.get(3).getNewUrl()));
                milieu.setMilieuImg5(new SysFileMeta(cloudFiles.get(4).getNewUrl()));
                milieu.setMilieuImg6(new SysFileMeta(cloudFiles.get(5).getNewUrl()));
                milieu.setMilieuImg7(new SysFileMeta(cloudFiles.get(6).getNewUrl()));
                milieu.setMilieuImg8(new SysFileMeta(cloudFiles.get(7).getNewUrl()));
                milieu.setMilieuImg9(new SysFileMeta(cloudFiles.get(8).getNewUrl()));
                break;
        }

        // Labels follow the same pattern: one to three labels fill Label1 onward, and a list of
        // four or more matches no case and sets none.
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

        String jsonString = JsonUtils.toJson(milieu);
        ApiClient.postJson(this, "a/u/communityLogin/submitCommunityMilieu", jsonString, new HttpCallback() {

            @Override
            public void onSuccess(String obj, Call call, Response response) {
                // Finishing after opening CommitOverActivity means going back skips the editor;
                // DATA_TYPE 1 is what this screen passes to it.
                dismissProgress();
                Intent intent = new Intent(PictureActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 1);
                startActivity(intent);
                PictureActivity.this.finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                PictureActivity.this.dismissProgress();
                handleError(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty return keeps the current labels and chips unchanged.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 110://标签
                // labels is assigned before the emptiness check. An empty result therefore clears
                // what will be sent, while the return leaves the chip views as they were.
                labels = data.getStringArrayListExtra("LABEL");
                if (labels == null || labels.size() == 0) {
                    return;
                }
                addLabelView.setVisibility(View.GONE);
                labelFlow.setVisibility(View.VISIBLE);
                editLabelButton.setVisibility(View.VISIBLE);
                showLabels(labels);
                break;
        }
    }

    /**
     * @description 显示添加的标签
     * @param labelList 标签列表
     */
    private void showLabels(ArrayList<String> labelList) {
        // Clearing first lets repeated calls rebuild the chips instead of adding duplicates.
        labelFlow.removeAllViews();

        TextView[] views = new TextView[labelList.size()];
        ImageView[] abandons = new ImageView[labelList.size()];
        for (int i = 0; i < labelList.size(); i++) {
            // Each chip is inflated with attachToRoot false so that addView below attaches it
            // exactly once.
            View labelView = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelFlow, false);

            TextView item_text = (TextView) labelView.findViewById(R.id.tv_label);
            ImageView item_abandon = (ImageView) labelView.findViewById(R.id.iv_delete);

            item_text.setText(labelList.get(i));
            views[i] = item_text;
            abandons[i] = item_abandon;
            labelFlow.addView(labelView);
        }
    }


    /**
     * @description GridAdapter 想添加照片的回调方法
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0://选择照片
                    // The picker is preloaded with the current selection so that the photos
                    // already chosen appear selected.
                    FunctionOptions options2 = new FunctionOptions.Builder().setSelectMedia(selectedMedia).create();
                    PictureConfig.getInstance().init(options2).openPhoto(PictureActivity.this, selectResultCallback);
                    break;

                case 1://删除照片
                    // The item is removed from the shared list before the adapter is told, so the
                    // adapter reads the list in its new state.
                    selectedMedia.remove(position);
                    photoAdapter.notifyItemRemoved(position);

                    // When the last photo goes, the add tile is hidden and the whole grid is
                    // refreshed.
                    if (selectedMedia.size() == 0) {
                        photoAdapter.setAddImageHide(true);
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    /**
     * @description 选择照片或拍照
     */
    private void openPhotoPicker() {
        // Unlike the add tile, this picker starts with no preset selection; its result still
        // replaces the whole list.
        FunctionOptions options = new FunctionOptions.Builder().setSelectMode(1).create();

        PictureConfig.getInstance().init(options).openPhoto(PictureActivity.this, selectResultCallback);
    }

    /*
   * @description 对照片执行拍照或裁剪后的回调函数
   */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {

        @Override
        public void onSelectSuccess(List<LocalMedia> medias) {//多张照片
            // The returned list is always kept, but the adapter is updated and the add tile shown
            // only when the list has at least one item.
            selectedMedia = medias;
            if (selectedMedia != null && selectedMedia.size() > 0) {
                photoAdapter.setAddImageHide(false);
                photoAdapter.setList(selectedMedia);
                photoAdapter.notifyDataSetChanged();
            }
        }

        // Single-item results are ignored on this screen.
        @Override
        public void onSelectSuccess(LocalMedia media) {
        }
    };


    /**
     * @description 点击已添加的图片
     */
    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // The preview opens at the tapped position within the current selection.
            PictureConfig.getInstance().externalPicturePreview(PictureActivity.this, position, selectedMedia);
        }
    };

}
