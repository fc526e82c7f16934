/*
 * Builds an update check that sends its request as soon as it is constructed, through the shared
 * HttpQueue. When the server returns a version whose code is higher than the installed
 * versionCode, a dialog offers to open its download address in an outside viewer. Only a success
 * callback is supplied, so nothing is shown when the request fails.
 */
package com.brirono.xbs.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.xbs.bean.SysAppVersion;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Asks the server for the newest version when created; when it is newer than this one, offers to
 * open its download address.
 */
public class UpdateChecker {

    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        BeanRequest<SysAppVersion> request = new BeanRequest<>("/a/sysAppVersion/getNewestVersion/android",
                RequestMethod.GET, SysAppVersion.class);
        HttpQueue.getInstance().request(request, new HttpListener<BaseResp<SysAppVersion>>() {
            @Override
            public void onSucceed(BaseResp<SysAppVersion> resp) {
                SysAppVersion version = resp.getData();
                // A missing version object, or one that is equal or older, leads to no dialog; for
                // example server 12 against installed 11 shows the offer, and 11 does not.
                if (version != null && version.getVersionCode() > installedVersionCode()) {
                    offer(version);
                }
            }
        });
    }

    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Integer.MAX_VALUE makes no server code count as newer, so an unreadable installed
            // version never triggers an offer.
            return Integer.MAX_VALUE;
        }
    }

    private void offer(SysAppVersion version) {
        // The response arrives later, possibly after the activity started finishing; showing a
        // dialog then would have no window to attach to.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.getVersionName())
                .setMessage(version.getContent())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl()))))
                .show();
    }
}
