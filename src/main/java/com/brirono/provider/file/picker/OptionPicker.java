package com.brirono.provider.file.picker;

import android.app.Activity;

import java.util.List;

/** One-wheel picker over a list of strings, with the listener names of the older screens. */
public class OptionPicker extends AddressPicker {

    private final List<String> items;

    public OptionPicker(Activity activity, List<String> items) {
        super(activity, items);
        this.items = items;
    }

    /** Selects the text when it is one of the items, otherwise shows it as the title. */
    public void setText(String text) {
        if (items.contains(text)) {
            setSelectedItem(text);
        } else {
            setTitleText(text);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setOnAddressSelectListener(listener);
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        setOnAddressSelectListener(listener);
    }

    public interface OnItemSelectedListener extends OnAddressSelectListener {
        void onItemSelected(int index, String item);

        @Override
        default void onSelected(int index, String item) {
            onItemSelected(index, item);
        }
    }

    public interface OnOptionPickListener extends OnAddressSelectListener {
        void onOptionPicked(int index, String item);

        @Override
        default void onSelected(int index, String item) {
            onOptionPicked(index, item);
        }
    }
}
