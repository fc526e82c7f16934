/*
 * Books a large-screen maintenance service: the screen shows the service passed in through the
 * intent, fills contact and address fields from the user's default address or a picked one, and
 * collects a time, a quantity, photos and a voice or text fault description before posting the
 * order. onCreate builds the views first, then reads the intent, so initData can write into them.
 * The price is computed locally at start, then recomputed by the server through refreshPrice when
 * address, time or quantity change, but only once a time has been chosen. Submitting validates the
 * fields into shared string fields, uploads photos and any voice file, and then sends one task
 * built from those fields and the upload results.
 */
package com.brirono.xbs.ui.activity.screen.protection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.view.AudioRecordView;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.cloud.CloudCallback;
import com.brirono.cloud.CloudFile;
import com.brirono.cloud.CloudManager;
import com.brirono.common.XHandler;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.DateTimePicker;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.screen.BigViewMaintainTask;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ====================================================================
 * 功能描述: 预约大屏维保服务
 *
 * ====================================================================
 */
public class BuildScreenProActivity extends AppBaseActivity implements View.OnClickListener {
    private SysUserAddress userAddress;
    /**
     * Last chosen appointment time. month is 1-based (Calendar.MONTH + 1) to match the picker, and
     * the fields seed the picker each time it opens.
     */
    private int year, month, day, hour, minute;
    private DateTimePicker timePicker;
    private CircleImageView logoView;
    private TextView userNameView, phoneView, addressView, doorView, projectNameView, price1View,
            price2View, appointTimeView, costView;
    private EditText countInput;
    /**
     * Mirrors the number in countInput and is never set below 1 by this class: the reduce button
     * stops at 1, and the watcher ignores text starting with "0".
     */
    private int quantity = 1;//默认只选择1

    /**
     * Filled by submit() during validation, or by the address callbacks for cityId, and read later
     * by submitOrder() after the asynchronous upload.
     */
    private String orgId, cityId, serviceId, serviceItemId, linkMan, linkTel, detailAddress,
            houseNumber, appointTime, faultDesc, count;
    private double lat, lon;
    /**
     * Required intent extra; initData finishes the screen when it is null, and it is used both as
     * the upload target and as the task id.
     */
    private String orderId;//订单id

    /**
     * Shows selectedMedia and allows at most 9 images; its add and delete taps go to
     * addPicListener.
     */
    private GridImageAdapter adapter;
    private List<LocalMedia> selectedMedia;

    private AudioRecordView audioRecordView;
    /**
     * 是否新记录
     */
    private boolean newRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and initViews must run
        // before initData, which writes into them.
        setContentView(R.layout.activity_build_screen_pro);
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("预约大屏维保服务");

