/*
 * Keeps the selected year, month, day, hour and minute in fields and rebuilds the wheels from them
 * on each show, inside a start and end date. Turning the year or month wheel narrows the month and
 * day wheels through refreshMonthDay, so the selection stays within the range and the month's
 * length. On submit the fields are formatted and passed to whichever listener subtype was set; the
 * setters only store values read at the next show.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date (and time) picker dialog. The date mode chooses the date wheels: year-month-day,
 * year-month, or two year wheels (a range of years). The time mode adds hour and minute wheels
 * (24 hours) or none. Picked values are handed to the listener as strings: the year as is,
 * month, day, hour and minute with two digits ("2020", "05", "09", "14", "30"); without time
 * wheels hour and minute are empty.
 */
public class DateTimePicker extends BasePicker {

    /**
     * As a time mode, NONE leaves out the time wheels; any other value adds hour and minute
     * wheels.
     */
    public static final int NONE = -1;
    public static final int YEAR_MONTH_DAY = 0;
    /**
     * Any date mode other than YEAR_MONTH_DAY and YEAR_RANGE builds the same year and month wheels
     * as this one.
     */
    public static final int YEAR_MONTH = 1;
    public static final int HOUR_24 = 3;
    public static final int YEAR_RANGE = 5;

    private final int dateMode;
    private final int timeMode;
    /**
     * The default range starts on the first day of 1970; endYear is set in the constructor.
     */
    private int startYear = 1970, startMonth = 1, startDay = 1;
    private int endYear, endMonth = 12, endDay = 31;
    /**
     * Wheel listeners write these as the user scrolls, so a cancelled pick also keeps the scrolled
     * values for the next show.
     */
    private int year, month, day, hour, minute, secondYear;
    /**
     * Value of the first row of the month and day wheels: with monthMin 5, wheel value 2 means
     * month 7.
     */
    private int monthMin, dayMin;
    private boolean resetWhileWheel;
    private OnFullDateTimeListener listener;
    private NumberPicker monthWheel, dayWheel;

