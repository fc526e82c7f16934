/*
 * Collects a pickup-and-delivery booking: the sender contact, the service item, the weight and
 * piece count, the pickup and delivery times, the recipient's city, address and house number, and
 * optional photos. The sender address comes from a default-address request or from the contact
 * picker. Whenever the sender area, service item, delivery time or weight changes, refreshPrice
 * asks the server for prices and a total and rewrites the price labels. Submitting checks the
 * fields in a fixed order, uploads any photos through CloudManager, then posts a DeliveryTask and
 * opens a completion screen. Picker results, time pickers and submission share state through
 * instance fields, so submitDelivery depends on values that submitOrder has just filled.
 */
package com.brirono.xbs.ui.activity.delivery;

import android.content.Intent;
import android.os.Bundle;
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
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.cloud.CloudCallback;
import com.brirono.cloud.CloudFile;
import com.brirono.cloud.CloudManager;
import com.brirono.common.TimeUtils;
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
import com.brirono.xbs.bean.delivery.DeliveryService;
import com.brirono.xbs.bean.delivery.DeliveryTask;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.brirono.xbs.ui.activity.user.AddressLocationActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新建邮送取件预约
 */
public class BuildDeliveryActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Bound once in initView. The text shown in the contact and time views is what submitOrder
     * reads back as the values it submits, so these views also hold booking state.
     */
    private TextView contactNameView, contactNumView, contactAddressView, contactDoorView;
    private CircleImageView logoView;
    private TextView projectNameView, defaultPriceView, unitPriceView;
    private TextView costView, weightUnitView;
    private TextView appointTypeView, getTimeView, sendTimeView;
    private TextView receiveCityView, receiveAddressView;
    private EditText weightEdit, countEdit, describeEdit, receiverNameEdit, receiverNumEdit, receiveCompanyEdit, receiveDoorEdit;

    /**
     * Read from the ORDER_ID extra. It is sent both as the task id and as the target id of the
     * photo upload.
     */
    private String orderId;//订单ID
    /**
     * Taken from the NEW_RECORD extra, false when absent, and passed unchanged into the task.
     */
    private boolean newRecord;
    /**
     * Filled by the default-address response or by request code 1. Only its coordinates and city
     * id are copied into fields; its text goes into the contact views.
     */
    private SysUserAddress selectedAddress;
    private String linkMan;//联系人姓名
    private String linkTel;//联系人电话
    /**
     * City id of the sender address. refreshPrice returns early while this is empty, so no price
     * is fetched until an address is known.
     */
    private String areaId;//联系地址区域Id
    private double lat;//纬度
    private double lon;//经度
    private String detailAddress;//联系地址
    private String houseNumber;//门牌号
    private String serviceId;//邮送服务Id
    private String serviceItemId;//邮送类型Id
    private String appointToDoorTime;//预约送到时间
    /**
     * Trimmed weight text captured at submit time and parsed as an integer in submitDelivery.
     */
    private String serviceCountText;//物品重量
    /**
     * Starts at 1 and is kept in step with countEdit by its text watcher and the plus and minus
     * buttons. It can become 0 through typed text, which submitOrder then rejects.
     */
    private int deliveryCount = 1;
    /**
     * Copied from AppConfig.orgId only when the user is logged in; otherwise it stays null.
     */
    private String orgId;//维修机构Id
    private String receiver;//收件人
    private String receiverTel;//联系电话
    /**
     * Set only by the city picker result (request code 3). A null cityName blocks opening the
     * recipient address search.
     */
    private String cityId;//所在城市Id
    private String cityName;//所在城市
    private String receiveAddress;//收件人地址
    /**
     * Reset to 0.0 whenever the city changes, and set again by the address search result. 0.0 is
     * sent when no address has been picked since then.
     */
    private double receiveLat;//纬度
    private double receiveLon;//经度
    private String receiveHouseNum;//门牌号
    /**
     * The current* values are captured once in initData and used as the earliest selectable date
     * in both pickers. hourOfDay and minuteOfHour are shared: whichever picker last reported a
     * time overwrites them, and a picker created after that opens on that time.
     */
    private int pickUpYear = 0, pickUpMonth, pickUpDay, appointYear, appointMonth, appointDay, currentYear, currentMonth, currentDay;
    private int hourOfDay, minuteOfHour;
    /**
     * Created lazily on first use and reused afterwards, so later openings keep the picker's last
     * state.
     */
    private DateTimePicker getTimePicker, sendTimePicker;
    private String pickUpTime;//取件时间
    /**
     * Replaced as a whole by the album result. submitOrder builds its upload list from it.
     */
    private List<LocalMedia> selectedMedia;//相册图片
    private GridImageAdapter imageAdapter;


    /**
     * initView must run before initData, because initData and the default-address response write
     * into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_delivery);
        initView();
        initData();
    }

    /**
     * Binds the views, routes every clickable row to onClick, and sets up the photo grid and the
     * two text watchers that keep the count and the price current.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("预约服务");
        contactNameView = (TextView) findViewById(R.id.tv_contact_name);
        contactNumView = (TextView) findViewById(R.id.tv_contact_num);
        contactAddressView = (TextView) findViewById(R.id.tv_contact_address);
        contactDoorView = (TextView) findViewById(R.id.tv_contact_door);
        projectNameView = (TextView) findViewById(R.id.tv_project_name);
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        defaultPriceView = (TextView) findViewById(R.id.tv_price1);
        unitPriceView = (TextView) findViewById(R.id.tv_price2);
        appointTypeView = (TextView) findViewById(R.id.tv_appoint_type);
        getTimeView = (TextView) findViewById(R.id.tv_get_time);
        sendTimeView = (TextView) findViewById(R.id.tv_send_time);
        weightUnitView = (TextView) findViewById(R.id.tv_weight);
        weightEdit = (EditText) findViewById(R.id.et_weight);
        countEdit = (EditText) findViewById(R.id.et_count);
        receiverNameEdit = (EditText) findViewById(R.id.et_receive_name);
        receiverNumEdit = (EditText) findViewById(R.id.et_receive_num);
        receiveCompanyEdit = (EditText) findViewById(R.id.et_receive_company);
        receiveCityView = (TextView) findViewById(R.id.tv_receive_city);
        receiveAddressView = (TextView) findViewById(R.id.tv_receive_address);
        receiveDoorEdit = (EditText) findViewById(R.id.et_receive_door);
        describeEdit = (EditText) findViewById(R.id.et_describe);
        costView = (TextView) findViewById(R.id.tv_cost);

        findViewById(R.id.rl_contact_user).setOnClickListener(this);
        findViewById(R.id.rl_appoint_type).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.iv_reduce).setOnClickListener(this);
        findViewById(R.id.rl_get_time).setOnClickListener(this);
        findViewById(R.id.rl_send_time).setOnClickListener(this);
        findViewById(R.id.rl_receive_city).setOnClickListener(this);
        findViewById(R.id.iv_receive_address).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        RecyclerView rvImg = (RecyclerView) findViewById(R.id.rv_img);
        selectedMedia = new ArrayList<>();
        // A one-span horizontal grid, so the thumbnails form a single scrolling row.
        rvImg.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        imageAdapter = new GridImageAdapter(this, addPicListener);
        // The album allows at most 9 pictures.
        imageAdapter.setSelectMax(9);
        rvImg.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener((position, v) -> previewPicture(position, v));
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact text "0" triggers the warning. Text such as "00" reaches parseInt
                // instead and also stores 0, without a toast; submitOrder rejects both cases.
                if ("0".equals(s.toString())) {
                    deliveryCount = 0;
                    showToast("件数不能为0");
                } else if (!TextUtils.isEmpty(s)) {
                    try {
                        deliveryCount = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Text that is not a whole number leaves the count unchanged.
                    }
                }
            }
        });
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty weight triggers a server price refresh. Clearing the field resets
                // only the cost label and sends no request.
                if (s.toString() != null && s.length() > 0) {
                    refreshPrice();
                } else {
                    costView.setText("¥ 0.00元");
                }
            }
        });
    }

    /**
     * Type 0 opens the album with the current selection preselected, and the result comes back
     * through selectResultCallback. Type 1 deletes the photo at the given position.
     */
    private GridImageAdapter.onAddPicClickListener addPicListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {//0==添加，1==删除
            switch (type) {
                case 0:
                    // 进入相册
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)// 传入已选图片
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(BuildDeliveryActivity.this, selectResultCallback);

                    break;
                case 1:
                    // The entry is removed from the list before the adapter is notified, so the
                    // removal animation matches the data.
                    selectedMedia.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * 预览图片
     */
    private void previewPicture(int position, View v) {
        // Opens the full-screen preview at the tapped index over the current selection.
        PictureConfig.getInstance().externalPicturePreview(BuildDeliveryActivity.this, position, selectedMedia);
    }

    /**
     * 图片选择结果回调
     */
    private PictureConfig.OnSelectResultCallback selectResultCallback = new PictureConfig.OnSelectResultCallback() {

        // Only the list form of the result is handled; a single-item result changes nothing.
        @Override
        public void onSelectSuccess(LocalMedia data) {

        }

        @Override
        public void onSelectSuccess(List<LocalMedia> data) {
            // The field is replaced even when the result is null, but the adapter is refreshed
            // only for a non-null list.
            selectedMedia = data;
            if (selectedMedia != null) {
                imageAdapter.setList(selectedMedia);
                imageAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Request codes 1 to 4 used here must match the cases in onActivityResult: contact, service
     * item, recipient city and recipient address.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_contact_user://联系人
                Intent userIntent = new Intent(this, AddressUserActivity.class);
                userIntent.putExtra("IS_OPEN", 0);
                startActivityForResult(userIntent, 1);
                break;
            case R.id.rl_appoint_type://预约类型
                Intent addIntent = new Intent(BuildDeliveryActivity.this, SelectServiceActivity.class);
                // The current service and item ids go with the request so the picker receives the
                // present choice.
                addIntent.putExtra("SERVICE_ID1", serviceId);
                addIntent.putExtra("SERVICE_ID2", serviceItemId);
                startActivityForResult(addIntent, 2);
                break;
            case R.id.iv_add:
                // Setting the text fires the count watcher, which parses back the same number, so
                // the field and the text stay equal.
                deliveryCount++;
                countEdit.setText(String.valueOf(deliveryCount));
                break;
            case R.id.iv_reduce:
                // The minus button never goes below 1. Only typed text can bring the count to 0.
                if (deliveryCount > 1) {
                    deliveryCount--;
                    countEdit.setText(String.valueOf(deliveryCount));
                }
                break;
            case R.id.rl_get_time://取件时间
                showGetTimePicker();
                break;
            case R.id.rl_send_time://送到时间
                showSendTimePicker();
                break;
            case R.id.rl_receive_city://收件人城市
                Intent receiveCityIntent = new Intent(this, SelectProvinceActivity.class);
                receiveCityIntent.putExtra("IS_OPEN", 2);
                receiveCityIntent.putExtra("SERVICE_ID1", serviceId);
                receiveCityIntent.putExtra("CITY_ID", cityId);
                startActivityForResult(receiveCityIntent, 3);
                break;
            case R.id.iv_receive_address://收件人地址
                // The address search is scoped to a city name, which exists only after a city has
                // been chosen.
                if (cityName == null) {
                    showToast("请先选择城市");
                    return;
                }
                Intent locationIntent = new Intent(this, AddressLocationActivity.class);
                locationIntent.putExtra("CITY_NAME", cityName);
                startActivityForResult(locationIntent, 4);
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
        }
    }

    /**
     * Fills the screen from the WRITE_ORDER extra. The default-address request is asynchronous, so
     * its response can arrive after everything below has run.
     */
    private void initData() {
        requestDefaultAddress();

        orderId = getIntent().getStringExtra("ORDER_ID");
        newRecord = getIntent().getBooleanExtra("NEW_RECORD", false);
        DeliveryService deliveryService = (DeliveryService) getIntent().getSerializableExtra("WRITE_ORDER");
        // The preselected service item gives both the label and the id that refreshPrice and
        // submission use.
        RepairServiceItem item = deliveryService.getRepairServiceItem();
        appointTypeView.setText(item.getServiceName());
        serviceItemId = item.getId();

        serviceId = deliveryService.getId();
        projectNameView.setText(deliveryService.getServiceName());
        Glide.with(this)
                .load(deliveryService.getLogoImg())
                .centerCrop()
                .dontAnimate()
                .placeholder(R.drawable.ic_place_120120)
                .into(logoView);

        BigDecimal unitPrice = deliveryService.getUnitPrice();
        BigDecimal defaultPrice = deliveryService.getDefaultPrice();
        BigDecimal activityUnitPrice = deliveryService.getActivityUnitPrice();
        BigDecimal activityDefaultPrice = deliveryService.getActivityDefaultPrice();
        String unit = deliveryService.getUnit();
        Number ykg = deliveryService.getYkg();


        // With no activity subject, the regular prices are shown; otherwise the activity prices
        // are shown. A null price is replaced by zero, which prints as "0". For example, a default
        // price of 10, ykg of 1 and unit "kg" shows "¥ 10 元/1kg".
        if (TextUtils.isEmpty(deliveryService.getActivitySubject())) {
            if (defaultPrice == null) {
                defaultPrice = new BigDecimal(0.0);
            }
            if (unitPrice == null) {
                unitPrice = new BigDecimal(0.0);
            }

            defaultPriceView.setText(String.format("¥ %s 元/%s%s", defaultPrice, ykg, unit));
            unitPriceView.setText(String.format("¥ %s 元/%s", unitPrice, unit));
        } else {
            if (activityDefaultPrice == null) {
                activityDefaultPrice = new BigDecimal(0.0);
            }
            if (activityUnitPrice == null) {
                activityUnitPrice = new BigDecimal(0.0);
            }

            defaultPriceView.setText(String.format("¥ %s 元/%s%s", activityDefaultPrice, ykg, unit));
            unitPriceView.setText(String.format("¥ %s 元/%s", activityUnitPrice, unit));
        }

        // Calendar months are zero-based, so 1 is added to match the 1-based months the picker
        // uses.
        Calendar ca = Calendar.getInstance();
        currentYear = ca.get(Calendar.YEAR);
        currentMonth = ca.get(Calendar.MONTH) + 1;
        currentDay = ca.get(Calendar.DAY_OF_MONTH);
        hourOfDay = ca.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = ca.get(Calendar.MINUTE);

        // Both time labels start filled, so refreshPrice and submit have a time before any picker
        // is used. Both append ":00" to this text, so it is expected to end in minutes, as the
        // picker output does.
        String getTime = TimeUtils.getYearMonthDayHourMin(0);
        getTimeView.setText(getTime);
        String sendTime = TimeUtils.getYearMonthDayHourMin(1);
        sendTimeView.setText(sendTime);

        // When the user is not logged in, orgId stays null and the login flow is started.
        if (HttpsContext.isLogin) {
            orgId = AppConfig.orgId;
        } else {
            goLogin();
        }
    }

    /**
     * A null intent, such as from a picker left without choosing, is ignored. resultCode is not
     * checked, so any returned intent is applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;
        switch (requestCode) {
            case 1://联系人
                selectedAddress = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
                // The sender coordinates and area come from the chosen address. Text views are
                // overwritten only for non-null values, so a null field keeps the previous text.
                lat = selectedAddress.getLat();
                lon = selectedAddress.getLon();
                areaId = selectedAddress.getCity().getId();
                if (selectedAddress.getLinkMan() != null) {
                    contactNameView.setText(selectedAddress.getLinkMan());
                }
                if (selectedAddress.getLinkTel() != null) {
                    contactNumView.setText(selectedAddress.getLinkTel());
                }
                if (selectedAddress.getDetailAddress() != null) {
                    contactAddressView.setText(selectedAddress.getDetailAddress());
                }
                if (selectedAddress.getHouseNumer() != null) {
                    contactDoorView.setText(selectedAddress.getHouseNumer());
                }
                // The area may have changed, and the price depends on it.
                refreshPrice();
                break;
            case 2:
                // Only the item id changes here. The new item's price comes from the refresh
                // below.
                serviceItemId = data.getStringExtra("SERVICE_ID2");
                String stName = data.getStringExtra("SERVICE_NAME2");
                appointTypeView.setText(stName);
                refreshPrice();
                break;
            case 3://城市
                String pName = data.getStringExtra("PROVINCE_NAME");
                cityId = data.getStringExtra("CITY_ID");
                cityName = data.getStringExtra("CITY_NAME");
                // The province and city names are joined without a separator for display.
                receiveCityView.setText(String.format("%s%s", pName, cityName));
                // A new city clears the recipient address, house number and coordinates, so an
                // address from the previous city cannot be submitted.
                receiveAddressView.setText("");
                receiveDoorEdit.setText("");
                receiveLat = 0.0;
                receiveLon = 0.0;
                break;
            case 4://地址
                // Missing coordinates default to 0. The house number is cleared because it
                // belonged to the old address.
                receiveLat = data.getDoubleExtra("LAT", 0);
                receiveLon = data.getDoubleExtra("LON", 0);
                String addressName = data.getStringExtra("ADDRESS");
                receiveAddressView.setText(addressName);
                receiveDoorEdit.setText("");
                break;
        }
    }

    /**
     * 获取默认地址
     */
    private void requestDefaultAddress() {
        // A GET for the user's default address. It runs from initData and fills the same fields as
        // request code 1.
        BeanRequest<SysUserAddress> addressRequest = new BeanRequest("/a/u/address/getUserDefaultOpenAddress", RequestMethod.GET, SysUserAddress.class);
        sendRequest(addressRequest, new HttpListener<BaseResp<SysUserAddress>>() {
            @Override
            public void onSucceed(BaseResp<SysUserAddress> response) {
                // A null body leaves the contact views empty. refreshPrice is still called, and it
                // returns early while areaId is empty.
                selectedAddress = response.getData();
                if (selectedAddress != null) {
                    areaId = selectedAddress.getCity().getId();
                    lat = selectedAddress.getLat();
                    lon = selectedAddress.getLon();
                    if (selectedAddress.getLinkMan() != null) {
                        contactNameView.setText(selectedAddress.getLinkMan());
                    }
                    if (selectedAddress.getLinkTel() != null) {
                        contactNumView.setText(selectedAddress.getLinkTel());
                    }
                    if (selectedAddress.getDetailAddress() != null) {
                        contactAddressView.setText(selectedAddress.getDetailAddress());
                    }
                    if (selectedAddress.getHouseNumer() != null) {
                        contactDoorView.setText(selectedAddress.getHouseNumer());
                    }
                }
                refreshPrice();
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Checks the fields in screen order and stops at the first missing one with a toast.
        // Values read here go into fields that submitDelivery later reads, so they must be set
        // before it runs.
        linkMan = contactNameView.getText().toString();//联系人姓名
        if (TextUtils.isEmpty(linkMan)) {
            showToast("联系人不能为空");
            return;
        }
        linkTel = contactNumView.getText().toString();//联系人电话
        if (TextUtils.isEmpty(linkTel)) {
            showToast("联系人电话不能为空");
            return;
        }
        detailAddress = contactAddressView.getText().toString();//联系地址
        if (TextUtils.isEmpty(detailAddress)) {
            showToast("联系地址不能为空");
            return;
        }
        houseNumber = contactDoorView.getText().toString();//门牌号
        if (TextUtils.isEmpty(houseNumber)) {
            showToast("地址门牌号不能为空");
            return;
        }
        // Only the visible type label is checked; serviceItemId itself is not checked here.
        if (TextUtils.isEmpty(appointTypeView.getText().toString().trim())) {
            showToast("预约类型不能为空！");
            return;
        }
        serviceCountText = weightEdit.getText().toString().trim();//物品重量
        if (TextUtils.isEmpty(serviceCountText)) {
            showToast("重量不能为空");
            return;
        }
        if (TextUtils.isEmpty(countEdit.getText().toString().trim())) {
            showToast("请填写件数");
            return;
        }
        // Catches the 0 that the count watcher stores when "0" or "00" is typed.
        if (deliveryCount <= 0) {
            showToast("件数不能小于或等于0");
            return;
        }
        pickUpTime = getTimeView.getText().toString();
        if (TextUtils.isEmpty(pickUpTime)) {
            showToast("请选择取货时间");
            return;
        }
        // Seconds are appended to match the server time format, so a label ending "14:30" is sent
        // as "14:30:00". The delivery time gets the same suffix below.
        pickUpTime += ":00";
        appointToDoorTime = sendTimeView.getText().toString();
        if (TextUtils.isEmpty(appointToDoorTime)) {
            showToast("请选择送到时间");
            return;
        }
        appointToDoorTime += ":00";
        receiver = receiverNameEdit.getText().toString().trim();//收件人
        if (TextUtils.isEmpty(receiver)) {
            showToast("请输入收件人姓名");
            return;
        }
        receiverTel = receiverNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(receiverTel)) {
            showToast("请输入收件人号码");
            return;
        }
        // The city is checked through its label, which only the city picker result fills.
        if (TextUtils.isEmpty(receiveCityView.getText().toString().trim())) {
            showToast("请输入收件人城市");
            return;
        }
        receiveAddress = receiveAddressView.getText().toString().trim();
        if (TextUtils.isEmpty(receiveAddress)) {
            showToast("请输入收件人地址");
            return;
        }
        receiveHouseNum = receiveDoorEdit.getText().toString().trim();
        if (TextUtils.isEmpty(receiveHouseNum)) {
            showToast("请输入收件人门牌号");
            return;
        }

        // Each photo is uploaded from its compressed file path.
        List<CloudFile> cloudFiles = new ArrayList<>();
        for (LocalMedia localMedia : selectedMedia) {
            cloudFiles.add(new CloudFile("photo", localMedia.getCompressPath()));
        }
        showLoadingDialog("请等待...");
        // With no photos, the task is posted at once with a null attachment list. Otherwise it is
        // posted only after the upload succeeds. An upload failure closes the dialog, shows the
        // message and posts nothing.
        if (cloudFiles.size() == 0) {
            submitDelivery(null);
        } else {
            CloudManager.getInstance().newBuilder()
                    .setVisibleType(2)
                    .setBusinessType(1)
                    .setDicType(6)
                    .setTargetId(orderId)
                    .setFiles(cloudFiles)
                    .build(new CloudCallback() {
                        @Override
                        public void onSuccess(List<CloudFile> results) {
                            submitDelivery(results);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            dismissLoadingDialog();
                            showToast(msg);
                        }
                    });
        }
    }

    /**
     * Builds the task from the fields filled by submitOrder and from two optional text fields.
     * Related records are referenced by objects that carry only an id.
     */
    private void submitDelivery(List<CloudFile> files) {
        String receiveCompany = receiveCompanyEdit.getText().toString().trim();//收件人公司
        String describe = describeEdit.getText().toString().trim();//描述

        DeliveryTask task = new DeliveryTask();
        task.setId(orderId);
        task.setNewRecord(newRecord);
        task.setRepairService(new RepairService(serviceId));
        task.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        task.setRepairOrg(new SysOrg(orgId));
        task.setRepairPerson(new User(AppConfig.userId));
        task.setLinkMan(linkMan);
        task.setLinkTel(linkTel);
        task.setCity(new Area(areaId));
        task.setLat(lat);
        task.setLon(lon);
        task.setDetailAddress(detailAddress);
        task.setHouseNumer(houseNumber);
        task.setFaultDesc(describe);
        task.setAppointToDoorTime(appointToDoorTime);
        // The weight text is sent as an integer service count.
        task.setServiceCount(Integer.valueOf(serviceCountText));
        task.setDeliveryCount(deliveryCount);
        task.setPickUpTime(pickUpTime);
        task.setReceiver(receiver);
        task.setReceiverTel(receiverTel);
        task.setReceiveCompany(receiveCompany);
        task.setReceiveCity(new Area(cityId));
        task.setReceiveAddress(receiveAddress);
        // The recipient coordinates are sent as strings, so an address that was never picked is
        // sent as "0.0".
        task.setReceiveLon(String.valueOf(receiveLon));
        task.setReceiveLat(String.valueOf(receiveLat));
        task.setReceiveHouseNum(receiveHouseNum);
        if (files != null) {
            List<RepairTaskAttachment> repairTaskAttachments = new ArrayList<>();
            for (CloudFile file : files) {
                // Each uploaded file's content becomes one attachment, with an empty second
                // argument and the "add" marker.
                repairTaskAttachments.add(new RepairTaskAttachment(file.getFileContent(), "", "add"));
            }
            task.setRepairTaskImages(repairTaskAttachments);
        }

        BeanRequest<Void> request = new BeanRequest<>("/a/u/repair/customer/procDelivery/fillInTaskBill", RequestMethod.POST, Void.class);
        request.setRequestBody(task);
        // On success, the completion screen opens with DATA_TYPE 5 and this screen closes. On
        // failure, only the loading dialog is closed.
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                dismissLoadingDialog();
                Intent overIntent = new Intent(BuildDeliveryActivity.this, CommitOverActivity.class);
                overIntent.putExtra("DATA_TYPE", 5);
                startActivity(overIntent);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * The picker is built on first use, starting at today and preselecting the shared time. The
     * listener is set again on every call.
     */
    private void showGetTimePicker() {
        if (getTimePicker == null) {
            getTimePicker = new DateTimePicker(this, DateTimePicker.HOUR_24);
            getTimePicker.setDateRangeStart(currentYear, currentMonth, currentDay);
            getTimePicker.setSelectedItem(currentYear, currentMonth, currentDay, hourOfDay, minuteOfHour);
        }
        getTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            onGetTimeSelected(year, month, day, hour, minute);
        });
        getTimePicker.show();
    }

    /**
     * The label is built from the picker's strings as given. Pickup time is not part of the price
     * request, so no refresh follows.
     */
    private void onGetTimeSelected(String year, String month, String day, String hour, String minute) {
        String dateTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
        getTimeView.setText(dateTime);
        try {
            pickUpYear = Integer.valueOf(year);
            pickUpMonth = Integer.valueOf(month);
            pickUpDay = Integer.valueOf(day);
            hourOfDay = Integer.valueOf(hour);
            minuteOfHour = Integer.valueOf(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use with today as the earliest date and the next day preselected, at the
     * shared time.
     */
    private void showSendTimePicker() {
        if (sendTimePicker == null) {
            sendTimePicker = new DateTimePicker(this, DateTimePicker.HOUR_24);
            sendTimePicker.setDateRangeStart(currentYear, currentMonth, currentDay);
            // 默认选中次日
            int[] nextDay = addDaysToDate(currentYear, currentMonth, currentDay, 1);
            sendTimePicker.setSelectedItem(nextDay[0], nextDay[1], nextDay[2], hourOfDay, minuteOfHour);
        }
        sendTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            onSendTimeSelected(year, month, day, hour, minute);
        });
        sendTimePicker.show();
    }

    /**
     * The delivery time is sent to the server as curDateTime, so changing it triggers a price
     * refresh.
     */
    private void onSendTimeSelected(String year, String month, String day, String hour, String minute) {
        String dateTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
        sendTimeView.setText(dateTime);
        try {
            appointYear = Integer.valueOf(year);
            appointMonth = Integer.valueOf(month);
            appointDay = Integer.valueOf(day);
            hourOfDay = Integer.valueOf(hour);
            minuteOfHour = Integer.valueOf(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshPrice();
    }

    /**
     * Sends no request until the sender area, service item and delivery time are all known. An
     * empty weight is priced as 1.
     */
    private void refreshPrice() {
        if (TextUtils.isEmpty(areaId))
            return;
        if (TextUtils.isEmpty(serviceItemId))
            return;
        String time = sendTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(time)) {
            return;
        } else {
            time = time + ":00";
        }
        String count = weightEdit.getText().toString().trim();
        if (TextUtils.isEmpty(count))
            count = "1";

        RepairService service = new RepairService();
        service.setId(serviceId);
        service.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        service.setCurDateTime(time);
        // The weight text is sent as an integer order quantity.
        service.setOrderQuantity(Integer.valueOf(count));
        service.setSysAreaId(areaId);

        BeanRequest<DeliveryService> request = new BeanRequest<DeliveryService>("/a/repairService/delivery/getDeliveryService", RequestMethod.POST, DeliveryService.class);
        request.setRequestBody(service);
        sendRequest(request, new HttpListener<BaseResp<DeliveryService>>() {
            @Override
            public void onSucceed(BaseResp<DeliveryService> response) {
                DeliveryService deliveryService = response.getData();
                if (deliveryService == null)
                    return;
                BigDecimal unitPrice = deliveryService.getUnitPrice();
                BigDecimal defaultPrice = deliveryService.getDefaultPrice();
                BigDecimal activityUnitPrice = deliveryService.getActivityUnitPrice();
                BigDecimal activityDefaultPrice = deliveryService.getActivityDefaultPrice();
                String unit = deliveryService.getUnit();
                Number ykg = deliveryService.getYkg();
                BigDecimal total = deliveryService.getTotal();
                String unitLabel = deliveryService.getUnitLabel();

                // The same choice between activity and regular prices as in initData. The total
                // and the unit label shown next to the weight field come from this response.
                if (TextUtils.isEmpty(deliveryService.getActivitySubject())) {
                    defaultPriceView.setText(String.format("¥ %s 元/%s%s", defaultPrice, ykg, unit));
                    unitPriceView.setText(String.format("¥ %s 元/%s", unitPrice, unit));
                } else {
                    defaultPriceView.setText(String.format("¥ %s 元/%s%s", activityDefaultPrice, ykg, unit));
                    unitPriceView.setText(String.format("¥ %s 元/%s", activityUnitPrice, unit));
                }
                costView.setText(String.format("¥ %s 元", total));

                weightUnitView.setText(unitLabel);
                // The unit "m³" switches the input hint to volume; any other unit asks for weight.
                if (unit.equals("m³")) {
                    weightEdit.setHint("请填写体积");
                } else {
                    weightEdit.setHint("请填写重量");
                }

            }
        });
    }

    /**
     * 给定年月日，返回加上指定天数后的年月日；年为0时返回null
     */
    private int[] addDaysToDate(int year, int month, int day, int dayCount) {

        // Calendar.set takes a zero-based month, hence month - 1. Calendar.add carries days over
        // into the next month and year. A year of 0 returns null; the only caller passes
        // currentYear, which initData sets from the calendar.
        int[] addDays = null;
        if (year != 0) {
            addDays = new int[3];
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DATE, dayCount);
            addDays[0] = cal.get(Calendar.YEAR);
            addDays[1] = cal.get(Calendar.MONTH) + 1;
            addDays[2] = cal.get(Calendar.DAY_OF_MONTH);
        }
        return addDays;
    }
}
