/*
 * Adapts DateTimePicker into a date-only wheel picker. Construction always passes NONE as the
 * third superclass argument, and the inherited time-aware setters are deprecated and mostly made
 * final. Renamed setters forward to the same superclass methods, and the short setSelectedItem
 * overloads fill hour and minute with zero. setPickerListener accepts one of four small listener
 * interfaces and wraps it in the matching superclass listener, passing on only the date fields.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;

public class DateTimeWheelPicker extends DateTimePicker {

    public DateTimeWheelPicker(Activity activity) {
        // Defaults the date mode to YEAR_MONTH_DAY.
        this(activity, YEAR_MONTH_DAY);
    }

    public DateTimeWheelPicker(Activity activity, int dateMode) {
        super(activity, dateMode, NONE);
    }

    @Override
    @Deprecated
    public final void setDateRangeStart(int year, int month, int day) {
        super.setDateRangeStart(year, month, day);
    }

    @Override
    @Deprecated
    public final void setDateRangeEnd(int year, int month, int day) {
        super.setDateRangeEnd(year, month, day);
    }

    @Override
    @Deprecated
    public final void setDateRangeStart(int first, int second) {
        super.setDateRangeStart(first, second);
    }

    @Override
    @Deprecated
    public final void setDateRangeEnd(int first, int second) {
        super.setDateRangeEnd(first, second);
    }

    /**
     * Unlike the other deprecated overrides here, setRange is not final, so subclasses can still
     * override it.
     */
    @Override
    @Deprecated
    public void setRange(int start, int end) {
        super.setRange(start, end);
    }

    /**
     * Same call as the deprecated setDateRangeStart, exposed under a non-deprecated name. The
     * three setRange methods below follow the same pattern.
     */
    public void setRangeStart(int year, int month, int day) {
        super.setDateRangeStart(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        super.setDateRangeEnd(year, month, day);
    }

    public void setRangeStart(int first, int second) {
        super.setDateRangeStart(first, second);
    }

    public void setRangeEnd(int first, int second) {
        super.setDateRangeEnd(first, second);
    }

    @Override
    @Deprecated
    public final void setSelectedItem(int year, int month, int day, int hour, int minute) {
        super.setSelectedItem(year, month, day, hour, minute);
    }

    @Override
    @Deprecated
    public final void setSelectedItem(int first, int second, int hour, int minute) {
        super.setSelectedItem(first, second, hour, minute);
    }

    public void setSelectedItem(int year, int month, int day) {
        // Hour and minute are zeroed, so (y, m, d) reaches the superclass as (y, m, d, 0, 0).
        super.setSelectedItem(year, month, day, 0, 0);
    }

    public void setSelectedItem(int first, int second) {
        super.setSelectedItem(first, second, 0, 0);
    }

    public void setSecondarySelectedItem(int first, int second) {
        // Sets the secondary selection with hour and minute zeroed, matching the two-field
        // setSelectedItem.
        super.setSecondarySelectedItem(first, second, 0, 0);
    }

    @Override
    @Deprecated
    public final void setOnPickListener(OnFullDateTimeListener listener) {
        super.setOnPickListener(listener);
    }

    public void setPickerListener(PickerListener listener) {
        // A null listener returns at once and leaves any listener already set in place.
        if (listener == null){
            return;
        }
        // Checks run in this order and only the first match is wrapped. An object implementing
        // both OnDatePickedListener and OnSimpleDatePickedListener has a single
        // onDatePicked(String, String) method, so it is wrapped as OnDatePickedListener. A bare
        // PickerListener that matches none of the checks is silently ignored.
        if (listener instanceof OnDateTimeStringPickedListener){
            // The five-field callback drops hour and minute and forwards only year, month and day.
            super.setOnPickListener(new DateTimeSelectListener(){

                @Override
                public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                    ((OnDateTimeStringPickedListener)listener).onDatePicked(year,month,day);
                }

            });
        }else if (listener instanceof OnDatePickedListener){
            // Forwards the first two fields and discards hour and minute.
            super.setOnPickListener(new OnFullSelectListener(){

                @Override
                public void onDateTimePicked(String first, String second, String hour, String minute) {
                    ((OnDatePickedListener)listener).onDatePicked(first,second);
                }

            });
        }else if (listener instanceof OnMonthPickedListener){
            super.setOnPickListener(new OnFourFieldListener(){
                @Override
                public void onDateTimePicked(String first, String second, String hour, String minute) {
                    ((OnMonthPickedListener)listener).onMonthPicked(first,second);
                }
            });
        }else if (listener instanceof OnSimpleDatePickedListener){
            // The two-field OnDateListener maps directly onto OnSimpleDatePickedListener, with
            // nothing dropped.
            super.setOnPickListener(new OnDateListener(){
                @Override
                public void onPicked(String first, String second) {
                    ((OnSimpleDatePickedListener)listener).onDatePicked(first,second);
                }
            });
        }
    }


    /**
     * A marker with no methods that only groups the four listener types accepted by
     * setPickerListener.
     */
    public interface PickerListener{

    }

    public interface OnMonthPickedListener extends PickerListener {
        /**
         * 结果回调
         * @param year 年
         * @param month 月
         */
        public void onMonthPicked(String year, String month);
    }

    public interface OnSimpleDatePickedListener extends PickerListener {
        /**
         * 结果回调
         * @param month 月
         * @param day 日
         */
        public void onDatePicked(String month, String day);
    }

    public interface OnDatePickedListener extends PickerListener {
        /**
         * 结果回调
         * @param year 年
         * @param month 月
         */
        public void onDatePicked(String year, String month);
    }

    public interface OnDateTimeStringPickedListener extends PickerListener {
        /**
         * 结果回调
         * @param year 年
         * @param month 月
         * @param day 日
         */
        public void onDatePicked(String year, String month, String day);
    }
}
