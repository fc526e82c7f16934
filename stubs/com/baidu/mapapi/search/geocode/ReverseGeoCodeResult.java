// Stand-in for Baidu map SDK's ReverseGeoCodeResult: the point, its address parts and nearby POIs.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    LatLng location;
    List<PoiInfo> poiList;
    final AddressComponent addressDetail = new AddressComponent();

    public LatLng getLocation() { return location; }
    public List<PoiInfo> getPoiList() { return poiList; }
    public AddressComponent getAddressDetail() { return addressDetail; }
}
