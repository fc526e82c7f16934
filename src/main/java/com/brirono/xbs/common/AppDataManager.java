/*
 * Eagerly created singleton with no state of its own; onDeviceIdReady copies AppConfig.deviceId
 * into HttpsContext.deviceId.
 */
package com.brirono.xbs.common;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;

/**
 * Hands app-wide data on to the parts that need it once it is known.
 */
public final class AppDataManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppDataManager INSTANCE = new AppDataManager();

    private AppDataManager() {
    }

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    /** The device id is known: every request from now on carries it. */
    public void onDeviceIdReady() {
        // Copies the reference at call time, so it must run after AppConfig.deviceId is set; a
        // later reassignment of AppConfig.deviceId is not seen until this method runs again.
        HttpsContext.deviceId = AppConfig.deviceId;
    }
}
