/*
 * Renames DoublePicker for start and end choices. setOnRangeSelectListener adapts the range
 * listener into the pick listener, so onSelected receives the first and second wheel indices
 * unchanged.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;

import java.util.List;

/** A DoublePicker whose two wheels are the start and the end of a range. */
public class RangePicker extends DoublePicker {

    public RangePicker(Activity activity, List<String> startItems, List<String> endItems) {
        super(activity, startItems, endItems);
    }

    public void setOnRangeSelectListener(OnRangeSelectListener listener) {
        setOnPickListener(listener::onSelected);
    }

    public interface OnRangeSelectListener {
        void onSelected(int startIndex, int endIndex);
    }
}
