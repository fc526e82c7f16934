/*
 * Runs a form screen that creates or edits one equipment record, starting from a DeviceQr passed
 * in the launching intent under "ADD" or "EDIT". onCreate binds the views, then fillForm copies
 * the record's fields, images and blueprints into the form and starts location. The first location
 * fix stores coordinates, may seed a city prefix in the address field, resolves cityId through an
 * area lookup, and gathers reverse-geocoded address options for a picker. The done button checks
 * four required fields, uploads images and blueprints that are still local files, and then
 * submitDevice builds a new MyEquipment with "add" and "delete" image entries and posts it as
 * JSON.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.map.LocationHelper;
import com.brirono.map.LocationListener;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.DeviceQr;
import com.brirono.xbs.data.bean.ImageUrl;
import com.brirono.xbs.data.bean.MyEquipment;
import com.brirono.xbs.data.bean.MyEquipmentClassify;
import com.brirono.xbs.data.bean.MyEquipmentImage;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.resp.AreaResp;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.upload.CloudUploader;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One onClick handles the toolbar buttons, the selector rows and the address icon, so each newly
 * clickable view needs a case in its switch.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText nameEdit;
    private EditText wordEdit;
    private TextView orgView;
    private TextView classifyView;
    private TextView startUseTimeView;

    private EditText useTimeEdit;
    private EditText lifeEdit;
    private EditText addressEdit;
    private EditText workerNameEdit;
    private EditText workerNumEdit;
    private EditText statusEdit;
    private EditText adviceEdit;
    private TextView contractStartView;
    private TextView contractEndView;
    private EditText brandEdit;
    private EditText modelEdit;
    private EditText standardEdit;


    private EditText countEdit;
    private EditText paramEdit;
    private EditText descriptionEdit;

    //定位
    private LocationHelper locator;
    /**
     * Both coordinates stay 0 until the first location fix; submitDevice sends them as text either
     * way, giving "0.0" when no fix has arrived.
     */
    private double longitude;
    private double latitude;
    /**
     * Cleared by the first location result so that later periodic fixes are ignored.
     */
    private boolean isFirstLocate = true;

    private WheelDatePicker datePicker;
    /**
     * orgId must be set before the classify selector opens, because the classify request is scoped
     * by this id.
     */
    private String orgId;
    private String classifyId;
    /**
     * Filled asynchronously by the area lookup in handleLocation; if that reply has not come back,
     * submitDevice sends whatever value is held at that moment.
     */
    private String cityId;

    /**
     * These are the lists the two adapters display; the picker callbacks replace them with whole
     * new lists, so each replacement is handed to its adapter again.
     */
    private List<LocalMedia> imageList = new ArrayList<>();
    private List<LocalMedia> blueprintList = new ArrayList<>();
    private RecyclerView imageRecycler;
    private RecyclerView blueprintRecycler;
    private GridImageAdapter imageAdapter;
    private GridImageAdapter blueprintAdapter;

    /**
     * Built fresh in submitDevice from the form; fillForm reads the incoming record through a
     * local variable of the same name.
     */
    private MyEquipment equipment;

    /**
     * These four are captured by saveDevice for validation and read again by submitDevice after
     * the upload finishes.
     */
    private String deviceName;
    private String remarks;
    private String orgName;
    private String classifyName;
    DeviceQr deviceQr;
    /**
     * Non-null only in edit mode; submitDevice checks it to decide whether to return a result to
     * the caller.
     */
    DeviceQr editDeviceQr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initViews();
        fillForm();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) findView(R.id.tv_center);
        titleView.setText("添加设备");
        TextView rightBtn = (TextView) findView(R.id.tv_right);
        rightBtn.setText("完成");
        findView(R.id.tv_left).setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        findView(R.id.rl_org).setOnClickListener(this);
        findView(R.id.iv_address).setOnClickListener(this);
        findView(R.id.rl_sort).setOnClickListener(this);
        findView(R.id.rl_use).setOnClickListener(this);
        findView(R.id.rl_contract_start_time).setOnClickListener(this);
        findView(R.id.rl_contract_end_time).setOnClickListener(this);

        nameEdit = (EditText) findView(R.id.et_device_name);
        wordEdit = (EditText) findView(R.id.et_device_word);
        brandEdit = (EditText) findView(R.id.et_device_brand);
        modelEdit = (EditText) findView(R.id.et_device_type);
        standardEdit = (EditText) findView(R.id.et_device_standard);
        countEdit = (EditText) findView(R.id.et_device_count);
        paramEdit = (EditText) findView(R.id.et_device_param);
        descriptionEdit = (EditText) findView(R.id.et_device_description);


        orgView = (TextView) findView(R.id.tv_device_org);
        classifyView = (TextView) findView(R.id.tv_device_class);
        startUseTimeView = (TextView) findView(R.id.tv_device_start_use_time);
        useTimeEdit = (EditText) findView(R.id.et_device_use_time);
        lifeEdit = (EditText) findView(R.id.et_device_life);
        addressEdit = (EditText) findView(R.id.et_device_address);

        workerNameEdit = (EditText) findView(R.id.et_worker_name);
        workerNumEdit = (EditText) findView(R.id.et_worker_num);
        statusEdit = (EditText) findView(R.id.et_device_status);
        adviceEdit = (EditText) findView(R.id.et_device_advice);
        contractStartView = (TextView) findView(R.id.et_contract_start_time);
        contractEndView = (TextView) findView(R.id.et_contract_end_time);

        imageRecycler = (RecyclerView) findView(R.id.rv_device_img);
        blueprintRecycler = (RecyclerView) findView(R.id.rv_device_address);

        datePicker = new WheelDatePicker(this);
    }


    /**
     * Chooses the source record, with "ADD" checked before "EDIT", then copies each field into its
     * view and builds the two image grids; location starts only at the end, so handleLocation sees
     * any address already filled in here.
     */
    private void fillForm() {
        DeviceQr addDeviceQr = (DeviceQr) getIntent().getSerializableExtra("ADD");
        editDeviceQr = (DeviceQr) getIntent().getSerializableExtra("EDIT");
        if (addDeviceQr != null) {
            deviceQr = addDeviceQr;
        } else if (editDeviceQr != null) {
            titleView.setText("编辑设备信息");
            deviceQr = editDeviceQr;
        }
        // These locals shadow the fields of the same name; the fields are set only in saveDevice.
        String orgName = "";
        String classifyName = "";
        MyEquipment equipment = deviceQr.getMyEquipment();
        SysOrg sysOrg = equipment.getSysOrg();
        MyEquipmentClassify equipmentClassify = equipment.getMyEquipmentClassify();
        if (sysOrg != null) {
            orgName = sysOrg.getShortName();
            orgId = sysOrg.getId();
        }
        if (equipmentClassify != null) {
            classifyName = equipmentClassify.getClassify();
            classifyId = equipmentClassify.getId();
        }
        long contact = equipment.getContact();
        String workerNum = "";
        // A contact of 0 means none, so the field stays empty instead of showing "0".
        if (contact != 0) {
            workerNum = String.valueOf(contact);
        }
        String useTime = equipment.getPutInTime();
        String startUseTime = "";
        if (!TextUtils.isEmpty(useTime)) {
            // Only the text before the first space is kept, which drops the time part;
            // submitDevice adds " 00:00:00" back before sending.
            startUseTime = useTime.split(" ")[0];
        }

        String startTime = equipment.getContractStart();
        String endTime = equipment.getContractEnd();
        if (!TextUtils.isEmpty(startTime)) {
            startTime = startTime.split(" ")[0];
        }
        if (!TextUtils.isEmpty(endTime)) {
            endTime = endTime.split(" ")[0];
        }

        nameEdit.setText(nonNullText(equipment.getDeviceName()));
        wordEdit.setText(nonNullText(equipment.getRemarks()));

        brandEdit.setText(nonNullText(equipment.getBrand()));
        modelEdit.setText(nonNullText(equipment.getModel()));
        standardEdit.setText(nonNullText(equipment.getSpecifications()));

        countEdit.setText(nonNullText(equipment.getCompany()));
        paramEdit.setText(nonNullText(equipment.getTechnicalParameter()));
        descriptionEdit.setText(nonNullText(equipment.getDeviceDescription()));

        orgView.setText(nonNullText(orgName));
        classifyView.setText(nonNullText(classifyName));
        startUseTimeView.setText(nonNullText(startUseTime));
        // Both numbers are shown with a 年 suffix, for example 8 becomes "8年"; submitDevice strips
        // the suffix again before parsing.
        useTimeEdit.setText(String.format("%s年", nonNullText(String.valueOf(equipment.getServiceLife()))));
        lifeEdit.setText(String.format("%s年", nonNullText(String.valueOf(equipment.getAverageLifeSpan()))));
        workerNameEdit.setText(nonNullText(equipment.getFunctionary()));
        workerNumEdit.setText(workerNum);
        statusEdit.setText(nonNullText(equipment.getOperationCondition()));
        adviceEdit.setText(nonNullText(equipment.getPropose()));
        contractStartView.setText(nonNullText(startTime));
        contractEndView.setText(nonNullText(endTime));
        // The visible address is the city string followed by the device address, with either part
        // skipped when empty.
        String address = "";
        String cityStr = equipment.getCityStr();
        String deviceAddress = equipment.getDeviceAddress();
        if (!TextUtils.isEmpty(cityStr)) {
            address += cityStr;
        }
        if (!TextUtils.isEmpty(deviceAddress)) {
            address += deviceAddress;
        }
        addressEdit.setText(address);
        if (address.contains("市")) {
            // The prefix length runs through the first 市: for "ABC市D路" the split gives "ABC", so
            // the length is 3 + 1 = 4.
            addressPrefixLength = address.split("市")[0].length() + 1;
            // 城市前缀不允许用退格键删除
            addressEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    int length = addressEdit.getText().toString().trim().length();
                    // Consumes a delete key-down only when the trimmed text is exactly as long as
                    // the prefix, so backspace can remove the detail text but stops once only the
                    // prefix is left.
                    return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && addressPrefixLength == length;
                }
            });
        }


        //填充图片列表
        List<MyEquipmentImage> myEquipmentImages = equipment.getMyEquipmentImages();
        // Each stored image becomes a LocalMedia whose path and compress path both hold the server
        // URL; that http URL is what lets saveDevice skip re-uploading it and lets
        // markImageRemoved report it as deleted.
        if (myEquipmentImages != null) {
            for (int i = 0; i < myEquipmentImages.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                MyEquipmentImage myEquipmentImage = myEquipmentImages.get(i);
                localMedia.setType(1);
                localMedia.setId(myEquipmentImage.getId());
                localMedia.setCompressPath(myEquipmentImage.getFileContent());
                localMedia.setPath(myEquipmentImage.getFileContent());
                imageList.add(localMedia);
                originalImages.add(localMedia);
            }
            // Records how many images came from the server.
            imageCount = originalImages.size();
        }
        //填充图纸列表
        List<MyEquipmentImage> myEquipmentBluePrint = equipment.getMyEquipmentBluePrint();
        // Blueprints are mapped the same way as the images, into their own pair of lists.
        if (myEquipmentBluePrint != null) {
            for (int i = 0; i < myEquipmentBluePrint.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                MyEquipmentImage myEquipmentImage = myEquipmentBluePrint.get(i);
                localMedia.setType(1);
                localMedia.setId(myEquipmentImage.getId());
                localMedia.setCompressPath(myEquipmentImage.getFileContent());
                localMedia.setPath(myEquipmentImage.getFileContent());
                originalBlueprints.add(localMedia);
                blueprintList.add(localMedia);
            }
            blueprintCount = originalBlueprints.size();
        }


        // Each grid is one horizontal row with an add tile, delete badges and room for up to 9
        // items.
        ImageGridLayoutManager manager = new ImageGridLayoutManager(this, 1,
                GridLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new GridImageAdapter(this, imageClickListener);
        imageAdapter.setList(imageList);
        imageAdapter.setAddImage(R.drawable.add_img6);
        imageAdapter.setDeleteImage(R.drawable.delete_img1);
        imageAdapter.setSelectMax(9);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a thumbnail opens a preview of the whole list, starting at that
                // position.
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, imageList);
            }
        });
        ImageGridLayoutManager blueprintManager = new ImageGridLayoutManager(this, 1,
                GridLayoutManager.HORIZONTAL, false);
        blueprintRecycler.setLayoutManager(blueprintManager);
        blueprintAdapter = new GridImageAdapter(this, blueprintClickListener);
        blueprintAdapter.setAddImage(R.drawable.add_img6);
        blueprintAdapter.setSelectMax(9);
        blueprintAdapter.setDeleteImage(R.drawable.delete_img1);

        blueprintAdapter.setList(blueprintList);
        blueprintRecycler.setAdapter(blueprintAdapter);
        blueprintAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(DeviceAddActivity.this, position, blueprintList);
            }
        });
        // Shows a loading dialog that stays until the first location fix arrives.
        startLocating();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_org:
                // The same selector screen serves both pickers: an empty ORG_CLASS asks for
                // organisations, while a non-empty orgId asks for that organisation's
                // classifications.
                Intent intent = new Intent(this, DeviceOrgActivity.class);
                intent.putExtra("ORG_CLASS", "");
                //如果需要返回值则使用startActivityForResult
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_sort:
                // A classification can only be picked after an organisation, because its request
                // needs orgId.
                if (TextUtils.isEmpty(orgId)) {
                    showToast("请先选择组织!");
                } else {
                    Intent intent2 = new Intent(this, DeviceOrgActivity.class);
                    intent2.putExtra("ORG_CLASS", orgId);
                    startActivityForResult(intent2, 1);
                }
                break;
            case R.id.rl_use:
                // Picker types 1, 2 and 3 write to the start-of-use date, the contract start and
                // the contract end.
                showDatePicker(1);
                break;
            case R.id.iv_address:
                showAddressPicker();
                break;
            case R.id.rl_contract_start_time:
                showDatePicker(2);
                break;
            case R.id.rl_contract_end_time:
                showDatePicker(3);
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                saveDevice();
                break;
        }
    }


    /**
     * Dispatches on the result code the selector sets (0 for organisation, 1 for classification);
     * when no intent comes back, the current selection is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 0:
                    orgView.setText(formatText(data.getStringExtra("ORG_NAME")));
                    orgId = data.getStringExtra("ORG_ID");
                    break;
                case 1:
                    classifyView.setText(formatText(data.getStringExtra("CLASS_NAME")));
                    classifyId = data.getStringExtra("CLASS_ID");
                    break;
            }
        }
    }

    /**
     * Stays null until a reverse geocode succeeds and is rebuilt on each later success.
     */
    private ArrayList<String> addressOptions;

    /**
     * Without any reverse-geocoded options, only a toast is shown and no picker opens.
     */
    private void showAddressPicker() {
        if (addressOptions != null) {
            //string数组
            OptionPicker picker = new OptionPicker(this, addressOptions);
            picker.setTopBackgroundColor(0xFFFFFFFF);
            picker.setCanceledOnTouchOutside(false);
            picker.setTopLineColor(0xFF333333);
            picker.setTopHeight(44);
            picker.setTitleText("选择详细地址");
            picker.setTitleTextColor(0xFF333333);
            picker.setTitleTextSize(16);
            picker.setCancelTextColor(0xFF666666);
            picker.setCancelTextSize(17);
            picker.setSubmitTextColor(0xFF34B6FF);
            picker.setSubmitTextSize(17);
            picker.setTextColor(0xFF34B6FF, 0xFF999999);
            picker.setTextSize(16);
            picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String option) {
                    // The chosen option is appended to the current text, with everything up to and
                    // including its first 市 removed so the city is not repeated: "ABC市" plus
                    // "XY市Z路" becomes "ABC市Z路".
                    String text = addressEdit.getText().toString().trim();
                    String s = addressOptions.get(position);
                    if (s.contains("市")) {
                        s = s.substring(s.indexOf("市") + 1);
                    }
                    addressEdit.setText(String.format("%s%s", text, s));

                }
            });
            picker.show();
        } else {
            showToast("没有获取到更多的地址数据!");
        }
    }




    /*
     * 日期选择器，选中的日期按类型写入对应的栏位
     */
    private void showDatePicker(final int pickerType) {
        // The wheel is limited to a fixed range and opens on today; Calendar.MONTH counts from 0,
        // hence the +1.
        Calendar instance = Calendar.getInstance();
        datePicker.setStartDate(1970, 1, 1);
        datePicker.setEndDate(2050, 12, 30);
        datePicker.setSelectedDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE));
        datePicker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener2() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                // The result is joined with "-" and written straight into the field chosen by
                // pickerType, without any check of its order against the other dates.
                String selectedTime = year + "-" + month + "-" + day;
                switch (pickerType) {
                    case 1:
                        startUseTimeView.setText(selectedTime);
                        break;
                    case 2:
                        contractStartView.setText(selectedTime);
                        break;
                    case 3:
                        contractEndView.setText(selectedTime);
                        break;
                }
            }
        });
        datePicker.show();
    }

    /**
     * Validates name, keyword, organisation and classification, then uploads new local media;
     * saving goes on in submitDevice only after the upload succeeds.
     */
    private void saveDevice() {
        deviceName = textOf(nameEdit);
        remarks = textOf(wordEdit);
        orgName = textOf(orgView);
        classifyName = textOf(classifyView);

        // The non-short-circuit | evaluates all four checks, and any empty one blocks the save
        // with a single toast.
        boolean isEmpty = TextUtils.isEmpty(deviceName) | TextUtils.isEmpty(remarks) | TextUtils.isEmpty(orgName) | TextUtils.isEmpty(classifyName);
        if (isEmpty) {
            showToast("请请确认名称、关键字、组织和分类是否填写！");
        } else {
            showLoading("保存设备中...");
            List<CloudFile> files = new ArrayList<>();
            // The compressed path is preferred over the original path; entries whose chosen path
            // starts with "http" are already on the server and are skipped, and type 1 marks an
            // image.
            for (LocalMedia localMedia : imageList) {
                String path = localMedia.getPath();
                String compressPath = localMedia.getCompressPath();
                if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http")) {
                    CloudFile cf = new CloudFile(1, compressPath, "");
                    files.add(cf);
                } else if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                    CloudFile cf = new CloudFile(1, path, "");
                    files.add(cf);
                }

            }
            // Blueprints are collected the same way but tagged with type 2, which submitDevice
            // uses to route them back.
            for (LocalMedia localMedia : blueprintList) {
                String path = localMedia.getPath();
                String compressPath = localMedia.getCompressPath();
                if (!TextUtils.isEmpty(compressPath) && !compressPath.startsWith("http")) {
                    CloudFile cf = new CloudFile(2, compressPath, "");
                    files.add(cf);
                } else if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                    CloudFile cf = new CloudFile(2, path, "");
                    files.add(cf);
                }
            }

            // The upload is scoped by orgId; on success the returned files, which carry their new
            // URLs, go to submitDevice, and on failure the message is shown and the loading dialog
            // is closed.
            CloudUploader.getInstance().upload(2, 2, 4, orgId)
                    .files(files)
                    .start(new UploadCallback() {
                        @Override
                        public void onProgress(int total, int progress) {

                        }

                        @Override
                        public void onSuccess(List<CloudFile> files) {
                            submitDevice(files);
                        }

                        @Override
                        public void onFailure(String message) {
                            showToast(message);
                            // dismissLoading is posted to the UI thread rather than called
                            // directly from the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });

                        }
                    });


        }

    }

    /**
     * Reads the remaining fields, normalises dates, numbers and the address, builds the image
     * change lists and posts the record; both the add and the edit flow use the same endpoint.
     */
    private void submitDevice(List<CloudFile> files) {
        String brand = textOf(brandEdit);
        String model = textOf(modelEdit);
        String standard = textOf(standardEdit);

        String count = textOf(countEdit);
        String deviceAddress = textOf(addressEdit);
        // The city is sent separately as cityId, so the address keeps only what follows the first
        // 市: "ABC市D路" becomes "D路", and text that ends with 市 (the prefix alone) becomes empty.
        if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.endsWith("市")) {
            deviceAddress = "";
        } else if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.contains("市")) {
            deviceAddress = deviceAddress.substring(deviceAddress.indexOf("市") + 1);
        }
        String functionary = textOf(workerNameEdit);
        String param = textOf(paramEdit);
        String description = textOf(descriptionEdit);

        String startUseTime = textOf(startUseTimeView);

        String useTime = textOf(useTimeEdit);
        String average = textOf(lifeEdit);
        String workerNum = textOf(workerNumEdit);
        String status = textOf(statusEdit);
        String advice = textOf(adviceEdit);
        String startTime = textOf(contractStartView);
        String endTime = textOf(contractEndView);
        // Filled dates get a midnight time appended, matching the date-time form that fillForm cut
        // off; empty dates stay empty.
        if (!TextUtils.isEmpty(startUseTime)) {
            startUseTime += " 00:00:00";
        }
        if (!TextUtils.isEmpty(startTime)) {
            startTime += " 00:00:00";
        }
        if (!TextUtils.isEmpty(endTime)) {
            endTime += " 00:00:00";
        }
        // The record keeps the incoming id and code, so the server can tell which equipment it
        // updates.
        equipment = new MyEquipment(deviceQr.getMyEquipment().getId());
        equipment.setRemarks(remarks);
        equipment.setCode(deviceQr.getMyEquipment().getCode());
        equipment.setDeviceName(deviceName);
        equipment.setBrand(brand);
        equipment.setModel(model);
        equipment.setSpecifications(standard);
        equipment.setCompany(count);
        equipment.setDeviceAddress(deviceAddress);
        equipment.setCityId(cityId);
        equipment.setDeviceDescription(description);
        equipment.setFunctionary(functionary);
        // Average life is read up to the first 年 and parsed as a double: "12.5年" gives 12.5. A
        // value of 100 or more, or text that does not parse, shows a toast but does not stop the
        // save; the field is just left unset.
        if (!TextUtils.isEmpty(average)) {
            if (average.contains("年")) {
                average = average.split("年")[0];
            }
            if (!TextUtils.isEmpty(average)) {
                try {
                    Double lifeSpan = Double.valueOf(average);
                    if (lifeSpan < 100) {
                        equipment.setAverageLifeSpan(lifeSpan);
                    } else {
                        showToast("设备平均寿命格式不符合!");
                    }
                } catch (NumberFormatException e) {
                    showToast("设备平均寿命格式不符合!");
                }
            }
        }
        // The service life is shown as "<n>年"; "8年" and "8" are both stored as 8.
        if (!TextUtils.isEmpty(useTime)) {
            // Text that is not a whole number, such as "8.5年", fails to parse and leaves the
            // service life unset without any message.
            try {
                equipment.setServiceLife(Integer.valueOf(useTime.replace("年", "")));
            } catch (NumberFormatException ignored) {
            }
        }
        equipment.setContractStart(startTime);
        equipment.setContractEnd(endTime);
        equipment.setOperationCondition(status);
        equipment.setPropose(advice);
        equipment.setTechnicalParameter(param);
        // Coordinates come from the first location fix only.
        equipment.setTraceLatitudes(String.valueOf(latitude));
        equipment.setTraceLongitudes(String.valueOf(longitude));
        equipment.setPutInTime(startUseTime);
        // The contact number is set only when its field is not empty.
        if (!TextUtils.isEmpty(workerNum)) {
            equipment.setContact(Long.valueOf(workerNum));
        }

        // Classification and organisation are sent as objects that carry only their ids.
        MyEquipmentClassify equipmentClassify = new MyEquipmentClassify(classifyId);
        equipment.setMyEquipmentClassify(equipmentClassify);
        SysOrg sysOrg = new SysOrg(orgId);
        equipment.setSysOrg(sysOrg);
        List<MyEquipmentImage> equipmentImages = new ArrayList<>();
        List<MyEquipmentImage> equipmentImageBlueprints = new ArrayList<>();
        MyEquipmentImage equipmentImage;
        // Each uploaded file becomes an "add" entry holding its new URL; file type 1 goes to the
        // images and any other type goes to the blueprints.
        if (files != null) {
            for (CloudFile cf :
                    files) {
                if (cf.getFileType() == 1) {
                    equipmentImage = new MyEquipmentImage(cf.getNewUrl(), "", "add");
                    equipmentImages.add(equipmentImage);
                } else {
                    equipmentImage = new MyEquipmentImage(cf.getNewUrl(), "", "add");
                    equipmentImageBlueprints.add(equipmentImage);
                }
            }
        }

        // Server images removed in this session are sent as "delete" entries by id, after the
        // added ones, in the same list.
        if (deletedImages != null) {
            for (ImageUrl url : deletedImages) {
                equipmentImage = new MyEquipmentImage(url.getUrlId(), "delete");
                equipmentImages.add(equipmentImage);
            }
        }
        equipment.setMyEquipmentImages(equipmentImages);

        //编辑时被删除的Url
        if (deletedBlueprints != null) {
            for (ImageUrl url : deletedBlueprints) {
                equipmentImage = new MyEquipmentImage(url.getUrlId(), "delete");
                equipmentImageBlueprints.add(equipmentImage);
            }
        }
        equipment.setMyEquipmentBluePrint(equipmentImageBlueprints);


        // In edit mode a success returns result code 0 with a DEVICE_ID extra before closing; in
        // add mode the screen just closes.
        String body = JsonUtils.toJson(equipment);
        ApiClient.post(this, "a/u/equipment/saveMyEquipment", body, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                dismissLoading();
                if (editDeviceQr != null) {
                    Intent intent = new Intent();
                    intent.putExtra("DEVICE_ID", "DEVICE_ID");
                    setResult(0, intent);
                }
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                dismissLoading();
                BaseResp baseResp;
                if (response != null) {
                    try {
                        String msg = response.body().string();
                        baseResp = JsonUtils.fromJson(msg, BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * 添加图片监听
     */
    private GridImageAdapter.onAddPicClickListener imageClickListener = new GridImageAdapter.onAddPicClickListener() {
        // Type 0 opens the picker seeded with the current images; type 1 deletes the item at
        // position.
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    // 选择图片
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(imageList) // 记录已选的图片
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(DeviceAddActivity.this, imageSelectCallback);
                    break;
                case 1:
                    // 删除图片
                    markImageRemoved(position);
                    imageList.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };
    //编辑时原有的imageList
    private List<LocalMedia> originalImages = new ArrayList<>();
    //编辑时原有的图纸imageList
    private List<LocalMedia> originalBlueprints = new ArrayList<>();

    /**
     * Set in fillForm to the number of images loaded from the server.
     */
    int imageCount = 0;

    int blueprintCount = 0;
    //编辑时被删除的Url
    List<ImageUrl> deletedImages = new ArrayList<>();
    /**
     * Ids of server blueprints removed while editing, sent as "delete" entries by submitDevice.
     */
    List<ImageUrl> deletedBlueprints = new ArrayList<>();

    /**
     * Shared by both delete-key listeners; while it is 0, delete is consumed only when the field
     * is empty.
     */
    int addressPrefixLength = 0;

    /**
     * The picker's result replaces imageList outright, so the adapter is handed the new list
     * before being told to redraw.
     */
    private PictureConfig.OnSelectResultCallback imageSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            imageList = resultList;
            imageAdapter.setList(imageList);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    /**
     * 添加图纸监听
     */
    private GridImageAdapter.onAddPicClickListener blueprintClickListener = new GridImageAdapter.onAddPicClickListener() {
        // Mirrors the image listener for the blueprint grid, with its own picker callback and
        // deletion list.
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    // 选择图片
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(blueprintList) // 记录已选的图片
                            .create();
                    PictureConfig.getInstance().init(options).openPhoto(DeviceAddActivity.this, blueprintSelectCallback);
                    break;
                case 1:
                    // 删除图纸
                    markBlueprintRemoved(position);
                    blueprintList.remove(position);
                    blueprintAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };


    /**
     * Replaces blueprintList the same way the image callback replaces imageList.
     */
    private PictureConfig.OnSelectResultCallback blueprintSelectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            blueprintList = resultList;
            blueprintAdapter.setList(blueprintList);
            blueprintAdapter.notifyDataSetChanged();


        }

        @Override
        public void onSelectSuccess(LocalMedia media) {

        }
    };

    /**
     * 编辑时被删除的图片加到一个列表里
     */
    private void markImageRemoved(int position) {
        // Only items whose compress path starts with "http", meaning they came from the server,
        // are recorded for deletion; removed local picks need no server change.
        String conpressPath = imageList.get(position).getCompressPath();
        ImageUrl imageUrl = new ImageUrl();
        if (!TextUtils.isEmpty(conpressPath) && conpressPath.startsWith("http")) {
            imageUrl.setUrlId(imageList.get(position).getId());
            imageUrl.setUrl(conpressPath);
            deletedImages.add(imageUrl);
        }
    }

    /**
     * 编辑时被删除的图纸加到一个列表里
     */
    private void markBlueprintRemoved(int position) {
        String conpressPath = blueprintList.get(position).getCompressPath();
        ImageUrl imageUrl = new ImageUrl();
        if (!TextUtils.isEmpty(conpressPath) && conpressPath.startsWith("http")) {
            imageUrl.setUrlId(blueprintList.get(position).getId());
            imageUrl.setUrl(conpressPath);
            deletedBlueprints.add(imageUrl);
        }
    }

    /**
     * Requests a fix every 2000 ms; isFirstLocate makes only the first result count, and that
     * result also closes the loading dialog.
     */
    private void startLocating() {
        showLoading("设备位置...");
        locator = new LocationHelper();
        locator.init(this);
        locator.setLocationMode(LCTN_HGH_ACCRCY);
        locator.setScanSpan(2000);
        locator.applyOptions();

        locator.start();
        locator.setLocationListener(new LocationListener() {
            @Override
            public void onLocated(BDLocation location) {
                // 只处理第一次定位结果
                if (isFirstLocate) {
                    isFirstLocate = false;
                    handleLocation(location);
                    dismissLoading();
                }
            }
        });
    }

    //定位结果处理
    private void handleLocation(BDLocation location) {
        // Stores the coordinates, starts a reverse geocode for address options, seeds the address
        // prefix, protects it from deletion and looks up the city id; the geocode and the lookup
        // both reply asynchronously.
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        String provinceName = location.getProvince();
        String cityName = location.getCity();
        //反地理编码，
        reverseGeocode(new LatLng(latitude, longitude));
        // Province and city are written only into an empty field, so an address loaded for editing
        // is kept.
        if (TextUtils.isEmpty(textOf(addressEdit)))
            addressEdit.setText(String.format("%s%s", provinceName, cityName));
        // The prefix length is worked out again from the current text, in case the line above just
        // filled it in.
        String currentAddress = textOf(addressEdit);
        if (currentAddress.contains("市")) {
            addressPrefixLength = currentAddress.split("市")[0].length() + 1;
        }
        // Replaces any key listener set in fillForm with the same rule, now using the updated
        // prefix length.
        addressEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int length = addressEdit.getText().toString().trim().length();
                return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && addressPrefixLength == length;


            }
        });

        // Sends the city name as {"name": city}; a reply with data sets cityId, and a missing
        // reply or missing data leaves cityId unchanged.
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("name", cityName);
        JSONObject jsonObject = new JSONObject(stringMap);
        ApiClient.post(this, "a/area/getAreaByName", jsonObject.toString(), new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                AreaResp arearespp = JsonUtils.fromJson(s, AreaResp.class);
                if (arearespp != null) {
                    Area area = arearespp.getData();
                    if (area != null)
                        cityId = area.getId();
                }
            }
        });
    }

    /**
     * Uses a new GeoCoder for each call; a successful reverse geocode rebuilds addressOptions, and
     * a failure only shows a toast and keeps the previous options.
     */
    private void reverseGeocode(LatLng latLng) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                    showToast("抱歉，未能找到结果！");
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详细地址获取失败
                    showToast("抱歉，未能找到结果！");
                } else {
                    List<PoiInfo> list = reverseGeoCodeResult.getPoiList();
                    addressOptions = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Each option is the POI's address followed by its name, for example "A路"
                        // and "B楼" give "A路B楼".
                        addressOptions.add(list.get(i).address + list.get(i).name);
                    }

                }

            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }


    /*
     * 空字符串或null时返回""
     */
    @NonNull
    private String nonNullText(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * The location client follows the activity's resume, pause and destroy; the null checks cover
     * calls made before startLocating has created it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (locator != null) {
            locator.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locator != null) {
            locator.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locator != null) {
            locator.onDestroy();
        }
    }
}
