// Stand-in for Baidu location SDK's BDLocationListener: receives each fix on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
