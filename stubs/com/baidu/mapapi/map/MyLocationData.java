// Stand-in for Baidu map SDK's MyLocationData: the "my location" point shown on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude, longitude;

    MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private double latitude, longitude;

        public Builder latitude(double latitude) { this.latitude = latitude; return this; }
        public Builder longitude(double longitude) { this.longitude = longitude; return this; }
        public MyLocationData build() { return new MyLocationData(latitude, longitude); }
    }
}
