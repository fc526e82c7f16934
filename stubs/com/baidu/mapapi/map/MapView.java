// Stand-in for Baidu map SDK's MapView (a renderer): a plain FrameLayout that draws no map and
// holds the BaiduMap controller; the lifecycle calls and control switches do nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) { super(context); }

    public BaiduMap getMap() { return map; }
    public void showScaleControl(boolean show) {}
    public void showZoomControls(boolean show) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
}
