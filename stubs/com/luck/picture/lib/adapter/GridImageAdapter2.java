// Stub: stands in for com.luck.picture.lib.adapter.GridImageAdapter2 (old picture picker, not served).
// Same grid of chosen images as GridImageAdapter (its listener types are inherited).
package com.luck.picture.lib.adapter;

import android.content.Context;

public class GridImageAdapter2 extends GridImageAdapter {
    public GridImageAdapter2(Context context, onAddPicClickListener addPicClickListener) {
        super(context, addPicClickListener);
    }
}
