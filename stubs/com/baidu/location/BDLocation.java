// Stand-in for Baidu location SDK's BDLocation: one fix (coordinates, and city/province when the
// client asked for the address).
package com.baidu.location;

/**
 * Baidu's BDLocation also carries accuracy, address and error code, none of which exist here.
 */
public class BDLocation {
    private final double latitude, longitude;
    private final String city, province;

    BDLocation(double latitude, double longitude, String city, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
}
