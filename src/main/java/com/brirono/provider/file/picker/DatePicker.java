package com.brirono.provider.file.picker;

import android.app.Activity;

/** Year-month-day picker with the time wheels of the time mode, as the older screens call it. */
public class DatePicker extends DateTimePicker {

    public DatePicker(Activity activity, int timeMode) {
        super(activity, timeMode);
    }

    public void setStartDate(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void setSelectedTime(int year, int month, int day, int hour, int minute) {
        setSelectedItem(year, month, day, hour, minute);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        setOnPickListener(listener);
    }

    public interface OnPickListener extends DateTimeSelectListener {
        void onPicked(String year, String month, String day, String hour, String minute);

        @Override
        default void onDateTimePicked(String year, String month, String day, String hour, String minute) {
            onPicked(year, month, day, hour, minute);
        }
    }

    public interface OnDateSelectedListener extends DateTimeSelectListener {
        void onDateSelected(String year, String month, String day, String hour, String minute);

        @Override
        default void onDateTimePicked(String year, String month, String day, String hour, String minute) {
            onDateSelected(year, month, day, hour, minute);
        }
    }
}
