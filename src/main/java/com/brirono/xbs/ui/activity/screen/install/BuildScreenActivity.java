/*
 * Runs a booking form for a large-screen service order. It reads the service and order id from the
 * launching Intent, fills the contact fields from the user's default address or one picked in
 * another screen, and collects a time, a quantity, up to nine photos and a voice or text fault
 * description. Whenever the quantity, time or address changes it asks the server for a fresh
 * price. Submitting validates the form and copies its values into fields, uploads any photos and
 * the recording through CloudManager, then posts a task built from those fields. Because
 * submitTask reads those fields, it must only run after submitOrder has passed every check.
 */
package com.brirono.xbs.ui.activity.screen.install;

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
 * Handles the toolbar back button, the address and time rows, submit, and the plus and minus
 * quantity buttons through one onClick switch.
 */
public class BuildScreenActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView userNameView,phoneView,addressView,doorView,appointTimeView;
    private TextView projectNameView;
    private TextView price1View,price2View,costView;
    private EditText countEdit;
    private GridImageAdapter imageAdapter;
    private List<LocalMedia> selectedMedia;
    private CircleImageView logoView;

    private DateTimePicker datePicker;
    private SysUserAddress userAddress;
    /**
     * Current selection of the date picker, with month 1-based (Calendar.MONTH plus one), so the
     * picker reopens on the last chosen time.
     */
    private int year,month,day,hour,minute;

    private AudioRecordView audioRecordView;

    /**
     * Ids taken from the Intent extras and the service in loadData; serviceItemId and orgId can
     * stay null.
     */
    private String orderId,orgId,serviceId,serviceItemId;
    /**
     * Mirrors the quantity text box and starts at 1, which matches the single unit price in the
     * first total that loadData shows.
     */
    private int orderQuantity = 1;
    /**
     * Values copied from the views by submitOrder and read back by submitTask; appointTime already
     * carries the appended seconds.
     */
    private String linkMan,linkTel,detailAddress,houseNumber,serviceCount,appointTime;
    /**
     * Set only from a loaded or picked address, so they keep 0 and null until one arrives.
     */
    private double lat,lon;
    private String cityId;
    private String faultDesc;
    private boolean newRecord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_screen);
        // initViews must run first, because loadData and the address callback it starts write into
        // the views it looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_center);
        title.setText("预约大屏安装服务");
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);
        doorView = (TextView) findViewById(R.id.tv_door);
        appointTimeView = (TextView) findViewById(R.id.tv_appoint_time);
        projectNameView = (TextView) findViewById(R.id.tv_project_name);
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        price1View = (TextView) findViewById(R.id.tv_price1);
        price2View =  (TextView) findViewById(R.id.tv_price2);
        costView = (TextView) findViewById(R.id.tv_cost);
        countEdit = (EditText) findViewById(R.id.et_count);
        RecyclerView imagesView = (RecyclerView) findViewById(R.id.rv_img);
        selectedMedia = new ArrayList<>();
        // A single horizontal row of thumbnails.
        imagesView.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // The adapter offers the add button until nine images are shown.
        imageAdapter.setSelectMax(9);
        imagesView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener((position, v) -> previewImage(position,v));
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_appoint_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String count = s.toString().trim();
                // Empty text and values with a leading zero, such as "0" or "05", leave
                // orderQuantity unchanged and trigger no refresh.
                if(!TextUtils.isEmpty(count) && !count.startsWith("0")) {
                    try {
                        // Text such as "1.5", or a number too large for an int, throws here, and
                        // the method returns without scheduling a price refresh.
                        orderQuantity = Integer.valueOf(count);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Each accepted edit posts its own refresh one second later, so typing "12"
                    // posts two; both read the text as it stands when they run.
                    XHandler.getHandler().postDelayed(() -> refreshPrice(), 1000);
                }
            }
        });
        audioRecordView = (AudioRecordView) findViewById(R.id.arv);
        // The record view asks for microphone access through this callback; recording is enabled
        // only once the permission is held.
        audioRecordView.setCallback(() -> requestRecordAudioPermission());
    }

    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            // Type 0 opens the picker pre-seeded with the current selection; type 1 removes the
            // tapped thumbnail.
            switch (type) {
                case 0:// 点击选择照片
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(BuildScreenActivity.this,
                            selectResultCallback);
                    break;
                case 1:// 点击删除照片
                    // Removes the photo from the list that submitOrder uploads, so a deleted photo
                    // is not sent.
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * 图片选择回调
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        // Replaces the whole selection with the picker's result, so deselected images drop out; a
        // null result keeps the previous selection.
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            // 多选回调
            if (resultList != null) {
                selectedMedia = resultList;
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            }
        }

        // Single selection is not used by this form, so this result is ignored.
        @Override
        public void onSelectSuccess(LocalMedia media) {
            // 单选回调
        }
    };

    private void previewImage(int position,View v) {
        // Opens a preview over all selected images, starting at the tapped one.
        PictureConfig.getInstance().externalPicturePreview(BuildScreenActivity.this, position, selectedMedia);
    }

    private void requestRecordAudioPermission() {
        // Below API 23 the permission is granted at install time, so recording is enabled at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有录制音频权限
            if (ActivityCompat.checkSelfPermission(BuildScreenActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(BuildScreenActivity.this,
                        Manifest.permission.RECORD_AUDIO)) {
                    // Request code 101 is the one that onRequestPermissionsResult handles.
                    ActivityCompat.requestPermissions(BuildScreenActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                } else {
                    //申请用户使用录音功能
                    ActivityCompat.requestPermissions(BuildScreenActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                }
            } else {
                audioRecordView.setAudioEnable(true);
            }
        } else {
            audioRecordView.setAudioEnable(true);
        }
    }

    private void loadData() {
        // The address request runs asynchronously; its callback can fill the views after the rest
        // of this method has finished.
        loadDefaultAddress();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        datePicker = new DateTimePicker(this, DateTimePicker.HOUR_24);
        // The picker does not allow dates earlier than today.
        datePicker.setDateRangeStart(year, month, day);
        orderId = getIntent().getStringExtra("ORDER_ID");
        newRecord = getIntent().getBooleanExtra("NEW_RECORD", false);
        RepairService service = (RepairService) getIntent().getSerializableExtra("WRITE_ORDER");
        // Both the order id and the service are needed to submit, so the screen closes if either
        // extra is missing.
        if(service == null || orderId == null) {
            showToast("数据异常~~");
            finish();
            return;
        }
        projectNameView.setText(service.getServiceName());
        Glide.with(this).load(service.getLogoImg()).centerCrop().dontAnimate().placeholder(R.drawable.ic_place_120120).into(logoView);
        BigDecimal unitPrice = service.getUnitPrice();
        BigDecimal defaultPrice = service.getDefaultPrice();
        BigDecimal activityUnitPrice = service.getActivityUnitPrice();
        BigDecimal activityDefaultPrice = service.getActivityDefaultPrice();
        BigDecimal totalPrice = null;
        // An empty activity subject selects the regular prices; otherwise the activity prices are
        // shown instead.
        if(TextUtils.isEmpty(service.getActivitySubject())) {
            if(defaultPrice != null && unitPrice != null) {
                price1View.setText(String.format("¥ %s 元/次",defaultPrice));
                price2View.setText(String.format("¥ %s 元/点",unitPrice));
                // The first total covers one unit, matching orderQuantity 1: for example, default
                // 50 plus unit 30 gives 80.
                totalPrice = defaultPrice.add(unitPrice);
            }

        } else {
            if(activityDefaultPrice != null && activityUnitPrice != null)  {
                price1View.setText(String.format("¥ %s 元/次",activityDefaultPrice));
                price2View.setText(String.format("¥ %s 元/点",activityUnitPrice));
                totalPrice = activityDefaultPrice.add(activityUnitPrice);
            }
        }
        if(totalPrice != null) {
            // toPlainString prints the total without exponent notation.
            costView.setText(String.format("¥ %s 元",totalPrice.toPlainString()));
        }
        // These ids are what refreshPrice and submitTask send back to the server.
        serviceId = service.getId();
        RepairServiceItem serviceItem = service.getRepairServiceItem();
        if(serviceItem != null) {
            serviceItemId = serviceItem.getId();
        }
        // orgId is filled only when logged in. Otherwise goLogin() is called and orgId stays
        // null.
        if(HttpsContext.isLogin) {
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
            case R.id.tv_submit:
                submitOrder();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressUserActivity.class);
                intent.putExtra("IS_OPEN", 1);
                // Request code 2 is how onActivityResult recognises the picked address.
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_appoint_time:
                showDatePicker();
                break;
            case R.id.iv_add:
                orderQuantity++;
                // Setting the text fires the TextWatcher, which re-parses it and schedules a price
                // refresh.
                countEdit.setText(String.valueOf(orderQuantity));
                break;
            case R.id.iv_reduce:
                // The minus button never goes below 1.
                if(orderQuantity >1) {
                    orderQuantity--;
                    countEdit.setText(String.valueOf(orderQuantity));
                }
                break;
        }
    }

    private void submitOrder() {
        // The checks run in form order, and the first empty field shows a message and stops the
        // submit.
        linkMan = userNameView.getText().toString();
        if(TextUtils.isEmpty(linkMan)) {
            showToast("联系人不能为空");
            return;
        }
        linkTel = phoneView.getText().toString();
        if(TextUtils.isEmpty(linkTel)) {
            showToast("联系人电话不能为空");
            return;
        }
        detailAddress = addressView.getText().toString();
        if(TextUtils.isEmpty(detailAddress)) {
            showToast("联系地址不能为空");
            return;
        }
        houseNumber = doorView.getText().toString();
        if(TextUtils.isEmpty(houseNumber)) {
            showToast("地址门牌号不能为空");
            return;
        }
        appointTime = appointTimeView.getText().toString();
        if(TextUtils.isEmpty(appointTime)) {
            showToast("请选择预约时间");
            return;
        }
        // The picker yields "year-month-day hour:minute", so ":00" adds the seconds; 14:30 becomes
        // 14:30:00.
        appointTime = appointTime + ":00";
        // Kept as raw text; submitTask turns it into an int.
        serviceCount =  countEdit.getText().toString();
        if(TextUtils.isEmpty(serviceCount)) {
            showToast("请选择数量!");
            return;
        }
        List<CloudFile> files = new ArrayList<>();
        // Each selected photo is uploaded from its compressed path with type "photo".
        for(LocalMedia media :selectedMedia) {
            CloudFile file = new CloudFile("photo", media.getCompressPath());
            files.add(file);
        }
        // The record view returns either a path to a recording or typed text; neither is required
        // to decide whether photos exist.
        faultDesc = audioRecordView.getResult();
        if(TextUtils.isEmpty(faultDesc)) {
            showToast("请添加故障描述或语音！");
            return;
        }
        // A result that names an existing file is uploaded as "mp3"; any other text is sent only
        // as the fault description.
        boolean isFile = new File(faultDesc).isFile();
        if(isFile) {
            CloudFile file = new CloudFile("mp3", faultDesc);
            files.add(file);
        }
        showProgress("请等待...");
        // With nothing to upload the task is posted at once with no attachments.
        if(files.size() == 0) {
            submitTask(null);
        } else {
            // Uploads are tagged with the order id, and the uploaded files, not the local ones,
            // are passed on to submitTask.
            CloudManager.getInstance().newBuilder().setVisibleType(2).setBusinessType(1).setDicType(6).setTargetId(orderId).setFiles(files)
            .build(new CloudCallback() {
                @Override
                public void onSuccess(List<CloudFile> cloudFiles) {
                    submitTask(cloudFiles);
                }

                @Override
                public void onFailure(String s, String s1) {
                    // An upload failure closes the progress dialog and shows the second message
                    // argument; no task is posted.
                    dismissProgress();
                    showToast(s1);
                }
            });
        }

    }

    /**
     * Builds the request body from the fields that submitOrder filled, plus the ids and address
     * values set earlier.
     */
    private void submitTask(List<CloudFile> files) {
        BigViewMaintainTask task = new BigViewMaintainTask();
        task.setId(orderId);
        task.setNewRecord(newRecord);
        task.setServiceCount(Integer.valueOf(serviceCount));
        task.setAppointToDoorTime(appointTime);
        task.setLinkMan(linkMan);
        task.setLinkTel(linkTel);
        // City and coordinates come only from an address; without one they keep their defaults.
        task.setCity(new Area(cityId));
        task.setLat(lat);
        task.setLon(lon);
        task.setDetailAddress(detailAddress);
        task.setHouseNumer(houseNumber);
        task.setRepairOrg(new SysOrg(orgId));
        // The repair person is the logged-in user from AppConfig.
        task.setRepairPerson(new User(AppConfig.userId));
        task.setRepairService(new RepairService(serviceId));
        task.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        task.setFaultDesc(faultDesc);
        if(files != null) {
            List<RepairTaskAttachment> images = new ArrayList<>();
            for(CloudFile file : files) {
                // Uploaded photos become image attachments, each using the file content returned
                // by the upload.
                if("photo".equals(file.getFileType())) {
                    RepairTaskAttachment ra = new RepairTaskAttachment(file.getFileContent(), "", "add");
                    images.add(ra);
                } else if("mp3".equals(file.getFileType())) {
                    String filePath = file.getFileContent();
                    // A recording is attached as a voice only when its content starts with "http";
                    // with one mp3 uploaded, the voice list holds at most one entry.
                    if(!TextUtils.isEmpty(filePath) && filePath.startsWith("http")) {
                        List<RepairTaskAttachment> voices = new ArrayList<>();
                        RepairTaskAttachment ra = new RepairTaskAttachment(filePath, "", "add");
                        voices.add(ra);
                        task.setRepairTaskVoices(voices);
                    }
                }
            }
            // The image list is set even when no photo was uploaded.
            task.setRepairTaskImages(images);
        } else {
            task.setFaultDesc(faultDesc);
        }
        // Posts the task as the request body; the response carries no data.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/repair/customer/procOperation/fillInTaskBill", RequestMethod.POST, Void.class);
        request.setRequestBody(task);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onTaskSubmitted((BaseResp<Void>) o);
            }

            // On success, opens the completion screen with data type 5 and closes this form so the
            // back button cannot resubmit.
            public void onTaskSubmitted(BaseResp<Void> resp) {
                dismissProgress();
                Intent intent = new Intent(BuildScreenActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE",5);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // On failure only the dialog closes, and the form stays filled for another try.
                dismissProgress();
            }
        });

    }

    private void showDatePicker() {
        // Reopens the picker on the last chosen time, or on the current time the first time.
        datePicker.setSelectedItem(year, month, day, hour, minute);
        // The listener is set again on every show and routes the five picked strings to
        // onDateSelected.
        datePicker.setOnDateTimePickListener((year, month, day, hour, minute) -> onDateSelected(year, month, day, hour, minute));
        datePicker.show();
    }

    private void onDateSelected(String year, String month, String day, String hour, String minute) {
        // The view text is what submitOrder and refreshPrice read as the appointment time.
        String time = year + "-" + month + "-" + day + " " + hour + ":" + minute;
        appointTimeView.setText(time);
        // The refresh reads the view text, so it already sees the new time before the int fields
        // change.
        refreshPrice();
        // Parsing stops at the first value that fails, leaving that field and the ones after it at
        // their old values; the error is only logged.
        try {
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
        // Any result without data, such as backing out of the address screen, is ignored.
        if(data == null) return;
        if(requestCode == 2) {
            // Copies the picked address the same way as the default one; null parts keep the
            // current text.
            userAddress = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
            cityId = userAddress.getCity().getId();
            lat = userAddress.getLat();
            lon = userAddress.getLon();
            if(userAddress.getLinkMan() != null)
                userNameView.setText(userAddress.getLinkMan());
            if(userAddress.getLinkTel() != null)
                phoneView.setText(userAddress.getLinkTel());
            if(userAddress.getDetailAddress() != null)
            addressView.setText(userAddress.getDetailAddress());
            if(userAddress.getHouseNumer() != null)
            doorView.setText(userAddress.getHouseNumer());
            // A new city can change the price, so it is requested again.
            refreshPrice();
        }
    }

    private void loadDefaultAddress() {
        // Asynchronous GET for the default address; the fields are filled only if the server
        // returns one.
        BeanRequest<SysUserAddress> request = new BeanRequest<>("/a/u/address/getUserDefaultOpenAddress", RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onDefaultAddressLoaded((BaseResp<SysUserAddress>) o);
            }

            public void onDefaultAddressLoaded(BaseResp<SysUserAddress> resp) {
                userAddress = resp.getData();
                if(userAddress != null) {
                    cityId = userAddress.getCity().getId();
                    lat = userAddress.getLat();
                    lon = userAddress.getLon();
                    if(userAddress.getLinkMan() != null)
                        userNameView.setText(userAddress.getLinkMan());
                    if(userAddress.getLinkTel() != null)
                        phoneView.setText(userAddress.getLinkTel());
                    if(userAddress.getDetailAddress() != null)
                        addressView.setText(userAddress.getDetailAddress());
                    if(userAddress.getHouseNumer() != null)
                        doorView.setText(userAddress.getHouseNumer());
                    // Refreshes the price because the city is part of the price request.
                    refreshPrice();
                }
            }
        });
    }

    private void refreshPrice() {
        // The guards block a request unless the text is a positive whole number without a leading
        // zero and a time has been picked.
        if(orderQuantity == 0) return;
        String count = countEdit.getText().toString();
        if(TextUtils.isEmpty(count)) return;
        if(count.startsWith("0")) return;
        if(count.contains(".")) return;
        String time = appointTimeView.getText().toString();
        if(TextUtils.isEmpty(time)) return;
        // Matches the time format used by submitOrder.
        time += ":00";
        RepairService service = new RepairService();
        service.setId(serviceId);
        service.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        service.setCurDateTime(time);
        // The server gets quantity, appointment time and city, so the price can depend on each;
        // for example quantity 3 with a time picked and a city id set.
        service.setOrderQuantity(orderQuantity);
        service.setSysAreaId(cityId);
        BeanRequest<RepairService> request = new BeanRequest<>("/a/repairService/getRepairService", RequestMethod.POST, RepairService.class);
        request.setRequestBody(service);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onPriceLoaded((BaseResp<RepairService>) o);
            }

            public void onPriceLoaded(BaseResp<RepairService> resp) {
                RepairService data = resp.getData();
                // Without data, the prices already shown stay on screen.
                if(data == null) return;
                BigDecimal unitPrice = data.getUnitPrice();
                BigDecimal defaultPrice = data.getDefaultPrice();
                BigDecimal activityUnitPrice = data.getActivityUnitPrice();
                BigDecimal activityDefaultPrice = data.getActivityDefaultPrice();
                BigDecimal totalPrice;
                // Chooses between activity and regular prices, as loadData does.
                if(TextUtils.isEmpty(data.getActivitySubject())) {
                    price1View.setText(String.format("¥ %s 元/次", defaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", unitPrice));
                    // Total is default plus unit times quantity, rounded half-up to two places;
                    // default 50, unit 30 and quantity 3 give 140.00.
                    BigDecimal price1 = new BigDecimal(unitPrice.doubleValue()).multiply(BigDecimal.valueOf(orderQuantity));
                    totalPrice = new BigDecimal(defaultPrice.doubleValue()).add(price1).setScale(2, BigDecimal.ROUND_HALF_UP);
                } else {
                    price1View.setText(String.format("¥ %s 元/次", activityDefaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", activityUnitPrice));
                    // Same formula with the activity prices.
                    BigDecimal price2 = new BigDecimal(activityUnitPrice.doubleValue()).multiply(BigDecimal.valueOf(orderQuantity));
                    totalPrice = new BigDecimal(activityDefaultPrice.doubleValue()).add(price2).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                costView.setText(String.format("¥ %s 元", totalPrice));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 101 is handled here; other codes return without reaching the superclass
        // call.
        switch (requestCode){
            case 101:
                // If granted, recording is enabled; if refused, a message is shown and the app's
                // system settings page opens so access can be granted there.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioRecordView.setAudioEnable(true);

                } else {
                    showToast("您拒绝了录制语音权限");
                    Intent intent2 = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri =Uri.fromParts("package", getPackageName(), null);
                    intent2.setData(uri);
                    startActivityForResult(intent2, 111);
                }
                break;
            default:
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Frees the recorder before the activity is torn down.
        audioRecordView.release();
        super.onDestroy();
    }
}
