/*
 * Shows the signed-in user's own profile and lets them change the avatar, nickname, sex, area and
 * signature. On create it fetches the profile, copies identity, balance and organization fields
 * into static AppConfig fields, and fills the text views. Each row click opens an editor activity,
 * an option picker or the photo chooser. Edits come back through onActivityResult or a picker
 * listener. Each change is posted as a SysUserExtendInfo holding only the edited field, and the
 * view changes only after the request succeeds. The avatar is first sent through CloudUploader,
 * and its new URL is then saved with a separate request.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.SysFileMeta;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.UserResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView imView;
    private TextView sexView;
    private TextView areaView;
    private TextView signView;
    /**
     * Avatar record shared between loading and uploading: after loading, both its path and last
     * URL hold the current avatar URL, so an upload can report which URL it replaces. It is
     * created in loadUserInfo, which must run before uploadAvatar touches it.
     */
    private CloudFile avatarFile;
    /**
     * Current sex as the display string "男" or "女"; null until a profile with a sex value is
     * loaded, and replaced after each successful sex update.
     */
    private String sex;
    /**
     * Server id of the user's city; passed to the area picker as its starting point and replaced
     * after a successful area update.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Views must be bound before loadUserInfo, because its callback writes into them.
        initViews();
        loadUserInfo();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("个人信息");

        //初始化显示
        avatarView = (CircleImageView)findView(R.id.iv_user_logo);
        nicknameView = (TextView)findView(R.id.tv_nickname);
        imView = (TextView)findView(R.id.tv_im);
        sexView = (TextView)findView(R.id.tv_sex);
        areaView = (TextView)findView(R.id.tv_area);
        signView = (TextView)findView(R.id.tv_sign) ;

        //初始化点击事件
        findView(R.id.rl_photo).setOnClickListener(this);
        findView(R.id.rl_nickname).setOnClickListener(this);
        findView(R.id.rl_area).setOnClickListener(this);
        findView(R.id.rl_sign).setOnClickListener(this);
        findView(R.id.rl_sex).setOnClickListener(this);
    }

    private void loadUserInfo() {
        // A fresh CloudFile on each load drops any path left from an earlier upload before the
        // loaded avatar URL is stored in it.
        avatarFile = new CloudFile();
        //加载网络数据
        ApiClient.get(this, "a/u/user/getUserInfo", new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                UserResp userResp = JsonUtils.fromJson(json,UserResp.class);
                // JSON that does not parse gives null, and the screen keeps its layout defaults.
                if(userResp != null){
                    showUserInfo(userResp.getData());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }

    /**
     * Copies profile data into AppConfig and shows it. Null or empty values leave the existing
     * view text alone, so a blank server value never clears what the layout shows.
     */
    private void showUserInfo(User user){
        if(user != null){
            //公共信息
            AppConfig.userId = user.getId();
            AppConfig.userName = user.getName();
            AppConfig.mobile = user.getMobile();
            AppConfig.photo = user.getPhoto();
            AppConfig.imNo = user.getImNo();
            AppConfig.loginName = user.getLoginName();

            //用户信息
            SysUserExtendInfo userInfo = user.getUserExtendInfo();
            if(userInfo != null){
                AppConfig.nickName = userInfo.getNickName();
                AppConfig.balance = userInfo.getBalance();
                AppConfig.userPoint = userInfo.getUserPoint();
                Area city = userInfo.getCity();
                if(city != null){
                    // Only the city id is kept here; the displayed text comes from getCityStr
                    // below.
                    cityId = city.getId();
                }
                String nickName = userInfo.getNickName();
                if(!TextUtils.isEmpty(nickName)){
                    nicknameView.setText(nickName);
                }
                // Sex is a three-state Boolean: true shows "男", false shows "女", and null leaves
                // the field unset, so the picker opens with no preselection.
                Boolean sex = userInfo.getSex();
                if(sex != null){
                    if(sex.booleanValue()){
                        this.sex = "男";
                        sexView.setText(this.sex);
                    }else {
                        this.sex = "女";
                        sexView.setText(this.sex);
                    }
                }
                String area = userInfo.getCityStr();
                if(!TextUtils.isEmpty(area)){
                    areaView.setText(area);
                }
                String sign = userInfo.getSign();
                if(!TextUtils.isEmpty(sign)){
                    signView.setText(sign);
                }
            }

            //当前组织
            if(user.getCurrentOrg() != null){
                AppConfig.orgId = user.getCurrentOrg().getId();
                AppConfig.orgShortName = user.getCurrentOrg().getShortName();
                AppConfig.orgCode = user.getCurrentOrg().getSysOrgExtendInfo().getOrgCode();
                AppConfig.withdrawAble = user.getCurrentOrg().getWithdrawAble();
            }

            //头像
            String avatarUrl = user.getPhoto();
            // Path and last URL both start as the current avatar, so onAvatarUploaded sends an
            // "edit" with this URL as the old one rather than an "add".
            if(!isEmpty(avatarUrl)){
                avatarFile.setPath(avatarUrl);
                avatarFile.setLastUrl(avatarUrl);
                Glide.with(this).load(avatarUrl).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatarView);
            }

            //IM
            String imNo = user.getImNo();
            if(!TextUtils.isEmpty(imNo)){
                imView.setText(imNo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;

            case R.id.rl_photo:
                openPhotoPicker();
                break;

            case R.id.rl_nickname:
                // The nickname editor opens only while no nickname is shown. Once a nickname
                // exists, tapping this row does nothing.
                if(TextUtils.isEmpty(nicknameView.getText().toString())){
                    //弹出编辑框
                    Intent intent = new Intent(this, WorkRejectActivity.class);
                    intent.putExtra("EDIT", 1);
                    // Request code 110 is matched in onActivityResult, where the editor returns
                    // the new text under REJECT_ISSUE.
                    startActivityForResult(intent, 110);
                }
                break;

            case R.id.rl_sex:
                showSexPicker();
                break;

            case R.id.rl_area:
                // The area picker starts from the current city id and answers request 130 with
                // PROVINCE_NAME, CITY_NAME and CITY_ID.
                Intent intent = new Intent(this, SelectProvinceActivity.class);
                intent.putExtra("CITY_ID", cityId);
                startActivityForResult(intent, 130);
                break;

            case R.id.rl_sign:
                String sign = signView.getText().toString().trim();
                Intent signIntent = new Intent(this, WorkRejectActivity.class);
                // EDIT value 2 makes the same editor used for nicknames edit the signature,
                // prefilled with the current text. The result comes back under REJECT_ISSUE for
                // request 120.
                signIntent.putExtra("EDIT", 2);
                signIntent.putExtra("SIGN", sign);
                startActivityForResult(signIntent, 120);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whether an Intent came back is the only check; the result code is not consulted, so any
        // returned Intent is handled by request code.
        if(data == null){
            return;
        }
        switch (requestCode){
            case 110:
                String rejectIssue = data.getExtras().getString("REJECT_ISSUE");
                // An empty nickname is refused with a toast. An empty signature in case 120, and
                // an area with no city name in case 130, are dropped without a message.
                if(TextUtils.isEmpty(rejectIssue)){
                    showToast("用户昵称不能为空");
                }else {
                    updateNickname(rejectIssue);
                }
                break;

            case 120:
                String sign = data.getExtras().getString("REJECT_ISSUE");
                if(!TextUtils.isEmpty(sign)){
                    updateSign(sign);
                }
                break;

            case 130:
                String provinceName = data.getStringExtra("PROVINCE_NAME");
                String cityName = data.getStringExtra("CITY_NAME");
                String cityId = data.getStringExtra("CITY_ID");
                if(!TextUtils.isEmpty(cityName)){
                    updateArea(cityId, cityName, provinceName);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 更新用户昵称
     * @param nickname
     */
    private void updateNickname(final String nickname){
        // The body carries only the nickname field. updateSex, updateArea and updateSign likewise
        // post a single field to the same endpoint.
        SysUserExtendInfo userInfo = new SysUserExtendInfo();
        userInfo.setNickName(nickname);

        String data = JsonUtils.toJson(userInfo);
        ApiClient.post(this, "a/u/user/setUserInfo", data, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                // AppConfig and the view change only on success, so a failed request leaves the
                // old nickname on screen.
                AppConfig.nickName = nickname;
                nicknameView.setText(nickname);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }

    /**
     * 选择性别
     */
    private void showSexPicker(){
        // Only these two strings can reach updateSex, which maps them back to the Boolean the
        // server stores.
        ArrayList<String> sexList = new ArrayList<>() ;
        sexList.add("男");
        sexList.add("女");
        OptionPicker picker = new OptionPicker(this,sexList);
        picker.setBackgroundColor(0xffffffff);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setText("选择性别");
        picker.setTitleTextColor(0xff333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff666666);
        picker.setCancelTextSize(17);

        int themeColor = 0xfffe880e;

        picker.setSubmitTextColor(themeColor);
        picker.setSubmitTextSize(17);
        picker.setTextColor(themeColor, 0xff999999);
        picker.setTextSize(16);

        //设置选中项
        if(!TextUtils.isEmpty(sex)){
            picker.setText(sex);
        }

        // Only a non-empty selected item triggers a request; the chosen string is used unchanged
        // for both the request and the display.
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                if(!TextUtils.isEmpty(item)){
                    //更新性别
                    updateSex(item);
                }
            }
        });

        picker.show();
    }

    /**
     * 更新性别
     * @param item
     */
    private void updateSex(final String item){
        // Defaults to false, so any item other than "男" is sent as false. For example, "女" gives
        // false and "男" gives true.
        Boolean sex = false;
        if(item.equals("男")){
            sex = true;
        }else if(item.equals("女")){
            sex = false;
        }

        SysUserExtendInfo userInfo = new SysUserExtendInfo();
        userInfo.setSex(sex);

        String data = JsonUtils.toJson(userInfo);
        ApiClient.post(this, "a/u/user/setUserInfo", data, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                // The field and the view change only after the server accepts the update, so a
                // failed update keeps the previous preselection.
                UserInfoActivity.this.sex = item;
                sexView.setText(item);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }

    /**
     * 更新地区
     * @param cityId
     * @param cityName
     * @param provinceName
     */
    private void updateArea(final String cityId, final String cityName, final String provinceName){
        // Only the city id is sent; the province and city names are used just for the local
        // display.
        Area area = new Area();
        area.setId(cityId);

        SysUserExtendInfo userInfo = new SysUserExtendInfo();
        userInfo.setCity(area);

        String data = JsonUtils.toJson(userInfo);
        ApiClient.post(this, "a/u/user/setUserInfo", data, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                UserInfoActivity.this.cityId = cityId;
                // Joins province and city with no separator. For example, "广东省" and "广州市" give
                // "广东省广州市".
                String area = String.format("%s%s", provinceName, cityName);
                areaView.setText(area);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }

    /**
     * 更新签名
     * @param sign
     */
    private void updateSign(final String sign){
        SysUserExtendInfo userInfo = new SysUserExtendInfo();
        userInfo.setSign(sign);

        String data = JsonUtils.toJson(userInfo);
        ApiClient.post(this, "a/u/user/setUserInfo", data, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                signView.setText(sign);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }

    /**
     * 打开相册或者拍照
     */
    private void openPhotoPicker() {
        // Asks for a single image cropped in a circular, free-style frame. The byte limit noted
        // below caps what gets uploaded.
        FunctionOptions options = new FunctionOptions.Builder()
                .setSelectMode(2)
                .setEnableCrop(true)
                .setCircularCut(true)
                .setFreeStyleCrop(true)
                .setMaxB(120400)//限制了图片上传的大小
                .create();

        PictureConfig pictureConfig = PictureConfig.getInstance().init(options);
        pictureConfig.openPhoto(this, new PictureConfig.OnSelectResultCallback() {

            // Only the single-result callback acts; the list callback is left empty.
            @Override
            public void onSelectSuccess(List<LocalMedia> resultList) {
            }

            @Override
            public void onSelectSuccess(LocalMedia result) {
                // The compressed file is preferred. The original path is used only when no
                // compressed path exists, and a result with neither is dropped.
                String path = result.getCompressPath();
                if (!TextUtils.isEmpty(path)) {
                    uploadAvatar(path);
                } else {
                    path = result.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        uploadAvatar(path);
                    }
                }
            }
        });
    }

    /**
     * 上传头像
     * @param path
     */
    private void uploadAvatar(String path){
        // Reuses avatarFile, so the last URL recorded during loading travels with the upload and
        // lets the result distinguish an edit from an add.
        avatarFile.setPath(path);
        showLoading("请等待");

        final ArrayList<CloudFile> fileList = new ArrayList<>();
        fileList.add(avatarFile);
        // Uploads a one-element list to a target keyed by AppConfig.userId, which showUserInfo
        // sets, so the profile must have loaded first.
        CloudUploader.getInstance().setTarget(2, 3, 2, AppConfig.userId).setFiles(fileList).start(new UploadCallback() {
            @Override
            public void onProgress(int success, int fail) {
            }

            @Override
            public void onFailure(final String message) {
                // Posting to the UI thread lets this callback hide the loader and show the toast
                // whatever thread the uploader reports on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(message);
                    }
                });
            }

            @Override
            public void onSuccess(List<CloudFile> filelist) {
                UserInfoActivity.this.onAvatarUploaded(filelist);
            }
        });
    }

    private void onAvatarUploaded(List<CloudFile> fileList){
        // An empty or null result just hides the loading indicator; no save request is sent.
        if(fileList == null || fileList.size() == 0){
            hideLoading();
            return;
        }

        //取出文件，保存起来
        CloudFile file = fileList.get(0);

        final String newUrl = file.getNewUrl();
        String lastUrl = file.getLastUrl();

        // Picks the avatar operation from the uploaded file. No last URL gives "add" with an empty
        // old URL. A new URL that differs gives "edit" with both URLs, for example new "b.jpg" and
        // last "a.jpg" give edit(b.jpg, a.jpg). A null new URL or an unchanged one leaves fileMeta
        // null.
        SysFileMeta fileMeta = null;
        if(lastUrl == null){
            fileMeta = new SysFileMeta(newUrl, "", "add");
        }else if(newUrl != null){
            if(!newUrl.equals(lastUrl)) {
                fileMeta = new SysFileMeta(newUrl, lastUrl, "edit");
            }
        }

        //保存文件地址
        String req = JsonUtils.toJson(fileMeta);
        ApiClient.put(this, "a/u/user/setUserAvatar", req, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                // The loader is hidden on both outcomes, but AppConfig.photo and the image change
                // only on success.
                hideLoading();
                AppConfig.photo = newUrl;
                Glide.with(UserInfoActivity.this).load(newUrl).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatarView);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                UserInfoActivity.this.hideLoading();
                UserInfoActivity.this.handleFailure(response);
            }
        });
    }
}
