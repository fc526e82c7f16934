/*
 * Builds and submits a repair appointment. The screen is filled from the launching intent
 * (service, order id and preselected equipment) and from the user's default address, which is
 * fetched from the server. The user then picks an appointment time, a count and photos, and gives
 * either a text or a recorded voice description. Price labels are first computed locally from the
 * passed service, then recomputed by the server whenever the count or time changes. Submitting
 * copies the form into shared fields, uploads any photos and the voice file through CloudUploader,
 * and only then posts a bill built from those fields and the upload results. Child screens for
 * address, equipment and permission settings report back through onActivityResult by request code.
 */
package com.brirono.xbs.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.AudioPlayer;
import com.czt.mp3recorder.MP3Recorder;
import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.provider.file.picker.DatePicker;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.cloud.CloudUploader;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.base.App;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.EsMyEquipment;
import com.brirono.xbs.data.bean.MyEquipment;
import com.brirono.xbs.data.bean.RepairService;
import com.brirono.xbs.data.bean.RepairServiceItem;
import com.brirono.xbs.data.bean.RepairTaskAttachment;
import com.brirono.xbs.data.bean.RepairTaskBill;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.RepairServiceResp;
import com.brirono.xbs.data.resp.SysUserAddressResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.EquipmentAdapter;
import com.yalantis.ucrop.entity.LocalMedia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles every clickable view itself through onClick, dispatching on view id; the recording
 * widgets are created lazily the first time voice mode is entered.
 */
