// Stub: stands in for com.sina.weibo.sdk.api.TextObject of the Weibo SDK (not served). Text part of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
