/*
 * Shows a list of strings on one wheel and reports the submitted row by index and text. The
 * selected index survives between shows: setSelectedItem sets it before show, makeCenterView
 * builds the wheel at it, and onSubmit stores the wheel's value back before calling the listener.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One-wheel picker over the strings the caller hands in (addresses, dictionary labels, org
 * names ...). On submit the listener gets the index into that list and its text.
 */
public class AddressPicker extends BasePicker {

    private final List<String> items;
    /**
     * Starts at 0; after a submit it holds that item, so reopening the picker starts there.
     */
    private int selectedIndex;
    private NumberPicker wheel;
    private OnAddressSelectListener listener;

    public AddressPicker(Activity activity, List<String> items) {
        super(activity);
        this.items = items;
    }

    /** Selects the item with this text; a text not in the list leaves the selection as it is. */
    public void setSelectedItem(String item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            selectedIndex = index;
        }
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    public void setOnItemPickListener(OnAddressSelectListener listener) {
        setOnAddressSelectListener(listener);
    }

    @Override
    protected View makeCenterView() {
        // Rebuilt on every show; fill clamps the index into the list, and an empty list shows one
        // blank row.
        wheel = wheel(items.toArray(new String[0]), selectedIndex);
        return row(new NumberPicker[]{wheel}, null);
    }

    @Override
    protected void onSubmit() {
        // With no items only the blank row exists, so there is nothing to report and the listener
        // is not called.
        if (items.isEmpty()) {
            return;
        }
        // The wheel numbers its rows from 0, so its value is directly an index into items.
        selectedIndex = wheel.getValue();
        if (listener != null) {
            String item = items.get(selectedIndex);
            // All four callbacks get the same index and text, in this order.
            listener.onSelected(selectedIndex, item);
            listener.onPicked(selectedIndex, item);
            listener.onItemPicked(selectedIndex, item);
            listener.onAddressSelected(selectedIndex, item);
        }
    }

    /** Callers override the one of these methods they use; the picker calls all of them. */
    public interface OnAddressSelectListener {
        default void onSelected(int index, String item) {
        }

        default void onPicked(int index, String item) {
        }

        default void onItemPicked(int index, String item) {
        }

        default void onAddressSelected(int index, String item) {
        }
    }
}
