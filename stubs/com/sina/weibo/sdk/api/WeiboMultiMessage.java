// Stub: stands in for com.sina.weibo.sdk.api.WeiboMultiMessage of the Weibo SDK (not served). The message a share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
