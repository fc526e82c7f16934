/*
 * Lets the user pick a video from the gallery, shows a frame of it as a thumbnail, attaches tags
 * from LabelActivity, and publishes it as a community post. The gallery opens once the views are
 * bound. selectCallback stores the path, duration and thumbnail bytes, and onActivityResult stores
 * the tags. The send button checks the path and login, then uploadVideo checks the duration and
 * uploads the video and its frame through CloudUploader. When the upload finishes, submitMilieu
 * POSTs the post with the returned URLs, broadcasts a refresh event and moves to
 * CommitOverActivity.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频2
 * 相册
 */
public class Video2Activity extends AppBaseActivity implements View.OnClickListener {

    private ImageView photoImage;
    private ImageView playIcon;
    private EditText contentEdit;
    private TextView addLabelView;
    private TextView editButton;
    private FlowView labelFlow;

    /**
     * Written by selectCallback for type-2 media; the send button refuses to continue while this
     * is empty.
     */
    private String videoPath;
    /**
     * PNG bytes of the chosen frame, or null if the retriever returned none; uploaded second,
     * after the video.
     */
    private byte[] thumbnailBytes;
    /**
     * Tags returned by LabelActivity; null until the first result, and handed back to
     * LabelActivity when it is reopened.
     */
    private ArrayList<String> labels;
    /**
     * The picked media's duration; uploadVideo converts it to whole seconds with a division by
     * 1000.
     */
    private long duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2);

        initViews();
    }

    private void initViews() {
        photoImage = (ImageView) findViewById(R.id.image_photo);
        playIcon   = (ImageView) findViewById(R.id.image_play);
        addLabelView = (TextView) findViewById(R.id.tv_add_label);
        labelFlow = (FlowView) findViewById(R.id.fv_label);
        editButton = (TextView) findViewById(R.id.edit_btn);
        contentEdit = (EditText) findViewById(R.id.edit_video);

        photoImage.setOnClickListener(this);
        addLabelView.setOnClickListener(this);
        editButton.setOnClickListener(this);

        findViewById(R.id.btn_video_send).setOnClickListener(this);
        findViewById(R.id.tv_cancel_send).setOnClickListener(this);
        findViewById(R.id.icon_video).setOnClickListener(this);

        // The gallery opens immediately, after the listeners are set, so a selection can update
        // the views at once.
        chooseVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video_send:
                // Order of the checks: the video must exist, then the user must be logged in, and
                // uploadVideo then checks the duration.
                if (TextUtils.isEmpty(videoPath)) {
                    showToast("上传视频不能为空");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    requestLogin();
                    return;
                }
                uploadVideo();
                break;
            case R.id.image_photo:
                // Previews whatever path is stored, including before any video was chosen.
                PictureConfig.getInstance().externalPictureVideo(this, videoPath);
                break;
            case R.id.edit_btn:
            case R.id.tv_add_label:
                Intent intent = new Intent(Video2Activity.this,LabelActivity.class);
                // The current tags go to LabelActivity for editing; 120 is the request code
                // checked in onActivityResult.
                intent.putStringArrayListExtra("LABEL",labels);
                startActivityForResult(intent,120);
                break;
            case R.id.tv_cancel_send:
                finish();
                break;
            case R.id.icon_video:
                chooseVideo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no Intent is dropped and nothing changes.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 120:
                // Any returned value replaces the field; only a non-empty list hides the add
                // button and redraws the chips.
                labels =  data.getStringArrayListExtra("LABEL");
                if(!(labels == null || labels.size() == 0)) {
                    addLabelView.setVisibility(View.GONE);
                    labelFlow.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);

                    showLabels(labels);
                }
                break;
        }
    }

    private void showLabels(ArrayList<String> labels) {
        // Removing the old chips first keeps a re-edited list from being appended to the one
        // already shown.
        labelFlow.removeAllViews();

        TextView[] tv = new TextView[labels.size()];
        ImageView[] iv = new ImageView[labels.size()];
        for (int i=0; i<labels.size(); i++){
            // Inflated detached from the parent, then added explicitly below.
            View view = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelFlow, false);
            TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            tvLabel.setText(labels.get(i));
            tv[i] = tvLabel;
            iv[i] = ivDelete;

            labelFlow.addView(view);
        }
    }

    private void chooseVideo() {
        FunctionOptions options = new FunctionOptions.Builder()
                .setType(2)
                .setSelectMode(2)
                .create();

        // Both the initial open and the video icon reopen the gallery through the same callback.
        PictureConfig.getInstance().init(options).openPhoto(this, selectCallback);
    }

    private PictureConfig.OnSelectResultCallback selectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(LocalMedia media) {
            // Non-video media leaves the old path, so the thumbnail is rebuilt from it when one
            // exists.
            if (media.getType() == 2) {
                videoPath = media.getPath();
            }
            if (!TextUtils.isEmpty(videoPath)) {
                playIcon.setVisibility(View.VISIBLE);
                photoImage.setVisibility(View.VISIBLE);

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                duration = media.getDuration();
                // getFrameAtTime() without a timestamp returns a frame of the retriever's
                // choosing, or null, in which case thumbnailBytes becomes null and the image is
                // cleared.
                mmr.setDataSource(videoPath);
                Bitmap bitmap = mmr.getFrameAtTime();
                thumbnailBytes = bitmap != null ? bitmapToBytes(bitmap) : null;
                photoImage.setImageBitmap(bitmap);
                // release() can throw IOException, which is caught and ignored here.
                try { mmr.release(); } catch (java.io.IOException ignored) { }
            }
        }

        @Override
        public void onSelectSuccess(List<LocalMedia> medias) {

        }
    };

    private void uploadVideo() {
        // Whole-second truncation: 2500 ms becomes 2 and fails, 3000 ms becomes 3 and passes, and
        // 60900 ms becomes 60 and passes.
        long durationSecond = duration / 1000;
        if (durationSecond < 3 || durationSecond > 60) {
            showToast("视频时长要在3到60s内");
            return;
        }
        showLoading("请等待...");
        List<CloudFile> files = new ArrayList<>();
        // The order matters: submitMilieu takes index 0 as the video URL and index 1 as the
        // thumbnail URL.
        files.add(new CloudFile(3, videoPath, ""));
        files.add(new CloudFile(1, thumbnailBytes));
        CloudUploader.getInstance()
                .setParams(2, 3, 3, AppConfig.userId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> files) {
                        // The loading dialog opened above is dismissed only in submitMilieu's
                        // callbacks.
                        submitMilieu(files);
                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }

                    @Override
                    public void onError(final String error) {
                        // The error is reported through runOnUiThread, since the dialog and the
                        // toast are UI work.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(error);
                            }
                        });
                    }
                });
    }

    private void submitMilieu(List<CloudFile> files) {
        String content = contentEdit.getText().toString();
        // Falls back to the nickname-based text when the user typed nothing.
        if (TextUtils.isEmpty(content)) {
            content = AppConfig.userNickname + "发表了动态";
        }
        CommunityMilieu milieu = new CommunityMilieu();
        milieu.setuploadType("3");
        milieu.setMilieuText(content);
        SysFileMeta sysVideo = new SysFileMeta();
        SysFileMeta sysImage = new SysFileMeta();
        // With no uploaded files the post is still sent, with empty video and image metas.
        if (!(files == null || files.size() == 0)) {
            sysVideo.setFileContent(files.get(0).getNewUrl());
            sysImage.setFileContent(files.get(1).getNewUrl());
        }
        milieu.setMilieuVideo(sysVideo);
        milieu.setMilieuVideoImg(sysImage);
        //标签
        if(!(labels==null||labels.size()==0)){
            // Tags are copied in order into the three label slots only when there are one, two or
            // three; other counts send none.
            switch (labels.size()){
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
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/submitCommunityMilieu",
                RequestMethod.POST, Void.class);
        request.setRequestBody(milieu);

        // Success broadcasts the refresh message, opens the completion screen and finishes.
        // Failure just removes the dialog, with no toast.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                BaseResp<Void> base = (BaseResp<Void>) t;
                dismissLoading();
                EventBus.getDefault().post(new BusMsg("refresh"));
                Intent intent = new Intent(Video2Activity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 1);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String code, String error) {
                dismissLoading();
            }
        });
    }

    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality value of 80 has no effect with the lossless PNG format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        try {
            baos.flush();
            // A ByteArrayOutputStream stays readable after close, so the returned array holds the
            // whole image.
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
}
