/*
 * Decides the first screen after launch. On API levels below 23 it goes straight on. Otherwise it
 * first asks for phone-state, storage, fine-location and camera permissions, and continues only
 * once all four are granted. Continuing starts location tracking and sets up a device id when
 * AppConfig has none. It then opens WelcomeActivity, AdvertisementActivity or MainActivity, chosen
 * from flags and ad timing kept in the "AppInfo" preferences, and finishes itself. A refused
 * request sends the user to the app's system settings page, and coming back from there asks again,
 * so the splash screen repeats the request until permissions are granted. The back key is
 * swallowed throughout.
 */
package com.brirono.xbs.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.common.AppDataManager;
import com.brirono.xbs.base.ActivityStack;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LocationTracker;
import com.brirono.common.FileUtils;
import com.brirono.xbs.tool.util.PrefsUtils;

import java.io.File;
import java.util.UUID;

public class SplashActivity extends Activity {
    // 权限回调码
    private final int permissionRequestCode = 110;
    /**
     * Preference store opened on the "AppInfo" file in onCreate. startNextActivity reads and
     * writes through it, so it must be initialised before either branch in onCreate runs.
     */
    private PrefsUtils prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityStack here and removed again in onDestroy, so the stack only
        // holds this activity while it is alive.
        ActivityStack.getInstance().addActivity(this);
        prefs = new PrefsUtils();
        prefs.init("AppInfo");
        // Before API 23 (M) there is no runtime permission request, so the app goes straight to
        // the next screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startNextActivity();
        } else {
            requestPermissions();
        }
    }

    /**
     * Asks only when at least one of the four permissions is missing. The request always lists all
     * four, which the length-4 check in onRequestPermissionsResult relies on. When everything is
     * already granted, it continues directly.
     */
    private void requestPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permissionRequestCode);
        } else {
            startNextActivity();
        }
    }

    private void startNextActivity() {
        // The location permission is granted here: the city of the device's location becomes the
        // home tab's city.
        LocationTracker.getInstance().init(getApplicationContext()).startLocation().start();
        // Runs only while AppConfig.deviceId is empty, so an id already present for this process
        // is kept and not overwritten.
        if (TextUtils.isEmpty(AppConfig.deviceId)) {
            TelephonyManager tManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String id = tManager.getDeviceId();
            // 取不到设备号时用随机 UUID 代替
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replaceAll("-", "");
            }
            // The same id goes to prefs, AppConfig and HttpsContext before AppDataManager is told it
            // is ready.
            prefs.putString(this, AppConfig.DEVICE_ID_KEY, id);
            AppConfig.deviceId = id;
            HttpsContext.deviceId = id;
            AppDataManager.getInstance().onDeviceIdReady();
        }
        Intent intent = null;
        // When isNotNewVersion reads false, the user goes to WelcomeActivity. Otherwise the choice
        // is between the ad screen and the main screen.
        boolean isNotNewVersion = prefs.getBoolean(this, "isNotNewVersion");
        if (isNotNewVersion) {
            boolean adPrepared = prefs.getBoolean(this, "adPrepared");
            long adStartTime = prefs.getLong(this, "adStartTime");
            long adEndTime = prefs.getLong(this, "adEndTime");
            File adDir = FileUtils.getDir(this, "ad");
            File adFile = new File(adDir.getAbsolutePath(), "ad.png");
            long currentTime = System.currentTimeMillis();
            // The ad is shown only if it was marked prepared, its image file exists, and now lies
            // within [adStartTime, adEndTime], both ends included. For example, with start 1000
            // and end 2000, now 1500 opens AdvertisementActivity, while 999 or 2001 opens
            // MainActivity.
            if (!adPrepared || !adFile.exists()
                    || currentTime < adStartTime || adEndTime < currentTime) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, AdvertisementActivity.class);
                // The ad screen receives the absolute image path under the AD_PATH extra.
                intent.putExtra("AD_PATH", adFile.getAbsolutePath());
            }
        } else {
            intent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(intent);
        // finish() takes the splash off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:  // 权限回调
                // All four results must be granted; a partial grant counts as refusal. An
                // interrupted request can deliver an empty grantResults, and the length check
                // sends that case to the refusal branch.
                if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    startNextActivity();
                } else {
                    Toast.makeText(this, "您拒绝了程序运行的基本权限", Toast.LENGTH_SHORT).show();
                    // 让用户手动开启权限
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // onActivityResult asks for permissions again whatever request code or result
                    // comes back, so leaving the settings page starts another round.
                    startActivityForResult(intent, 111);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从权限设置界面回来时，再重新请求一次权限
        requestPermissions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so back never finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
