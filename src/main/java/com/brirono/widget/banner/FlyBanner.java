/*
 * Gives Banner's address, dot and auto play setters other names; each method forwards to Banner
 * without extra logic.
 */
package com.brirono.widget.banner;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 轮播图（图片地址 + 指示点资源），与 Banner 相同的轮播，另一套调用名
 */
public class FlyBanner extends Banner {

    public FlyBanner(Context context) {
        super(context);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesUrl(List<String> urls) {
        setBannerUrl(urls);
    }

    /** 指示点背景资源（选中态用 state_selected） */
    public void setIndicatorResource(int resId) {
        indicatorRes = resId;
        // The dots are rebuilt at once, so the resource applies whether it is set before or after
        // the addresses.
        buildIndicators();
    }

    public void setIndicatorDrawable(int resId) {
        setIndicatorResource(resId);
    }

    public void startAutoPlay() {
        setAutoPlay(true);
    }

    public void stopAutoPlay() {
        setAutoPlay(false);
    }
}