        userNameView = (TextView) findViewById(R.id.tv_user_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        doorView = (TextView) findViewById(R.id.tv_door);
        appointTimeView = (TextView) findViewById(R.id.tv_appoint_time);

        projectNameView = (TextView) findViewById(R.id.tv_project_name);
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        price1View = (TextView) findViewById(R.id.tv_price1);
        price2View = (TextView) findViewById(R.id.tv_price2);
        costView = (TextView) findViewById(R.id.tv_cost);
        countInput = (EditText) findViewById(R.id.et_count);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_img);
        selectedMedia = new ArrayList<>();
        // One-row horizontal strip of image thumbnails.
        recyclerView.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        adapter = new GridImageAdapter(this, addPicListener);
        adapter.setSelectMax(9);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::previewPicture);

        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_appoint_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);

        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Empty text or a leading zero, such as "0" or "05", leaves quantity unchanged and
                // skips the refresh.
                if (TextUtils.isEmpty(text) || text.startsWith("0")) return;
                try {
                    quantity = Integer.valueOf(text);
                } catch (NumberFormatException e) {
                    return;
                }
                // Each valid edit schedules its own refresh one second later. refreshPrice reads
                // quantity when it runs, so typing "1" then "2" quickly triggers two requests that
                // both use 12.
                XHandler.getHandler().postDelayed(() -> refresh(), 1000);
            }

            private void refresh() {
                refreshPrice();
            }
        });
        audioRecordView = (AudioRecordView) findViewById(R.id.arv);
        // The recorder asks for permission through this callback, and checkAudioPermission enables
        // it once RECORD_AUDIO is granted.
        audioRecordView.setCallback(() -> checkAudioPermission());
    }

    /**
     * 预览图片
     */
    private void previewPicture(int position, View v) {
        // Opens a full-screen preview of the current selection, starting at the tapped index.
        PictureConfig.getInstance().externalPicturePreview(this, position, selectedMedia);
    }

    /**
     * 音频权限检测
     */
    private void checkAudioPermission() {
        // Runtime permissions only exist from API 23 (M). Below that the manifest grant is enough,
        // so recording is enabled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkAudioPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (checkAudioPermission != PackageManager.PERMISSION_GRANTED) {
                // Whether or not a rationale should be shown, the same request with code 101 is
                // issued; the answer arrives in onRequestPermissionsResult.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            101);
                    return;
                }

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);
            } else {
                audioRecordView.setAudioEnable(true);
            }
        } else {
            audioRecordView.setAudioEnable(true);
        }
    }

    private void initData() {
        // Asynchronous call. Its price refresh returns early unless the user has already chosen a
        // time by the time the response arrives.
        loadDefaultAddress();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        timePicker = new DateTimePicker(this, DateTimePicker.HOUR_24);
        // Starts the picker at today's date. The hour and minute are applied later by
        // showTimePicker.
        timePicker.setDate(year, month, day);

        orderId = getIntent().getStringExtra("ORDER_ID");
        newRecord = getIntent().getBooleanExtra("NEW_RECORD", false);
        RepairService repairService = (RepairService) getIntent()
                .getSerializableExtra("WRITE_ORDER");
        // Both the service and the order id are required. finish() alone does not stop this
        // method, so the return is needed to avoid using null below.
        if (repairService == null || orderId == null) {
            showToast("数据异常~~");
            finish();
            return;
        }
        projectNameView.setText(repairService.getServiceName());
        Glide.with(this).load(repairService.getLogoImg()).asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_place_120120).into(logoView);
        BigDecimal unitPrice = repairService.getUnitPrice();//单价
        BigDecimal defaultPrice = repairService.getDefaultPrice();//初始费用
        BigDecimal activityUnitPrice = repairService.getActivityUnitPrice();//活动单价
        BigDecimal activityDefaultPrice = repairService.getActivityDefaultPrice();//活动初始费用

        // An empty activity subject means no promotion applies, so regular prices are used;
        // otherwise promotional prices are used. When either needed price is null, the price views
        // keep their layout text.
        if (TextUtils.isEmpty(repairService.getActivitySubject())) {//没有活动
            if (defaultPrice == null || unitPrice == null) {//数据异常

            } else {
                price1View.setText(String.format("¥ %s 元/次", defaultPrice));
                price2View.setText(String.format("¥ %s 元/点", unitPrice));
                // Initial total for the default quantity of one: start fee plus one unit. For
                // example, a 50 start fee and a 20 unit price show "¥ 70 元".
                BigDecimal curTotalPrice = defaultPrice.add(unitPrice);
                costView.setText(String.format("¥ %s 元", curTotalPrice.toPlainString()));
            }
        } else {//有活动
            if (activityDefaultPrice == null || activityUnitPrice == null) {//数据异常

            } else {
                price1View.setText(String.format("¥ %s 元/次", activityDefaultPrice));
                price2View.setText(String.format("¥ %s 元/点", activityUnitPrice));
                BigDecimal curTotalPrice = activityDefaultPrice.add(activityUnitPrice);
                costView.setText(String.format("¥ %s 元", curTotalPrice.toPlainString()));
            }
        }
        serviceId = repairService.getId();
        RepairServiceItem item = repairService.getRepairServiceItem();
        if (item != null) {
            serviceItemId = item.getId();
        }
        // orgId is only taken from the app config for a logged-in user. Otherwise the login flow
        // is started and orgId stays null.
        if (HttpsContext.isLogin) {
            orgId = AppConfig.orgId;
        } else {
            goLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address:
                // The address picker returns its choice through onActivityResult with request code
                // 2, which must match the check there.
                Intent intent = new Intent(this, AddressUserActivity.class);
                intent.putExtra("IS_OPEN", 1);
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_appoint_time:
                showTimePicker();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.iv_add:
                quantity = quantity + 1;
                // Changing the text triggers the TextWatcher, which stores the same value and
                // schedules the price refresh.
                countInput.setText(String.valueOf(quantity));
                break;
            case R.id.iv_reduce:
                if (quantity > 1) {
                    quantity = quantity - 1;
                    countInput.setText(String.valueOf(quantity));
                }
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submit() {
        // Checks run in screen order and stop at the first empty field, showing one message at a
        // time. Each value read here is kept in a field for submitOrder.
        linkMan = userNameView.getText().toString();
        if (TextUtils.isEmpty(linkMan)) {
            showToast("联系人不能为空");
            return;
        }
        linkTel = phoneView.getText().toString();
        if (TextUtils.isEmpty(linkTel)) {
            showToast("联系人电话不能为空");
            return;
        }
        detailAddress = addressView.getText().toString();
        if (TextUtils.isEmpty(detailAddress)) {
            showToast("联系地址不能为空");
            return;
        }
        houseNumber = doorView.getText().toString();
        if (TextUtils.isEmpty(houseNumber)) {
            showToast("地址门牌号不能为空");
            return;
        }
        appointTime = appointTimeView.getText().toString();
        if (TextUtils.isEmpty(appointTime)) {
            showToast("请选择预约时间");
            return;
        }
        // Picker text ends at minutes, so ":00" adds the seconds; refreshPrice appends the same
        // suffix.
        appointTime = appointTime + ":00";
        count = countInput.getText().toString();
        if (TextUtils.isEmpty(count)) {
            showToast("请选择数量!");
            return;
        }

        List<CloudFile> files = new ArrayList<>();
        // Each selected image is uploaded by its compressed path and tagged "photo", which is how
        // submitOrder later sorts the results.
        for (LocalMedia media : selectedMedia) {
            CloudFile cloudFile = new CloudFile("photo", media.getCompressPath());
            files.add(cloudFile);
        }
        // The recorder result is either a recorded file path or typed text. Only a path to an
        // existing file is uploaded as "mp3"; any other text is sent as the fault description
        // alone.
        faultDesc = audioRecordView.getResult();
        if (TextUtils.isEmpty(faultDesc)) {
            showToast("请添加故障描述或语音！");
            return;
        }
        if (new File(faultDesc).isFile()) {
            CloudFile cloudFile = new CloudFile("mp3", faultDesc);
            files.add(cloudFile);
        }
        showLoading("请等待...");
        // With nothing to upload the order is sent right away. Otherwise it is sent only after the
        // upload succeeds, and on failure the loading state is closed and the upload message is
        // shown.
        if (files.size() == 0) {
            submitOrder(null);
        } else {
            CloudManager.getInstance().newBuilder()
                    .setVisibleType(2)
                    .setBusinessType(1)
                    .setDicType(6)
                    .setTargetId(orderId)
                    .setFiles(files)
                    .build(new CloudCallback() {
                        @Override
                        public void onSuccess(List<CloudFile> files) {
                            submitOrder(files);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
        }
    }

    private void submitOrder(List<CloudFile> files) {
        BigViewMaintainTask task = new BigViewMaintainTask();
        task.setId(orderId);
        task.setNewRecord(newRecord);
        // Cannot be empty here because submit() checked it. The text comes from countInput, not
        // from quantity.
        task.setServiceCount(Integer.valueOf(count));
        task.setAppointToDoorTime(appointTime);
        task.setLinkMan(linkMan);
        task.setLinkTel(linkTel);

        // cityId, lat and lon come only from the default or picked address. If neither arrived,
        // they stay null or 0.
        task.setCity(new Area(cityId));
        task.setLat(lat);
        task.setLon(lon);
        task.setDetailAddress(detailAddress);
        task.setHouseNumer(houseNumber);
        task.setRepairOrg(new SysOrg(orgId));

        task.setRepairPerson(new User(AppConfig.userId));
        task.setRepairService(new RepairService(serviceId));
        task.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        task.setFaultDesc(faultDesc);
        if (files != null) {
            List<RepairTaskAttachment> images = new ArrayList<>();
            List<RepairTaskAttachment> voices;
            for (CloudFile file : files) {
                // Upload results are sorted by the type tag set in submit(). Every photo becomes
                // an attachment marked "add".
                if ("photo".equals(file.getFileType())) {
                    RepairTaskAttachment attachment = new RepairTaskAttachment(file.getFileContent(),
                            "", "add");
                    images.add(attachment);
                } else if ("mp3".equals(file.getFileType())) {
                    String fileContent = file.getFileContent();
                    // A voice attachment is added only when the upload returned an http location.
                    // Each mp3 result creates a new list, so with several the last one is kept.
                    if (!TextUtils.isEmpty(fileContent) && fileContent.startsWith("http")) {
                        voices = new ArrayList<>();
                        RepairTaskAttachment attachment = new RepairTaskAttachment(fileContent, "", "add");
                        voices.add(attachment);
                        task.setRepairTaskVoices(voices);
                    }
                }
            }
            task.setRepairTaskImages(images);
        } else {
            task.setFaultDesc(faultDesc);
        }

        BeanRequest<Void> request = new BeanRequest<>("/a/u/repair/customer/procBigViewOp/fillInTaskBill",
                RequestMethod.POST, Void.class);
        request.setRequestBody(task);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {

            // On success the loading state is closed, the completion screen is opened with
            // DATA_TYPE 5, and this screen is finished so Back does not return to the filled form.
            @Override
            public void onSucceed(BaseResp<Void> response) {
                dismissLoading();

                Intent intent = new Intent(BuildScreenProActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 5);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                // On failure only the loading state is closed. The form keeps its values so the
                // user can submit again.
                dismissLoading();
            }
        });
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker() {
        // Reopens the picker at the last chosen time, or at the current time on first use.
        timePicker.setDateTime(year, month, day, hour, minute);
        timePicker.setOnDateTimeSelectListener(this::updateAppointTime);
        timePicker.show();
    }

    /**
     * 更新预约时间
     */
    private void updateAppointTime(String year, String month, String day, String hour, String minute) {
        // Builds the text that submit() and refreshPrice() read back and extend with ":00", for
        // example hour "14" and minute "30" ending in "14:30".
        String time = year + "-" + month + "-" + day + " " + hour + ":" + minute;
        appointTimeView.setText(time);
        // refreshPrice reads the time from the view just set, not from the fields below, so it can
        // run before they are updated.
        refreshPrice();

        //更新当前选中的时间
        try {
            // If parsing fails, the remaining fields keep their earlier values and the text shown
            // above is still used.
            this.year = Integer.valueOf(year);
            this.month = Integer.valueOf(month);
            this.day = Integer.valueOf(day);
            this.hour = Integer.valueOf(hour);
            this.minute = Integer.valueOf(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning without a result, for example by pressing Back in the address picker, gives
        // null data, and the current address is kept.
        if (data == null) {
            return;
        }
        // Only the address picker result is handled; the settings screen opened with code 111 is
        // not handled here.
        if (requestCode == 2) {
            userAddress = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
            cityId = userAddress.getCity().getId();
            lat = userAddress.getLat();
            lon = userAddress.getLon();
            // Only non-null parts overwrite the fields, so any text already present stays when the
            // chosen address lacks that part.
            if (userAddress.getLinkMan() != null) {
                userNameView.setText(userAddress.getLinkMan());
            }
            if (userAddress.getLinkTel() != null) {
                phoneView.setText(userAddress.getLinkTel());
            }
            if (userAddress.getDetailAddress() != null) {
                addressView.setText(userAddress.getDetailAddress());
            }
            if (userAddress.getHouseNumer() != null) {
                doorView.setText(userAddress.getHouseNumer());
            }
            // The server price takes the city into account, so a new address leads to a new quote.
            refreshPrice();
        }
    }

    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {
        BeanRequest<SysUserAddress> request = new BeanRequest<>("/a/u/address/getUserDefaultOpenAddress",
                RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener<BaseResp<SysUserAddress>>() {

            @Override
            public void onSucceed(BaseResp<SysUserAddress> response) {
                userAddress = response.getData();
                // A user without a default address gets null data, and the fields stay empty for
                // manual selection.
                if (userAddress != null) {//不为空
                    cityId = userAddress.getCity().getId();
                    lat = userAddress.getLat();
                    lon = userAddress.getLon();
                    if (userAddress.getLinkMan() != null) {
                        userNameView.setText(userAddress.getLinkMan());
                    }
                    if (userAddress.getLinkTel() != null) {
                        phoneView.setText(userAddress.getLinkTel());
                    }
                    if (userAddress.getDetailAddress() != null) {
                        addressView.setText(userAddress.getDetailAddress());
                    }
                    if (userAddress.getHouseNumer() != null) {
                        doorView.setText(userAddress.getHouseNumer());
                    }
                    refreshPrice();
                }
            }
        });
    }

    /**
     * 刷新价格
     */
    private void refreshPrice() {
        // Every guard must pass before the server is asked: a positive whole count with no leading
        // zero or decimal point, and a chosen time.
        if (quantity == 0) return;
        String countTxt = countInput.getText().toString();
        if (TextUtils.isEmpty(countTxt)) return;
        if (countTxt.startsWith("0")) return;
        if (countTxt.contains(".")) return;
        String curTime = appointTimeView.getText().toString();
        if (TextUtils.isEmpty(curTime)) return;
        curTime += ":00";
        RepairService postService = new RepairService();
        postService.setId(serviceId);
        postService.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        // The quote depends on the service, its item, the time, the quantity and the city, all
        // sent in one body.
        postService.setCurDateTime(curTime);//预约时间
        postService.setOrderQuantity(quantity);
        postService.setSysAreaId(cityId);

        BeanRequest<RepairService> request = new BeanRequest<>("/a/repairService/getRepairService",
                RequestMethod.POST, RepairService.class);
        request.setRequestBody(postService);
        sendRequest(request, new HttpListener<BaseResp<RepairService>>() {
            @Override
            public void onSucceed(BaseResp<RepairService> response) {
                RepairService repairService = response.getData();
                // With no data the views keep the last shown prices.
                if (repairService == null) return;
                BigDecimal unitPrice = repairService.getUnitPrice();//单价
                BigDecimal defaultPrice = repairService.getDefaultPrice();//初始费用
                BigDecimal activityUnitPrice = repairService.getActivityUnitPrice();//活动单价
                BigDecimal activityDefaultPrice = repairService.getActivityDefaultPrice();//活动初始费用
                BigDecimal curTotalPrice;
                if (TextUtils.isEmpty(repairService.getActivitySubject())) {//没有活动
                    price1View.setText(String.format("¥ %s 元/次", defaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", unitPrice));

                    // Total is the start fee plus the unit price times quantity, rounded HALF_UP
                    // to two places. For example, a start fee of 50, a unit price of 19.5 and a
                    // quantity of 3 give 58.5 + 50 = "108.50".
                    BigDecimal curUnitTotal = new BigDecimal(unitPrice.doubleValue()).multiply(BigDecimal
                            .valueOf(quantity));
                    curTotalPrice = new BigDecimal(defaultPrice.doubleValue()).add(curUnitTotal)
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                } else {//有活动
                    // Same formula using the promotional start fee and unit price.
                    price1View.setText(String.format("¥ %s 元/次", activityDefaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", activityUnitPrice));

                    BigDecimal curActivityPrice = new BigDecimal(activityUnitPrice.doubleValue()).multiply(BigDecimal
                            .valueOf(quantity));
                    curTotalPrice = new BigDecimal(activityDefaultPrice.doubleValue()).add(curActivityPrice)
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                costView.setText(String.format("¥ %s 元", curTotalPrice));
            }
        });
    }

    /**
     * 添加图片监听
     */
    private GridImageAdapter.onAddPicClickListener addPicListener
            = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 is a tap on the add cell, which opens the picker with the current selection.
            // Type 1 deletes the image at the given position.
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)//当前已选中的图片/ 视频
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(BuildScreenProActivity.this,
                            selectResultCallback);
                    break;
                case 1:
                    // Removes the item from the list that the adapter shows, then tells the
                    // adapter which row left.
                    selectedMedia.remove(position);
                    adapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    private PictureConfig.OnSelectResultCallback selectResultCallback
            = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            if (resultList != null) {
                // The picker returns the whole new selection, which replaces the list and redraws
                // the grid. A null result keeps the current images.
                selectedMedia = resultList;
                adapter.setList(selectedMedia);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia localMedia) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // A grant enables recording. A denial shows a message and opens this app's system
                // settings page so the permission can be turned on there.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意了
                    audioRecordView.setAudioEnable(true);
                } else {//拒绝了
                    showToast("您拒绝了录制语音权限");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 111);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder before the activity is torn down.
        audioRecordView.release();
        super.onDestroy();
    }
}
