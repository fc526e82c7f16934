package com.brirono.provider.file.picker;

import android.app.Activity;

import java.util.Calendar;

/** Date picker without time wheels, with the setter and listener names of the older screens. */
public class WheelDatePicker extends DateTimeWheelPicker {

    public WheelDatePicker(Activity activity) {
        super(activity);
    }

    public WheelDatePicker(Activity activity, int dateMode) {
        super(activity, dateMode);
    }

    public Calendar getNowDate() {
        return Calendar.getInstance();
    }

    public void setMinDate(Calendar date) {
        setRangeStart(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    public void setMinDate(int year, int month) {
        setRangeStart(year, month);
    }

    public void setMaxDate(int year, int month) {
        setRangeEnd(year, month);
    }

    public void setStartDate(int year, int month) {
        setRangeStart(year, month);
    }

    public void setEndDate(int year, int month) {
        setRangeEnd(year, month);
    }

    public void setStartDate(int year, int month, int day) {
        setRangeStart(year, month, day);
    }

    public void setEndDate(int year, int month, int day) {
        setRangeEnd(year, month, day);
    }

    public void setSelectedDate(int year, int month) {
        setSelectedItem(year, month);
    }

    public void setSelectedDate(int year, int month, int day) {
        setSelectedItem(year, month, day);
    }

    public void setYearRange(int startYear, int endYear) {
        setRange(startYear, endYear);
    }

    public void setSelectedYears(int startYear, int endYear) {
        setSelectedItem(startYear, endYear);
    }

    public void setSelectedYear(int year) {
        setDefaultYear(year);
    }

    public int currentYear() {
        return getCurrentYear();
    }

    public int getScreenWidth() {
        return getScreenWidthPixels();
    }

    public void setBottomLineColor(int color) {
        setLineColor(color);
    }

    /** Padding around the wheels, dp. */
    public void setPadding(int paddingDp) {
        setContentPadding(paddingDp, paddingDp);
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        setOnPickListener(listener);
    }

    public void setOnDateSelectListener(OnDateSelectListener2 listener) {
        setOnPickListener(listener);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        setOnPickListener(listener);
    }

    /** Year and month. */
    public interface OnDateSelectListener extends OnDateListener {
        void onDateSelected(String year, String month);

        @Override
        default void onPicked(String first, String second) {
            onDateSelected(first, second);
        }
    }

    /** Year, month and day. */
    public interface OnDateSelectListener2 extends DateTimeSelectListener {
        void onDateSelected(String year, String month, String day);

        @Override
        default void onDateTimePicked(String year, String month, String day, String hour, String minute) {
            onDateSelected(year, month, day);
        }
    }

    /** First and last year of a year range. */
    public interface OnDateSelectedListener extends OnDateListener {
        void onDateSelected(String start, String end);

        @Override
        default void onPicked(String first, String second) {
            onDateSelected(first, second);
        }
    }
}
