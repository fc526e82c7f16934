/*
 * Builds a WeiboMultiMessage with a text part and a web page part and hands it to the screen's
 * WbShareHandler. The resource overload decodes a drawable first, and shareWebPage is a plain
 * alias, so every path ends in the Bitmap overload.
 */
package com.brirono.xbs.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.UUID;

/** Shares a web page with text to Weibo through the screen's WbShareHandler. */
public class WeiboShareHelper {

    public static void share(WbShareHandler handler, Activity activity, String url, String title, String desc, Bitmap thumb) {
        WeiboMultiMessage msg = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = title;
        msg.textObject = text;
        WebpageObject page = new WebpageObject();
        // A new random identifier on each call gives every share its own page object id, even for
        // the same url.
        page.identify = UUID.randomUUID().toString();
        page.title = title;
        page.description = desc;
        page.actionUrl = url;
        // The title fills the text part, the page title and the default text. desc reaches only
        // the page description.
        page.defaultText = title;
        // A missing thumbnail leaves the page without one. The resource overload also arrives here
        // with null when its id holds no decodable image.
        if (thumb != null) page.setThumbImage(thumb);
        msg.mediaObject = page;
        handler.shareMessage(msg, false);
    }

    /** The thumbnail as a drawable resource (the image URL is not used). */
    public static void share(WbShareHandler handler, Activity activity, String url, String title, String desc, int thumbRes, String imageUrl) {
        share(handler, activity, url, title, desc, BitmapFactory.decodeResource(activity.getResources(), thumbRes));
    }

    public static void shareWebPage(WbShareHandler handler, Activity activity, String url, String title, String desc, Bitmap thumb) {
        share(handler, activity, url, title, desc, thumb);
    }
}
