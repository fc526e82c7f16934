/*
 * Builds a community post from text, up to three labels and photos, and submits it. Labels come
 * back from LabelActivity under request code 100, and the picture picker supplies the photo list
 * that the grid adapter shows. Send checks for text and login. With no photos it posts upload type
 * "1" at once; with photos it first uploads them through CloudUploader and, in onFilesLoaded,
 * posts upload type "2" with the returned URLs. Both paths open CommitOverActivity with DATA_TYPE
 * 1 and finish.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.activity.zone.LabelActivity;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editWord;
    private RecyclerView photoList;

    // 文字标签
    private ArrayList<String> labels;
    // 图片集合
    private List<LocalMedia> selectedMedia;
    /**
     * Grid of picked photos; its add tile is hidden whenever no photo is selected, and tapping a
     * tile is routed to addPicListener or itemClickListener.
     */
    private GridImageAdapter imageAdapter;

    private FlowView labelView;
    private TextView addLabelText;
    private TextView editBtn;

    /**
     * Text captured when send is tapped and read later by the submit methods, which in the photo
     * path run only after the asynchronous upload returns.
     */
    private String wordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);

        labels = new ArrayList<>();
        selectedMedia = new ArrayList<>();

        findView(R.id.tv_cancel_send).setOnClickListener(this);
        findView(R.id.btn_send).setOnClickListener(this);

        editWord = (EditText) findView(R.id.edit_word);
        photoList = (RecyclerView) findView(R.id.rv_photo);
        // A horizontal grid with span count 1 lays the photos out as one scrolling row.
        ImageGridLayoutManager imageGridLayoutManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        photoList.setLayoutManager(imageGridLayoutManager);
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // A limit of nine matches the nine image slots that submitImages can fill.
        imageAdapter.setSelectMax(9);
        imageAdapter.setAddImage(R.drawable.add_img2);
        // The add tile starts hidden because no photo is selected yet; the icon_photo button opens
        // the picker for the first pick.
        imageAdapter.setAddImageHide(true);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        photoList.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(itemClickListener);

        labelView = (FlowView) findView(R.id.fv_label);
        editBtn = (TextView) findView(R.id.edit_btn);
        addLabelText = (TextView) findView(R.id.tv_add_label);
        findView(R.id.icon_photo).setOnClickListener(this);
        editBtn.setOnClickListener(this);
        addLabelText.setOnClickListener(this);
    }

    /**
     * Rebuilds the label row from scratch each time: clearing the children first keeps a second
     * result from adding duplicate chips. Each chip is inflated with attachToRoot false and then
     * added explicitly.
     */
    private void showLabels(ArrayList<String> labels) {
        labelView.removeAllViews();

        TextView[] topicViews = new TextView[labels.size()];
        ImageView[] deleteView = new ImageView[labels.size()];

        for (int i = 0; i < labels.size(); i++) {
            View labelContent = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelView, false);

            TextView labelText = (TextView) labelContent.findViewById(R.id.tv_label);
            ImageView deleteIcon = (ImageView) labelContent.findViewById(R.id.iv_delete);

            labelText.setText(labels.get(i));

            labelView.addView(labelContent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_send:
                finish();
                break;
            case R.id.edit_btn:
            case R.id.tv_add_label:
                // Both the edit button and the add-label link open LabelActivity with the current
                // labels so it can prefill them; the reply is handled in onActivityResult under
                // code 100.
                Intent labelIntent = new Intent(this, LabelActivity.class);
                labelIntent.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(labelIntent, 100);
                break;
            case R.id.icon_photo:
                openPhotoPicker();
                break;
            case R.id.btn_send:
                wordText = editWord.getText().toString().trim();
                // The text check comes before login, so empty text shows a toast even when the
                // user is logged out.
                if(isEmpty(wordText)) {
                    showToast("文字不能为空");
                    return;
                }
                if(!HttpsContext.isLogin) {
                    toLogin();
                    return;
                }
                // The choice of path rests only on whether photos are selected; labels never
                // change which submit method runs.
                if(selectedMedia == null || selectedMedia.size() == 0) {
                    submitText();
                } else {
                    uploadImages();
                }
                break;
            default:
                break;
        }
    }

    private void submitText() {
        CommunityMilieu milieuBean = new CommunityMilieu();
        // Only the first three labels are mapped: e.g. two labels fill label1 and label2, and a
        // list of four or more falls to default and sends no label at all.
        milieuBean.setuploadType("1");

        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    milieuBean.setLabel1(labels.get(0));
                    break;
                case 2:
                    milieuBean.setLabel1(labels.get(0));
                    milieuBean.setLabel2(labels.get(1));
                    break;
                case 3:
                    milieuBean.setLabel1(labels.get(0));
                    milieuBean.setLabel2(labels.get(1));
                    milieuBean.setLabel3(labels.get(2));
                    break;
                default:
                    break;
            }
        }

        milieuBean.setMilieuText(wordText);

        String submitParams = JsonUtils.toJson(milieuBean);

        ApiClient.post(this, "a/u/communityLogin/submitCommunityMilieu", submitParams, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // Closes any loading indicator, then moves to the completion screen and finishes
                // so Back does not resubmit.
                WordActivity.this.dismissLoading();
                Intent intent = new Intent(WordActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 1);
                startActivity(intent);

                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                WordActivity.this.showResponseError(response);
            }
        });
    }

    /**
     * Shows a loading indicator that stays up until the post succeeds or either the upload or the
     * post fails.
     */
    private void uploadImages() {
        showLoading("请等待...");

        ArrayList<CloudFile> files = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            // Each photo is uploaded from its compressed path, so files are sent as the picker
            // compressed them.
            files.add(new CloudFile(1, media.getCompressPath(),""));
        }

        CloudUploader.getInstance()
                .setParams(Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(3), AppConfig.CLOUD_BUCKET)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onProgress(int current, int total) {
                    }

                    @Override
                    public void onFilesLoaded(List<CloudFile> imgUrls) {
                        // The uploaded files' new URLs go straight into the post; wordText and
                        // labels are read at this point, not when send was tapped.
                        submitImages(imgUrls);
                    }

                    @Override
                    public void onError(String message) {
                        // Moves to the UI thread before touching the loading indicator or showing
                        // the toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WordActivity.this.dismissLoading();
                                WordActivity.this.showToast(message);
                            }
                        });
                    }
                });
    }

    private void submitImages(List<CloudFile> imgUrls) {
        CommunityMilieu milieuBean = new CommunityMilieu();
        // Type "2" marks a post with photos, where submitText sends "1" for text only.
        milieuBean.setuploadType("2");

        // Same label mapping as submitText: only one to three labels are sent, in list order.
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    milieuBean.setLabel1(labels.get(0));
                    break;
                case 2:
                    milieuBean.setLabel1(labels.get(0));
                    milieuBean.setLabel2(labels.get(1));
                    break;
                case 3:
                    milieuBean.setLabel1(labels.get(0));
                    milieuBean.setLabel2(labels.get(1));
                    milieuBean.setLabel3(labels.get(2));
                    break;
                default:
                    break;
            }
        }

        // Each count from one to nine fills that many image slots in upload order; e.g. three URLs
        // fill img1 to img3 and leave the rest unset, and a count above nine hits default and sets
        // no image.
        if (imgUrls != null && imgUrls.size() > 0) {
            switch (imgUrls.size()) {
                case 1:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    break;
                case 2:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    break;
                case 3:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    break;
                case 4:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    break;
                case 5:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    milieuBean.setMilieuImg5(new SysFileMeta(imgUrls.get(4).getNewUrl()));
                    break;
                case 6:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    milieuBean.setMilieuImg5(new SysFileMeta(imgUrls.get(4).getNewUrl()));
                    milieuBean.setMilieuImg6(new SysFileMeta(imgUrls.get(5).getNewUrl()));
                    break;
                case 7:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    milieuBean.setMilieuImg5(new SysFileMeta(imgUrls.get(4).getNewUrl()));
                    milieuBean.setMilieuImg6(new SysFileMeta(imgUrls.get(5).getNewUrl()));
                    milieuBean.setMilieuImg7(new SysFileMeta(imgUrls.get(6).getNewUrl()));
                    break;
                case 8:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    milieuBean.setMilieuImg5(new SysFileMeta(imgUrls.get(4).getNewUrl()));
                    milieuBean.setMilieuImg6(new SysFileMeta(imgUrls.get(5).getNewUrl()));
                    milieuBean.setMilieuImg7(new SysFileMeta(imgUrls.get(6).getNewUrl()));
                    milieuBean.setMilieuImg8(new SysFileMeta(imgUrls.get(7).getNewUrl()));
                    break;
                case 9:
                    milieuBean.setMilieuImg1(new SysFileMeta(imgUrls.get(0).getNewUrl()));
                    milieuBean.setMilieuImg2(new SysFileMeta(imgUrls.get(1).getNewUrl()));
                    milieuBean.setMilieuImg3(new SysFileMeta(imgUrls.get(2).getNewUrl()));
                    milieuBean.setMilieuImg4(new SysFileMeta(imgUrls.get(3).getNewUrl()));
                    milieuBean.setMilieuImg5(new SysFileMeta(imgUrls.get(4).getNewUrl()));
                    milieuBean.setMilieuImg6(new SysFileMeta(imgUrls.get(5).getNewUrl()));
                    milieuBean.setMilieuImg7(new SysFileMeta(imgUrls.get(6).getNewUrl()));
                    milieuBean.setMilieuImg8(new SysFileMeta(imgUrls.get(7).getNewUrl()));
                    milieuBean.setMilieuImg9(new SysFileMeta(imgUrls.get(8).getNewUrl()));
                    break;
                default:
                    break;
            }
        }

        milieuBean.setMilieuText(wordText);

        String submitParams = JsonUtils.toJson(milieuBean);

        ApiClient.post(this, "a/u/communityLogin/submitCommunityMilieu", submitParams, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                WordActivity.this.dismissLoading();

                Intent intent = new Intent(WordActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 1);
                startActivity(intent);

                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Closes the loading indicator before the error is shown, so the user can edit and
                // send again.
                WordActivity.this.dismissLoading();
                WordActivity.this.showResponseError(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when LabelActivity returns without data, leaves the labels and views
        // untouched; resultCode is not consulted.
        if (data != null)
            switch (requestCode) {
                case 100:
                    // The result replaces the list outright and may be null, which the submit
                    // methods allow because they null-check labels.
                    labels = data.getStringArrayListExtra("LABEL");
                    // An empty or missing result leaves the label views in their previous state,
                    // while labels itself has already been replaced.
                    if (labels != null && labels.size() != 0) {
                        addLabelText.setVisibility(View.GONE);
                        labelView.setVisibility(View.VISIBLE);
                        editBtn.setVisibility(View.VISIBLE);
                        showLabels(labels);
                    }
                    break;
            }
    }


    /**
     * 打开相册
     */
    private void openPhotoPicker() {
        // Starts the picker without the current selection, unlike the add tile, which passes
        // selectedMedia so earlier picks stay selected.
        FunctionOptions options = new FunctionOptions.Builder()
                .setSelectMode(1)
                .create();

        PictureConfig.getInstance().init(options).openPhoto(this, selectResultCallback);
    }

    /**
     * Type 0 is the add tile and reopens the picker with the current selection; type 1 deletes the
     * photo at that position.
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    // 选择照片
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)  // 已选择的图片
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(WordActivity.this, selectResultCallback);
                    break;
                case 1:
                    // 删除图片
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    // Once the last photo is removed, the add tile is hidden again and the whole
                    // grid refreshed, returning to the state set in onCreate.
                    if(selectedMedia.size() == 0) {
                        imageAdapter.setAddImageHide(true);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {

        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // The picker's list becomes the working list. An empty or null result clears the grid
            // and hides the add tile again.
            selectedMedia = resultList != null ? resultList : new ArrayList<LocalMedia>();

            // The add tile shows only while at least one photo is selected, so an empty grid shows
            // nothing clickable.
            imageAdapter.setAddImageHide(selectedMedia.size() == 0);
            imageAdapter.setList(selectedMedia);
            imageAdapter.notifyDataSetChanged();
        }

        // The single-item form of the callback is left empty; selections arrive through the list
        // form above.
        @Override
        public void onSelectSuccess(LocalMedia imageInfo) {
        }
    };

    private GridImageAdapter.OnItemClickListener itemClickListener = new GridImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            // 图片浏览
            PictureConfig.getInstance().externalPicturePreview(WordActivity.this,
                    position, selectedMedia);
        }
    };
}
