/*
 * Shows a form for adding or editing one device record, prefilled from a DeviceQr passed in the
 * intent under "ADD" or "EDIT". On create it binds the views, copies the record into the fields,
 * builds two horizontal photo grids (device photos and blueprints) and starts a one-shot location
 * fix that fills the address suggestions, the coordinates and the city id. Saving checks name,
 * keyword and organisation, uploads only the locally picked files through CloudUploader, and then
 * submitEquipment posts a MyEquipment with "add" entries from the upload results and "delete"
 * entries from the deleted lists. The organisation and class ids come back from DeviceOrgActivity
 * through onActivityResult, and the selected and deleted image lists are shared between the grid
 * listeners, the picker callbacks and the save path.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.map.LocationCallback;
import com.brirono.map.MapLocationController;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.provider.file.picker.DateTimeWheelPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.ImageUrl;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.device.DeviceQr;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.device.MyEquipmentClassify;
import com.brirono.xbs.bean.device.MyEquipmentImage;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the toolbar buttons and the form rows, and holds all form state
 * between the pickers, the location callbacks and the save request.
 */
public class DeviceAddActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView tvCenter;
    private EditText etDeviceName, etDeviceWord;
    private EditText etDeviceBrand;
    private EditText etDeviceType;
    private EditText etDeviceStandard;
    private EditText etDeviceCount;
    private EditText etDeviceAddress, etWorkerName, etWorkerNum, etDeviceStatus, etDeviceAdvice;
    private TextView tvContractStart, tvContractEnd;
    private EditText etDeviceParam;
    private EditText etDeviceDescription;
    private EditText etDeviceUseTime;
    private EditText etDeviceLife;
    private TextView tvDeviceOrg;
    private TextView tvDeviceClass;
    private TextView tvStartUseTime;

    private RecyclerView rvDeviceImg;
    private RecyclerView rvDeviceAddress;
    // 图片
    private GridImageAdapter imageAdapter;
    private GridImageAdapter blueprintAdapter;

    /**
     * Stays null until a reverse geocode succeeds. showAddressPicker refuses to open while it is
     * null. Each entry is a POI address followed by its name.
     */
    private ArrayList<String> addressList;

    /**
     * Comes from the loaded record or from the organisation picker result. The class picker cannot
     * be opened while it is empty, because it is passed to DeviceOrgActivity as the filter.
     */
    private String orgId;
    private String classifyId;
    /**
     * Rebuilt from scratch on every submitEquipment call. Only the id and code are carried over
     * from the record that was passed in.
     */
    private MyEquipment equipment;
    private String deviceName;
    private String keyword;
    private String orgName;
    /**
     * The record shown in the form, taken from whichever intent extra is present.
     */
    DeviceQr deviceQr;
    /**
     * Non-null only when the screen was opened for editing. It decides the title and whether a
     * result is set after a successful save.
     */
    DeviceQr editDeviceQr;
    private MapLocationController locationClient;
    /**
     * Stays 0.0 until the first location fix arrives, and is then sent as a string with the
     * equipment.
     */
    private double longitude;
    /**
     * Lets only the first location callback through, so later periodic fixes never overwrite the
     * coordinates or the address the user typed.
     */
    private boolean autoLocate = true;
    private double latitude;
    private DateTimeWheelPicker datePicker;
    /**
     * Stays null until the area lookup in onLocationReceived returns a non-null area. It is sent
     * as the equipment's city.
     */
    private String cityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initViews();
        initData();
    }

    /**
     * Must run before initData, which writes into every view found here and reads tvCenter to
     * change the title.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvCenter = (TextView) findViewById(R.id.tv_center);
        tvCenter.setText("添加设备");
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("完成");

        findViewById(R.id.tv_left).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        findViewById(R.id.rl_org).setOnClickListener(this);
        findViewById(R.id.iv_address).setOnClickListener(this);
        findViewById(R.id.rl_sort).setOnClickListener(this);
        findViewById(R.id.rl_use).setOnClickListener(this);
        findViewById(R.id.rl_contract_start_time).setOnClickListener(this);
        findViewById(R.id.rl_contract_end_time).setOnClickListener(this);


        etDeviceName = (EditText) findViewById(R.id.et_device_name);
        etDeviceWord = (EditText) findViewById(R.id.et_device_word);
        etDeviceBrand = (EditText) findViewById(R.id.et_device_brand);
        etDeviceType = (EditText) findViewById(R.id.et_device_type);
        etDeviceStandard = (EditText) findViewById(R.id.et_device_standard);
        etDeviceCount = (EditText) findViewById(R.id.et_device_count);
        etDeviceParam = (EditText) findViewById(R.id.et_device_param);
        etDeviceDescription = (EditText) findViewById(R.id.et_device_description);
        tvDeviceOrg = (TextView) findViewById(R.id.tv_device_org);
        tvDeviceClass = (TextView) findViewById(R.id.tv_device_class);
        tvStartUseTime = (TextView) findViewById(R.id.tv_device_start_use_time);
        etDeviceUseTime = (EditText) findViewById(R.id.et_device_use_time);
        etDeviceLife = (EditText) findViewById(R.id.et_device_life);
        etDeviceAddress = (EditText) findViewById(R.id.et_device_address);
        etWorkerName = (EditText) findViewById(R.id.et_worker_name);
        etWorkerNum = (EditText) findViewById(R.id.et_worker_num);
        etDeviceStatus = (EditText) findViewById(R.id.et_device_status);
        etDeviceAdvice = (EditText) findViewById(R.id.et_device_advice);

        tvContractStart = (TextView) findViewById(R.id.et_contract_start_time);
        tvContractEnd = (TextView) findViewById(R.id.et_contract_end_time);

        rvDeviceImg = (RecyclerView) findViewById(R.id.rv_device_img);
        rvDeviceAddress = (RecyclerView) findViewById(R.id.rv_device_address);

        // One picker serves all three date rows. showDatePicker swaps its listener each time, so
        // only the row that opened it receives the date.
        datePicker = new DateTimeWheelPicker(this);
    }

    /**
     * Copies the passed record into the form, converting stored values into the formats the fields
     * show and the save path parses back.
     */
    private void initData() {
        DeviceQr addDeviceQr = (DeviceQr) getIntent().getSerializableExtra("ADD");
        editDeviceQr = (DeviceQr) getIntent().getSerializableExtra("EDIT");
        // If both extras are present, "ADD" wins and the title stays the add title. Only the edit
        // path changes the title.
        if (addDeviceQr != null)
            deviceQr = addDeviceQr;
        else if (editDeviceQr != null) {
            tvCenter.setText("编辑设备信息");
            deviceQr = editDeviceQr;
        }

        // One of the two extras must have been supplied, because deviceQr and its equipment are
        // dereferenced without a check.
        MyEquipment myEquipment = deviceQr.getMyEquipment();
        String orgShortName = "";
        String classify = "";
        SysOrg sysOrg = myEquipment.getSysOrg();
        MyEquipmentClassify myEquipmentClassify = myEquipment.getMyEquipmentClassify();
        if (sysOrg != null) {
            orgShortName = sysOrg.getShortName();
            orgId = sysOrg.getId();
        }
        if (myEquipmentClassify != null) {
            classify = myEquipmentClassify.getClassify();
            classifyId = myEquipmentClassify.getId();
        }
        // The contact number is stored as a Long and shown as plain digits. null shows an empty
        // field.
        Long contact = myEquipment.getContact();
        String contactText = "";
        if (contact != null)
            contactText = String.valueOf(contact);

        // Only the part before the first space is kept, so a value in "yyyy-MM-dd HH:mm:ss" form
        // shows just its date. submitEquipment appends " 00:00:00" again when saving.
        String putInTime = myEquipment.getPutInTime();
        String time = "";
        if (!TextUtils.isEmpty(putInTime))
            time = putInTime.split(" ")[0];

        String contractStart = myEquipment.getContractStart();
        String contractEnd = myEquipment.getContractEnd();
        String start = "", end = "";
        if (!TextUtils.isEmpty(contractStart))
            start = contractStart.split(" ")[0];

        if (!TextUtils.isEmpty(contractEnd))
            end = contractEnd.split(" ")[0];

        etDeviceName.setText(emptyToBlank(myEquipment.getDeviceName()));
        etDeviceWord.setText(emptyToBlank(myEquipment.getRemarks()));
        etDeviceBrand.setText(emptyToBlank(myEquipment.getBrand()));
        etDeviceType.setText(emptyToBlank(myEquipment.getModel()));
        etDeviceStandard.setText(emptyToBlank(myEquipment.getSpecifications()));
        etDeviceCount.setText(emptyToBlank(myEquipment.getCompany()));
        etDeviceParam.setText(emptyToBlank(myEquipment.getTechnicalParameter()));
        etDeviceDescription.setText(emptyToBlank(myEquipment.getDeviceDescription()));
        tvDeviceOrg.setText(emptyToBlank(orgShortName));
        tvDeviceClass.setText(emptyToBlank(classify));
        tvStartUseTime.setText(emptyToBlank(time));
        // Lifetimes are shown with a 年 suffix, for example 8 becomes "8年". submitEquipment strips
        // the suffix before parsing, and null shows an empty field.
        etDeviceUseTime.setText(String.format("%s", emptyToBlank(String.valueOf(myEquipment.getServiceLife() == null ? "" : myEquipment.getServiceLife() + "年"))));
        etDeviceLife.setText(String.format("%s", emptyToBlank(String.valueOf(myEquipment.getAverageLifeSpan() == null ? "" : myEquipment.getAverageLifeSpan() + "年"))));
        etWorkerName.setText(emptyToBlank(myEquipment.getFunctionary()));
        etWorkerNum.setText(contactText);
        etDeviceStatus.setText(emptyToBlank(myEquipment.getOperationCondition()));
        etDeviceAdvice.setText(emptyToBlank(myEquipment.getPropose()));

        tvContractStart.setText(emptyToBlank(start));
        tvContractEnd.setText(emptyToBlank(end));

        // The shown address is the city text followed by the device address, and either part may
        // be empty.
        String cityStr = myEquipment.getCityStr();
        String deviceAddress = myEquipment.getDeviceAddress();
        String str = "";
        if (!TextUtils.isEmpty(cityStr))
            str = cityStr;
        if (!TextUtils.isEmpty(deviceAddress))
            str = str + deviceAddress;
        etDeviceAddress.setText(str);
        // The prefix length counts everything up to and including the first 市. "A市B路" splits to
        // "A", so the length is 1 + 1 = 2. The key listener then swallows a delete-key press once
        // the trimmed text is exactly that long, so backspacing stops at the city part.
        if (str.contains("市")) {
            addressPrefixLength = str.split("市")[0].length() + 1;
            etDeviceAddress.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int length = etDeviceAddress.getText().toString().trim().length();

                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && addressPrefixLength == length) {
                        return true;
                    }
                    return false;
                }
            });
        }

        //设备照片
        List<MyEquipmentImage> myEquipmentImages = myEquipment.getMyEquipmentImages();
        if (myEquipmentImages != null) {
            for (int i = 0; i < myEquipmentImages.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                MyEquipmentImage equipmentImage = myEquipmentImages.get(i);
                localMedia.setType(1);
                localMedia.setId(equipmentImage.getId());
                localMedia.setCompressPath(equipmentImage.getFileContent());
                localMedia.setPath(equipmentImage.getFileContent());
                selectedImages.add(localMedia);
                originalImages.add(localMedia);
            }
            originalImageCount = originalImages.size();
        }
        //设备图纸
        List<MyEquipmentImage> myEquipmentBluePrint = myEquipment.getMyEquipmentBluePrint();
        if (myEquipmentBluePrint != null) {
            for (int i = 0; i < myEquipmentBluePrint.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                MyEquipmentImage equipmentImage = myEquipmentBluePrint.get(i);
                localMedia.setType(1);
                localMedia.setId(equipmentImage.getId());
                localMedia.setCompressPath(equipmentImage.getFileContent());
                localMedia.setPath(equipmentImage.getFileContent());
                originalBlueprints.add(localMedia);
                selectedBlueprints.add(localMedia);
            }
            originalBlueprintCount = originalBlueprints.size();
        }

        // Each grid is a single horizontal row with at most 9 items. The add-click listeners are
        // field initializers, so they already exist when the adapters are built here.
        rvDeviceImg.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        imageAdapter = new GridImageAdapter(this, imagePicClickListener);
        imageAdapter.setList(selectedImages);
        imageAdapter.setAddImage(R.drawable.add_img6);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        imageAdapter.setSelectMax(9);
        rvDeviceImg.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // 预览图片
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, selectedImages);
            }
        });
        rvDeviceAddress.setLayoutManager(new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        blueprintAdapter = new GridImageAdapter(this, blueprintPicClickListener);
        blueprintAdapter.setAddImage(R.drawable.add_img6);
        blueprintAdapter.setSelectMax(9);
        blueprintAdapter.setDeleteImage(R.drawable.delete_img1);
        blueprintAdapter.setList(selectedBlueprints);
        rvDeviceAddress.setAdapter(blueprintAdapter);
        blueprintAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // 预览图片
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, selectedBlueprints);
            }
        });
        // Started last, so the loading dialog appears over an already filled form and is dismissed
        // by the first location fix.
        startLocation();
    }

    /**
     * Date rows pass 1, 2 or 3 to choose which text view the picked date fills. The organisation
     * picker is opened with an empty ORG_CLASS and the class picker with the current orgId.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                save();
                break;
            case R.id.iv_address:
                showAddressPicker();
                break;
            case R.id.rl_use:
                showDatePicker(1);
                break;
            case R.id.rl_contract_start_time:
                showDatePicker(2);
                break;
            case R.id.rl_contract_end_time:
                showDatePicker(3);
                break;
            case R.id.rl_org:
                Intent intent = new Intent(DeviceAddActivity.this, DeviceOrgActivity.class);
                intent.putExtra("ORG_CLASS", "");
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_sort:
                // A class can only be chosen within an organisation, so the class picker is
                // blocked until orgId is set.
                if (TextUtils.isEmpty(orgId)) {
                    showToast("请先选择组织!");
                    return;
                }
                Intent intent1 = new Intent(DeviceAddActivity.this, DeviceOrgActivity.class);
                intent1.putExtra("ORG_CLASS", orgId);
                startActivityForResult(intent1, 1);
                break;
        }
    }

    /**
     * Dispatches on resultCode rather than requestCode. A result of 0 carries the organisation
     * name and id, and 1 carries the class name and id. A null intent, such as the one from
     * backing out, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        switch (resultCode) {
            case 0:
                tvDeviceOrg.setText(data.getStringExtra("ORG_NAME"));
                orgId = data.getStringExtra("ORG_ID");
                break;
            case 1:
                tvDeviceClass.setText(data.getStringExtra("CLASS_NAME"));
                classifyId = data.getStringExtra("CLASS_ID");
                break;
        }
    }

    /**
     * Offers the reverse-geocoded POI strings. A choice appends the part after its first 市 to the
     * current field text. With the field "A市" and the entry "A市B路C楼", the result is "A市B路C楼". A
     * second choice appends again rather than replacing.
     */
    private void showAddressPicker() {
        if (addressList == null) {
            showToast("没有获取到更多的地址数据!");
            return;
        }

        AddressPicker picker = new AddressPicker(this, addressList);
        picker.setTopBackgroundColor(0xFFFFFFFF);
        picker.setCyclic(false);
        picker.setTopTextColor(0xFF333333);
        picker.setTopBarHeight(44);
        picker.setTitle("选择详细地址");
        picker.setTitleColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setItemTextColor(0xFF666666);
        picker.setItemTextSize(17);
        picker.setSelectedItemColor(0xFF34B6FF);
        picker.setSelectedItemTextSize(17);
        picker.setDividerColors(0xFF34B6FF, 0xFF999999);
        picker.setLineSpacing(16);
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onAddressSelected(int index, String address) {
                String str = etDeviceAddress.getText().toString().trim();
                String address1 = addressList.get(index);
                String[] split;
                if (address1.contains("市")) {
                    // indexOf finds the first 市, so the city part of the suggestion is dropped.
                    // The field already holds that city as its prefix.
                    address1 = address1.substring(address1.indexOf("市") + 1);

                }
                etDeviceAddress.setText(String.format("%s%s", str, address1));
            }
        });
        picker.show();
    }

    /**
     * Limits the wheels to the range set by applyDate and applyTime and starts on today's date.
     * Calendar.MONTH is zero-based, hence the +1. The picked parts are joined as year-month-day
     * with "-" separators.
     */
    private void showDatePicker(final int type) {
        Calendar calendar = Calendar.getInstance();
        datePicker.applyDate(1970, 1, 1);
        datePicker.applyTime(2050, 12, 30);
        datePicker.applyDateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        // The listener is replaced on every call and captures type, so only the row that opened
        // the picker is written.
        datePicker.setPickerListener(new DateTimeWheelPicker.OnDateTimeStringPickedListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                String date = year + "-" + month + "-" + day;
                switch (type) {
                    case 1:
                        tvStartUseTime.setText(date);
                        break;
                    case 2:
                        tvContractStart.setText(date);
                        break;
                    case 3:
                        tvContractEnd.setText(date);
                        break;
                }
            }
        });
        datePicker.show();
    }

    /**
     * Validates the required fields, then uploads the new local files. submitEquipment runs only
     * from the upload success callback, so the request always carries the final server URLs.
     */
    private void save() {
        deviceName = etDeviceName.getText().toString().trim();
        keyword = etDeviceWord.getText().toString().trim();
        orgName = tvDeviceOrg.getText().toString().trim();
        // Any one of name, keyword or organisation being empty stops the save before the loading
        // dialog appears.
        if (TextUtils.isEmpty(deviceName) | TextUtils.isEmpty(keyword) | TextUtils.isEmpty(orgName)) {
            showToast("请请确认名称、关键字、组织是否填写！");
            return;
        }
        showLoading("保存设备中...");
        List<CloudFile> files = new ArrayList<>();

        // Only files that are not yet on the server are queued. The compressed path is preferred
        // over the original, and entries whose paths start with "http" are server images loaded in
        // initData. Photos are tagged 1 and blueprints 2.
        for (LocalMedia selectedImage : selectedImages) {
            String path = selectedImage.getPath();
            String compressPath = selectedImage.getCompressPath();
            if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http"))
                files.add(new CloudFile(1, compressPath, ""));
            else if (!TextUtils.isEmpty(path) && !path.startsWith("http"))
                files.add(new CloudFile(1, path, ""));
        }

        for (LocalMedia selectedImage : selectedBlueprints) {
            String path = selectedImage.getPath();
            String compressPath = selectedImage.getCompressPath();
            if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http"))
                files.add(new CloudFile(2, compressPath, ""));
            else if (!TextUtils.isEmpty(path) && !path.startsWith("http"))
                files.add(new CloudFile(2, path, ""));
        }

        // An upload error dismisses the dialog and shows the message through runOnUiThread, so the
        // callback may arrive on another thread. Progress updates are ignored.
        CloudUploader.getInstance()
                .setParams(2, 2, 4, orgId)
                .setFiles(files)
                .upload(new CloudFileListener() {
                    @Override
                    public void onFilesLoaded(List<CloudFile> files) {
                        submitEquipment(files);
                    }

                    @Override
                    public void onError(final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToast(msg);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int current, int total) {

                    }
                });
    }

    /**
     * Reads every field, strips the city prefix from the address, restores full timestamps and
     * parses the lifetimes. It then builds the image change lists and posts the record. The id and
     * code are copied from the record passed in, so the server can match the entry.
     */
    private void submitEquipment(List<CloudFile> files) {
        String brand = textOf(etDeviceBrand);
        String model = textOf(etDeviceType);
        String specifications = textOf(etDeviceStandard);
        String company = textOf(etDeviceCount);
        String address = textOf(etDeviceAddress);
        String[] split;
        // The city is sent separately as cityId, so only the text after the first "市" is kept as
        // the device address. "X市Y路" becomes "Y路", and text ending in "市" becomes empty. With more
        // than one "市" everything after the first one is kept.
        if (!TextUtils.isEmpty(address) && address.endsWith("市"))
            address = "";
        else if (!TextUtils.isEmpty(address) && address.contains("市")) {
            address = address.substring(address.indexOf("市") + 1);
        }
        String worker = textOf(etWorkerName);
        String param = textOf(etDeviceParam);
        String desp = textOf(etDeviceDescription);
        String putInTime = textOf(tvStartUseTime);
        String serviceLife = textOf(etDeviceUseTime);
        String lifeSpan = textOf(etDeviceLife);
        String contact = textOf(etWorkerNum);
        String condition = textOf(etDeviceStatus);

        String sugg = textOf(etDeviceAdvice);
        String contStartTime = textOf(tvContractStart);
        String contEndTime = textOf(tvContractEnd);
        // Appends the time part that initData stripped, so each non-empty date is sent in
        // "yyyy-MM-dd HH:mm:ss" form. Empty dates are sent as empty strings.
        if (!TextUtils.isEmpty(putInTime))
            putInTime = putInTime + " 00:00:00";
        if (!TextUtils.isEmpty(contStartTime))
            contStartTime = contStartTime + " 00:00:00";
        if (!TextUtils.isEmpty(contEndTime))
            contEndTime = contEndTime + " 00:00:00";

        equipment = new MyEquipment(deviceQr.getMyEquipment().getId());
        equipment.setRemarks(keyword);
        equipment.setCode(deviceQr.getMyEquipment().getCode());
        equipment.setDeviceName(deviceName);
        equipment.setBrand(brand);
        equipment.setModel(model);
        equipment.setSpecifications(specifications);
        equipment.setCompany(company);
        equipment.setDeviceAddress(address);
        equipment.setCityId(cityId);
        equipment.setDeviceDescription(desp);
        equipment.setFunctionary(worker);
        // Logs the city id with an "s" appended, so a null id shows as "nulls".
        Log.e("城市ID", cityId + "s");
        // "5年" becomes "5", which parses to 5.0. A non-numeric value or a value of 100 or more is
        // not set and a toast is shown, but the save still continues without that field.
        if (!TextUtils.isEmpty(lifeSpan)) {
            if (lifeSpan.contains("年"))
                lifeSpan = lifeSpan.split("年")[0];

            if (!TextUtils.isEmpty(lifeSpan)) {
                Double averageLife = null;
                try {
                    averageLife = Double.valueOf(lifeSpan);
                } catch (NumberFormatException ignored) {
                }
                if (averageLife != null && averageLife < 100)
                    equipment.setAverageLifeSpan(averageLife);
                else
                    showToast("设备平均寿命格式不符合!");
            }
        }
        // The service life is shown as "<n>年"; "8年" and "8" are both stored as 8.
        if (!TextUtils.isEmpty(serviceLife)) {
            try {
                equipment.setServiceLife(Integer.valueOf(serviceLife.replace("年", "")));
            } catch (NumberFormatException ignored) {
            }
        }
        equipment.setContractStart(contStartTime);
        equipment.setContractEnd(contEndTime);
        equipment.setOperationCondition(condition);
        equipment.setPropose(sugg);
        equipment.setTechnicalParameter(param);
        // The coordinates come from the first location fix and are sent as 0.0 if no fix has
        // arrived yet.
        equipment.setTraceLatitudes(String.valueOf(latitude));
        equipment.setTraceLongitudes(String.valueOf(longitude));
        equipment.setPutInTime(putInTime);
        // The contact text is parsed with Long.valueOf. Unlike the lifetime parsing, no exception
        // handler surrounds it.
        if (!TextUtils.isEmpty(contact))
            equipment.setContact(Long.valueOf(contact));
        // Organisation and class are sent as references that hold only an id. Either id may be
        // null if nothing was loaded or picked.
        equipment.setMyEquipmentClassify(new MyEquipmentClassify(classifyId));
        equipment.setSysOrg(new SysOrg(orgId));

        // Each uploaded file becomes an "add" entry keyed by its new URL. File type 1 goes to the
        // photo list and any other type to the blueprint list.
        List<MyEquipmentImage> myEquipmentImages = new ArrayList<>();
        List<MyEquipmentImage> blueprints = new ArrayList<>();

        if (files != null) {
            for (CloudFile file : files) {
                if (file.getFileType() == 1)
                    myEquipmentImages.add(new MyEquipmentImage(file.getNewUrl(), "", "add"));

                else
                    blueprints.add(new MyEquipmentImage(file.getNewUrl(), "", "add"));
            }
        }

        // Server images the user removed are sent as "delete" entries keyed by their image id,
        // after the additions in the same list.
        if (deletedImages != null) {
            for (ImageUrl image : deletedImages) {
                myEquipmentImages.add(new MyEquipmentImage(image.getUrlId(), "delete"));
            }
        }
        equipment.setMyEquipmentImages(myEquipmentImages);

        if (deletedBlueprints != null) {
            for (ImageUrl image : deletedBlueprints) {
                blueprints.add(new MyEquipmentImage(image.getUrlId(), "delete"));
            }
        }
        equipment.setMyEquipmentBluePrint(blueprints);
        // Posts the whole equipment as the request body. On success in edit mode, result code 0
        // with a DEVICE_ID extra is set before finishing. On failure only the dialog is dismissed
        // and the form stays open.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/equipment/saveMyEquipment", RequestMethod.POST, Void.class);
        request.setRequestBody(equipment);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> data) {
                dismissLoading();
                if (editDeviceQr != null) {
                    Intent intent = new Intent();
                    intent.putExtra("DEVICE_ID", "DEVICE_ID");
                    setResult(0, intent);
                }
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                dismissLoading();
            }
        });
    }

    /**==================================图片删除======================**/
    List<ImageUrl> deletedImages = new ArrayList<>();
    /**
     * Collected by removeImage and removeBlueprint. They only ever hold images that were already
     * on the server.
     */
    List<ImageUrl> deletedBlueprints = new ArrayList<>();

    /**
     * Must be called before the entry is removed from selectedImages, because it reads position i.
     * Only remote entries (compressPath starting with "http") are recorded, and local picks are
     * simply dropped.
     */
    private void removeImage(int i) {
        String compressPath = selectedImages.get(i).getCompressPath();
        ImageUrl imageUrl = new ImageUrl();
        if (!TextUtils.isEmpty(compressPath) && compressPath.startsWith("http")) {
            imageUrl.setUrlId(selectedImages.get(i).getId());
            imageUrl.setUrl(compressPath);
            deletedImages.add(imageUrl);
        }
    }

    /**
     * Same rule as removeImage, applied to the blueprint list.
     */
    private void removeBlueprint(int i) {
        String compressPath = selectedBlueprints.get(i).getCompressPath();
        ImageUrl imageUrl = new ImageUrl();
        if (!TextUtils.isEmpty(compressPath) && compressPath.startsWith("http")) {
            imageUrl.setUrlId(selectedBlueprints.get(i).getId());
            imageUrl.setUrl(compressPath);
            deletedBlueprints.add(imageUrl);
        }
    }


    /**==================================图片删除======================**/



    /**
     * 图片选择
     */
    private List<LocalMedia> selectedImages = new ArrayList<>();
    /**
     * Held by the blueprint adapter and replaced wholesale when the picker returns, just as
     * selectedImages is for photos.
     */
    private List<LocalMedia> selectedBlueprints = new ArrayList<>();
    /**
     * Copies of the server images taken at load time, with their counts stored below.
     */
    private List<LocalMedia> originalImages = new ArrayList<>();
    private List<LocalMedia> originalBlueprints = new ArrayList<>();
    int  originalImageCount = 0;
    int  originalBlueprintCount = 0;


    /**
     * A type of 0 is the add tile: it opens the picker with the current list preselected. A type
     * of 1 is the delete badge: it records a server deletion if needed, removes the entry and
     * notifies the adapter of that one position.
     */
    private GridImageAdapter.onAddPicClickListener imagePicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, final int position) {
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedImages)
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(DeviceAddActivity.this, imageSelectCallback);
                    break;
                case 1:
                    removeImage(position);
                    selectedImages.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * Mirrors the photo listener for the blueprint grid, with its own list, callback and adapter.
     */
    private GridImageAdapter.onAddPicClickListener blueprintPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, final int position) {
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedBlueprints)
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(DeviceAddActivity.this, blueprintSelectCallback);
                    break;
                case 1:
                    removeBlueprint(position);

                    selectedBlueprints.remove(position);
                    blueprintAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * The picker returns the full new selection, so the list is replaced rather than merged and
     * the adapter is re-bound to it.
     */
    private PictureConfig.OnSelectResultCallback imageSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            selectedImages = resultList;
            imageAdapter.setList(selectedImages);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    /**
     * Same replacement as the photo callback, applied to the blueprints.
     */
    private PictureConfig.OnSelectResultCallback blueprintSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            selectedBlueprints = resultList;
            blueprintAdapter.setList(selectedBlueprints);
            blueprintAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };


    /**================================百度定位===========================================**/

    private void startLocation() {
        // Shows a loading dialog until the first fix. The controller reports every 2000 ms, but
        // the callback passes only the first result on, through autoLocate.
        showLoading("设备位置...");
        locationClient = new MapLocationController();
        locationClient.createMapView(this);
        locationClient.createLocationClient(getApplicationContext());
        locationClient.setScanSpan(2000);
        locationClient.configureLocation();
        locationClient.startLocation();
        locationClient.setLocationCallback(new LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                // 只处理第一次定位结果
                if (autoLocate) {
                    autoLocate = false;
                    DeviceAddActivity.this.onLocationReceived(location);
                    dismissLoading();
                }
            }
        });
    }

    /**
     * Stores the coordinates, then requests address suggestions by reverse geocoding. If the
     * address field is empty it fills it with province and city, recomputes the prefix length and
     * installs the delete guard. It ends by looking up the city id by name.
     */
    private void onLocationReceived(BDLocation location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        String province = location.getProvince();
        String city = location.getCity();
        reverseGeocode(new LatLng(latitude, longitude));

        // An address loaded from the record is kept. Only an empty field gets the located province
        // and city.
        if (TextUtils.isEmpty(textOf(etDeviceAddress)))
            etDeviceAddress.setText(String.format("%s%s", province, city));

        String address = textOf(etDeviceAddress);
        if (address.contains("市")) {
            addressPrefixLength = address.split("市")[0].length() + 1;
        }
        // Installed even when the address has no 市. In that case addressPrefixLength keeps its
        // last value, which starts at 0.
        etDeviceAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int length = etDeviceAddress.getText().toString().trim().length();

                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && addressPrefixLength == length) {
                    return true;
                }
                return false;
            }
        });

        // The area lookup is sent the located city name as {"name": city}. A null area in the
        // response leaves cityId unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("name", city);
        BeanRequest<Area> request = new BeanRequest<>("/a/area/getAreaByName", RequestMethod.POST, Area.class);
        request.setRequestBody(map);
        sendRequest(request, new HttpListener<BaseResp<Area>>() {
            @Override
            public void onSucceed(BaseResp<Area> data) {
                Area cityData = data.getData();
                if (cityData != null) {
                    cityId = cityData.getId();
                }
            }
        });
    }

    /**
     * 获取详细地址
     */
    private void reverseGeocode(LatLng point) {
        //创建GeoCoder实例对象
        GeoCoder geoCoder = GeoCoder.newInstance();
        // A successful reverse result replaces addressList with one "address + name" string per
        // POI. A failed one only shows a toast and leaves the previous list, or null, in place.
        // Forward geocode results are only checked for errors.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            //返回反地理编码结果
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                    showToast("抱歉，未能找到结果！");
                else {
                    List<PoiInfo> poiList = result.getPoiList();
                    addressList = new ArrayList<>();
                    for (int i = 0; i < poiList.size(); i++) {
                        addressList.add(poiList.get(i).address + poiList.get(i).name);
                    }
                }
            }

            //返回地理编码结果
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                    showToast("抱歉，未能找到结果！");
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        //发起反地址编码
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    /**================================百度定位===========================================**/


    int addressPrefixLength = 0;

    /**
     * Turns null or empty into "", so a missing value shows as an empty field.
     */
    private String emptyToBlank(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        return str;
    }

    /**
     * Lifecycle calls are forwarded to the location controller. The null checks cover any call
     * made before startLocation has created it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (locationClient != null)
            locationClient.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationClient != null)
            locationClient.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null)
            locationClient.destroy();
    }

    /**
     * EditText extends TextView, so both overloads return the same trimmed text. An EditText
     * argument picks this more specific one.
     */
    protected String textOf(EditText et) {
        return et.getText().toString().trim();
    }

    protected String textOf(TextView et) {
        return et.getText().toString().trim();
    }
}
