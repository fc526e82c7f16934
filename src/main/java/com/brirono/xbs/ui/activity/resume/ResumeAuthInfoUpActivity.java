/*
 * Lets the user fill in or replace the four photos of a recruiter authentication (business
 * licence, ID card front, ID card back, hand-held ID card) and then submit them. Each slot is held
 * in three places. A path string decides between picking and previewing. A CloudFile carries the
 * local or existing path to the uploader. An image view with a delete icon shows the slot.
 * loadExistingFiles seeds the slots from a record passed in the intent. submit checks every slot
 * and uploads the four CloudFiles in a fixed order. saveAuthentication turns the upload results
 * into add or edit entries and posts the record.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.resume.RecruitAuthentication;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证信息，填写上传
 */
public class ResumeAuthInfoUpActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Views are numbered 1 to 4 in the order business licence, ID front, ID back, hand-held ID;
     * pickPhoto's id argument and the list built in submit use the same numbering.
     */
    private ImageView image1View, image2View, image3View, image4View;
    private ImageView delete1View, delete2View, delete3View, delete4View;

    private String authId; //认证信息id，更新需使用该id(非空)
    private String orgId; //机构id

    /**
     * These strings are set only from the record loaded in loadExistingFiles and are reset to ""
     * on delete. pickPhoto does not touch them, so after a new photo is picked, a tap on that slot
     * still opens the picker rather than the preview.
     */
    private String businessLicensePath; //营业执照照片地址
    private String frontIdCardPath; //正面身份证照片
    private String backIdCardPath; //反面身份证照片
    private String handIdCardPath; //手持身份证照片

    /**
     * Created in loadExistingFiles before any click can reach them, so the pick and delete
     * handlers and submit use them without null checks. path holds what the uploader receives.
     * lastUrl holds the URL from the loaded record, if there is one.
     */
    private CloudFile businessLicenseFile;
    private CloudFile frontIdCardFile;
    private CloudFile backIdCardFile;
    private CloudFile handIdCardFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_auth_up);

        // initViews must run first, because loadExistingFiles loads images into the views and
        // shows the delete icons.
        initViews();
        loadExistingFiles();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText("上传认证信息");

        image1View = (ImageView) findViewById(R.id.iv_img1);
        image2View = (ImageView) findViewById(R.id.iv_img2);
        image3View = (ImageView) findViewById(R.id.iv_img3);
        image4View = (ImageView) findViewById(R.id.iv_img4);

        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        image4View.setOnClickListener(this);

        delete1View = (ImageView) findViewById(R.id.iv_delete1);
        delete2View = (ImageView) findViewById(R.id.iv_delete2);
        delete3View = (ImageView) findViewById(R.id.iv_delete3);
        delete4View = (ImageView) findViewById(R.id.iv_delete4);

        delete1View.setOnClickListener(this);
        delete2View.setOnClickListener(this);
        delete3View.setOnClickListener(this);
        delete4View.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.iv_img1:
                // An empty slot opens the photo picker; a slot filled from the loaded record opens
                // a full-screen preview of that URL instead.
                if (TextUtils.isEmpty(businessLicensePath)) {
                    pickPhoto(1, image1View, delete1View);
                } else {
                    previewImage(businessLicensePath);
                }
                break;
            case R.id.iv_img2:
                if (TextUtils.isEmpty(frontIdCardPath)) {
                    pickPhoto(2, image2View, delete2View);
                } else {
                    previewImage(frontIdCardPath);
                }
                break;
            case R.id.iv_img3:
                if (TextUtils.isEmpty(backIdCardPath)) {
                    pickPhoto(3, image3View, delete3View);
                } else {
                    previewImage(backIdCardPath);
                }
                break;
            case R.id.iv_img4:
                if (TextUtils.isEmpty(handIdCardPath)) {
                    pickPhoto(4, image4View, delete4View);
                } else {
                    previewImage(handIdCardPath);
                }
                break;
            case R.id.iv_delete1:
                businessLicensePath = "";
                image1View.setImageResource(R.drawable.ic_add_img);
                delete1View.setVisibility(View.INVISIBLE);
                // Clearing path makes submit reject this slot until a new photo is picked. lastUrl
                // is left as it was, so a replacement can later be saved as an edit entry that
                // names the old URL.
                businessLicenseFile.setPath(null);
                break;
            case R.id.iv_delete2:
                frontIdCardPath = "";
                image2View.setImageResource(R.drawable.ic_add_img);
                delete2View.setVisibility(View.INVISIBLE);
                frontIdCardFile.setPath(null);
                break;
            case R.id.iv_delete3:
                backIdCardPath = "";
                image3View.setImageResource(R.drawable.ic_add_img);
                delete3View.setVisibility(View.INVISIBLE);
                backIdCardFile.setPath(null);
                break;
            case R.id.iv_delete4:
                handIdCardPath = "";
                image4View.setImageResource(R.drawable.ic_add_img);
                delete4View.setVisibility(View.INVISIBLE);
                handIdCardFile.setPath(null);
                break;
            case R.id.btn_commit:
                submit();
                break;
        }
    }

    private void loadExistingFiles() {
        // All four slots start with a null path, so without an intent record submit refuses every
        // slot until a photo is picked there.
        businessLicenseFile = new CloudFile(1, null, "");
        frontIdCardFile = new CloudFile(1, null, "");
        backIdCardFile = new CloudFile(1, null, "");
        handIdCardFile = new CloudFile(1, null, "");

        RecruitAuthentication authentication =
                (RecruitAuthentication) getIntent().getSerializableExtra("RECRUIT_AUTH");
        // With no RECRUIT_AUTH extra the screen starts empty and authId stays null, and
        // saveAuthentication then sends null as the record id.
        if (authentication != null) {
            authId = authentication.getId();
            // getOrg() and the four file-entry getters are dereferenced directly, so a passed
            // record must carry an org and all four file entries.
            orgId = authentication.getOrg().getId();

            businessLicensePath = authentication.getBusinessLicencePath().getFileContent();
            frontIdCardPath = authentication.getIdCardFrontPath().getFileContent();
            backIdCardPath = authentication.getIdCardReversePath().getFileContent();
            handIdCardPath = authentication.getHandIdCardReversePath().getFileContent();

            if (!TextUtils.isEmpty(businessLicensePath)) {
                // Copying the existing URL into both path and lastUrl marks the slot as already on
                // the server. Only non-empty URLs are copied, so a photo missing from the record
                // keeps its null path and must be picked before submit.
                businessLicenseFile.setPath(businessLicensePath);
                businessLicenseFile.setLastUrl(businessLicensePath);

                Glide.with(this)
                        .load(businessLicensePath)
                        .centerCrop()
                        .into(image1View);

                delete1View.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(frontIdCardPath)) {
                frontIdCardFile.setPath(frontIdCardPath);
                frontIdCardFile.setLastUrl(frontIdCardPath);

                Glide.with(this)
                        .load(frontIdCardPath)
                        .centerCrop()
                        .into(image2View);

                delete2View.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(backIdCardPath)) {
                backIdCardFile.setPath(backIdCardPath);
                backIdCardFile.setLastUrl(backIdCardPath);

                Glide.with(this)
                        .load(backIdCardPath)
                        .centerCrop()
                        .into(image3View);

                delete3View.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(handIdCardPath)) {
                handIdCardFile.setPath(handIdCardPath);
                handIdCardFile.setLastUrl(handIdCardPath);

                Glide.with(this)
                        .load(handIdCardPath)
                        .centerCrop()
                        .into(image4View);

                delete4View.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * id picks which CloudFile receives the chosen photo (1 licence, 2 front, 3 back, 4
     * hand-held). imageView and deleteView belong to the same slot and are updated only when a
     * usable path comes back.
     */
    public void pickPhoto(final int id, final ImageView imageView, final ImageView deleteView) {
        FunctionOptions options = new FunctionOptions.Builder()
                .setSelectMode(2)
                .create();
        PictureConfig.getInstance().init(options).openPhoto(this, new PictureConfig.OnSelectResultCallback() {
            @Override
            public void onSelectSuccess(LocalMedia localMedia) {
                // Only the compressed copy's path is used; if it is empty the slot is left
                // unchanged.
                String path = localMedia.getCompressPath();
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(ResumeAuthInfoUpActivity.this)
                            .load(path)
                            .centerCrop()
                            .into(imageView);
                    deleteView.setVisibility(View.VISIBLE);
                    // Only the CloudFile's path changes here. lastUrl keeps any value from the
                    // loaded record, so picking over an existing photo turns that slot into a
                    // replacement.
                    switch (id) {
                        case 1:
                            businessLicenseFile.setPath(path);
                            break;
                        case 2:
                            frontIdCardFile.setPath(path);
                            break;
                        case 3:
                            backIdCardFile.setPath(path);
                            break;
                        case 4:
                            handIdCardFile.setPath(path);
                            break;
                    }
                }
            }

            @Override
            public void onSelectSuccess(List<LocalMedia> resultList) {

            }
        });
    }

    private void previewImage(@NonNull String url) {
        Intent intent = new Intent(ResumeAuthInfoUpActivity.this, PhotoViewActivity.class);
        intent.putExtra("image_index", 1);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(url);
        intent.putExtra("image_urls", paths);
        startActivity(intent);
    }

    private void submit() {
        // Checks run in slot order and stop at the first slot whose path or lastUrl is null, so
        // only that slot's message is shown.
        if (businessLicenseFile.getPath() == null || businessLicenseFile.getLastUrl() == null) {
            showToast("请选择营业执照照片");
            return;
        }

        if (frontIdCardFile.getPath() == null || frontIdCardFile.getLastUrl() == null) {
            showToast("请选择正面身份证照片");
            return;
        }

        if (backIdCardFile.getPath() == null || backIdCardFile.getLastUrl() == null) {
            showToast("请选择反面身份证照片");
            return;
        }

        if (handIdCardFile.getPath() == null || handIdCardFile.getLastUrl() == null) {
            showToast("请选择手持份证照片");
            return;
        }

        // The dialog stays up through both the upload and the save request. The upload error, the
        // save success and the save failure are the paths that dismiss it.
        showLoading("请等待");

        // The order of this list fixes the indexes saveAuthentication reads: 0 licence, 1 front, 2
        // back, 3 hand-held.
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(businessLicenseFile); //营业执照
        files.add(frontIdCardFile); //正面身份证
        files.add(backIdCardFile); //反面身份证
        files.add(handIdCardFile); //手持证件

        CloudUploader.getInstance().setParams(2, 3, 3, "userId")
                .setFiles(files)
                .upload(new CloudFileListener() {

                    @Override
                    public void onFilesLoaded(List<CloudFile> files) {
                        saveAuthentication(files);
                    }

                    @Override
                    public void onError(final String message) {
                        // Switches to the UI thread so the dialog is dismissed and the toast shown
                        // there, whichever thread the uploader reports on.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(message);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int index, int progress) {

                    }
                });
    }

    private void saveAuthentication(List<CloudFile> files) {
        // Any result other than exactly four files is dropped without sending a save request.
        if (files == null || files.size() != 4) {
            return;
        }

        RecruitAuthentication authentication = new RecruitAuthentication();
        // authId is null for a first submission and the loaded record's id when editing.
        authentication.setId(authId);
        authentication.setOrg(new SysOrg(AppConfig.orgId));

        CloudFile file0 = files.get(0); //营业执照
        String newUrl0 = file0.getNewUrl();
        String lstUrl0 = file0.getLastUrl();
        // For each slot, a missing new URL leaves that path unset. A new URL with no lastUrl
        // becomes an "add" entry, and one with a lastUrl becomes an "edit" entry that carries
        // both. For example, replacing a loaded licence at URL A with an upload at URL B gives
        // SysFileMeta(B, A, "edit"), while a first upload B gives SysFileMeta(B, "", "add").
        if (!TextUtils.isEmpty(newUrl0)) {
            if (TextUtils.isEmpty(lstUrl0)) {
                authentication.setBusinessLicencePath(new SysFileMeta(newUrl0, "", "add"));
            } else {
                authentication.setBusinessLicencePath(new SysFileMeta(newUrl0, lstUrl0, "edit"));
            }
        }

        // The same rule applies to the ID front at index 1, then to the ID back at 2 and the
        // hand-held photo at 3.
        CloudFile file1 = files.get(1);
        String newUrl1 = file1.getNewUrl();
        String lstUrl1 = file1.getLastUrl();
        if (!TextUtils.isEmpty(newUrl1)) {
            if (TextUtils.isEmpty(lstUrl1)) {
                authentication.setIdCardFrontPath(new SysFileMeta(newUrl1, "", "add"));
            } else {
                authentication.setIdCardFrontPath(new SysFileMeta(newUrl1, lstUrl1, "edit"));
            }
        }

        CloudFile file2 = files.get(2);
        String newUrl2 = file2.getNewUrl();
        String lstUrl2 = file2.getLastUrl();
        if (!TextUtils.isEmpty(newUrl2)) {
            if (TextUtils.isEmpty(lstUrl2)) {
                authentication.setIdCardReversePath(new SysFileMeta(newUrl2, "", "add"));
            } else {
                authentication.setIdCardReversePath(new SysFileMeta(newUrl2, lstUrl2, "edit"));
            }
        }

        CloudFile file3 = files.get(3);
        String newUrl3 = file3.getNewUrl();
        String lstUrl3 = file3.getLastUrl();
        if (!TextUtils.isEmpty(newUrl3)) {
            if (TextUtils.isEmpty(lstUrl3)) {
                authentication.setHandIdCardReversePath(new SysFileMeta(newUrl3, "", "add"));
            } else {
                authentication.setHandIdCardReversePath(new SysFileMeta(newUrl3, lstUrl3, "edit"));
            }
        }

        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/position/saveAuthentication",
                RequestMethod.POST, Void.class);
        // The new record is the POST body, so only the id, the org and the file entries set above
        // are filled.
        request.setRequestBody(authentication);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleSaved((BaseResp<Void>) obj);
            }

            @Override
            public void onFailed(String ExCode, String ExMsg) {
                dismissLoading();
            }

            public void handleSaved(BaseResp<Void> resp) {
                dismissLoading();
                finish();
            }
        });
    }
}
