// Stub: stands in for com.luck.picture.lib.decoration.GridSpacingItemDecoration (old picture picker, not served).
// Even gaps between the cells of a vertical grid; includeEdge also pads the outer edges.
package com.luck.picture.lib.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            out.left = spacing - column * spacing / spanCount;
            out.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) out.top = spacing;
            out.bottom = spacing;
        } else {
            out.left = column * spacing / spanCount;
            out.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) out.top = spacing;
        }
    }
}
