/*
 * Keeps one LocationClient running and, on each location fix, runs up to four server tasks, each
 * gated by its own flag. The tasks resolve the city into AppConfig, send the coordinate, send a
 * trail point and poll bills that have set out. Callers go init(context), then startLocation() to
 * build the client, then start(), which enables city resolution only. A non-empty bill poll turns
 * on trail upload. The client stops once the city, coordinate and trail flags are all off. Any
 * task that finds the user logged out turns everything off.
 */
package com.brirono.xbs.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.EngineerTrail;
import com.brirono.xbs.bean.address.EngineerTrailReq;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationTracker {
    private static volatile LocationTracker instance = null;

    private LocationClient locationClient;
    private Context context;
    private boolean cityEnabled;
    private boolean coordEnabled;
    private boolean trailEnabled;
    private boolean setOutEnabled;

    /**
     * 15 * 1000 = 15,000 ms, so a fix and its server calls repeat every 15 seconds while the
     * client runs.
     */
    private int scanSpan = 15 * 1000;//时间间隔(ms)
    /**
     * Each bill response is merged here without repeating ids already held. The whole
     * list is sent with every trail upload.
     */
    private List<String> pendingBillIds = new ArrayList<>();

    /**
     * Each fix starts the enabled tasks in a fixed order, but each one is an independent HTTP
     * request, so their responses can arrive in any order.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (cityEnabled) {
                resolveArea(location.getCity());
            }
            if (coordEnabled) {//上传实时地理位置
                uploadCoordinate(latitude, longitude);
            }
            if (trailEnabled) {//轨迹上传
                uploadTrail(latitude, longitude);
            }
            if (setOutEnabled) {//拉取已出发的单据
                fetchSetOutedBills();
            }
        }
    };

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before startLocation(), which builds the client from this context.
     */
    public LocationTracker init(Context context) {
        this.context = context;
        SDKInitializer.initialize(context);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        return this;
    }

    public LocationTracker startLocation() {
        // A running client is reused. Otherwise a new client replaces any stopped one, and the
        // listener is registered again on it.
        if (locationClient != null && locationClient.isStarted()) {
            return this;
        }
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);//获取地址信息
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//获取位置描述
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setAddrType("all");
        option.setCoorType("bd0911");
        option.setScanSpan(scanSpan);// 发起定位请求的间隔时间
        locationClient.setLocOption(option);
        return this;
    }

    /**
     * Requires startLocation() first, because locationClient stays null until then.
     */
    public void start() {
        //定位城市
        locationClient.start();
        cityEnabled = true;
    }

    public void stopCityLocation(){
        cityEnabled = false;
        // Passes the current coordinate and trail flags so the client keeps running while either
        // of them is still on.
        updateClientState(false,coordEnabled,trailEnabled);
    }

    private void startTracking() {
        trailEnabled = true;
        // trailEnabled is set before the check, so an already running client sends trail points
        // from its next fix onward.
        if(locationClient.isStarted()){
            return;
        }
        locationClient.start();
    }
    public void stopAll() {
        cityEnabled = false;
        coordEnabled = false;
        trailEnabled = false;
        setOutEnabled = false;
        updateClientState(cityEnabled,coordEnabled,trailEnabled);
    }
    private void updateClientState(boolean cityEnabled,boolean coordEnabled,boolean trailEnabled){
        if (locationClient == null) {
            return;
        }
        // setOutEnabled is not part of this test, so a client with only bill polling left on is
        // stopped.
        if(!cityEnabled && !coordEnabled && !trailEnabled){
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    /**
     * Turns the city name from the fix into a server area record and stores its id and name in
     * AppConfig. An empty name and any request failure both fall back to the default city values.
     */
    private void resolveArea(@NonNull final String areaName) {
        Area area = new Area();
        if (TextUtils.isEmpty(areaName)) {
            area.setName("南京市");
        } else {
            area.setName(areaName);
        }
        BeanRequest<Area> request = new BeanRequest<>("/a/area/getAreaByName",
                RequestMethod.POST, Area.class);
        request.setRequestBody(area);

        HttpQueue.getInstance().request(request, new HttpListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // Failure does not call stopCityLocation, so cityEnabled stays on and the next fix
                // asks again.
                AppConfig.cityId = "320100";
                AppConfig.cityName = "南京市";
            }

            @Override
            public void onSucceed(Object result) {
                handleResponse((BaseResp<Area>) result);
            }

            public void handleResponse(BaseResp<Area> resp) {
                Area city = resp.getData();
                if (city != null) {
                    AppConfig.cityId = city.getId();
                    AppConfig.cityName = TextUtils.isEmpty(areaName) ? "南京市" : areaName;
                } else {
                    AppConfig.cityId = "320100";
                    AppConfig.cityName = "南京市";
                }
                // After any response, including the fallback case, city resolution stops. The
                // client keeps running only if coordinate or trail upload is still on.
                stopCityLocation();
            }
        });
    }

    private void uploadCoordinate(double latitude, double longitude) {
        // When logged out, stopAll turns off every task and stops the client, so tracking must be
        // started again after a new login.
        if (HttpsContext.isLogin) {
            HashMap map = new HashMap();
            map.put("traceLatitudes", latitude);
            map.put("traceLongitudes", longitude);
            BeanRequest<Void> request = new BeanRequest<Void>("/a/u/engineer/upgradeLocal",
                    RequestMethod.POST, Void.class);
            request.setRequestBody(map);
            HttpQueue.getInstance().request(request, new HttpListener() {
                @Override
                public void onSucceed(Object result) {
                    handleResponse((BaseResp<Void>) result);
                }

                public void handleResponse(BaseResp<Void> resp) {
                }
            });
        } else {
            stopAll();
        }
    }

    private void uploadTrail(double latitude, double longitude) {
        if (HttpsContext.isLogin) {
            EngineerTrail trail = new EngineerTrail(latitude, longitude);
            // Every trail point carries the whole pendingBillIds list. removeAll is only ever
            // followed by re-adding the same ids, so the list only grows.
            EngineerTrailReq req = new EngineerTrailReq(pendingBillIds, trail);
            BeanRequest<Void> request = new BeanRequest<Void>("/a/u/engineer/uploadTrail",
                    RequestMethod.POST, Void.class);
            request.setRequestBody(req);
            HttpQueue.getInstance().request(request, new HttpListener() {

                @Override
                public void onSucceed(Object result) {
                    handleResponse((BaseResp<Void>) result);
                }

                public void handleResponse(BaseResp<Void> resp) {}
            });
        } else {
            stopAll();
        }
    }


    private void fetchSetOutedBills() {
        if (HttpsContext.isLogin) {
            BeanListRequest<String> request = new BeanListRequest<String>("/a/u/engineer/findSetOutedBill",
                    RequestMethod.GET, String.class);
            HttpQueue.getInstance().request(request, new HttpListener() {

                @Override
                public void onSucceed(Object result) {
                    handleResponse((BaseResp<List<String>>) result);
                }

                public void handleResponse(BaseResp<List<String>> resp) {
                    List<String> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        // Removing and then re-adding merges without duplicates: pending [A, B]
                        // with a response of [B, C] becomes [A], then [A, B, C].
                        pendingBillIds.removeAll(data);
                        pendingBillIds.addAll(data);
                    }
                    // Tracking starts whenever any bill id is held, including ids from an earlier
                    // response, so an empty reply does not stop trail upload.
                    if (pendingBillIds != null && pendingBillIds.size() > 0) {
                        startTracking();
                    }
                }
            });
        } else {
            stopAll();
        }
    }

}
