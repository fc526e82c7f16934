/*
 * Runs a booking form for one repair service handed in by the launching intent. It fills contact
 * and address from the user's default address and lets the user pick a visit time, a quantity,
 * equipment, photos and a text or voice fault description. The price quote is fetched again from
 * the server when the time, quantity or address changes, and is shown as a base fee plus the unit
 * price times the quantity. On submit, the fields are checked in order and any photos and the
 * voice file are uploaded through CloudManager first. Only after that upload is the task bill
 * posted, with the returned file contents attached. The equipment picker returns through
 * onActivityResult with request code 1 and the address picker with code 2.
 */
package com.brirono.xbs.ui.activity.repair;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.bean.device.EsMyEquipment;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.repair.OperationCommonTask;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.adapter.EquipmentAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.device.MyDeviceListActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BuildRepairActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Number of units ordered, starting at 1. The minus button keeps it at 1 or more. Typed text
     * changes it only when the text parses and has no leading zero. The price query and the
     * submitted task both read this field rather than the edit text.
     */
    private int serviceCount = 1;

    private TextView userNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView doorView;
    private TextView appointTimeView;
    private TextView costView;

    private TextView projectNameView;
    private CircleImageView logoView;
    private TextView price1View;
    private TextView price2View;
    private EditText countEdit;
    private AudioRecordView audioRecordView;

    private DateTimePicker datePicker;
    /**
     * Last chosen appointment time, seeded with the current time in initData. The month is stored
     * 1-based (Calendar month + 1), so March is 3, matching the values the picker hands back in
     * onTimeSelected.
     */
    private int year, month, day, hour, minute;
    /**
     * Set from the chosen or default address; sent as sysAreaId in the price query and as the
     * task's city.
     */
    private String cityId;
    private double lat;
    private double lon;

    private SysUserAddress userAddress;

    /**
     * Equipment shown as a horizontal strip. The whole list is replaced by the intent extra or by
     * a picker result, and each new list is handed to the adapter again.
     */
    private ArrayList<EsMyEquipment> selectedEquipments;
    private EquipmentAdapter equipmentAdapter;

    /**
     * Photos picked for the order; their compressed paths are uploaded on submit.
     */
    private List<LocalMedia> selectedMedia;
    private GridImageAdapter imageAdapter;

    /**
     * Filled from AppConfig only when logged in; the equipment picker will not open while it is
     * empty.
     */
    private String orgId;
    private String serviceId;
    private String serviceItemId;

    //填单信息
    private String orderId;
    /**
     * Form values captured in submit and read later by submitOrder. They are fields because
     * submitOrder may run inside the asynchronous upload callback.
     */
    private boolean newRecord;
    private String linkMan;
    private String linkTel;
    private String detailAddress;
    private String houseNumber;
    private String appointTime;
    private String quantityText;
    private String faultDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes into the views and the
        // equipment adapter that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_repair);
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("预约服务");

        userNameView = findViewById(R.id.tv_user_name);
        phoneView = findViewById(R.id.tv_phone);
        addressView = findViewById(R.id.tv_address);
        doorView = findViewById(R.id.tv_door);
        appointTimeView = findViewById(R.id.tv_appoint_time);
        projectNameView = findViewById(R.id.tv_project_name);
        logoView = findViewById(R.id.iv_logo);
        price1View = findViewById(R.id.tv_price1);
        price2View = findViewById(R.id.tv_price2);
        costView = findViewById(R.id.tv_cost);
        countEdit = findViewById(R.id.et_count);
        RecyclerView scanRecycler = findViewById(R.id.rv_scan);
        RecyclerView imageRecycler = findViewById(R.id.rv_img);

        selectedEquipments = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Equipment chips scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scanRecycler.setLayoutManager(layoutManager);
        equipmentAdapter = new EquipmentAdapter(this, equipmentClickListener);
        equipmentAdapter.setEquipments(selectedEquipments);
        scanRecycler.setAdapter(equipmentAdapter);
        selectedMedia = new ArrayList<>();
        // Photo thumbnails sit in a single horizontal row, capped at nine by setSelectMax below.
        imageRecycler.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        imageAdapter = new GridImageAdapter(this, picClickListener);
        imageAdapter.setSelectMax(9);
        imageRecycler.setAdapter(imageAdapter);
        // Tapping a thumbnail previews the whole current selection, starting at that position.
        imageAdapter.setOnItemClickListener((position, v) -> previewPicture(position, v));

        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_appoint_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);
        // The plus and minus buttons set this text too, so they also reach refreshPrice through
        // this watcher.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString().trim();
                // Empty text and text with a leading zero, such as "0" or "05", leave serviceCount
                // at its last accepted value.
                if (TextUtils.isEmpty(val)) return;
                if (val.startsWith("0")) return;

                try {
                    // Text that does not parse as an int throws NumberFormatException and is
                    // ignored the same way.
                    serviceCount = Integer.valueOf(val);
                } catch (NumberFormatException e) {
                    return;
                }
                // The quote is refreshed one second after the edit, and each accepted edit posts
                // its own refresh.
                XHandler.getHandler().postDelayed(BuildRepairActivity.this::refreshPrice, 1000);
            }
        });

        audioRecordView = findViewById(R.id.arv);
        // The record view asks for permission through checkAudioPermission; recording is enabled
        // only once the permission is held.
        audioRecordView.setCallback(this::checkAudioPermission);
    }

    private void previewPicture(int position, View v) {
        PictureConfig.getInstance().externalPicturePreview(this, position, selectedMedia);
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 101;

    private void checkAudioPermission() {
        // Before Android 6.0, permissions are granted at install time, so recording is enabled at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // When the permission is not held, a runtime request is made; the answer arrives
                // in onRequestPermissionsResult.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
                }
            } else {
                audioRecordView.setAudioEnable(true);
            }
        } else {
            audioRecordView.setAudioEnable(true);
        }
    }

    private void initData() {
        // The default address request is sent first and fills the contact views when it answers.
        // The refreshPrice it triggers does nothing until a visit time has been picked, because
        // refreshPrice returns on an empty time.
        loadDefaultAddress();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // The picker uses 24-hour time and opens on today's date.
        datePicker = new DateTimePicker(this, DateTimePicker.HOUR_24);
        datePicker.setDate(year, month, day);

        // The launching intent supplies ORDER_ID, NEW_RECORD, WRITE_ORDER (the RepairService) and
        // an optional preselected SELECT_LIST of equipment.
        orderId = getIntent().getStringExtra("ORDER_ID");
        newRecord = getIntent().getBooleanExtra("NEW_RECORD", false);
        RepairService service = (RepairService) getIntent().getSerializableExtra("WRITE_ORDER");
        ArrayList<EsMyEquipment> equipments = (ArrayList<EsMyEquipment>) getIntent().getSerializableExtra("SELECT_LIST");
        // A preselected list replaces the empty list created in initViews.
        if (equipments != null) {
            selectedEquipments = equipments;
            equipmentAdapter.setEquipments(selectedEquipments);
        }

        //填单信息
        if (service == null || orderId == null) {
            showToast("数据异常~~");
            finish();
            return;
        }
        projectNameView.setText(service.getServiceName());
        Glide.with(this).load(service.getLogoImg()).centerCrop()
                .dontAnimate().placeholder(R.drawable.ic_place_120120).into(logoView);

        // The first quote comes from the passed service. With no activity subject the regular base
        // and unit prices are used; otherwise the activity prices are used. The cost shown is base
        // plus one unit, for example base 30 and unit 20 show 50. If either price is null, the
        // price and cost views are left unset.
        BigDecimal price = service.getUnitPrice();
        BigDecimal defaultPrice = service.getDefaultPrice();
        BigDecimal activityPrice = service.getActivityUnitPrice();
        BigDecimal activityDefaultPrice = service.getActivityDefaultPrice();
        BigDecimal cost = null;
        if (TextUtils.isEmpty(service.getActivitySubject())) {
            //非活动
            if (defaultPrice != null && price != null) {
                price1View.setText(String.format("¥ %s 元/次", defaultPrice));
                price2View.setText(String.format("¥ %s 元/点", price));
                cost = defaultPrice.add(price);
            }
        } else {
            //活动中
            if (activityDefaultPrice != null && activityPrice != null) {
                price1View.setText(String.format("¥ %s 元/次", activityDefaultPrice));
                price2View.setText(String.format("¥ %s 元/点", activityPrice));
                cost = activityDefaultPrice.add(activityPrice);
            }
        }
        // toPlainString keeps a value like 50 from printing in exponent form such as 5E+1.
        if (cost != null) costView.setText(String.format("¥ %s 元", cost.toPlainString()));

        serviceId = service.getId();
        RepairServiceItem item = service.getRepairServiceItem();
        // serviceItemId stays null when the service has no item.
        if (item != null) serviceItemId = item.getId();
        // When logged out, goLogin is called and orgId stays unset, so the equipment picker later
        // shows a toast instead of opening.
        if (HttpsContext.isLogin) {
            //已登录
            orgId = AppConfig.orgId;
        } else {
            //未登录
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
                //【下一步填单】
                submit();
                break;
            // Setting the text fires the watcher, which schedules the price refresh.
            case R.id.iv_add:
                serviceCount++;
                countEdit.setText(String.valueOf(serviceCount));
                break;
            case R.id.iv_reduce:
                // The count never drops below 1 through this button.
                if (serviceCount > 1) {
                    serviceCount--;
                    countEdit.setText(String.valueOf(serviceCount));
                }
                break;
            case R.id.rl_appoint_time:
                showTimePicker();
                break;
            case R.id.rl_address:
                Intent intent1 = new Intent(this, AddressUserActivity.class);
                // Request code 2 sends the picked address to the address branch of
                // onActivityResult.
                intent1.putExtra("IS_OPEN", 1);
                startActivityForResult(intent1, 2);
                break;
        }
    }

    /**
     * Each check stops at the first empty field with a toast. The captured text is stored in
     * fields for submitOrder.
     */
    private void submit() {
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
        // Seconds are appended, so a time ending in hh:mm becomes hh:mm:00.
        appointTime += ":00"; //上门时间补全秒

        quantityText = countEdit.getText().toString();
        if (TextUtils.isEmpty(quantityText)) {
            showToast("请选择数量!");
            return;
        }

        // Photos are gathered before the fault check, but nothing is uploaded until every check
        // passes.
        List<CloudFile> fileList = new ArrayList<>();
        for (LocalMedia media : selectedMedia)
            fileList.add(new CloudFile("photo", media.getCompressPath()));
        // getResult is handed on unchanged as faultDesc. When it names an existing file, that file
        // is also uploaded as "mp3".
        faultDesc = audioRecordView.getResult();
        if (TextUtils.isEmpty(faultDesc)) {
            showToast("请添加故障描述或语音！");
            return;
        }

        // The loading indicator stays up until the upload fails, the request fails or the request
        // succeeds.
        showLoading("请等待...");
        if (new File(faultDesc).isFile()) fileList.add(new CloudFile("mp3", faultDesc));
        // With nothing to upload, the bill is posted straight away with no attachments.
        if (fileList.size() == 0) {
            submitOrder(null);
        } else {
            // The uploaded files are tied to orderId as their target; the returned list, with the
            // server-side file contents, is passed to submitOrder.
            CloudManager.getInstance().newBuilder().setVisibleType(2).setBusinessType(1).setDicType(6).setTargetId(orderId).setFiles(fileList).build(new CloudCallback() {
                @Override
                public void onSuccess(List<CloudFile> data) {
                    //上传完图片或者语音，然后上传给服务端
                    submitOrder(data);
                }

                @Override
                public void onFailure(String code, String msg) {
                    // On upload failure nothing is posted and the form stays filled, so the user
                    // can submit again.
                    dismissLoading();
                    showToast(msg);
                }
            });
        }
    }

    /**
     * Builds the task from the captured form fields and the ids kept by this screen. Related
     * records such as city, org, user, service and item are sent as id-only objects.
     */
    private void submitOrder(List<CloudFile> cloudFiles) {

        OperationCommonTask task = new OperationCommonTask();
        task.setId(orderId);
        task.setNewRecord(newRecord);
        task.setAppointToDoorTime(appointTime);
        task.setFaultDesc(faultDesc);
        task.setServiceCount(serviceCount);
        task.setCity(new Area(cityId));
        task.setRepairOrg(new SysOrg(orgId));
        task.setRepairPerson(new User(AppConfig.userId));
        task.setLinkMan(linkMan);
        task.setLinkTel(linkTel);
        task.setDetailAddress(detailAddress);
        task.setLat(lat);
        task.setLon(lon);
        task.setHouseNumer(houseNumber);
        task.setRepairService(new RepairService(serviceId));
        task.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        // Each selected equipment is reduced to an object carrying only its id.
        List<MyEquipment> equipmentList = new ArrayList<>();
        for (int i = 0; i < selectedEquipments.size(); i++) {
            equipmentList.add(new MyEquipment(selectedEquipments.get(i).getId()));
        }
        task.setMyEquipments(equipmentList);
        //图片与语音附件
        if (cloudFiles != null) {
            List<RepairTaskAttachment> attachmentList = new ArrayList<>();
            for (CloudFile media : cloudFiles) {
                if ("photo".equals(media.getFileType())) {
                    attachmentList.add(new RepairTaskAttachment(media.getFileContent(), "", "add"));
                } else if ("mp3".equals(media.getFileType())) {
                    List<RepairTaskAttachment> voiceList = new ArrayList<>();
                    voiceList.add(new RepairTaskAttachment(media.getFileContent(), "", "add"));
                    task.setRepairTaskVoices(voiceList);
                }
            }
            // The image list is set whenever uploads happened, even if it holds no photos.
            task.setRepairTaskImages(attachmentList);
        }


        BeanRequest<Void> request = new BeanRequest<>("/a/u/repair/customer/procOperation/fillInTaskBill", RequestMethod.POST, Void.class);
        request.setRequestBody(task);
        // On success the response body is not inspected. The completion screen opens with
        // DATA_TYPE 5 and this screen closes.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleFillResult((BaseResp<Void>) response);
            }

            private void handleFillResult(BaseResp<Void> result) {
                dismissLoading();
                Intent intent = new Intent(BuildRepairActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 5);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                // On failure only the loading indicator is hidden, and the form stays open.
                dismissLoading();
            }
        });
    }

    /**
     * The picker reopens at the last chosen time, and its listener is reattached on each show.
     */
    private void showTimePicker() {
        datePicker.setDateTime(year, month, day, hour, minute);
        datePicker.setListener((year, month, day, hour, minute) -> onTimeSelected(year, month, day, hour, minute));
        datePicker.show();
    }

    private void onTimeSelected(String year, String month, String day, String hour, String minute) {
        // The picker's string parts are joined as year-month-day hour:minute. refreshPrice reads
        // this view rather than the int fields, so calling it before they are updated is fine.
        String time = year + "-" + month + "-" + day + " " + hour + ":" + minute;
        appointTimeView.setText(time);
        refreshPrice();
        // If parsing fails, the previous values stay and are used to position the picker next
        // time.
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
        // A missing result intent, as when a picker is cancelled, is ignored.
        if (data == null) return;
        switch (requestCode) {
            case 1:
                // The equipment picker returns the whole new selection, which replaces the old
                // list.
                selectedEquipments = (ArrayList<EsMyEquipment>) data.getSerializableExtra("SELECT_LIST");
                equipmentAdapter.setEquipments(selectedEquipments);
                break;
            case 2:
                // Mirrors the default-address handling. Only non-null parts overwrite the views,
                // so missing parts keep the text they had, and then the quote is refreshed for the
                // new city.
                userAddress = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
                this.lat = userAddress.getLat();
                this.lon = userAddress.getLon();
                cityId = userAddress.getCity().getId();
                if (userAddress.getLinkMan() != null) userNameView.setText(userAddress.getLinkMan());
                if (userAddress.getLinkTel() != null) phoneView.setText(userAddress.getLinkTel());
                if (userAddress.getDetailAddress() != null)
                    addressView.setText(userAddress.getDetailAddress());
                if (userAddress.getHouseNumer() != null)
                    doorView.setText(userAddress.getHouseNumer());
                refreshPrice();
                break;
        }
    }

    /**
     * Fetches the user's default address, if any, to prefill the contact fields.
     */
    private void loadDefaultAddress() {
        BeanRequest<SysUserAddress> request = new BeanRequest<>("/a/u/address/getUserDefaultOpenAddress", RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleUserAddress((BaseResp<SysUserAddress>) response);
            }

            private void handleUserAddress(BaseResp<SysUserAddress> result) {
                // When there is no default address, the fields stay empty until the user picks
                // one.
                userAddress = result.getData();
                if (userAddress != null) {
                    cityId = userAddress.getCity().getId();
                    lat = userAddress.getLat();
                    lon = userAddress.getLon();
                    if (userAddress.getLinkMan() != null)
                        userNameView.setText(userAddress.getLinkMan());
                    if (userAddress.getLinkTel() != null)
                        phoneView.setText(userAddress.getLinkTel());
                    if (userAddress.getDetailAddress() != null)
                        addressView.setText(userAddress.getDetailAddress());
                    if (userAddress.getHouseNumer() != null)
                        doorView.setText(userAddress.getHouseNumer());
                    refreshPrice();
                }

            }
        });
    }

    /**
     * Asks the server for a quote for the current service, time, quantity and area. The guards
     * below skip the request, keeping the last shown price, when the count text is empty, starts
     * with zero or holds a decimal point, or when no visit time has been chosen.
     */
    private void refreshPrice() {

        if (serviceCount == 0) return;
        String val = countEdit.getText().toString();
        if (TextUtils.isEmpty(val)) return;
        if (val.startsWith("0")) return;
        if (val.contains(".")) return;

        String appointTime = appointTimeView.getText().toString();
        if (TextUtils.isEmpty(appointTime)) return;
        // Uses the same seconds suffix as submit, so both requests send the time in one format.
        appointTime += ":00"; //上门时间补全秒

        // The query carries the time, quantity and area, so the server can return prices for that
        // visit.
        RepairService service = new RepairService();
        service.setId(serviceId);
        service.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        service.setCurDateTime(appointTime);
        service.setOrderQuantity(serviceCount);
        service.setSysAreaId(cityId);
        BeanRequest<RepairService> request = new BeanRequest<>("/a/repairService/getRepairService", RequestMethod.POST, RepairService.class);
        request.setRequestBody(service);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleRepairService((BaseResp<RepairService>) response);
            }

            private void handleRepairService(BaseResp<RepairService> result) {
                RepairService service = result.getData();
                // A response without data leaves the last quote on screen.
                if (service == null) return;
                BigDecimal price = service.getUnitPrice();
                BigDecimal defaultPrice = service.getDefaultPrice();
                BigDecimal activityPrice = service.getActivityUnitPrice();
                BigDecimal activityDefaultPrice = service.getActivityDefaultPrice();
                BigDecimal cost;
                if (TextUtils.isEmpty(service.getActivitySubject())) {
                    //非活动
                    price1View.setText(String.format("¥ %s 元/次", defaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", price));
                    // cost = unit × count + base, rounded to two places half-up. For example, unit
                    // 20.5, count 3 and base 30 give 61.5 + 30 = 91.50.
                    cost = new BigDecimal(price.doubleValue()).multiply(BigDecimal.valueOf(serviceCount));
                    cost = new BigDecimal(defaultPrice.doubleValue()).add(cost).setScale(2, BigDecimal.ROUND_HALF_UP);
                } else {
                    //活动中
                    price1View.setText(String.format("¥ %s 元/次", activityDefaultPrice));
                    price2View.setText(String.format("¥ %s 元/点", activityPrice));
                    cost = new BigDecimal(activityPrice.doubleValue()).multiply(BigDecimal.valueOf(serviceCount));
                    cost = new BigDecimal(activityDefaultPrice.doubleValue()).add(cost).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                // Unlike the first quote in initData, this cost includes the quantity.
                costView.setText(String.format("¥ %s 元", cost));
            }
        });
    }

    /**
     * Handles the equipment strip: action 0 previews images, 1 opens the equipment picker and 2
     * removes the item at position.
     */
    private EquipmentAdapter.ActionListener equipmentClickListener = new EquipmentAdapter.ActionListener() {

        @Override
        public void onAction(int action, int position) {
            switch (action) {
                case 0:
                    previewEquipmentImages(position);
                    break;
                case 1:
                    // The picker is scoped to the user's org, so it is not opened without one.
                    if (TextUtils.isEmpty(orgId)) {
                        showToast("您当前没有组织");
                    } else {
                        Intent intent = new Intent(BuildRepairActivity.this, MyDeviceListActivity.class);
                        intent.putExtra("ORG_ID", orgId);
                        intent.putExtra("SERVICE_ID", serviceId);
                        intent.putExtra("SELECT_LIST", selectedEquipments);
                        // The current selection is passed in, and request code 1 returns the new
                        // list to onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                    break;
                case 2:
                    // Removes from the same list the adapter holds, then animates just that row
                    // away.
                    selectedEquipments.remove(position);
                    equipmentAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * Builds the image URLs from all selected equipment and opens the viewer at the tapped item.
     */
    private void previewEquipmentImages(int position) {
        if (selectedEquipments != null && selectedEquipments.size() > 0) {
            ArrayList<String> imgUrls = new ArrayList<>();
            for (EsMyEquipment equipment : selectedEquipments) {
                imgUrls.add(equipment.getImageUrl());
            }

            Intent intent = new Intent(this, PhotoViewActivity.class);
            intent.putExtra("image_index", position);
            intent.putExtra("image_urls", imgUrls);
            startActivity(intent);
        }
    }

    /**
     * Type 0 opens the photo picker preloaded with the current selection; type 1 removes the photo
     * at position.
     */
    private GridImageAdapter.onAddPicClickListener picClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {

            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia).create();
                    PictureConfig.getInstance().init(options).openPhoto(BuildRepairActivity.this, selectResultCallback);
                    break;
                case 1:
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * A multi-select result replaces both this list and the adapter's list, and a null result
     * keeps the current photos. The single-media callback does nothing.
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {

            if (resultList != null) {
                selectedMedia = resultList;
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the audio request handled here is acted on.
        if (requestCode != PERMISSION_CODE) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            audioRecordView.setAudioEnable(true);
        } else {
            showToast("您拒绝了录制语音权限");
            // On denial, the app's system settings page is opened so the user can grant the
            // permission there.
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(localIntent, 111);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The recorder is released before the activity is torn down.
        audioRecordView.release();
        super.onDestroy();
    }
}
