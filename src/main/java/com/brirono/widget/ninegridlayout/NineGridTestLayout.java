package com.brirono.widget.ninegridlayout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirono.widget.photoview.PhotoViewActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：最多9张，每行3张方图（单张时占2/3宽），点击打开 PhotoViewActivity
 */
public class NineGridTestLayout extends ViewGroup {

    private static final int MAX = 9;
    private final ArrayList<String> urls = new ArrayList<>();

    public NineGridTestLayout(Context context) {
        super(context);
    }

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlList(List<String> urlList) {
        urls.clear();
        urls.addAll(urlList.size() > MAX ? urlList.subList(0, MAX) : urlList);
        removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_urls", urls);
                    getContext().startActivity(intent);
                }
            });
            Glide.with(getContext()).load(urls.get(i)).into(imageView);
            addView(imageView);
        }
    }

    private int gap() {
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    private int cellSize(int width) {
        int inner = width - getPaddingLeft() - getPaddingRight();
        return getChildCount() == 1 ? inner * 2 / 3 : (inner - 2 * gap()) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = cellSize(width);
        int count = getChildCount();
        int rows = (count + 2) / 3;
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        int height = rows == 0 ? 0 : rows * size + (rows - 1) * gap() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int x = getPaddingLeft() + (i % 3) * (size + gap());
            int y = getPaddingTop() + (i / 3) * (size + gap());
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}
