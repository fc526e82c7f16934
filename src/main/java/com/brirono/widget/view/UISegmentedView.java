package com.brirono.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分段选择控件：一排文字按钮，选中项高亮，点击回调 OnItemSelectedListener
 */
public class UISegmentedView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }

    private static final int COLOR = Color.parseColor("#1E88E5");
    private OnItemSelectedListener itemSelectedListener;
    private int mCurrentIndex;

    public UISegmentedView(Context context) {
        this(context, null);
    }

    public UISegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) getResources().getDisplayMetrics().density, COLOR);
        setBackground(border);
    }

    public void setTexts(String... texts) {
        removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            final TextView item = new TextView(getContext());
            item.setText(texts[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setmCurrentIndex(position);
                    if (itemSelectedListener != null) itemSelectedListener.onItemSelected(position, item.getText().toString());
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setmCurrentIndex(mCurrentIndex);
    }

    /** 只改变选中显示，不回调监听 */
    public void setmCurrentIndex(int index) {
        mCurrentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setBackgroundColor(i == index ? COLOR : Color.TRANSPARENT);
            item.setTextColor(i == index ? Color.WHITE : COLOR);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }
}
