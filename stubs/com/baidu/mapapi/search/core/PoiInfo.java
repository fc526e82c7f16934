// Stand-in for Baidu map SDK's PoiInfo: one point of interest (name, address, city, location).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;

    public PoiInfo(String name, String address, String city, LatLng location) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.location = location;
    }
}