    /** Year-month-day wheels followed by the wheels of the time mode. */
    public DateTimePicker(Activity activity, int timeMode) {
        this(activity, YEAR_MONTH_DAY, timeMode);
    }

    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
        this.dateMode = dateMode;
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        // secondYear also starts at the current year, so a year range starts as a single year.
        year = secondYear = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        // The default range ends ten years after the year of construction.
        endYear = year + 10;
    }

    @Override
    protected View makeCenterView() {
        List<NumberPicker> wheels = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Clamped first because the wheel value is the offset from startYear.
        year = clamp(year, startYear, endYear);
        NumberPicker yearWheel = wheel(numbers(startYear, endYear), year - startYear);
        yearWheel.setOnValueChangedListener((wheel, old, value) -> {
            year = startYear + value;
            // Goes back to month and day 1, which refreshMonthDay then raises to the range's first
            // month and day in the start year.
            if (resetWhileWheel) {
                month = 1;
                day = 1;
            }
            // monthWheel is null in year-range mode, where no month or day wheel exists.
            if (monthWheel != null) {
                refreshMonthDay();
            }
        });
        wheels.add(yearWheel);
        labels.add("年");
        // Cleared so refreshMonthDay and the year listener see only the wheels of this build;
        // dayWheel stays null without a day wheel.
        monthWheel = null;
        dayWheel = null;
        if (dateMode == YEAR_RANGE) {
            secondYear = clamp(secondYear, startYear, endYear);
            NumberPicker secondWheel = wheel(numbers(startYear, endYear), secondYear - startYear);
            secondWheel.setOnValueChangedListener((wheel, old, value) -> secondYear = startYear + value);
            wheels.add(secondWheel);
            labels.add("年");
        } else {
            // Created empty; refreshMonthDay fills month and day together once both exist.
            monthWheel = wheel(new String[0], 0);
            monthWheel.setOnValueChangedListener((wheel, old, value) -> {
                month = monthMin + value;
                if (resetWhileWheel) {
                    day = 1;
                }
                // Refreshing re-clamps the day: moving day 31 of January to February gives 28 or
                // 29.
                refreshMonthDay();
            });
            wheels.add(monthWheel);
            labels.add("月");
            if (dateMode == YEAR_MONTH_DAY) {
                dayWheel = wheel(new String[0], 0);
                dayWheel.setOnValueChangedListener((wheel, old, value) -> day = dayMin + value);
                wheels.add(dayWheel);
                labels.add("日");
            }
            refreshMonthDay();
        }
        if (timeMode != NONE) {
            NumberPicker hourWheel = wheel(numbers(0, 23), hour);
            hourWheel.setOnValueChangedListener((wheel, old, value) -> hour = value);
            NumberPicker minuteWheel = wheel(numbers(0, 59), minute);
            minuteWheel.setOnValueChangedListener((wheel, old, value) -> minute = value);
            wheels.add(hourWheel);
            labels.add("时");
            wheels.add(minuteWheel);
            labels.add("分");
        }
        return row(wheels.toArray(new NumberPicker[0]), labels.toArray(new String[0]));
    }

    /** Months of the selected year and days of the selected month, kept inside the range. */
    private void refreshMonthDay() {
        // Months are narrowed only in the first and last year: with startMonth 6 the start year
        // offers months 6 to 12, and a selected month 3 becomes 6.
        monthMin = year == startYear ? startMonth : 1;
        int monthMax = year == endYear ? endMonth : 12;
        month = clamp(month, monthMin, monthMax);
        fill(monthWheel, numbers(monthMin, monthMax), month - monthMin);
        if (dayWheel == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Cleared and set to the first of the month so getActualMaximum gives that month's length;
        // Calendar months count from 0.
        calendar.set(year, month - 1, 1);
        // startDay limits only the start month of the start year.
        dayMin = year == startYear && month == startMonth ? startDay : 1;
        int dayMax = Math.min(calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
                year == endYear && month == endMonth ? endDay : 31);
        day = clamp(day, dayMin, dayMax);
        fill(dayWheel, numbers(dayMin, dayMax), day - dayMin);
    }

    @Override
    protected void onSubmit() {
        if (listener == null) {
            return;
        }
        String first = String.valueOf(year);
        // second is the second year in range mode and the month otherwise.
        String second = dateMode == YEAR_RANGE ? String.valueOf(secondYear) : two(month);
        String hourText = timeMode == NONE ? "" : two(hour);
        String minuteText = timeMode == NONE ? "" : two(minute);
        // Only the first matching type in this order is called, so a listener implementing several
        // gets one call; DateTimeSelectListener always gets month and day, even in range mode.
        if (listener instanceof DateTimeSelectListener) {
            ((DateTimeSelectListener) listener).onDateTimePicked(first, two(month), two(day), hourText, minuteText);
        } else if (listener instanceof OnFullSelectListener) {
            ((OnFullSelectListener) listener).onDateTimePicked(first, second, hourText, minuteText);
        } else if (listener instanceof OnFourFieldListener) {
            ((OnFourFieldListener) listener).onDateTimePicked(first, second, hourText, minuteText);
        } else if (listener instanceof OnDateListener) {
            ((OnDateListener) listener).onPicked(first, second);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Pads only values below 10: 5 becomes "05"; years pass through unchanged.
     */
    private static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static String[] numbers(int min, int max) {
        // A max below min gives an empty array, which fill shows as one blank row.
        String[] items = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < items.length; i++) {
            items[i] = two(min + i);
        }
        return items;
    }

    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** Year and month of the first selectable month. */
    public void setDateRangeStart(int first, int second) {
        setDateRangeStart(first, second, 1);
    }

    /** Year and month of the last selectable month. */
    public void setDateRangeEnd(int first, int second) {
        setDateRangeEnd(first, second, 31);
    }

    /** First and last selectable year. */
    public void setRange(int start, int end) {
        // Whole years: from the first day of start to the last day of end.
        startYear = start;
        startMonth = 1;
        startDay = 1;
        endYear = end;
        endMonth = 12;
        endDay = 31;
    }

    /**
     * Out-of-range values are clamped when the wheels are built.
     */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /** Year and month, or the two years of a year range. */
    public void setSelectedItem(int first, int second, int hour, int minute) {
        year = first;
        if (dateMode == YEAR_RANGE) {
            secondYear = second;
        } else {
            month = second;
        }
        this.hour = hour;
        this.minute = minute;
    }

    /** Month and day, keeping the selected year. */
    public void setSecondarySelectedItem(int first, int second, int hour, int minute) {
        month = first;
        day = second;
        this.hour = hour;
        this.minute = minute;
    }

    public void setOnPickListener(OnFullDateTimeListener listener) {
        this.listener = listener;
    }

    public void setDate(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void setDateTime(int year, int month, int day, int hour, int minute) {
        setSelectedItem(year, month, day, hour, minute);
    }

    public void applyDate(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void applyTime(int year, int month, int day) {
        setDateRangeEnd(year, month, day);
    }

    public void applyDateTime(int year, int month, int day) {
        setSelectedItem(year, month, day, 0, 0);
    }

    public void applyYearMonth(int year, int month) {
        setDateRangeStart(year, month);
    }

    public void applyHourMinute(int year, int month) {
        setDateRangeEnd(year, month);
    }

    public void applyYearMonthSimple(int year, int month) {
        setSelectedItem(year, month, 0, 0);
    }

    public void setMonthDay(int startYear, int endYear) {
        setRange(startYear, endYear);
    }

    public void applyTimeSimple(int first, int second) {
        setSelectedItem(first, second, 0, 0);
    }

    public void setDefaultYear(int year) {
        this.year = year;
    }

    public int getCurrentYear() {
        // Always the year of today, not the selected one.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Whether turning the year (month) wheel moves the wheels after it back to their first item. */
    public void setResetWhileWheel(boolean reset) {
        this.resetWhileWheel = reset;
    }

    public void setListener(DateTimeSelectListener listener) {
        setOnPickListener(listener);
    }

    public void setOnDateTimePickListener(DateTimeSelectListener listener) {
        setOnPickListener(listener);
    }

    public void setOnDateTimeSelectListener(DateTimeSelectListener listener) {
        setOnPickListener(listener);
    }

    public void setOnDatePickListener(OnDateListener listener) {
        setOnPickListener(listener);
    }

    public void setOnTimePickListener(OnDateListener listener) {
        setOnPickListener(listener);
    }

    public void setOnYearMonthPickListener(OnYearMonthPickListener listener) {
        setOnPickListener(listener);
    }

    public void setOnDatePickedListener(DateTimeWheelPicker.OnDatePickedListener listener) {
        // Wraps the listener as an OnDateListener, so it gets the same first and second strings.
        setOnPickListener((OnDateListener) listener::onDatePicked);
    }

    /** Common type of the pick listeners; the picker calls the one subtype it was given. */
    public interface OnFullDateTimeListener {
    }

    /** Year, month, day, hour and minute. */
    public interface DateTimeSelectListener extends OnFullDateTimeListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    public interface OnYearMonthDayTimePickListener extends DateTimeSelectListener {
    }

    /** Year and month (or the two years of a range), hour and minute. */
    public interface OnFullSelectListener extends OnFullDateTimeListener {
        void onDateTimePicked(String first, String second, String hour, String minute);
    }

    /** Same fields as OnFullSelectListener. */
    public interface OnFourFieldListener extends OnFullDateTimeListener {
        void onDateTimePicked(String first, String second, String hour, String minute);
    }

    /** Year and month, or the two years of a range. */
    public interface OnDateListener extends OnFullDateTimeListener {
        void onPicked(String first, String second);
    }

    public interface OnYearMonthPickListener extends OnDateListener {
    }
}
