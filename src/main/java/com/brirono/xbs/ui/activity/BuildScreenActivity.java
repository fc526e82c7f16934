/*
 * Collects a repair order for a large-screen job: it reads the chosen service from the launching
 * intent, fetches a server-issued order id, and lets the user fill in time, service item, city,
 * map address, size, contacts and a fault description typed as text or recorded as an MP3 clip.
 * Pickers are other activities started with request codes 1 to 3, and onActivityResult stores
 * their results in fields. On submit, the fields are checked in order, any clip is uploaded first
 * so its URL can be attached, and a RepairTaskBill is posted as JSON. The recording state lives in
 * the text of recordStateView, which the click handlers read and rewrite.
 */
package com.brirono.xbs.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.AudioPlayer;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.DatePicker;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.listener.UploadCallback;
import com.brirono.xbs.base.App;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.RepairLargeScreen;
import com.brirono.xbs.data.bean.RepairService;
import com.brirono.xbs.data.bean.RepairServiceItem;
import com.brirono.xbs.data.bean.RepairTaskAttachment;
import com.brirono.xbs.data.bean.RepairTaskBill;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.OrderIdResp;
import com.brirono.xbs.tool.json.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BuildScreenActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView logoView;
    private TextView nameView;
    private TextView priceView;
    private TextView appointTimeView;
    private TextView serviceTypeView;
    private EditText screenModelEdit;
    private EditText longEdit;
    private EditText widthEdit;
    private EditText customNameEdit;
    private TextView cityView;
    private TextView addressView;
    private EditText doorEdit;
    private EditText contactNameEdit;
    private EditText contactNumEdit;
    private TextView costView;
    private CheckedTextView styleToggle;
    private TextView recordStateView;
    private TextView recordTimeView;
    private ImageView micView;
    private EditText detailEdit;
    private RelativeLayout audioLayout;

    /**
     * Stays null until fetchOrderId succeeds; submit will not build a bill while it is null.
     * newRecord arrives in the same response and is sent back unchanged in the bill.
     */
    private String orderId;
    private boolean newRecord;
    /**
     * Taken from the passed service's org in loadOrderData and sent as the repair org.
     */
    private String orgId;

    /**
     * Last chosen appointment date and time, first set to the current time with a 1-based month
     * (Calendar.MONTH + 1). Each time the picker opens it starts from these values.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private DatePicker datePicker;
    private String appointTime;
    private String serviceId;
    private String serviceItemId;
    private String serviceType;
    private String screenModel;
    private String sizeLong;
    private String sizeWidth;
    private String customName;
    /**
     * Coordinates returned by the address picker; both are 0 until a location comes back. They go
     * to the picker again and into the bill.
     */
    private double lat,lon;
    private String cityId;
    private String cityName;
    private String address;
    private String houseNumber;
    private String linkMan;
    private String linkTel;
    private String faultDesc;

    /**
     * Set to true only once RECORD_AUDIO is known to be granted; nothing here sets it back to
     * false.
     */
    private boolean permissionGranted;
    private com.czt.mp3recorder.MP3Recorder recorder;
    /**
     * Clip length from the player's onPrepared, used to show the time left during playback.
     */
    private int recordSeconds=0;
    private AudioPlayer audioPlayer;
    /**
     * Set only by the recorder's onFinish; a non-empty value means a clip exists and submit
     * uploads it.
     */
    private String voicePath; //录音文件地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_screen);
        initViews();
        // Runs after initViews because it writes into the views found there.
        loadOrderData();
    }

    private void initViews() {
        Toolbar toolbar= (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("填写订单");

        logoView= (CircleImageView) findView(R.id.iv_logo);
        nameView= (TextView) findView(R.id.tv_name);
        priceView= (TextView) findView(R.id.tv_price);

        appointTimeView= (TextView) findView(R.id.tv_appoint_time);
        serviceTypeView= (TextView) findView(R.id.tv_service_type);
        screenModelEdit= (EditText) findView(R.id.et_screen_model);
        longEdit= (EditText) findView(R.id.et_long);
        widthEdit= (EditText) findView(R.id.et_width);
        customNameEdit= (EditText) findView(R.id.et_custom_name);
        cityView= (TextView) findView(R.id.tv_custom_city);
        addressView= (TextView) findView(R.id.tv_custom_address);
        doorEdit= (EditText) findView(R.id.et_custom_door);
        contactNameEdit= (EditText) findView(R.id.et_contact_name);
        contactNumEdit= (EditText) findView(R.id.et_contact_num);
        costView= (TextView) findView(R.id.tv_cost);
        detailEdit= (EditText) findView(R.id.et_detail);

        styleToggle= (CheckedTextView) findView(R.id.tv_style);
        audioLayout= (RelativeLayout) findView(R.id.rl_audio);
        micView= (ImageView) findView(R.id.iv_record_mic);
        recordStateView= (TextView) findView(R.id.tv_record_state);
        recordTimeView= (TextView) findView(R.id.tv_record_time);

        styleToggle.setOnClickListener(this);
        micView.setOnClickListener(this);
        recordStateView.setOnClickListener(this);
        findView(R.id.rl_appoint_time).setOnClickListener(this);
        findView(R.id.rl_service_type).setOnClickListener(this);
        findView(R.id.rl_city).setOnClickListener(this);
        findView(R.id.iv_address).setOnClickListener(this);
        findView(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back, pickers, input-mode toggle, recorder controls and submit all come through this one
        // listener.
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_appoint_time:
                showDatePicker();
                break;
            case R.id.rl_service_type:  //服务类型
                Intent i1=new Intent(this,ServiceItemActivity.class);
                i1.putExtra("SERVICE_ID1",serviceId);
                i1.putExtra("SERVICE_ID2",serviceItemId);
                // Request code 1; passes the current service and item ids so the picker can show
                // the present choice. The answer lands in case 1 of onActivityResult.
                startActivityForResult(i1,1);
                break;
            case R.id.rl_city:
                Intent i3=new Intent(this,SelectProvinceActivity.class);
                i3.putExtra("CITY_ID",cityId);
                startActivityForResult(i3,2);
                break;
            case R.id.iv_address:  //地址选择
                // Checks the city label rather than cityId, so a city must have come back through
                // request code 2 before the map picker opens.
                if(isEmpty(cityView.getText().toString())){
                    showToast("请先选择城市!");
                    return;
                }

                Intent i4=new Intent(this,AddressLocationActivity.class);
                i4.putExtra("CITY_NAME",cityName);
                i4.putExtra("LAT", lat);
                i4.putExtra("LON", lon);
                i4.putExtra("ADDRESS",addressView.getText().toString());
                // Request code 3; passes the current coordinates and address text so the map opens
                // at the last chosen place.
                startActivityForResult(i4,3);
                break;
            case R.id.tv_style:
                toggleInputMode();
                break;
            case R.id.iv_record_mic:
                // The label text is the state. With "录音" a tap starts recording and shows "录音中";
                // another tap stops it and shows "重录"; with "重录" taps play or stop the clip. Every
                // branch expects toggleInputMode to have created recorder and audioPlayer already.
                String btnTxt=recordStateView.getText().toString().trim();
                if("录音".equals(btnTxt)){
                    // Stops a recording that is still running before a new one starts on the same
                    // recorder.
                    if(recorder.isRecording())
                        recorder.stop();

                    recordStateView.setText("录音中");
                    micView.setImageResource(R.drawable.audio_record);
                    recorder.start();
                }else if("录音中".equals(btnTxt)){
                    recordStateView.setText("重录");
                    micView.setImageResource(R.drawable.audio_stop);
                    recorder.stop();
                }else if("重录".equals(btnTxt)){
                    // In the "重录" state a mic tap toggles playback of the finished clip, and the
                    // icon follows audioPlayer.isPlaying().
                    if(audioPlayer.isPlaying()){
                        micView.setImageResource(R.drawable.audio_stop);
                        audioPlayer.stop();
                    }else{
                        micView.setImageResource(R.drawable.audio_play);
                        audioPlayer.play();
                    }
                }
                break;
            case R.id.tv_record_state:
                // Re-recording is offered only from "重录": the timer goes back to 00:00 and a new
                // recording starts, and its onFinish replaces voicePath.
                String txt=recordStateView.getText().toString().trim();
                if("重录".equals(txt)){
                    if(recorder.isRecording())
                        recorder.stop();

                    recordStateView.setText("录音中");
                    micView.setImageResource(R.drawable.audio_record);
                    recordTimeView.setText(formatTime(0));
                    recorder.start();
                }
                break;
            case R.id.tv_submit:
                // Exceptions from submit are printed and dropped, so the screen stays open with
                // its input.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Without a RepairService under "WRITE_ORDER" the screen shows a toast and closes. Otherwise
     * it starts the asynchronous order-id request and fills the header from the service.
     */
    private void loadOrderData(){
        RepairService spinnerData= (RepairService) getIntent().getSerializableExtra("WRITE_ORDER");
        if(spinnerData==null){
            showToast("数据异常~~");
            finish();
        }else{
            fetchOrderId();

            Calendar c=Calendar.getInstance();
            year=c.get(Calendar.YEAR);
            month=c.get(Calendar.MONTH)+1;
            day=c.get(Calendar.DAY_OF_MONTH);
            hour=c.get(Calendar.HOUR_OF_DAY);
            minute=c.get(Calendar.MINUTE);
            datePicker=new DatePicker(this,3);
            datePicker.setDate(year,month,day);

            nameView.setText(spinnerData.getServiceName());
            Glide.with(this)
                    .load(spinnerData.getLogoImg())
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_place_120120)
                    .into(logoView);

            // The price label shows the unit price; the cost label shows unit plus default price.
            // When an activity subject is set, the activity prices replace both. Example: unit 100
            // and default 20 give "¥ 100" and a cost of "¥ 120.0", since %s prints the double sum
            // with its decimal.
            Number unitPrice=spinnerData.getUnitPrice();
            Number defaultPrice=spinnerData.getDefaultPrice();

            Number activityUnitPrice=spinnerData.getActivityUnitPrice();
            Number activityDefaultPrice=spinnerData.getActivityDefaultPrice();
            double money=0;

            if(TextUtils.isEmpty(spinnerData.getActivitySubject())){
                priceView.setText(String.format("¥ %s",unitPrice));
                money=unitPrice.doubleValue()+defaultPrice.doubleValue();
            }else{
                priceView.setText(String.format("¥ %s",activityUnitPrice));
                money=activityUnitPrice.doubleValue()+activityDefaultPrice.doubleValue();
            }
            costView.setText(String.format("¥ %s",money));

            // Kept for submitRepairBill.
            orgId=spinnerData.getOrg().getId();
            serviceId=spinnerData.getId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, so a cancelled picker leaves earlier choices as they
        // were. Request 111 from the settings screen matches no case.
        if(data!=null){
            switch (requestCode){
                case 1:
                    serviceItemId=data.getStringExtra("SERVICE_ID2");
                    serviceTypeView.setText(data.getStringExtra("SERVICE_NAME2"));
                    break;
                case 2:
                    cityId=data.getStringExtra("CITY_ID");
                    cityName=data.getStringExtra("CITY_NAME");
                    cityView.setText(cityName);
                    break;
                case 3:
                    lat=data.getDoubleExtra("LAT",0);
                    lon=data.getDoubleExtra("LON",0);
                    // The coordinates are stored even when zero, but the address label changes
                    // only when both are non-zero.
                    if(lat!=0 && lon!=0)
                        addressView.setText(data.getStringExtra("ADDRESS"));
                    break;
            }
        }
    }

    /**
     * A checked toggle means voice mode. Unchecking shows the text box again and keeps any
     * recorded clip.
     */
    private void toggleInputMode(){
        if(styleToggle.isChecked()){  //切换回输入模式
            detailEdit.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            styleToggle.setText("切换至语音描述");
            styleToggle.setChecked(false);
        }else{
            // From API 23 the permission is checked at run time. requestRecordPermission sets the
            // flag at once only when the permission is already held; if a dialog is shown the flag
            // is still false here, so voice mode opens on a later tap after the grant.
            if(Build.VERSION.SDK_INT>=23)
                requestRecordPermission();
            else
                permissionGranted=true;

            if(permissionGranted){
                detailEdit.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                styleToggle.setText("切换至文字描述");
                styleToggle.setChecked(true);

                // The recorder and player are each made once and reused across toggles; onDestroy
                // releases them.
                if(recorder==null){
                    recorder=new com.czt.mp3recorder.MP3Recorder();
                    recorder.setSaveDir(App.audioCacheDir);
                    recorder.setListener(new com.czt.mp3recorder.MP3Recorder.RecordListener() {
                        @Override
                        public void onRecording(int volume, int time) {
                            recordTimeView.setText(formatTime(time));
                            // Integer math gives volume * 10, for example volume 50 gives level
                            // 500, within the 0 to 10000 drawable level range.
                            micView.getDrawable().setLevel(volume*2000/200);
                        }

                        @Override
                        public void onFinish(String path) {
                            // The player gets the new clip before the label switches to "重录", so a
                            // playback tap after this finds its source set.
                            audioPlayer.setSource(path);

                            voicePath=path;
                            recordStateView.setText("重录");
                            micView.setImageResource(R.drawable.audio_stop);
                        }

                        @Override
                        public void onError(String warn) {
                            // On a recorder error the controls go back to the idle "录音" state with
                            // a zero timer.
                            showToast(warn);
                            recordStateView.setText("录音");
                            micView.setImageResource(R.drawable.audio_bg);
                            recordTimeView.setText(formatTime(0));
                        }
                    });
                }

                if(audioPlayer==null){
                    audioPlayer=new AudioPlayer();
                    audioPlayer.a(playerHandler);
                    audioPlayer.setListener(new AudioPlayer.PlayListener() {
                        @Override
                        public void onPrepared(int duration) { //音频时常
                            recordTimeView.setText(formatTime(duration));
                            // Stored so onProgress can count down from the full length.
                            recordSeconds=duration;
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Shows time left, for example duration 30 and progress 12 show
                            // "00:18".
                            recordTimeView.setText(formatTime(recordSeconds-progress));
                        }

                        @Override
                        public void onComplete() {
                            // Only the icon is reset; the label stays "重录", so the next mic tap
                            // plays the clip again.
                            micView.setImageResource(R.drawable.audio_stop);
                        }

                        @Override
                        public void onError(String warn) {
                            showToast(warn);
                            recordStateView.setText("录音");
                            micView.setImageResource(R.drawable.audio_bg);
                            recordTimeView.setText(formatTime(0));
                        }
                    });
                }
            }
        }
    }

    /**
     * Pads minutes and seconds below 10 with a leading zero: 75 gives "01:15" and 605 gives
     * "10:05". Minutes are not capped, so 6000 gives "100:00".
     */
    private String formatTime(int second){
        int minute=second/60;
        int secondTemp=second%60;
        return minute<10?(secondTemp<10?("0"+minute+":0"+secondTemp):("0"+minute+":"+secondTemp)):(secondTemp<10?(minute+":0"+secondTemp):(minute+":"+secondTemp));
    }

    private void submit() throws Exception{
        // Recorder and player, if created, each get stop() before any check, so this happens even
        // when validation below stops the submit.
        if(recorder!=null)
            recorder.stop();
        if(audioPlayer!=null)
            audioPlayer.stop();

        // Without an id it starts a new fetch and stops this submit; the user must tap submit
        // again after the fetch returns.
        if(orderId==null){
            showToast("新建任务单失败");
            fetchOrderId();
            return;
        }

        // Each check copies the view text into its field for submitRepairBill; the first empty
        // field shows its toast and ends the submit.
        appointTime=appointTimeView.getText().toString();
        if(isEmpty(appointTime)){
            showToast("请选择预约时间");
            return;
        }

        serviceType=serviceTypeView.getText().toString();
        if(isEmpty(serviceType)){
            showToast("请选择服务类型");
            return;
        }

        screenModel=screenModelEdit.getText().toString();
        if(isEmpty(screenModel)){
            showToast("请输入产品型号");
            return;
        }

        sizeLong=longEdit.getText().toString();
        sizeWidth=widthEdit.getText().toString();
        if(isEmpty(sizeLong) || isEmpty(sizeWidth)){
            showToast("请填写规模");
            return;
        }

        customName=customNameEdit.getText().toString();
        if(isEmpty(customName)){
            showToast("请填写客户名称");
            return;
        }

        cityName=cityView.getText().toString();
        if(isEmpty(cityName)){
            showToast("请选择城市");
            return;
        }

        address=addressView.getText().toString();
        if(isEmpty(address)){
            showToast("请填写具体地址");
            return;
        }

        houseNumber=doorEdit.getText().toString();
        if(isEmpty(houseNumber)){
            showToast("请填写门牌号");
            return;
        }

        linkMan=contactNameEdit.getText().toString();
        if(isEmpty(linkMan)){
            showToast("请填写联系人姓名");
            return;
        }

        linkTel=contactNumEdit.getText().toString();
        if(isEmpty(linkTel)){
            showToast("请填写联系人电话");
            return;
        }

        faultDesc=detailEdit.getText().toString();
        // Either a typed description or a recorded clip is enough; when both exist, both are sent.
        if(isEmpty(faultDesc) && isEmpty(voicePath)){
            showToast("请填写任务描述或语音");
            return;
        }

        // The loading dialog is hidden in the upload failure callback or in either callback of the
        // bill post.
        showLoading("请等待...");

        if(isEmpty(voicePath)){
            submitRepairBill(null);
        }else{
            List<CloudFile> otherAttachments=new ArrayList<>();
            otherAttachments.add(new CloudFile(2,voicePath,""));
            // The upload is tied to orderId. onSuccess passes the uploaded files straight to
            // submitRepairBill, while onFailure moves to the UI thread before touching views.
            CloudUploader.getInstance().setup(2,1,6,orderId).addFiles(otherAttachments).start(new UploadCallback() {
                @Override
                public void onProgress(int current, int total) {
                }

                @Override
                public void onSuccess(List<CloudFile> files) {
                    submitRepairBill(files);
                }

                @Override
                public void onFailure(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showToast(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the bill from fields set during submit; files is null when no clip was recorded.
     */
    private void submitRepairBill(List<CloudFile> files){
        RepairTaskBill repairTaskBill=new RepairTaskBill();
        repairTaskBill.setId(orderId);
        repairTaskBill.setNewRecord(newRecord);
        repairTaskBill.setFaultDesc(faultDesc);
        // The label holds the picker strings as "year-month-day hour:minute"; ":00" adds the
        // seconds.
        repairTaskBill.setAppointToDoorTime(appointTime+":00");
        repairTaskBill.setDetailAddress(address);
        repairTaskBill.setLat(lat);
        repairTaskBill.setLon(lon);
        repairTaskBill.setCity(new Area(cityId));
        repairTaskBill.setRepairOrg(new SysOrg(orgId));
        repairTaskBill.setRepairService(new RepairService(serviceId));
        repairTaskBill.setRepairServiceItem(new RepairServiceItem(serviceItemId));
        repairTaskBill.setRepairPerson(new User(AppConfig.userId));

        // Screen-specific values go in RepairLargeScreen, while contact and house number stay on
        // the bill itself.
        RepairLargeScreen repairLargeScreen=new RepairLargeScreen();
        repairLargeScreen.setEndClientName(customName);
        repairTaskBill.setLinkMan(linkMan);
        repairTaskBill.setLinkTel(linkTel);
        repairLargeScreen.setProductModel(screenModel);
        repairLargeScreen.setProjectSizeLong(sizeLong);
        repairLargeScreen.setProjectSizeWidth(sizeWidth);
        repairTaskBill.setHouseNumer(houseNumber);
        repairTaskBill.setRepairLargeScreen(repairLargeScreen);

        if(files!=null){
            // Only the first uploaded file is read, and it is attached as a voice entry only when
            // its URL starts with "http"; otherwise the bill goes out without a voice attachment.
            String voiceUrl=files.get(0).getNewUrl();
            if(!isEmpty(voiceUrl) && voiceUrl.startsWith("http")){
                List<RepairTaskAttachment> voiceList=new ArrayList<>();
                voiceList.add(new RepairTaskAttachment(voiceUrl,"","add"));
                repairTaskBill.setRepairTaskVoices(voiceList);
            }
        }

        // On success the completion screen opens with DATA_TYPE 0 and this screen closes; on
        // failure the loading dialog goes away and the form stays filled for another try.
        apiClient.post(this, "a/u/repairTaskBill/bigView/submitRepairTaskBill", JsonUtils.toJson(repairTaskBill), new HttpCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                hideLoading();

                Intent i=new Intent(BuildScreenActivity.this, CommitOverActivity.class);
                i.putExtra("DATA_TYPE",0);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                hideLoading();
                showError(response);
            }
        });
    }

    /**
     * Called when the screen loads and again from submit while orderId is null. A reply that
     * parses to null leaves orderId unchanged.
     */
    private void fetchOrderId(){
        apiClient.get(this, "a/u/repairTaskBill/operation/get/0", new HttpCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                OrderIdResp resp= JsonUtils.fromJson(t,OrderIdResp.class);
                if(resp!=null){
                    orderId=resp.getData().getId();
                    newRecord=resp.getData().getNewRecord();
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                showToast("获取orderId失败,请检查异常");
            }
        });
    }

    private void showDatePicker(){
        // Presets the picker with the last chosen values so it reopens where the user left it.
        datePicker.setDateTime(year,month,day,hour,minute);
        datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String strYear, String strMonth, String strDay, String strHour, String strMinute) {
                // The label takes the picker strings as they are. They are then read back as ints
                // to preset the next opening; if parsing fails, the earlier values stay.
                String s=strYear+"-"+strMonth+"-"+strDay+" "+strHour+":"+strMinute;
                appointTimeView.setText(s);
                try {
                    year=Integer.valueOf(strYear);
                    month=Integer.valueOf(strMonth);
                    day=Integer.valueOf(strDay);
                    hour=Integer.valueOf(strHour);
                    minute=Integer.valueOf(strMinute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        datePicker.show();
    }

    /**
     * Both branches send the same request with code 101, whose answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestRecordPermission(){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},101);
            }else
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},101);
        }else{
            permissionGranted=true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // A grant sets the flag for the next toggle. A refusal opens this app's system
                // settings page with request code 111.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted=true;
                } else { // 未获得授权
                    showToast("您拒绝了录制语音权限");

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 111);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder is cancelled and released and the player released; exceptions are caught so
        // that super.onDestroy still runs.
        try {
            if(recorder!=null){
                recorder.cancel();
                recorder.release();
            }
            if(audioPlayer!=null){
                audioPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
