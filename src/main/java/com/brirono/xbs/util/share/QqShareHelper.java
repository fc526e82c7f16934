/*
 * Builds the parameter Bundle the Tencent SDK takes and passes it, with the caller's listener, to
 * shareToQQ or shareToQzone. The listener then receives the result. The public entry points are
 * aliases that meet in two methods, which differ only in the target and in the flag that sets how
 * the image url is stored.
 */
package com.brirono.xbs.util.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Shares a web page to QQ or to Qzone over the QQ SDK (Tencent). type 0 is the default
 * picture-and-text share. The screens call it under several names.
 */
public class QqShareHelper {

    public static void shareToQq(Tencent tencent, Activity activity, String url, String title, String summary, int type, String imageUrl, IUiListener listener) {
        tencent.shareToQQ(activity, params(url, title, summary, type, imageUrl, false), listener);
    }

    public static void shareToQQ(Tencent tencent, Activity activity, String url, String title, String summary, int type, String imageUrl, IUiListener listener) {
        shareToQq(tencent, activity, url, title, summary, type, imageUrl, listener);
    }

    public static void shareToFriend(Tencent tencent, Activity activity, String url, String title, String summary, int type, String imageUrl, IUiListener listener) {
        shareToQq(tencent, activity, url, title, summary, type, imageUrl, listener);
    }

    public static void shareToQzone(Tencent tencent, Activity activity, String url, String title, String summary, int type, String imageUrl, IUiListener listener) {
        tencent.shareToQzone(activity, params(url, title, summary, type, imageUrl, true), listener);
    }

    public static void shareToQZone(Tencent tencent, Activity activity, String url, String title, String summary, int type, String imageUrl, IUiListener listener) {
        shareToQzone(tencent, activity, url, title, summary, type, imageUrl, listener);
    }

    /**
     * The zone flag picks the shape of the image entry: Qzone gets a list of urls, QQ a single
     * string.
     */
    private static Bundle params(String url, String title, String summary, int type, String imageUrl, boolean zone) {
        Bundle b = new Bundle();
        // A type of 0 becomes 1 and any other value passes through unchanged, so 0 and 1 send the
        // same req_type.
        b.putInt("req_type", type == 0 ? 1 : type);
        b.putString("title", title);
        b.putString("summary", summary);
        b.putString("targetUrl", url);
        if (zone) {
            ArrayList<String> urls = new ArrayList<>();
            // A null image url gives an empty list, not a list holding null. On the QQ branch, a
            // null url is put as it is.
            if (imageUrl != null) urls.add(imageUrl);
            b.putStringArrayList("imageUrl", urls);
        } else {
            b.putString("imageUrl", imageUrl);
        }
        return b;
    }
}
