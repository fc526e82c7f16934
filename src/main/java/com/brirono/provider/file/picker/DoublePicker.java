/*
 * Shows two wheels side by side, one per string list, and reports the chosen pair of indices.
 * Start positions are stored by setSelectedIndex and read when makeCenterView builds the wheels.
 * onSubmit reads the wheels back, stores the values and passes them to the listener.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Two-wheel picker over two lists of strings (e.g. lower and upper salary). On submit the
 * listener gets the index picked in each list.
 */
public class DoublePicker extends BasePicker {

    private final List<String> firstItems;
    private final List<String> secondItems;
    /**
     * These are the wheels' start positions and, after a submit, the last picked values, so a view
     * rebuilt by makeCenterView opens at the previous choice.
     */
    private int firstIndex, secondIndex;
    private NumberPicker firstWheel, secondWheel;
    private OnPickListener listener;

    public DoublePicker(Activity activity, List<String> firstItems, List<String> secondItems) {
        super(activity);
        this.firstItems = firstItems;
        this.secondItems = secondItems;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnPickListener(OnPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        firstWheel = wheel(firstItems.toArray(new String[0]), firstIndex);
        secondWheel = wheel(secondItems.toArray(new String[0]), secondIndex);
        return row(new NumberPicker[]{firstWheel, secondWheel}, null);
    }

    @Override
    protected void onSubmit() {
        // With an empty list nothing is read from the wheels and the listener is not called.
        if (firstItems.isEmpty() || secondItems.isEmpty()) {
            return;
        }
        firstIndex = firstWheel.getValue();
        secondIndex = secondWheel.getValue();
        if (listener != null) {
            listener.onPicked(firstIndex, secondIndex);
        }
    }

    public interface OnPickListener {
        void onPicked(int firstIndex, int secondIndex);
    }
}
