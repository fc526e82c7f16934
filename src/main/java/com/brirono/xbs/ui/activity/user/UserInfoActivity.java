/*
 * Shows and edits the signed-in user's profile: loadUserInfo fetches it and showUserInfo fills the
 * rows and copies identity, balance and organisation values into static fields of AppConfig and
 * HttpsContext. Each tapped row opens an editor (WorkRejectActivity for nickname and sign,
 * SelectProvinceActivity for city, an AddressPicker for sex, a photo picker for the avatar). Text
 * results come back through onActivityResult, and each change is posted to setUserInfo with a
 * SysUserExtendInfo holding only that field, the view changing only in the success callback. The
 * avatar goes through CloudUploader and then setUserAvatar, using the cloudFile object that
 * loadUserInfo must have created first.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends AppBaseActivity implements View.OnClickListener {
    private CircleImageView logoView;
    private TextView nicknameView, imView, sexView, areaView, signView;
    /**
     * cityId preselects the city editor and sexText the sex picker; both stay null until the
     * profile or a successful update supplies them.
     */
    private String cityId, sexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("个人信息");

        logoView = (CircleImageView) findViewById(R.id.iv_user_logo);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        imView = (TextView) findViewById(R.id.tv_im);
        sexView = (TextView) findViewById(R.id.tv_sex);
        areaView = (TextView) findViewById(R.id.tv_area);
        signView = (TextView) findViewById(R.id.tv_sign);

        findViewById(R.id.rl_photo).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_area).setOnClickListener(this);
        findViewById(R.id.rl_sign).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);

    }

    private void loadUserInfo() {
        // Created before the request is sent, so uploadAvatar has an object to fill even if the
        // profile never loads; showUserInfo later stores the current photo URL in it.
        cloudFile = new CloudFile();

        BeanRequest request = new BeanRequest<>("/a/u/user/getUserInfo",
                RequestMethod.GET, User.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onUserLoaded((BaseResp<User>) result);
            }

            public void onUserLoaded(BaseResp<User> response) {
                showUserInfo(response.getData());
            }
        });
    }

    private void showUserInfo(User user) {
        // A null profile leaves the views and every static field as they were.
        if (user == null) {
            return;
        }

        // The identity statics are written unconditionally, while the extend-info and organisation
        // fields below are only written when those parts are present.
        HttpsContext.account = user.getLoginName();

        AppConfig.userId = user.getId();
        AppConfig.userName = user.getName();
        AppConfig.mobile = user.getMobile();
        AppConfig.userPhoto = user.getPhoto();
        AppConfig.imNo = user.getImNo();

        SysUserExtendInfo extendInfo = user.getUserExtendInfo();
        if (extendInfo != null) {
            AppConfig.nickName = extendInfo.getNickName();
            AppConfig.balance = extendInfo.getBalance();
            AppConfig.userPoint = extendInfo.getUserPoint();

            Area area = extendInfo.getCity();
            if (area != null) {
                cityId = area.getId();
            }

            String nickname = extendInfo.getNickName();
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setText(nickname);
            }

            // The flag is nullable: true shows 男, false shows 女, and null leaves both the row and
            // sexText empty so the picker opens without a preselection.
            Boolean sex = extendInfo.getSex();
            if (sex != null) {
                if (sex) {
                    sexText = "男";
                    sexView.setText(sexText);
                } else {
                    sexText = "女";
                    sexView.setText(sexText);
                }
            }

            String cityText = extendInfo.getCityStr();
            if (!TextUtils.isEmpty(cityText)) {
                areaView.setText(cityText);
            }

            String sign = extendInfo.getSign();
            if (!TextUtils.isEmpty(sign)) {
                signView.setText(sign);
            }
        }

        // These four fields are written only when the user has a current organisation; otherwise
        // they keep whatever values they already held.
        if (user.getCurrentOrg() != null) {
            AppConfig.orgId = user.getCurrentOrg().getId();
            AppConfig.orgShortName = user.getCurrentOrg().getShortName();
            AppConfig.orgCode = user.getCurrentOrg().getSysOrgExtendInfo().getOrgCode();
            AppConfig.withdrawAble = user.getCurrentOrg().getWithdrawAble();
        }

        String photoUrl = user.getPhoto();
        if (!TextUtils.isEmpty(photoUrl)) {
            // The current URL is stored as the last URL so saveAvatar can tell a first upload (no
            // last URL) from a replacement.
            cloudFile.setPath(photoUrl);
            cloudFile.setLastUrl(photoUrl);
            Glide.with(this)
                    .load(photoUrl)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_user_avatar)
                    .into(logoView);
        }

        String im = user.getImNo();
        if (!TextUtils.isEmpty(im)) {
            imView.setText(im);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_photo:
                openPhotoPicker();
                break;
            case R.id.rl_nickname:
                // The nickname can only be set while it is still empty
                String nickname = nicknameView.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    Intent intent1 = new Intent(this, WorkRejectActivity.class);
                    intent1.putExtra("EDIT", 1);
                    startActivityForResult(intent1, 110);
                }
                break;
            case R.id.rl_sign:
                // The current sign is passed so the editor opens with it; unlike the nickname it
                // can be edited at any time.
                String sign = signView.getText().toString().trim();
                Intent intent2 = new Intent(this, WorkRejectActivity.class);
                intent2.putExtra("EDIT", 2);
                intent2.putExtra("SIGN", sign);
                startActivityForResult(intent2, 120);
                break;
            case R.id.rl_sex:
                showSexPicker();
                break;
            case R.id.rl_area:
                // cityId is still null here if the profile had no city.
                Intent intent = new Intent(this, SelectProvinceActivity.class);
                intent.putExtra("CITY_ID", cityId);
                startActivityForResult(intent, 130);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode; each request code maps to one
        // editor opened in onClick.
        if (data != null) {
            switch (requestCode) {
                case 110:
                    Bundle bundle = data.getExtras();
                    String content = bundle.getString("REJECT_ISSUE");
                    // An empty nickname is reported to the user, whereas an empty sign (120) or
                    // city name (130) is silently ignored.
                    if (TextUtils.isEmpty(content)) {
                        showToast("用户昵称不能为空");
                    } else {
                        updateNickname(content);
                    }
                    break;
                case 120:
                    Bundle bundle1 = data.getExtras();
                    String content1 = bundle1.getString("REJECT_ISSUE");
                    if (!TextUtils.isEmpty(content1)) {
                        updateSign(content1);
                    }
                    break;
                case 130:
                    String provinceName = data.getStringExtra("PROVINCE_NAME");
                    String cityName = data.getStringExtra("CITY_NAME");
                    String id = data.getStringExtra("CITY_ID");
                    if (!TextUtils.isEmpty(cityName)) {
                        updateCity(id, cityName, provinceName);
                    }
                    break;
            }
        }
    }

    private void updateNickname(final String nickname) {
        // Only the nickname is set on the body; the same endpoint receives the sex, city and sign
        // updates below, each carrying its own single field.
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setNickName(nickname);

        BeanRequest request = new BeanRequest<>("/a/u/user/setUserInfo", RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onNicknameSaved((BaseResp<Void>) result);
            }

            public void onNicknameSaved(BaseResp<Void> response) {
                // AppConfig and the view are updated together, and only inside the success
                // callback.
                AppConfig.nickName = nickname;
                nicknameView.setText(nickname);
            }
        });
    }

    private void showSexPicker() {
        // The picker serves as a one-column list of exactly two entries, whose text updateSex maps
        // back to a boolean.
        ArrayList<String> datas = new ArrayList<>();
        datas.add("男");
        datas.add("女");

        AddressPicker picker = new AddressPicker(this, datas);
        // Colours are ARGB ints, each here with a fully opaque alpha byte.
        picker.setTopBackgroundColor(0xFFFFFFFF);
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitleText("选择性别");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFFFE880E);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFFFE880E, 0xFF999999);
        picker.setTextSize(16);
        // Preselects the stored value so reopening the picker starts on the current sex.
        if (!TextUtils.isEmpty(sexText)) {
            picker.setSelectedItem(sexText);
        }
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onAddressSelected(int position, String text) {
                if (!TextUtils.isEmpty(text)) {
                    updateSex(text);
                }
            }
        });
        picker.show();
    }

    private void updateSex(final String sex) {
        // Starts at false, so any text other than the two list entries is also saved as false;
        // e.g. 男 gives true and 女 gives false.
        Boolean sexBoolean = false;
        if (sex.equals("男")) {
            sexBoolean = true;
        } else if (sex.equals("女")) {
            sexBoolean = false;
        }

        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setSex(sexBoolean);

        BeanRequest request = new BeanRequest<>("/a/u/user/setUserInfo", RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onSexSaved((BaseResp<Void>) result);
            }

            public void onSexSaved(BaseResp<Void> response) {
                // sexText follows the view only after the save succeeds, keeping the next picker
                // preselection in step with what was saved.
                sexText = sex;
                sexView.setText(sex);
            }
        });
    }

    private void updateCity(final String id, final String cityName, final String provinceName) {
        // Only the id is set on the area; the names are used just for the label.
        Area city = new Area();
        city.setId(id);

        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setCity(city);

        BeanRequest request = new BeanRequest<>("/a/u/user/setUserInfo", RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onCitySaved((BaseResp<Void>) result);
            }

            public void onCitySaved(BaseResp<Void> response) {
                cityId = id;
                // Province and city are joined with no separator, e.g. province P and city C give
                // PC.
                areaView.setText(String.format("%s%s", provinceName, cityName));
            }
        });
    }

    private void updateSign(final String sign) {
        SysUserExtendInfo info = new SysUserExtendInfo();
        info.setSign(sign);

        BeanRequest request = new BeanRequest<>("/a/u/user/setUserInfo", RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onSignSaved((BaseResp<Void>) result);
            }

            public void onSignSaved(BaseResp<Void> response) {
                // Unlike the nickname, the sign is not copied into AppConfig.
                signView.setText(sign);
            }
        });
    }


    private void openPhotoPicker() {
        FunctionOptions options = new FunctionOptions.Builder()
                .setSelectMode(2)
                .setEnableCrop(true)
                .setCircularCut(true)
                .setFreeStyleCrop(true)
                .create();
        PictureConfig.getInstance()
                .init(options)
                .openPhoto(this, new PictureConfig.OnSelectResultCallback() {
                    @Override
                    public void onSelectSuccess(LocalMedia resultMedia) {
                        // The compressed file is preferred, with the original path as fallback; if
                        // both are empty nothing is uploaded.
                        String compressPath = resultMedia.getCompressPath();
                        if (!TextUtils.isEmpty(compressPath)) {
                            uploadAvatar(compressPath);
                        } else if (!TextUtils.isEmpty(resultMedia.getPath())) {
                            uploadAvatar(resultMedia.getPath());
                        }
                    }

                    @Override
                    public void onSelectSuccess(List<LocalMedia> resultList) {

                    }
                });
    }

    /**
     * Shared by loadUserInfo, which creates it and records the last URL, and uploadAvatar, which
     * points its path at the local file before handing it to the uploader.
     */
    private CloudFile cloudFile;

    private void uploadAvatar(String path) {
        cloudFile.setPath(path);

        // The indicator is hidden by the upload error, by an empty upload result, and by both the
        // success and failure callbacks of the save request.
        showLoading("请等待");

        List<CloudFile> files = new ArrayList<>();
        files.add(cloudFile);

        // The owner id is AppConfig.userId, which showUserInfo sets from the loaded profile.
        CloudUploader.getInstance()
                .setParams(2, 3, 2, AppConfig.userId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> fileList) {
                        saveAvatar(fileList);
                    }

                    @Override
                    public void onProgress(int current, int total) {

                    }

                    @Override
                    public void onError(String msg) {
                        // The message is posted to the UI thread before any view is touched.
                        runOnUiThread(() -> showUploadError(msg));
                    }

                    private void showUploadError(String msg) {
                        hideLoading();
                        showToast(msg);
                    }
                });
    }

    private void saveAvatar(List<CloudFile> fileList) {
        // No uploaded file means nothing to save, so the indicator is hidden and no request is
        // sent.
        if (fileList == null || fileList.size() == 0) {
            hideLoading();
            return;
        }

        // Only the first file is used, matching the single file uploadAvatar put into the list.
        CloudFile file = fileList.get(0);
        final String savedAvatarUrl = file.getNewUrl();
        String oldAvatarUrl = file.getLastUrl();
        SysFileMeta meta = null;
        // With no last URL the change is an add with an empty old URL; a different new URL makes
        // it an edit, e.g. last u1 and new u2 give edit(u2, u1).
        if (oldAvatarUrl == null) {
            meta = new SysFileMeta(savedAvatarUrl, "", "add");
        } else if (savedAvatarUrl != null && !savedAvatarUrl.equals(oldAvatarUrl)) {
            meta = new SysFileMeta(savedAvatarUrl, oldAvatarUrl, "edit");
        }

        BeanRequest request = new BeanRequest<>("/a/u/user/setUserAvatar", RequestMethod.PUT, Void.class);
        request.setRequestBody(meta);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onAvatarSaved((BaseResp<Void>) result);
            }

            public void onAvatarSaved(BaseResp<Void> response) {
                hideLoading();
                // The static photo and the view switch to the new URL only after the server
                // accepts it.
                AppConfig.userPhoto = savedAvatarUrl;
                Glide.with(UserInfoActivity.this)
                        .load(savedAvatarUrl)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(logoView);
            }

            @Override
            public void onFailed(String code, String message) {
                hideLoading();
            }
        });
    }
}
