// Stub: stands in for com.yalantis.ucrop.util.ScreenUtils (picture picker's ucrop fork, not served).
// dp to px conversion with the display density.
package com.yalantis.ucrop.util;

import android.content.Context;

public class ScreenUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
