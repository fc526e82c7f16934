// Stand-in for Baidu location SDK's LocationClient (a device): after start()/requestLocation() it
// delivers the location from LocationSetting to the registered listeners on the main thread, and
// again every scanSpan ms (when scanSpan >= 1000) until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable deliver = new Runnable() {
        @Override public void run() {
            if (!started) return;
            BDLocation fix = option.needAddress
                    ? new BDLocation(LocationSetting.lat(), LocationSetting.lng(), LocationSetting.city(), LocationSetting.province())
                    : new BDLocation(LocationSetting.lat(), LocationSetting.lng(), null, null);
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    /**
     * The context is ignored here, while Baidu's client uses it to reach the location service.
     */
    public LocationClient(Context context) {}

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        if (started) return;
        started = true;
        handler.post(deliver);
    }

    public void requestLocation() {
        if (!started) return;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() { return started; }
}
