// Stub: stands in for com.luck.picture.lib.adapter.ImageGridLayoutManager (old picture picker, not served).
// The grid layout manager the picker's image lists use; a plain GridLayoutManager.
package com.luck.picture.lib.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class ImageGridLayoutManager extends GridLayoutManager {
    public ImageGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
