/*
 * Lets the user pick a point on a Baidu map and hand back its coordinates and a place name. It
 * starts from the caller's coordinates, from a device location fix when the city is the app's
 * current city, or from a geocode of the city name. Every position change funnels into
 * updateLocation, which moves the location marker and, at most once per request, animates the
 * camera. It also registers a map-move listener whose reverse geocodes feed back through
 * geoCodeListener. shouldMoveCamera and pendingReverseGeo are flags shared between those
 * callbacks. They decide whether the next result recenters the map and whether it may overwrite
 * the shown address. The search screen can also supply a new position, and "确定" returns the
 * current address and coordinates.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.AppBaseActivity;

import java.util.List;

/**
 * 地址管理-地址定位
 */
public class AddressLocationActivity extends AppBaseActivity implements View.OnClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private GeoCoder geoCoder;
    private RelativeLayout mapLayout;//地图层
    private LinearLayout mapContainer;
    private TextView addressText;

    //定位中view
    private View locationView;
    private TextView hintText;

    /**
     * Rebuilt on every updateLocation call and pushed to the map's location layer as the marker
     * position.
     */
    private MyLocationData myLocationData;

    /**
     * Always hold the latest position from the caller, a geocode, a reverse geocode or a search.
     * This is what the search screen and the final result receive.
     */
    private double latitude;
    private double longitude;

    private String cityName;
    /**
     * Consumed by updateLocation: the first update after it is set animates the camera and clears
     * it.
     */
    private boolean shouldMoveCamera = true;//true:移动镜头到目标位置
    /**
     * Cleared only once the hint view has actually been added to the map layer, so the overlay is
     * added at most once.
     */
    private boolean overlayPending = true;//true:需要添加地图覆盖物
    /**
     * While true, a reverse-geocode result updates coordinates but keeps the address text, so a
     * caller- or search-supplied address is not replaced by a POI name.
     */
    private boolean pendingReverseGeo;//true:通过编码转换获取地址信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_location);
        initViews();
        // Must run after initViews, because initData builds the map and geocoder on the MapView
        // created there.
        initData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //顶部标题栏
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        //底部“确定”按钮
        findViewById(R.id.btn_sure).setOnClickListener(this);
        //地图层
        mapLayout = findViewById(R.id.rl_map);
        mapContainer = findViewById(R.id.ll_map);

        addressText = findViewById(R.id.tv_address);

        //定位中
        locationView = getLayoutInflater().inflate(R.layout.view_location, null);
        hintText = locationView.findViewById(R.id.tv_hint);
        //初始化地图
        mapView = new MapView(this);
        mapContainer.addView(mapView);
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left://返回
                finish();
                break;
            case R.id.tv_right://搜索
                Intent intent = new Intent(this, AddressSearchActivity.class);
                // The search screen gets the current city and coordinates to centre its nearby
                // search.
                intent.putExtra("CITY_NAME", cityName);
                intent.putExtra("LAT", latitude);
                intent.putExtra("LON", longitude);
                startActivityForResult(intent, 105);
                break;
            case R.id.btn_sure://确定
                String address = addressText.getText().toString();
                if (TextUtils.isEmpty(address)) {
                    showToast("请选择地址");
                    return;
                }
                Intent intentSure = new Intent();
                intentSure.putExtra("ADDRESS", address);
                intentSure.putExtra("LAT", latitude);
                intentSure.putExtra("LON", longitude);
                // The caller only looks at the request code and the Intent, so the value of this
                // result code does not matter to it.
                setResult(7, intentSure);
                finish();
                break;
            case R.id.iv_location://重新定位
                // Only reachable in the local-city path, where this button is shown. Guarding on
                // isStarted avoids restarting a client that is still waiting for a fix.
                if (!locationClient.isStarted()) {
                    shouldMoveCamera = true;//需要回归到新的位置
                    locationClient.start();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 105://搜索成功后返回
                double latitudeMoved = data.getDoubleExtra("LAT", 0);
                double longitudeMoved = data.getDoubleExtra("LON", 0);
                // A result with either coordinate equal to 0 is treated as no selection and
                // ignored.
                if (latitudeMoved != 0 && longitudeMoved != 0) {
                    String adress = data.getStringExtra("ADDRESS");
                    // Both flags are set so that the camera recentres on the chosen place and the
                    // search result's address survives the reverse geocodes triggered by that
                    // move.
                    shouldMoveCamera = true;//需要回归到新的位置
                    pendingReverseGeo = true;//根据经纬度略详细地址
                    updateLocation(latitudeMoved, longitudeMoved, adress);
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //初始化地图
        initMap();
        //起初取得的详细地址
        String address = getIntent().getStringExtra("ADDRESS");
        //上一级所传递过来的城市名
        cityName = getIntent().getStringExtra("CITY_NAME");
        //获取上一级传递过来的经纬度
        latitude = getIntent().getDoubleExtra("LAT", 0);
        longitude = getIntent().getDoubleExtra("LON", 0);
        // Coordinates are trusted only when both are positive; the 0/0 default from an unset
        // address falls into the else branch.
        if (latitude > 0 && longitude > 0) {
            //上一级已有经纬度，直接显示在地图上,根据经纬度获取地址详情
            addressText.setText(address);//先用上一级的地址
            shouldMoveCamera = true;//需要回归到新的位置
            //根据经纬度略详细地址
            pendingReverseGeo = true;
            // This lookup runs with shouldMoveCamera and pendingReverseGeo both set, so the
            // caller's address stays and the camera moves to the reverse-geocoded point.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(latitude, longitude)));
        } else {
            // When the city matches the app's current city, a device fix is used. The button for
            // locating again is enabled only here.
            if (!TextUtils.isEmpty(cityName) && cityName.equals(AppConfig.cityName)) {
                //基于本地 定位到当前位置
                locationClient.start();
                ImageView locationImage = findViewById(R.id.iv_location);
                locationImage.setVisibility(View.VISIBLE);
                locationImage.setOnClickListener(this);
            } else {
                //城市名不是当前城市，将城市名转换成经纬度，显示到百度地图中
                geoCoder.geocode(new GeoCodeOption()
                        .city(cityName).address(cityName));
            }
        }
    }

    /**
     * 地图初始化
     */
    private void initMap() {
        baiduMap = mapView.getMap();
        // Uses the application context so the client is not tied to this screen's view context.
        locationClient = new LocationClient(getApplicationContext());
        mapView.showScaleControl(true);
        mapView.showZoomControls(false);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(false);
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //注册位置信息
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setProdName("XBS.Client");
        //打开GPS
        locationOption.setOpenGps(true);
        locationOption.setIsNeedAddress(false);
        locationOption.setLocationNotify(false);
        //设置是否需要位置描述
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        //杀死程序时停止定位
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(true);
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //坐标系统
        locationOption.setCoorType("bd09ll");
        // A fix is requested every 1000 ms, but locationListener stops the client after the first
        // one, so in practice one fix is taken per start.
        locationOption.setScanSpan(1000);//每秒
        //返回地址类型
        locationOption.setAddrType("all");
        locationClient.setLocOption(locationOption);
        //根据经纬度，获取具体的地址
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
    }

    /**
     * 位置信息监听
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and the client is left running, so the next periodic fix is
            // tried.
            if (location == null) {
                return;
            }
            //根据经纬度，获取出具体的位置
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(location.getLatitude(), location.getLongitude())));
            //定位后，停止更新
            locationClient.stop();
        }
    };

    /**
     * 地址与经纬度转化
     */
    private OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            //地址转换成经纬度
            if (geoCodeResult == null) {
                return;
            }
            // A geocode (city-name path) with no location leaves the map where it is.
            LatLng location = geoCodeResult.getLocation();
            if (location != null) {
                //根据地址取得的经纬度，显示在地图上
                latitude = location.latitude;
                longitude = location.longitude;
                //显示标志图片,定位到经纬度
                updateLocation(latitude, longitude, "");
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            //经纬度转换成地址
            if (reverseGeoCodeResult != null
                    && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                LatLng location = reverseGeoCodeResult.getLocation();
                if (location != null) {
                    //经纬度信息更新
                    latitude = location.latitude;
                    longitude = location.longitude;
                }
                if (pendingReverseGeo) {
                    //已有经纬度(不需要显示地址信息)
                    // Kept for the lookup that the camera move triggers.
                    pendingReverseGeo = shouldMoveCamera;
                    updateLocation(latitude, longitude, null);
                    return;
                }
                List<PoiInfo> poiInfoList = reverseGeoCodeResult.getPoiList();
                // The first POI's name becomes the address. An empty or missing POI list gives "",
                // which clears the text and blocks "确定".
                String address = poiInfoList == null || poiInfoList.size() == 0
                        ? "" : reverseGeoCodeResult.getPoiList().get(0).name;
                updateLocation(latitude, longitude, address);
            }
        }
    };

    /**
     * 更新位置
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param address   地址
     */
    private void updateLocation(double latitude,
                                double longitude, String address) {
        // The fields are written first, so the search screen and the final result see this
        // position even if the camera does not move.
        this.latitude = latitude;
        this.longitude = longitude;
        //自定义定位图层，要展示的位置
        myLocationData = new MyLocationData.Builder()
                //纬度在前，经度在后
                .latitude(latitude)
                .longitude(longitude)
                .build();
        baiduMap.setMyLocationData(myLocationData);
        // The hint is shown again after each update and hidden as soon as the map starts moving.
        hintText.setVisibility(View.VISIBLE);
        // null means keep the current text, while "" deliberately clears it.
        if (address != null) {
            addressText.setText(address);
        }
        // The camera moves only once per request. Later updates, such as those from map drags,
        // move the marker but not the map.
        if (shouldMoveCamera) {
            //移动镜头到目标位置
            shouldMoveCamera = false;
            //在地图中间显示当前位置 (移动、缩放地图)
            LatLng latLng = new LatLng(latitude, longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 centres tightly on the point.
            builder.target(latLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            //地图状态监听(拖动地图，显示准确的当前位置对应的详细地址)
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                    hintText.setVisibility(View.GONE);
                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // Runs when a move ends. After the first camera move pendingReverseGeo is
                    // false, so the nearest POI name replaces the address.
                    LatLng latLng = mapStatus.target;
                    //拖动地图后，根据地图中心的经纬度获取地址
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(latLng));
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }
            });
        }
        // Retried on every update until the layer has been measured.
        addHintOverlay();
    }

    /**
     * 添加覆盖物
     */
    private void addHintOverlay() {
        if (overlayPending) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Before layout the height is 0. The overlay stays pending and a later updateLocation
            // adds it.
            if (mapLayout.getHeight() != 0) {
                // The hint's bottom edge is lifted to half the layer's height, for example 400 px
                // in an 800 px layer, so it sits just above the map centre where the target point
                // is.
                lp.bottomMargin = mapLayout.getHeight() / 2;
                //添加到图层
                mapLayout.addView(locationView, lp);
                overlayPending = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (baiduMap != null) {
            // Turns off the location layer and stops the client when the screen is hidden.
            // onResume only resumes the MapView and does not re-enable either.
            baiduMap.setMyLocationEnabled(false);
        }
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        //检索对象在返回本页面后仍要使用，销毁时才释放
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
