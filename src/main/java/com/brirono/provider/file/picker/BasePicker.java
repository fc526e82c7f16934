/*
 * Builds a bottom dialog from code each time show runs: a bar with cancel, title and submit texts,
 * an optional line, and a padded frame holding the subclass's wheel row with two selection lines
 * drawn over it. Subclasses supply makeCenterView, which show calls, and onSubmit, which the
 * submit text calls after dismissing; their wheels come from wheel, fill and row, so styling,
 * range handling and wrapping stay uniform. The setters only store fields read at the next show,
 * and many are aliases of each other.
 */
package com.brirono.provider.file.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Bottom dialog shared by the pickers: a top bar (cancel, title, submit), a line under it and
 * the wheel columns of the subclass, built in code on every show. Each wheel is a NumberPicker;
 * the selected row is framed by two lines drawn over the wheels. Sizes given as plain ints are
 * sp for text, dp for bar height and padding, and px for setWidth/setHeight.
 */
public abstract class BasePicker extends Dialog {

    protected final Activity activity;
    private CharSequence titleText = "";
    /**
     * Colours are ARGB ints; the defaults are opaque greys.
     */
    private int titleTextColor = 0xFF333333, cancelTextColor = 0xFF333333, submitTextColor = 0xFF333333;
    private int titleTextSize = 16, cancelTextSize = 15, submitTextSize = 15;
    private int topBackgroundColor = Color.WHITE, topHeight = 44, topLineColor = 0xFFDDDDDD;
    private boolean topLineVisible = true, lineVisible = true, useWeight = true;
    /**
     * lineSpacing is in dp and is added both above and below the wheels.
     */
    private int lineColor = 0xFFDDDDDD, lineSpacing;
    /**
     * A labelTextColor of 0 means unset and falls back to normalTextColor.
     */
    private int selectedTextColor = 0xFF333333, normalTextColor = 0xFF999999, labelTextColor;
    private int textSize = 16;
    protected boolean cyclic = true;
    /**
     * gravity, width and height go to the window attributes in show; width and height are pixels
     * or a LayoutParams constant.
     */
    private int gravity = Gravity.BOTTOM, width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int paddingLeftRight, paddingTopBottom;
    private int backgroundColor = Color.WHITE;

