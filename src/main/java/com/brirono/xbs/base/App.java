package com.brirono.xbs.base;

import android.app.Application;
import android.text.TextUtils;

import com.brirono.common.AppManager;
import com.brirono.common.SpHelper;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.common.AppDataManager;
import com.brirono.xbs.tool.util.PrefsUtils;

import io.rong.imkit.RongIM;

/**
 * The application: points the request layer at the server of the server_url setting, takes up the
 * session that the last sign-in saved and the device id of an earlier start, and starts the IM kit.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.baseUrl = getString(R.string.server_url);
        HttpsContext.baseUrl = AppConfig.baseUrl;
        AppConfig.uploadEndpoint = getString(R.string.upload_endpoint);
        SpHelper sp = new SpHelper();
        HttpsContext.account = sp.getString(this, "account");
        HttpsContext.userToken = sp.getString(this, "userToken");
        HttpsContext.isLogin = !TextUtils.isEmpty(HttpsContext.userToken);
        AppConfig.imToken = sp.getString(this, "imToken");
        PrefsUtils appInfo = new PrefsUtils();
        appInfo.init("AppInfo");
        AppConfig.deviceId = appInfo.getString(this, AppConfig.DEVICE_ID_KEY);
        AppDataManager.getInstance().onDeviceIdReady();
        AppManager.getInstance().register(this);
        RongIM.init(this);
    }
}
