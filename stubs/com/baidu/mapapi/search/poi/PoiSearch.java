// Stand-in for Baidu map SDK's PoiSearch (map search server): knows only the one place in
// LocationSetting. A search answers one POI named by the keyword at that place when the place
// is within the nearby radius / in the asked city (or cityLimit is off), else RESULT_NOT_FOUND.
// Results arrive on the main thread.
package com.baidu.mapapi.search.poi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    public boolean searchNearby(PoiNearbySearchOption option) {
        float[] metres = new float[1];
        LatLng at = option.location == null ? new LatLng(0, 0) : option.location;
        Location.distanceBetween(at.latitude, at.longitude, LocationSetting.lat(), LocationSetting.lng(), metres);
        return answer(option.keyword, metres[0] <= option.radius);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return answer(option.keyword, !option.cityLimit || LocationSetting.sameCity(option.city, LocationSetting.city()));
    }

    private boolean answer(String keyword, boolean found) {
        PoiResult r = new PoiResult();
        if (found && keyword != null && !keyword.isEmpty()) {
            LatLng place = new LatLng(LocationSetting.lat(), LocationSetting.lng());
            r.pois = Collections.singletonList(new PoiInfo(keyword, LocationSetting.address(), LocationSetting.city(), place));
        } else {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> { if (listener != null) listener.onGetPoiResult(r); });
        return true;
    }

    public void destroy() { listener = null; }
}
