// Stand-in for Baidu map SDK's BaiduMap controller (renderer): draws nothing, so the display
// switches do nothing; animateMapStatus tells the status-change listener (start, change, finish)
// on the main thread, as a finished camera animation would.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        default void onMapStatusChangeStart(MapStatus status, int reason) {}
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnMapStatusChangeListener statusListener;

    BaiduMap() {}

    public void setMapType(int type) {}
    public void setTrafficEnabled(boolean enabled) {}
    public void setMyLocationEnabled(boolean enabled) {}
    public void setMyLocationData(MyLocationData data) {}
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }

    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus target = update.status;
        // A real map animation reports onMapStatusChange many times while moving. Here each
        // callback fires once, all in one post, with only the target status.
        handler.post(() -> {
            OnMapStatusChangeListener l = statusListener;
            if (l == null) return;
            l.onMapStatusChangeStart(target);
            l.onMapStatusChange(target);
            l.onMapStatusChangeFinish(target);
        });
    }
}
