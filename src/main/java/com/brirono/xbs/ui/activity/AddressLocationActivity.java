/*
 * Lets the user pick an address on a Baidu map. The map starts from coordinates passed in, from a
 * device location fix, or from geocoding the city name, and is then recentred there. Whenever the
 * map stops moving, its centre is reverse-geocoded and the first POI name becomes the address
 * text. The search button hands off to AddressSearchActivity, and its pick comes back through
 * onActivityResult. The flags shouldCenterMap and reverseGeoPending are shared by readIntent,
 * onActivityResult, the geocoder listener and showLocation; they decide whether a result moves the
 * camera and whether it may overwrite the shown address.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brirono.xbs.R;
import com.brirono.xbs.base.App;
import com.brirono.xbs.base.AppConfig;

import java.util.List;

public class AddressLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * hintText lives inside the inflated hintView, not the activity layout. showLocation makes it
     * visible and the start of any map movement hides it.
     */
    private TextView hintText, addressText;
    private RelativeLayout mapLayout;
    private LinearLayout mapContainer;
    private MapView mapView;
    private BaiduMap baiduMap;
    private View hintView;//地图中间显示提示的布局
    /**
     * showLocation clears this after one recentring, so only the first result after it is set
     * moves the camera. readIntent, onActivityResult and the location button set it again.
     */
    private boolean shouldCenterMap = true;//每次进来,地图是否需要居中
    /**
     * Set together with shouldCenterMap whenever an address is already known. The reverse-geocode
     * listener keeps it true through the lookup that recentring triggers, then lets it drop so
     * later pans show POI names.
     */
    private boolean reverseGeoPending;//下一次反查地址时是否保留当前显示的地址
    private LocationClient locationClient;
    private GeoCoder geoCoder;
    private MyLocationData locationData;
    /**
     * Current map centre. A 0 in either value is treated as no coordinates by readIntent and
     * onActivityResult.
     */
    private double latitude, longitude;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_location);
        // initViewB must run before readIntent, because readIntent calls initMap, which takes the
        // BaiduMap from the MapView created in initViewB.
        initViewB();
        readIntent();
    }

    private void initViewB() {
        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.tv_right).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
        findView(R.id.iv_location).setOnClickListener(this);
        mapLayout = (RelativeLayout) findView(R.id.rl_map);
        mapContainer = (LinearLayout) findView(R.id.ll_map);
        addressText = (TextView) findView(R.id.tv_address);

        // Inflated with no parent, so it is attached only later by addHintView, once the map
        // layout has a height.
        hintView = getLayoutInflater().inflate(R.layout.view_location, null);
        hintText = (TextView) hintView.findViewById(R.id.tv_hint);

        // The MapView is built in code and added to the container rather than declared in the
        // layout; onDestroy removes it again.
        mapView = new MapView(this);
        mapContainer.addView(mapView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location://再次发起定位
                // Starting only when stopped avoids a second start while a fix is outstanding.
                // Setting shouldCenterMap makes the coming fix move the camera.
                if (!locationClient.isStarted()) {
                    shouldCenterMap = true;
                    locationClient.start();
                }
                break;
            case R.id.tv_left://返回
                finish();
                break;
            case R.id.tv_right://去搜索界面
                // Request 105 is the code onActivityResult matches. The city and current map
                // centre seed the search screen's city search and nearby search.
                Intent intent = new Intent(this, AddressSearchActivity.class);
                intent.putExtra("CITY_NAME", cityName);
                intent.putExtra("LAT", latitude);
                intent.putExtra("LON", longitude);
                startActivityForResult(intent, 105);
                break;
            case R.id.btn_sure://选择完成
                String address = addressText.getText().toString();
                // The text is blank before any lookup succeeds and right after a city geocode,
                // which sets it to an empty string.
                if (isBlank(address)) {
                    showToast("请选择地址");
                    return;
                }

                Intent data = new Intent();
                data.putExtra("ADDRESS", address);
                data.putExtra("LAT", latitude);
                data.putExtra("LON", longitude);
                // Result code 7 carries the text as shown and the last map centre, which the
                // reverse-geocode listener keeps in step with the camera.
                setResult(7, data);
                finish();
                break;
        }
    }

    /**
     * 读取传入的地址信息,确定地图初始位置
     */
    private void readIntent() {
        // initMap creates locationClient and geoCoder, so it has to run before any branch below
        // uses them.
        initMap();

        String address = getIntent().getStringExtra("ADDRESS");
        cityName = getIntent().getStringExtra("CITY_NAME");
        latitude = getIntent().getDoubleExtra("LAT", 0);
        longitude = getIntent().getDoubleExtra("LON", 0);
        // Coordinates from the caller win: the passed address is shown and both flags are set, so
        // the reverse lookup recentres without replacing it. For example, LAT 31.2, LON 121.5 with
        // address A ends with the camera at zoom 18 on that point and A still shown.
        if (latitude != 0 && longitude != 0) {
            addressText.setText(address);
            shouldCenterMap = true;
            reverseGeoPending = true;
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));//反查经纬度
        } else {
            // A location fix is used only when the requested city equals AppConfig.currentCity.
            // Any other city is geocoded by name, with the name passed as both city and address.
            if (!isBlank(cityName) && cityName.equals(AppConfig.currentCity)) {
                locationClient.start();//启动定位
            } else {
                geoCoder.geocode(new GeoCodeOption().city(cityName).address(cityName));
            }
        }
    }

    /**
     * 搜索界面返回地址信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finish without a result intent gives null here, so the map and text stay as they were.
        if (data != null) {
            if (requestCode == 105) {
                double lat = data.getDoubleExtra("LAT", 0);
                double lng = data.getDoubleExtra("LON", 0);
                // Unlike readIntent, this calls showLocation at once with the picked address, so
                // the text updates before any lookup. The flags then keep that text through the
                // reverse lookup fired when the recentring animation finishes.
                if (lat != 0 && lng != 0) {
                    String address = data.getStringExtra("ADDRESS");
                    shouldCenterMap = true;
                    reverseGeoPending = true;
                    showLocation(lat, lng, address);
                }
            }
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        baiduMap = mapView.getMap();//地图总控制器
        locationClient = new LocationClient(App.context);//定位客户端
        mapView.showScaleControl(true);//比例尺控件
        mapView.showZoomControls(false);//是否显示缩放控件
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        baiduMap.setMyLocationEnabled(true);

        // The registered listener turns the first fix into a reverse lookup.
        locationClient.registerLocationListener(locationListener);//注册定位监听
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setProdName("XBS.Client");
        locationOption.setOpenGps(true); // 打开gps
        locationOption.setIsNeedAddress(false); //是否需要地址
        locationOption.setLocationNotify(false); //gps有效时是否scanSpan值部署就发起定位请求
        locationOption.setIsNeedLocationDescribe(true); //是否需要位置语义化信息
        locationOption.setIsNeedLocationPoiList(true); //是否需要POI结果
        locationOption.setIgnoreKillProcess(false); //是否在stop的时候杀死定位进程
        locationOption.SetIgnoreCacheException(false); //是否收集Crash信息
        locationOption.setEnableSimulateGps(true); //是否模拟GPS位置
        locationOption.setLocationMode(
                LocationClientOption.LocationMode.Battery_Saving);//节电模式
        locationOption.setCoorType("bd09ll");//设置坐标系
        // With a 1000 ms span the client keeps reporting; the listener stops it after the first
        // fix.
        locationOption.setScanSpan(1000);//scanSpan值设置后以设置的值发起定位请求,单位ms
        locationOption.setAddrType("all");
        locationClient.setLocOption(locationOption);
        // One GeoCoder serves both the forward lookup of the city name and the reverse lookups of
        // every map centre. All results arrive in geoCoderListener.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    /**
     * 定位成功
     */
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only one fix is used. It is reverse-geocoded, and the client is stopped so the 1000
            // ms scan span does not keep firing.
            if (location != null) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
                locationClient.stop();
            }
        }

    };

    private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {//正向查询坐标
            if (geoCodeResult != null) {
                LatLng latLng = geoCodeResult.getLocation();
                if (latLng != null) {
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    // A city geocode gives no street address, so the empty string clears the text.
                    // The recentring that follows triggers a reverse lookup, which fills in a POI
                    // name.
                    showLocation(latitude, longitude, "");
                }
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {//拖动地图查询地址的反馈
            if (reverseGeoCodeResult != null) {

                // Failed lookups are ignored, leaving the map and text as they were.
                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {//返回成功
                    LatLng ll = reverseGeoCodeResult.getLocation();//获取经纬度信息
                    if (ll != null) {
                        latitude = ll.latitude;
                        longitude = ll.longitude;
                    }

                    // The pending flag keeps the shown address until the recentring lookup has run.
                    // Every later pan shows the first POI name.
                    if (reverseGeoPending) {
                        // A lookup that arrives before recentring keeps the flag for the lookup
                        // that the recentring animation triggers.
                        reverseGeoPending = shouldCenterMap;
                        // Trace from readIntent: the first result arrives with both flags true, so
                        // pending stays true and the map recentres. The animation's lookup then
                        // arrives with shouldCenterMap false, clears pending and still keeps the
                        // address. The next pan lands in the else branch.
                        showLocation(latitude, longitude, null);
                    } else {
                        List<PoiInfo> list = reverseGeoCodeResult.getPoiList();//获取POI列表
                        // The first POI's name stands for the address. With no POIs the text is
                        // cleared, so confirming asks the user to choose again.
                        String address = (list == null || list.size() == 0) ? "" : reverseGeoCodeResult.getPoiList().get(0).name;
                        showLocation(latitude, longitude, address);
                    }
                }
            }
        }

    };

    /**
     * 显示定位经纬度
     *
     * @param address 显示地址信息,为null时不更新显示的地址
     */
    private void showLocation(double lat, double lon, String address) {
        // The centre is stored so the confirm button and the search screen get the latest point.
        // The my-location indicator is moved to it.
        latitude = lat;
        longitude = lon;

        locationData = new MyLocationData.Builder().latitude(lat).longitude(lon).build();
        baiduMap.setMyLocationData(locationData);//设置定位数据

        // The hint was hidden when movement started and comes back once a position has been
        // resolved.
        hintText.setVisibility(View.VISIBLE);
        if (address != null) {
            addressText.setText(address);
        }
        // The flag is cleared before animating. The lookup fired when the animation finishes
        // therefore comes back through here without moving the camera again.
        if (shouldCenterMap) {
            shouldCenterMap = false;
            LatLng ll = new LatLng(lat, lon);
            MapStatus.Builder status = new MapStatus.Builder();
            status.target(ll).zoom(18f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()));
            // Registered on the first recentring and replaced on each later one. Every pan or zoom
            // by the user also ends in a reverse lookup of the new centre.
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                    hintText.setVisibility(View.GONE);
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    LatLng mLatLng = mapStatus.target;
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));//反查经纬度
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }
            });
        }

        // Tried on every call, because the layout may not be measured yet on the first one.
        addHintView();
    }

    private boolean hintNotAdded = true;

    /**
     * 初始化完毕,添加第一个布局到上面,以后只show/hide
     */
    private void addHintView() {
        if (hintNotAdded) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Before layout the height is 0, so this returns with hintNotAdded still true and the
            // next showLocation retries.
            if (mapLayout.getHeight() == 0) {
                return;
            }
            // A bottom margin of half the height puts the hint's bottom edge at the vertical
            // centre, over the map target. For example, a 900 px layout gives a 450 px margin.
            params.bottomMargin = mapLayout.getHeight() / 2;
            mapLayout.addView(hintView, params);
            hintNotAdded = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release is guarded by a null check, so the activity can still be torn down when
        // setup did not get that far.
        if (mapView != null) {
            mapContainer.removeAllViews();
            mapView.onDestroy();
        }
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        locationClient = null;
        geoCoder = null;
        mapView = null;
    }
}
