// Stand-in for Baidu map SDK's GeoCoder (map search server): knows only the one place in
// LocationSetting. Reverse geocoding any point answers that city, with one POI named by that
// address at the asked point; geocoding finds that place when the asked city/address names that
// city, else RESULT_NOT_FOUND. Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { this.listener = listener; }

    public boolean geocode(GeoCodeOption option) {
        GeoCodeResult r = new GeoCodeResult();
        String city = LocationSetting.city();
        if (LocationSetting.sameCity(option.city, city) || LocationSetting.sameCity(option.address, city)) {
            r.location = new LatLng(LocationSetting.lat(), LocationSetting.lng());
        } else {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> { if (listener != null) listener.onGetGeoCodeResult(r); });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.location = option.location;
        r.addressDetail.city = LocationSetting.city();
        String address = LocationSetting.address();
        r.poiList = Collections.singletonList(new PoiInfo(address, address, r.addressDetail.city, option.location));
        handler.post(() -> { if (listener != null) listener.onGetReverseGeoCodeResult(r); });
        return true;
    }

    public void destroy() { listener = null; }
}
