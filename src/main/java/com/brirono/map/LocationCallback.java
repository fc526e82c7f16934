/*
 * Receives each non-null location fix that MapLocationController relays from its Baidu listener.
 */
package com.brirono.map;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    void onLocationReceived(BDLocation location);
}
