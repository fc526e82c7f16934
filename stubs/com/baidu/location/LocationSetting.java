// Stand-in helper (not part of the Baidu location SDK): the one device location the Baidu
// location/geocode/POI stand-ins answer with, read from Java system properties
// xbs.location.lat / .lng / .city / .province / .address (defaults: Nanjing).
package com.baidu.location;

public final class LocationSetting {
    private LocationSetting() {}

    public static double lat() { return Double.parseDouble(System.getProperty("xbs.location.lat", "32.0603")); }
    public static double lng() { return Double.parseDouble(System.getProperty("xbs.location.lng", "118.7969")); }
    public static String city() { return System.getProperty("xbs.location.city", "南京市"); }
    public static String province() { return System.getProperty("xbs.location.province", "江苏省"); }
    public static String address() { return System.getProperty("xbs.location.address", "江苏省南京市玄武区"); }

    /** True when the two city names name the same city ("南京" and "南京市"). */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && !a.isEmpty() && !b.isEmpty() && (a.contains(b) || b.contains(a));
    }
}
