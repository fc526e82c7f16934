/*
 * Wraps a url in a WXWebpageObject, attaches the title, description and an optional thumbnail, and
 * sends it through the caller's IWXAPI as a SendMessageToWX request. The Bitmap entry points
 * resolve to two scenes: session for a chat and timeline for Moments. The resource overloads
 * decode a drawable before joining them. Everything meets in the private share method, which also
 * stops when the api or the WeChat app is missing.
 */
package com.brirono.xbs.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares a web page to a WeChat chat or to Moments over the WeChat SDK. The screens call it under
 * several names: the chat and the Moments variants each answer to all of them.
 */
public class WxShareHelper {

    public static void shareToSession(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        share(api, context, url, title, desc, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToFriend(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        shareToSession(api, context, url, title, desc, thumb);
    }

    public static void shareToWxFriend(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        shareToSession(api, context, url, title, desc, thumb);
    }

    public static void shareToTimeline(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        share(api, context, url, title, desc, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareToMoments(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        shareToTimeline(api, context, url, title, desc, thumb);
    }

    public static void shareToWxTimeline(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb) {
        shareToTimeline(api, context, url, title, desc, thumb);
    }

    /** Variants with the thumbnail as a drawable resource (the image URL is not used). */
    public static void shareToSession(IWXAPI api, Context context, String url, String title, String desc, int thumbRes, String imageUrl) {
        // decodeResource gives null for an id with no decodable image, and the message is then
        // sent without a thumbnail.
        shareToSession(api, context, url, title, desc, BitmapFactory.decodeResource(context.getResources(), thumbRes));
    }

    public static void shareToTimeline(IWXAPI api, Context context, String url, String title, String desc, int thumbRes, String imageUrl) {
        shareToTimeline(api, context, url, title, desc, BitmapFactory.decodeResource(context.getResources(), thumbRes));
    }

    /**
     * scene is the only thing that separates a chat share from a Moments share.
     */
    private static void share(IWXAPI api, Context context, String url, String title, String desc, Bitmap thumb, int scene) {
        // A null api and an uninstalled WeChat both end with a toast and no request. The null test
        // must come first, because isWXAppInstalled is called on the api.
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        if (thumb != null) msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" plus the current time in milliseconds, so two shares within
        // the same millisecond get the same string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // sendReq only hands the request over. The answer to a share comes back later through
        // WXEntryActivity's onResp, which just closes for any answer other than a sign-in.
        api.sendReq(req);
    }
}
