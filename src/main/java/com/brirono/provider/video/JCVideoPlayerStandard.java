/*
 * Builds the overlay views in code on top of the inherited VideoView, in z-order thumb, play
 * button, loading circle, title and fullscreen button, and maps each player state to which of them
 * are visible. The title comes from the first setUp extra. The fullscreen label is refreshed on
 * every onStateChanged call, which the base class also makes after entering or leaving fullscreen.
 */
package com.brirono.provider.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The player with its controls, built in code: a thumb image (callers load the cover into
 * thumbImageView), a play button, a loading circle, the title and a fullscreen button. Tapping
 * the video pauses or resumes it.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    public final ImageView thumbImageView;
    private final ImageView startButton;
    private final ProgressBar loadingView;
    private final TextView titleView;
    private final TextView fullscreenButton;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touches on the video and the thumb are not consumed by them and reach the player.
        setOnClickListener(v -> togglePlay());
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> togglePlay());
        // This is 56 dp in pixels: at density 2 it is 112 px, and the padding below is a fifth of
        // it, 22 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        int padding = size / 5;
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setPadding(padding, padding, padding, padding);
        fullscreenButton.setOnClickListener(v -> {
            if (isFullscreen()) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        });
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // The base class reports no state while it is constructing, so the initial visibilities
        // are applied here once every view exists.
        onStateChanged(STATE_IDLE);
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean result = super.setUp(url, screen, objects);
        // An empty title is shown when no extra, or a null first extra, is given; otherwise the
        // title is its toString.
        titleView.setText(objects != null && objects.length > 0 && objects[0] != null
                ? objects[0].toString() : "");
        return result;
    }

    @Override
    protected void onStateChanged(int state) {
        // When stopped, the thumb and play button show; when preparing, the thumb and loading
        // circle; when playing, nothing covers the video; when paused, only the play button, so
        // the paused frame stays visible behind it.
        boolean stopped = state == STATE_IDLE || state == STATE_COMPLETE || state == STATE_ERROR;
        thumbImageView.setVisibility(stopped || state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        startButton.setVisibility(stopped || state == STATE_PAUSED ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        // The label is chosen by fullscreen state, not by the state argument.
        fullscreenButton.setText(isFullscreen() ? "退出全屏" : "全屏");
    }
}
