/*
 * Shows one Glide-loaded image per address in a ViewPager, with a row of dots whose selection
 * follows onPageSelected. setBannerUrl copies the addresses into urls, which both the adapter and
 * the dots read, and rebuilds both. Auto play is a self-reposting Runnable on the view's message
 * queue; it is stopped on detach and restarted on attach when autoPlay is set.
 */
package com.brirono.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 显示图片地址（Glide加载），底部圆点指示，可自动轮播，点击回调位置
 */
public class Banner extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final long INTERVAL = 3000;
    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * This is the banner's own copy of the addresses; the adapter's count and each page's image
     * come from it.
     */
    private final List<String> urls = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private boolean autoPlay;
    /** 指示点背景资源（选中态用state_selected），0 时使用默认圆点 */
    protected int indicatorRes;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps: with 3 addresses, page 2 goes to (2 + 1) % 3 = 0. With
            // fewer than two addresses it only reposts itself, so the timer keeps running.
            if (urls.size() > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % urls.size());
            postDelayed(this, INTERVAL);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        int pad = dp(8);
        indicatorLayout.setPadding(pad, pad, pad, pad);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setBannerUrl(List<String> bannerUrls) {
        urls.clear();
        urls.addAll(bannerUrls);
        viewPager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation, before the dots are built, so the first dot
        // is the one selected.
        viewPager.setCurrentItem(0, false);
        buildIndicators();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Any pending run is removed first, so repeated calls never queue two timers.
        removeCallbacks(playTask);
        if (autoPlay) postDelayed(playTask, INTERVAL);
    }

    protected void buildIndicators() {
        indicatorLayout.removeAllViews();
        // A single image, or none, gets no dots.
        if (urls.size() < 2) return;
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            if (indicatorRes != 0) {
                dot.setBackgroundResource(indicatorRes);
            } else {
                GradientDrawable bg = new GradientDrawable();
                bg.setShape(GradientDrawable.OVAL);
                bg.setColor(Color.WHITE);
                dot.setBackground(bg);
            }
            // Each dot is 6 dp wide with 3 dp on each side, so it takes 12 dp of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicatorLayout.addView(dot, lp);
        }
        selectIndicator(viewPager.getCurrentItem());
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View dot = indicatorLayout.getChildAt(i);
            dot.setSelected(i == position);
            // A custom resource shows selection through state_selected; the default white dots
            // have no such state, so opacity marks the current one.
            if (indicatorRes == 0) dot.setAlpha(i == position ? 1f : 0.5f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts the timer that onDetachedFromWindow removed.
        if (autoPlay) setAutoPlay(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed because
            // each page keeps the position and image it was created with.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the page is created, while the listener is read at
                    // click time, so a listener set later still gets clicks.
                    if (itemClickListener != null) itemClickListener.onItemClick(position);
                }
            });
            Glide.with(container.getContext()).load(urls.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
