// Stand-in for Baidu map SDK's SDKInitializer: there is no native map engine to start, so both
// calls do nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {}

    public static void setCoordType(CoordType type) {}
}