    public BasePicker(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, which show calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the wheel columns, reading the current selection. */
    protected abstract View makeCenterView();

    /** Reads the wheels and calls the listener; the dialog is dismissed afterwards. */
    protected abstract void onSubmit();

    @Override
    public void show() {
        // The whole tree is rebuilt each time, so settings changed between shows apply and
        // makeCenterView runs again with the current selection.
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        // topHeight is in dp: the default 44 at density 2 gives an 88 px bar.
        root.addView(makeTopBar(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(topHeight)));
        if (topLineVisible) {
            View line = new View(getContext());
            line.setBackgroundColor(topLineColor);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        FrameLayout center = new FrameLayout(getContext());
        // NumberPicker rows can't be spaced, so the spacing joins the padding: padding 10 and
        // spacing 5 give dp(15) above and below, 45 px at density 3.
        int vertical = dp(paddingTopBottom + lineSpacing);
        center.setPadding(dp(paddingLeftRight), vertical, dp(paddingLeftRight), vertical);
        center.addView(makeCenterView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (lineVisible) {
            // Added after the wheels so it is drawn over them, and laid out inside the padding so
            // its thirds match the wheels' three rows.
            center.addView(new SelectionLines(getContext(), lineColor), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.addView(center, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        // Set back so the window applies the changed width and height; by default it fills the
        // width and wraps the height.
        window.setAttributes(params);
        super.show();
    }

    private View makeTopBar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(topBackgroundColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", cancelTextColor, cancelTextSize);
        // Cancel only dismisses; onSubmit is not called, so no listener hears of it.
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(titleText, titleTextColor, titleTextSize);
        title.setSingleLine(true);
        TextView submit = barText("确定", submitTextColor, submitTextSize);
        submit.setOnClickListener(v -> {
            // The dialog closes first; onSubmit can still read the wheels, which the subclass
            // keeps in its fields.
            dismiss();
            onSubmit();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return bar;
    }

    private TextView barText(CharSequence text, int color, int size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        // The int is taken as sp.
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        // The 15 dp side padding belongs to the clickable text, widening its touch area.
        view.setPadding(dp(15), 0, dp(15), 0);
        return view;
    }

    /** A wheel styled from the picker settings, showing items with the given one selected. */
    protected NumberPicker wheel(String[] items, int selected) {
        NumberPicker wheel = new NumberPicker(getContext());
        // Keeps the wheel's inner text field from taking focus, so tapping a row does not open the
        // keyboard for editing.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Text colour, text size and divider height of a NumberPicker can only be set from API 29;
        // older devices keep the theme's look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(selectedTextColor);
            // NumberPicker.setTextSize takes pixels, so the sp size is converted: 16 sp at a
            // scaled density of 2 gives 32 px.
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    getContext().getResources().getDisplayMetrics()));
            if (lineVisible) {
                // Hides the built-in divider so only SelectionLines frame the row; with the lines
                // off, the built-in divider stays.
                wheel.setSelectionDividerHeight(0);
            }
        }
        fill(wheel, items, selected);
        return wheel;
    }

    /** Replaces the items of a wheel and selects one; an empty list shows one blank row. */
    protected void fill(NumberPicker wheel, String[] items, int selected) {
        // A NumberPicker needs at least one value, and the blank row keeps the max value from
        // falling to -1.
        if (items.length == 0) {
            items = new String[]{""};
        }
        // Clearing the old labels first keeps the wheel from indexing the old, shorter array while
        // its range changes, e.g. growing from 28 to 31 days.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        // The selection is clamped: 7 with five items selects 4, and -1 selects 0.
        wheel.setValue(Math.max(0, Math.min(selected, items.length - 1)));
        // Set last because setting the min or max value resets the wheel's wrap setting.
        wheel.setWrapSelectorWheel(cyclic);
    }

    /** A row of wheels, each followed by its label when one is given. */
    protected LinearLayout row(NumberPicker[] wheels, String[] labels) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < wheels.length; i++) {
            // With weight each wheel gets an equal share of the width left after the labels;
            // without it each keeps its natural width and the row centres them.
            row.addView(wheels[i], useWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A label array, when given, must be at least as long as the wheels; a null entry
            // skips that wheel's label.
            if (labels != null && labels[i] != null) {
                TextView label = new TextView(getContext());
                label.setText(labels[i]);
                label.setTextSize(textSize);
                // Labels don't change with the selection, so they use normalTextColor unless
                // labelTextColor is non-zero.
                label.setTextColor(labelTextColor != 0 ? labelTextColor : normalTextColor);
                row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return row;
    }

    protected int dp(int value) {
        // Rounds to the nearest pixel: 44 dp at density 2.625 is 115.5, plus 0.5 gives 116 px.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Two lines at a third and two thirds of the height, around the middle row of the wheels. */
    private static class SelectionLines extends View {
        private final Paint paint = new Paint();

        SelectionLines(Context context, int color) {
            super(context);
            paint.setColor(color);
            // At least 1 px, otherwise about 1 dp: 3 px at density 3.
            paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The wheels show three rows, so in a 480 px high view the lines run at 160 and 320
            // px.
            float third = getHeight() / 3f;
            canvas.drawLine(0, third, getWidth(), third, paint);
            canvas.drawLine(0, third * 2, getWidth(), third * 2, paint);
        }
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the top bar, since the window title is turned off; like the other
        // setters it applies at the next show.
        setTitleText(title);
    }

    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }

    public void setTitleColor(int color) {
        setTitleTextColor(color);
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextSize(int size) {
        this.titleTextSize = size;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setCancelTextSize(int size) {
        this.cancelTextSize = size;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setSubmitTextSize(int size) {
        this.submitTextSize = size;
    }

    /** Colour of the cancel and submit texts. */
    public void setTopTextColor(int color) {
        this.cancelTextColor = color;
        this.submitTextColor = color;
    }

    public void setTopBackgroundColor(int color) {
        this.topBackgroundColor = color;
    }

    public void setTopHeight(int heightDp) {
        this.topHeight = heightDp;
    }

    public void setTopBarHeight(int heightDp) {
        setTopHeight(heightDp);
    }

    public void setTopLineColor(int color) {
        this.topLineColor = color;
    }

    public void setTopLineVisible(boolean visible) {
        this.topLineVisible = visible;
    }

    /** Colour of the lines around the selected row. */
    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setDividerColor(int color) {
        setLineColor(color);
    }

    /** First colour for the lines around the selected row, second for the line under the top bar. */
    public void setDividerColors(int lineColor, int topLineColor) {
        this.lineColor = lineColor;
        this.topLineColor = topLineColor;
    }

    public void setLineVisible(boolean visible) {
        this.lineVisible = visible;
    }

    /** NumberPicker rows have a fixed height, so the spacing is added above and below the wheels. */
    public void setLineSpacing(int spacingDp) {
        this.lineSpacing = spacingDp;
    }

    /**
     * The wheels draw every row in one colour (API 29+), the selected one; the normal colour is
     * used for the labels unless a label colour is set.
     */
    public void setTextColor(int selectedColor, int normalColor) {
        this.selectedTextColor = selectedColor;
        this.normalTextColor = normalColor;
    }

    public void setTextColors(int selectedColor, int normalColor) {
        setTextColor(selectedColor, normalColor);
    }

    public void setItemTextColor(int selectedColor, int normalColor) {
        setTextColor(selectedColor, normalColor);
    }

    /**
     * Only the labels use this colour; the wheel text keeps selectedTextColor.
     */
    public void setTextColor(int normalColor) {
        this.normalTextColor = normalColor;
    }

    public void setItemTextColor(int normalColor) {
        setTextColor(normalColor);
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setSelectedItemColor(int color) {
        setSelectedTextColor(color);
    }

    public void setLabelTextColor(int color) {
        this.labelTextColor = color;
    }

    public void setTextSize(int sizeSp) {
        this.textSize = sizeSp;
    }

    public void setItemTextSize(int sizeSp) {
        setTextSize(sizeSp);
    }

    public void setSelectedItemTextSize(int sizeSp) {
        // The wheels draw every row in one size, so this sets the size of all rows.
        setTextSize(sizeSp);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCanLoop(boolean canLoop) {
        setCyclic(canLoop);
    }

    public void setCycleDisable(boolean disable) {
        // The flag is inverted: true turns wrapping off.
        setCyclic(!disable);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Pixels, not dp; getScreenWidthPixels gives the value for the full screen width.
     */
    public void setWidth(int widthPx) {
        this.width = widthPx;
    }

    public void setHeight(int heightPx) {
        this.height = heightPx;
    }

    public int getScreenWidthPixels() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether the columns share the width equally (default) or take their own width. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setWeightEnable(boolean enable) {
        setUseWeight(enable);
    }

    /** Background of the wheels area and of the dialog window. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Both in dp; the top and bottom value is added to the line spacing.
     */
    public void setContentPadding(int leftRightDp, int topBottomDp) {
        this.paddingLeftRight = leftRightDp;
        this.paddingTopBottom = topBottomDp;
    }
}
