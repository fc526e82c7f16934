/*
 * Wraps a Baidu MapView and LocationClient so one object builds both, configures the map display
 * and location options, and relays each fix to a LocationCallback. Calls must run in order:
 * createMapView, then createLocationClient (which reads the map from the view), then any
 * setScanSpan, then configureLocation, then startLocation. The first fix also animates the map to
 * that position. resume and pause forward lifecycle events to the view, and destroy stops locating
 * and releases the view.
 */
package com.brirono.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

public class MapLocationController {
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private LocationClientOption locationOption;

    /**
     * Cleared on the first non-null fix, so only that fix recenters the map and later fixes leave
     * the camera where it is.
     */
    private boolean isFirstLocation = true;
    /**
     * Read only inside configureLocation, so changing it after configureLocation has run has no
     * effect on the client.
     */
    private int scanSpan = 2000;
    private int mapType = 3;
    private boolean trafficEnabled = false;
    private boolean myLocationEnabled = false;

    private LocationCallback locationCallback;

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are dropped before they reach either the callback or the camera.
            if (location == null) return;
            locationCallback.onLocationReceived(location);
            if (isFirstLocation) {
                isFirstLocation = false;
                LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Centers the map on the fix's latitude and longitude at zoom 18.
                builder.target(center).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    };

    public MapView createMapView(Context context) {
        mapView = new MapView(context);
        return mapView;
    }

    public LocationClient createLocationClient(Context context) {
        // Needs createMapView first, because the BaiduMap is taken from mapView. configureLocation
        // and the listener both use this baiduMap.
        baiduMap = mapView.getMap();
        locationClient = new LocationClient(context);
        return locationClient;
    }

    public MapLocationController configureLocation() {
        mapView.showScaleControl(true);
        mapView.showZoomControls(false);

        baiduMap.setMapType(mapType);
        baiduMap.setTrafficEnabled(trafficEnabled);
        baiduMap.setMyLocationEnabled(myLocationEnabled);


        // The listener is only registered here, so fixes reach the callback only if
        // configureLocation runs before startLocation.
        locationClient.registerLocationListener(locationListener);
        locationOption = new LocationClientOption();
        locationOption.setProdName("XBS.Client");
        locationOption.setOpenGps(true);
        locationOption.setIsNeedAddress(true);
        locationOption.setLocationNotify(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is the coordinate system the Baidu map draws in, so the first-fix LatLng is used
        // as the center without conversion.
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(scanSpan);
        locationOption.setAddrType("all");
        locationClient.setLocOption(locationOption);
        return this;
    }

    public void startLocation() {
        locationClient.start();
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /**
     * Takes effect only when called before configureLocation. Returns this for chaining.
     */
    public MapLocationController setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
        return this;
    }

    public MapLocationController resume() {
        mapView.onResume();
        return this;
    }

    public MapLocationController pause() {
        mapView.onPause();
        return this;
    }

    /**
     * Stops updates before disabling the location layer and destroying the view. mapView is then
     * cleared, so createMapView must run again before any view-based method is used.
     */
    public MapLocationController destroy() {
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        return this;
    }

}
