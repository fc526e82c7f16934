/*
 * Static screen-measure helpers reading the context's resources.
 */
package com.brirono.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** {width, height} of the display. */
    public static int[] getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Height of the status bar, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system resource does not exist, so the check gives 0
        // instead of passing an invalid id to getDimensionPixelSize.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