public class BuildRepairActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows selectedMedia as the photo strip, capped at nine picks; its add and remove taps go to
     * picAddListener and item taps open a preview.
     */
    private GridImageAdapter picAdapter;
    /**
     * Current photo picks; replaced wholesale by selectCallback and read by submitRepair, which
     * uploads each item's compressed path.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Equipment attached to the bill; the intent extra or the device-list result may replace the
     * list reference, so the adapter is re-fed each time it changes.
     */
    private ArrayList<EsMyEquipment> equipmentList;
    private EquipmentAdapter equipmentAdapter;
    private TextView userNameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView doorText;
    private TextView appointTimeText;
    private TextView projectNameText;
    private CircleImageView logoImage;
    private TextView price1Text;
    private TextView price2Text;
    private CheckedTextView styleToggle;
    private EditText detailEdit;
    private ImageView micImage;
    /**
     * Recorder and player stay null until toggleRecordMode first enters voice mode; the mic and
     * label clicks are only reachable after that, because their layout is hidden until then.
     */
    private MP3Recorder audioRecorder;
    private AudioPlayer audioPlayer;
    private TextView recordStateText;
    private TextView recordTimeText;
    private RelativeLayout audioLayout;
    private TextView costText;
    private EditText countEdit;
    /**
     * Order quantity, starting at 1; the minus button never takes it below 1, and typed values are
     * parsed in the count watcher.
     */
    private int serviceCount = 1;
    private DatePicker datePicker;
    /**
     * Last chosen appointment time with a 1-based month, used to preselect the picker; initialised
     * to the current moment.
     */
    private int year, month, day, hour, minute;

    private String orderId;
    private String serviceId;
    /**
     * Read from the intent and passed unchanged into the bill.
     */
    private boolean newRecord;
    private String serviceItemId;
    private String orgId;
    /**
     * Last address applied to the form; its coordinates are copied into lat and lon when it is
     * applied.
     */
    private SysUserAddress userAddress;

    /**
     * Set only once the record-audio permission is known to be granted; toggleRecordMode refuses
     * voice mode until it is true.
     */
    private boolean audioPermitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_repair);
        // Views must be bound before initData, which writes into them and may replace the
        // equipment adapter's data.
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar mToolbar = findView(R.id.toolbar);
        setSupportActionBar(mToolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("预约服务");

        userNameText = findView(R.id.tv_user_name);
        phoneText = findView(R.id.tv_phone);
        addressText = findView(R.id.tv_address);
        doorText = findView(R.id.tv_door);
        appointTimeText = findView(R.id.tv_appoint_time);

        detailEdit = findView(R.id.et_detail);
        audioLayout = findView(R.id.rl_audio);
        micImage = findView(R.id.iv_record_mic);
        recordStateText = findView(R.id.tv_record_state);
        recordTimeText = findView(R.id.tv_record_time);
        projectNameText = findView(R.id.tv_project_name);
        logoImage = findView(R.id.iv_logo);
        price1Text = findView(R.id.tv_price1);
        price2Text = findView(R.id.tv_price2);
        styleToggle = findView(R.id.tv_style);
        costText = findView(R.id.tv_cost);
        countEdit = findView(R.id.et_count);

        RecyclerView scanList = findView(R.id.rv_scan);
        RecyclerView imageList = findView(R.id.rv_img);
        // The list is created empty so the adapter has data even if the intent carries no
        // selection.
        equipmentList = new ArrayList<>();
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        scanList.setLayoutManager(layoutManager1);
        equipmentAdapter = new EquipmentAdapter(this, equipmentListener);
        equipmentAdapter.setData(equipmentList);
        scanList.setAdapter(equipmentAdapter);

        selectedMedia = new ArrayList<>();
        ImageGridLayoutManager layoutManager2 = new ImageGridLayoutManager(this, 1, ImageGridLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager2);
        picAdapter = new GridImageAdapter(this, picAddListener);
        // Caps the photo grid at nine images.
        picAdapter.setSelectMax(9);
        imageList.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews from selectedMedia, so the position must index the same list the
                // adapter shows.
                PictureConfig.getInstance().externalPicturePreview(BuildRepairActivity.this, position, selectedMedia);
            }
        });

        findView(R.id.rl_address).setOnClickListener(this);
        findView(R.id.rl_appoint_time).setOnClickListener(this);
        findView(R.id.tv_submit).setOnClickListener(this);
        findView(R.id.iv_add).setOnClickListener(this);
        findView(R.id.iv_reduce).setOnClickListener(this);
        styleToggle.setOnClickListener(this);
        micImage.setOnClickListener(this);
        recordStateText.setOnClickListener(this);

        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int star, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each restore through setText re-enters this watcher; a restored valid value
                // parses again and refreshes the price, then stops because the text no longer
                // changes. Empty text is left alone so the user can clear the field while typing.
                String count = s.toString().trim();
                try {
                    if (!isEmpty(count)) {
                        // A leading zero, for example "0" or "05", is rejected by restoring the
                        // previous count, which keeps serviceCount at 1 or more.
                        if (count.startsWith("0")) {
                            countEdit.setText(String.valueOf(serviceCount));
                        } else {
                            // isNumeric accepts only digits, so "3a" or "2.5" restores the
                            // previous count.
                            if (isNumeric(count)) {
                                serviceCount = Integer.valueOf(count);
                                refreshPrice();
                            } else countEdit.setText(String.valueOf(serviceCount));
                        }
                    }
                } catch (Exception e) {
                    // Reached when the digits overflow an int, for example "99999999999", because
                    // Integer.valueOf then throws; the old count is restored.
                    countEdit.setText(String.valueOf(serviceCount));
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // Starts the asynchronous default-address request; its callback fills the contact fields
        // whenever the server answers.
        loadDefaultAddress();

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to match the 1-based month used everywhere
        // else here.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        datePicker = new DatePicker(this, 3);
        datePicker.setStartDate(year, month, day);


        orderId = getIntent().getStringExtra("ORDER_ID");
        newRecord = getIntent().getBooleanExtra("NEW_RECORD", false);
        RepairService service = (RepairService) getIntent().getSerializableExtra("WRITE_ORDER");
        // Equipment chosen on an earlier screen, if any, replaces the empty list before it is
        // shown.
        ArrayList<EsMyEquipment> equipments = (ArrayList<EsMyEquipment>) getIntent().getSerializableExtra("SELECT_LIST");
        if (equipments != null) {
            equipmentList = equipments;
            equipmentAdapter.setData(equipmentList);
        }

        // Without the service or the order id nothing can be priced or submitted, so the screen
        // closes; the return skips all code below that reads service.
        if (service == null || orderId == null) {
            showToast("数据异常~~");
            finish();
            return;
        }

        projectNameText.setText(service.getServiceName());
        Glide.with(this).load(service.getLogoImg()).centerCrop().dontAnimate().placeholder(R.drawable.ic_place_120120).into(logoImage);

        // The first price shown is one fixed charge plus one unit charge, and activity prices
        // replace the regular ones when the service has an activity subject. For example, a
        // default of 30 and a unit of 20 show a cost of 50. If either price of the chosen pair is
        // null, the labels keep their layout text and no cost is shown.
        BigDecimal unitPrice = service.getUnitPrice();
        BigDecimal defaultPrice = service.getDefaultPrice();
        BigDecimal unitPrice2 = service.getActivityUnitPrice();
        BigDecimal defaultPrice2 = service.getActivityDefaultPrice();
        BigDecimal cost = null;
        if (TextUtils.isEmpty(service.getActivitySubject())) {
            if (defaultPrice != null && unitPrice != null) {
                price1Text.setText(String.format("¥ %s 元/次", defaultPrice));
                price2Text.setText(String.format("¥ %s 元/点", unitPrice));
                BigDecimal b2 = defaultPrice;
                cost = b2.add(unitPrice);
            }
        } else {
            if (defaultPrice2 != null && unitPrice2 != null) {
                price1Text.setText(String.format("¥ %s 元/次", defaultPrice2));
                price2Text.setText(String.format("¥ %s 元/点", unitPrice2));
                BigDecimal b1 = defaultPrice2;
                cost = b1.add(unitPrice2);
            }
        }
        if (cost != null) costText.setText(String.format("¥ %s 元", cost.toPlainString()));

        // These ids feed the price query, the device list and the bill; the item id stays null
        // when the service has no item.
        serviceId = service.getId();
        RepairServiceItem serviceItem = service.getRepairServiceItem();
        if (serviceItem != null) serviceItemId = serviceItem.getId();

        // orgId is set only for a logged-in user; without it the device-list action refuses to
        // open.
        if (LoginState.loggedIn) {
            orgId = AppConfig.orgId;
        } else {
            requireLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_address:
                // Request code 2 returns the chosen address to onActivityResult.
                startActivityForResult(new Intent(BuildRepairActivity.this,AddressUserActivity.class),2);
                break;
            case R.id.tv_submit:
                submitRepair();
                break;
            case R.id.iv_add:
                // Setting the text runs the count watcher, which re-reads serviceCount and
                // refreshes the price.
                serviceCount++;
                countEdit.setText(String.valueOf(serviceCount));
                break;
            case R.id.iv_reduce:
                if (serviceCount > 1) {
                    serviceCount--;
                    countEdit.setText(String.valueOf(serviceCount));
                }
                break;
            case R.id.rl_appoint_time:
                showAppointTimePicker();
                break;
            case R.id.iv_record_mic:
                // The mic button treats the label text as a three-state machine: record starts
                // recording, recording stops it and shows re-record, and re-record toggles
                // playback of the finished file.
                String state = recordStateText.getText().toString().trim();
                if ("录音".equals(state)) {
                    // Stops any recording still running before a fresh start.
                    if (audioRecorder.isRecording()) audioRecorder.stop();
                    recordStateText.setText("录音中");
                    micImage.setImageResource(R.drawable.audio_record);
                    audioRecorder.start();
                } else if ("录音中".equals(state)) {
                    recordStateText.setText("重录");
                    micImage.setImageResource(R.drawable.audio_stop);
                    audioRecorder.stop();
                } else if ("重录".equals(state)) {
                    // In the re-record state the mic only toggles playback; the icon shows stop
                    // while idle and play while playing.
                    if (audioPlayer.isPlaying()) {
                        micImage.setImageResource(R.drawable.audio_stop);
                        audioPlayer.stop();
                    } else {
                        micImage.setImageResource(R.drawable.audio_play);
                        audioPlayer.play();
                    }
                }
                break;
            case R.id.tv_record_state:
                // Only the re-record label restarts recording, resetting the timer to 00:00; the
                // listener's onFinish then overwrites audioPath with the new file.
                state = recordStateText.getText().toString().trim();
                if ("重录".equals(state)) {
                    if (audioRecorder.isRecording()) audioRecorder.stop();
                    recordStateText.setText("录音中");
                    micImage.setImageResource(R.drawable.audio_record);
                    recordTimeText.setText(formatSeconds(0));
                    audioRecorder.start();
                }
                break;
            case R.id.tv_style:
                toggleRecordMode();
                break;
        }
    }

    private void showAppointTimePicker() {
        // Preselects the last chosen time, so reopening the picker starts from it.
        datePicker.setSelectedTime(year, month, day, hour, minute);
        datePicker.setOnPickListener(new DatePicker.OnPickListener() {
            @Override
            public void onPicked(String year, String month, String day, String hour, String minute) {
                // Builds year-month-day hour:minute text from the picker strings; submitRepair and
                // refreshPrice later append ":00" for seconds.
                String appointTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                appointTimeText.setText(appointTime);
                // The new time is already in the label at this point, which is where refreshPrice
                // reads it from.
                refreshPrice();
                try {
                    // Stored back as ints for the next preselection; if a part fails to parse,
                    // that field and the ones after it keep their previous values.
                    BuildRepairActivity.this.year = Integer.valueOf(year);
                    BuildRepairActivity.this.month = Integer.valueOf(month);
                    BuildRepairActivity.this.day = Integer.valueOf(day);
                    BuildRepairActivity.this.hour = Integer.valueOf(hour);
                    BuildRepairActivity.this.minute = Integer.valueOf(minute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        datePicker.show();
    }

    /**
     * Form values captured by submitRepair and read by submitBill, so submitBill depends on a
     * completed submitRepair pass; lat and lon stay 0.0 until an address is applied.
     */
    private double lat;
    private double lon;
    private String detailAddress;
    private String houseNumber;
    private String appointTime;
    private String faultDesc;
    private String audioPath;
    private String linkMan;
    private String linkTel;
    private String countText;

    /**
     * Checks contact, phone, address, house number, time and count in that order, stopping at the
     * first empty one with a toast.
     */
    private void submitRepair() {
        linkMan = userNameText.getText().toString();
        if (isEmpty(linkMan)) {
            showToast("联系人不能为空");
            return;
        }
        linkTel = phoneText.getText().toString();
        if (isEmpty(linkTel)) {
            showToast("联系人电话不能为空");
            return;
        }
        detailAddress = addressText.getText().toString();
        if (isEmpty(detailAddress)) {
            showToast("联系地址不能为空");
            return;
        }
        houseNumber = doorText.getText().toString();
        if (isEmpty(houseNumber)) {
            showToast("地址门牌号不能为空");
            return;
        }
        appointTime = appointTimeText.getText().toString();
        if (isEmpty(appointTime)) {
            showToast("请选择预约时间");
            return;
        }
        // Appends seconds, turning hour:minute into hour:minute:00, the same form refreshPrice
        // sends.
        appointTime += ":00";
        countText = countEdit.getText().toString();
        if (isEmpty(countText)) {
            showToast("请选择数量!");
            return;
        }

        // Type 1 marks photos and type 2 the voice file; submitBill sorts the uploaded results by
        // the same types.
        ArrayList<CloudFile> fileList = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            fileList.add(new CloudFile(1, media.getCompressPath(), ""));
        }

        faultDesc = detailEdit.getText().toString().trim();

        // A description is required as text, voice or both; the voice file joins the upload list
        // whenever a recording exists.
        if (isEmpty(audioPath) && isEmpty(faultDesc)) {
            showToast("请添加故障描述或语音！");
            return;
        } else if (!isEmpty(audioPath)) fileList.add(new CloudFile(2, audioPath, ""));

        showLoading("请等待...");
        // With no photos and no voice there is nothing to upload, so the bill is sent at once
        // without attachments.
        if (fileList.size() == 0) {
            submitBill(null);
        } else {
            CloudUploader.getInstance()
                    .setParams(2, 1, 6, orderId)
                    .setFiles(fileList)
                    .upload(new UploadCallback() {
                        @Override
                        public void onProgress(int status, int total) {
                        }

                        @Override
                        public void onSuccess(List<CloudFile> result) {
                            // The upload results carry the new URLs that become the bill's
                            // attachments.
                            submitBill(result);
                        }

                        @Override
                        public void onFailure(final String error) {
                            // Switches to the UI thread before touching views, then dismisses the
                            // loader and shows the error.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    showToast(error);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Assembles the bill from the fields submitRepair captured plus the global area and user ids,
     * referring to the service, item, organisation and equipment by id only.
     */
    private void submitBill(List<CloudFile> result) {
        RepairTaskBill taskBill = new RepairTaskBill();
        taskBill.setId(orderId);
        taskBill.setNewRecord(newRecord);
        taskBill.setAppointToDoorTime(appointTime);
        taskBill.setFaultDesc(faultDesc);
        taskBill.setServiceCount(serviceCount);
        taskBill.setCity(new Area(AppConfig.areaId));
        taskBill.setRepairOrg(new SysOrg(orgId));
        taskBill.setRepairPerson(new User(AppConfig.userId));
        taskBill.setLinkMan(linkMan);
        taskBill.setLinkTel(linkTel);
        taskBill.setDetailAddress(detailAddress);
        taskBill.setLat(lat);
        taskBill.setLon(lon);
        taskBill.setHouseNumer(houseNumber);
        taskBill.setRepairService(new RepairService(serviceId));
        taskBill.setRepairServiceItem(new RepairServiceItem(serviceItemId));

        // Only each equipment's id is sent.
        List<MyEquipment> myEquipments = new ArrayList<>();
        for (int i = 0; i < equipmentList.size(); i++) {
            myEquipments.add(new MyEquipment(equipmentList.get(i).getId()));
        }
        taskBill.setMyEquipments(myEquipments);
        // Photo results become one image list, while a voice result becomes a one-element voice
        // list, so if several type-2 files came back only the last would remain. With a null
        // result neither list is set.
        if (result != null) {
            List<RepairTaskAttachment> attachments = new ArrayList<>();
            for (CloudFile file : result) {
                if (file.getFileType() == 1) {
                    attachments.add(new RepairTaskAttachment(file.getNewUrl(), "", "add"));
                } else if (file.getFileType() == 2) {
                    List<RepairTaskAttachment> voices = new ArrayList<>();
                    voices.add(new RepairTaskAttachment(file.getNewUrl(), "", "add"));
                    taskBill.setRepairTaskVoices(voices);
                }
            }
            taskBill.setRepairTaskImages(attachments);
        }

        // On success the loader is hidden, the commit screen opens with DATA_TYPE 0 and this
        // screen closes; on error the raw response goes to handleFailure.
        ApiClient.request(this, "a/u/repairTaskBill/operation/submitRepairTaskBill", JsonUtils.toJson(taskBill), new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, okhttp3.Response rep) {
                hideLoading();
                Intent intent = new Intent(BuildRepairActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 0);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, okhttp3.Response rep, Exception e) {
                hideLoading();
                handleFailure(rep);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored, and request code 111 has no case, so returning from
        // the settings screen does nothing here.
        if (data == null) return;
        switch (requestCode) {
            case 1:
                // Code 1 is the device list; its selection replaces the current equipment list.
                equipmentList = (ArrayList<EsMyEquipment>) data.getSerializableExtra("SELECT_LIST");
                equipmentAdapter.setData(equipmentList);
                break;
            case 2:
              // Code 2 is the address screen; as in the default-address callback, only non-null
              // fields overwrite the form, while the coordinates are always copied.
              userAddress  = (SysUserAddress) data.getSerializableExtra("USER_ADDRESS");
                lat=userAddress.getLat();
                lon=userAddress.getLon();

                if (userAddress.getLinkMan()!=null){
                    userNameText.setText(userAddress.getLinkMan());
                }
                if (userAddress.getLinkTel()!=null){
                    phoneText.setText(userAddress.getLinkTel());
                }
                if (userAddress.getDetailAddress()!=null){
                    addressText.setText(userAddress.getDetailAddress());
                }
                if (userAddress.getHouseNumer()!=null){
                    doorText.setText(userAddress.getHouseNumer());
                }

                break;
            case 101:
                // Code 101 asks for the audio permission again.
                requestRecordPermission();
                break;
        }
    }

    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumeric(@NonNull String str) {
        // The pattern allows zero digits, so an empty string also matches; callers check for empty
        // text first. Signs, spaces and decimal points never match.
        Matcher isNum = Pattern.compile("[0-9]*").matcher(str);
        return isNum.matches();
    }

    /**
     * 获取用户默认地址
     */
    private void loadDefaultAddress() {
        // Fills the contact fields from the user's default address; a missing response or address
        // leaves the form as it is, and coordinates are copied only when an address exists.
        ApiClient.request(this, "a/u/address/getUserDefaultAddress", new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response rep) {
                SysUserAddressResp resp = JsonUtils.fromJson(response, SysUserAddressResp.class);
                if (resp != null) {
                    userAddress = resp.getData();
                    if (userAddress!=null){
                        lat = userAddress.getLat();
                        lon = userAddress.getLon();

                        if (userAddress.getLinkMan()!=null){
                            userNameText.setText(userAddress.getLinkMan());
                        }
                        if (userAddress.getLinkTel()!=null){
                            phoneText.setText(userAddress.getLinkTel());
                        }
                        if (userAddress.getDetailAddress()!=null){
                            addressText.setText(userAddress.getDetailAddress());
                        }
                        if (userAddress.getHouseNumer()!=null){
                            doorText.setText(userAddress.getHouseNumer());
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response rep, Exception e) {
                handleFailure(rep);
            }
        });
    }

    private void refreshPrice() {
        // Skips the server query while the count is zero, empty, has a leading zero or a decimal
        // point, or when no appointment time is chosen, so server prices appear only once a time
        // is set.
        if (serviceCount == 0) {
            return;
        }
        String text = countEdit.getText().toString();
        if (isEmpty(text)) return;
        if (text.startsWith("0")) return;
        if (text.contains(".")) return;
        String appointTime = appointTimeText.getText().toString();
        if (isEmpty(appointTime)) return;
        appointTime += ":00";

        // Sends the time, quantity, service item and area; the service in the reply supplies the
        // prices that replace the labels.
        RepairService paramsService = new RepairService();
        paramsService.setCurDateTime(appointTime);
        paramsService.setOrderQuantity(serviceCount);
        paramsService.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        paramsService.setSysAreaId(AppConfig.areaId);

        ApiClient.request(this, "a/repairService/getRepairService", JsonUtils.toJson(paramsService), new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response rep) {
                RepairServiceResp repairServiceResp = JsonUtils.fromJson(response, RepairServiceResp.class);

                if (repairServiceResp != null) {
                    RepairService updateService = repairServiceResp.getData();
                    if (updateService != null) {

                        // Cost is the fixed charge plus the unit charge times the count, rounded
                        // half-up to two decimals: a default of 30, a unit of 20 and a count of 3
                        // show 90.00. Activity prices are used whenever an activity subject is
                        // present.
                        BigDecimal unitPrice = updateService.getUnitPrice();
                        BigDecimal defaultPrice = updateService.getDefaultPrice();
                        BigDecimal unitPrice2 = updateService.getActivityUnitPrice();
                        BigDecimal defaultPrice2 = updateService.getActivityDefaultPrice();
                        BigDecimal cost;
                        if (TextUtils.isEmpty(updateService.getActivitySubject())) {
                            //无活动
                            price1Text.setText(String.format("¥ %s 元/次", defaultPrice));
                            price2Text.setText(String.format("¥ %s 元/点", unitPrice));
                            // new BigDecimal(double) keeps the double's full binary expansion, for
                            // instance 0.1 becomes a long fraction, and the setScale below reduces
                            // it to cents.
                            BigDecimal b2 = new BigDecimal(unitPrice.doubleValue());
                            BigDecimal b1 = b2.multiply(BigDecimal.valueOf(serviceCount));
                            BigDecimal b11 = new BigDecimal(defaultPrice.doubleValue());
                            cost = b11.add(b1).setScale(2, BigDecimal.ROUND_HALF_UP);//保留2位小数
                        } else {
                            price1Text.setText(String.format("¥ %s 元/次", defaultPrice2));
                            price2Text.setText(String.format("¥ %s 元/点", unitPrice2));
                            BigDecimal b2 = new BigDecimal(unitPrice2.doubleValue());
                            BigDecimal b1 = b2.multiply(BigDecimal.valueOf(serviceCount));
                            BigDecimal b11 = new BigDecimal(defaultPrice2.doubleValue());
                            cost = b11.add(b1).setScale(2, BigDecimal.ROUND_HALF_UP);//保留2位小数
                        }
                        costText.setText(String.format("¥ %s 元", cost));
                    }
                }
            }

            @Override
            public void onError(Call call, Response rep, Exception e) {
                handleFailure(rep);
            }
        });
    }

    /**
     * Action 0 previews equipment images, action 1 opens the device list with the current
     * selection under request code 1, and action 2 removes the item at the position.
     */
    private EquipmentAdapter.Listener equipmentListener = new EquipmentAdapter.Listener() {
        @Override
        public void onItemAction(int action, int position) {
            switch (action) {
                case 0:
                    previewImage(position);
                    break;
                case 1:
                    // Picking equipment needs an organisation id, which is set only for logged-in
                    // users.
                    if (TextUtils.isEmpty(orgId)) {
                        showToast("您当前没有组织");
                        return;
                    }
                    Intent intent = new Intent(BuildRepairActivity.this, MyDeviceListActivity.class);
                    intent.putExtra("ORG_ID", orgId);
                    intent.putExtra("SERVICE_ID", serviceId);
                    intent.putExtra("SELECT_LIST", equipmentList);
                    startActivityForResult(intent, 1);
                    break;
                case 2:
                    // Removes the item from the same list the adapter shows and notifies just that
                    // row.
                    equipmentList.remove(position);
                    equipmentAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * Type 0 opens the photo picker preloaded with the current picks; type 1 removes the photo at
     * the position.
     */
    private GridImageAdapter.onAddPicClickListener picAddListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    FunctionOptions options = new FunctionOptions.Builder()
                            .setSelectMedia(selectedMedia)
                            .create();
                    PictureConfig.getInstance()
                            .init(options)
                            .openPhoto(BuildRepairActivity.this, selectCallback);
                    break;
                case 1:
                    selectedMedia.remove(position);
                    picAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };
    /**
     * The returned list replaces selectedMedia entirely, so additions and removals made in the
     * picker both take effect; the single-item callback does nothing.
     */
    private PictureConfig.OnSelectResultCallback selectCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> localMedias) {
            if (localMedias != null) {
                selectedMedia = localMedias;
                picAdapter.setList(selectedMedia);
                picAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia localMedia) {

        }
    };

    /**
     * Formats as zero-padded minutes:seconds: 75 gives 01:15 and 605 gives 10:05. Minutes are not
     * folded into hours, so 6000 seconds gives 100:00.
     */
    private String formatSeconds(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        if (m < 10) {
            if (s < 10) return "0" + m + ":0" + s;
            else return "0" + m + ":" + s;
        } else {
            if (s < 10) return m + ":0" + s;
            else return m + ":" + s;
        }
    }

    /**
     * The toggle's checked state means voice mode; leaving it shows the text box, and entering it
     * first needs the audio permission.
     */
    private void toggleRecordMode() {
        if (styleToggle.isChecked()) {
            //切换至文字描述
            detailEdit.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            styleToggle.setText("切换至语音描述");
            styleToggle.setChecked(false);
        } else {
            //切换至语音描述
            if (Build.VERSION.SDK_INT >= 23) {//请求录制音频权限
                requestRecordPermission();
            } else audioPermitted = true;

            if (!audioPermitted) return;

            detailEdit.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            styleToggle.setText("切换至文字描述");
            styleToggle.setChecked(true);

            // Recorder and player are built once and kept until onDestroy releases them.
            if (audioRecorder == null) {
                audioRecorder = new MP3Recorder();
                audioRecorder.setSaveDir(App.recordDir);
                audioRecorder.setListener(new com.czt.mp3recorder.MP3Recorder.RecordListener() {
                    @Override
                    public void onRecording(int mills, int seconds) {
                        recordTimeText.setText(formatSeconds(seconds));
                        // Integer arithmetic gives mills times 10, for example 50 becomes 500,
                        // which is set as the mic drawable's level.
                        double volume = mills * 2000 / 200;
                        micImage.getDrawable().setLevel((int) volume);
                    }

                    @Override
                    public void onFinish(String path) {
                        // The finished file becomes the playback source and the voice file that
                        // submitRepair uploads; the label switches to re-record.
                        audioPlayer.setSource(path);
                        audioPath = path;
                        recordStateText.setText("重录");
                        micImage.setImageResource(R.drawable.audio_stop);
                    }

                    @Override
                    public void onError(String s) {
                        showToast(s);

                        // A recording error resets the controls to the initial record state and
                        // 00:00.
                        recordStateText.setText("录音");
                        micImage.setImageResource(R.drawable.audio_bg);
                        recordTimeText.setText(formatSeconds(0));
                    }
                });
            }

            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
                audioPlayer.setContext(context);
                audioPlayer.setListener(new AudioPlayer.PlayListener() {
                    @Override
                    public void onPrepared(int seconds) {
                        recordTimeText.setText(formatSeconds(seconds));
                        // Keeps the length so progress can show the remaining time: with 30
                        // seconds and a difference of 12, the timer reads 00:18.
                        recordedSeconds = seconds;
                    }

                    @Override
                    public void onProgress(int difference) {
                        recordTimeText.setText(formatSeconds(recordedSeconds - difference));
                    }

                    @Override
                    public void onComplete() {
                        micImage.setImageResource(R.drawable.audio_stop);
                    }

                    @Override
                    public void onError(String ready) {
                        showToast(ready);
                        recordStateText.setText("录音");
                        micImage.setImageResource(R.drawable.audio_bg);
                        recordTimeText.setText(formatSeconds(0));
                    }
                });
            }
        }
    }

    /**
     * Opens the photo viewer on all equipment images, starting at the tapped index; an empty list
     * does nothing.
     */
    private void previewImage(int psn) {
        if (equipmentList == null || equipmentList.size() <= 0) return;
        List<String> imgUrls = new ArrayList<>();
        for (EsMyEquipment esMyEquipment : equipmentList) {
            imgUrls.add(esMyEquipment.getImageUrl());
        }
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("image_index", psn);
        intent.putExtra("image_urls", (ArrayList<String>) imgUrls);
        context.startActivity(intent);
    }

    /**
     * Length in seconds of the prepared recording, set by the player's onPrepared and used for the
     * countdown.
     */
    private int recordedSeconds = 0;

    /**
     * A granted permission sets audioPermitted at once; otherwise both branches make the same
     * request with code 101, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestRecordPermission() {
        //判断是否有录制音频的权限
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {//没有录制权限，去申请
            //先判断之前是否申请过
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                //说明之前要么用户拒绝，要么点击了拒绝并且不再提醒
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);//请求码
            } else//如果是第一次申请，或者被点击了”不再提醒“
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        101);//请求码
        } else audioPermitted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // A denial sends the user to this app's system settings page under request code
                // 111.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    audioPermitted = true;
                else {
                    showToast("您拒绝了录制语音权限");
                    //跳转到权限设置页面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 111);//请求码
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any recording and frees the recorder and player; either may still be null if
        // voice mode was never opened.
        if (audioRecorder != null) {
            audioRecorder.cancel();
            audioRecorder.release();
        }
        if (audioPlayer != null) audioPlayer.release();
        super.onDestroy();
    }
}
