package com.brirono.provider.file.picker;

import android.app.Activity;

import java.util.List;

/** Two-wheel picker over two lists, with the listener names of the older screens. */
public class DualOptionPicker extends DoublePicker {

    public DualOptionPicker(Activity activity, List<String> firstItems, List<String> secondItems) {
        super(activity, firstItems, secondItems);
    }

    public void setDividerVisible(boolean visible) {
        setLineVisible(visible);
    }

    public void setOnItemSelectedListener(OnDualItemSelectedListener listener) {
        setOnPickListener(listener);
    }

    /** Callers override onPicked or onItemSelected. */
    public interface OnDualItemSelectedListener extends OnPickListener {
        @Override
        default void onPicked(int firstIndex, int secondIndex) {
            onItemSelected(firstIndex, secondIndex);
        }

        default void onItemSelected(int firstIndex, int secondIndex) {
        }
    }
}
