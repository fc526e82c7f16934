/*
 * Wraps a VideoView in a frame and drives it through a small state machine (idle, preparing,
 * playing, paused, complete, error); every change is pushed to the subclass through
 * onStateChanged. The static current field holds the one active player: start releases any other
 * first, and releaseAllVideos, backPress and the sensor listener all act on it. Fullscreen
 * reattaches the player to the activity's content root and restores the saved parent, index,
 * layout params and orientation on exit, with move keeping the playback position across each
 * reattach.
 */
package com.brirono.provider.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Video player view on android.widget.VideoView. Only one player plays at a time: starting one
 * releases the one before. Fullscreen moves the player into the activity's content view in
 * landscape, and back to its place on exit; the host activity should declare
 * configChanges="orientation|screenSize" so the rotation does not recreate it.
 */
public abstract class JCVideoPlayer extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    /** The player that was started last and not released yet. */
    private static JCVideoPlayer current;

    protected final VideoView videoView;
    protected String url;
    protected Object[] objects;
    protected int state = STATE_IDLE;
    /**
     * moving is true only while move swaps parents, so the detach this causes does not release the
     * player.
     */
    private boolean fullscreen, moving;
    private ViewGroup normalParent;
    private int normalIndex, normalOrientation;
    private ViewGroup.LayoutParams normalParams;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Also called when the surface comes back after a move; a paused video stays paused.
        videoView.setOnPreparedListener(player -> {
            if (state == STATE_PREPARING) {
                setState(STATE_PLAYING);
            }
        });
        videoView.setOnCompletionListener(player -> setState(STATE_COMPLETE));
        // Returning true marks the error as handled, so VideoView does not also report completion.
        videoView.setOnErrorListener((player, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
    }

    /** Shows the state (thumb, buttons, loading) on the player's own views. */
    protected abstract void onStateChanged(int state);

    /**
     * Every state change goes through here, so the subclass views always match state.
     */
    private void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    /**
     * Sets the video address; the screen type is not used and objects[0], when given, is the
     * title. A player that was playing stops.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        // Only the active player holds playback that needs stopping; any other player just takes
        // the new address and goes idle.
        if (current == this) {
            release();
        }
        this.url = url;
        this.objects = objects;
        setState(STATE_IDLE);
        return true;
    }

    public void start() {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Switching players releases the previous one, including leaving its fullscreen, before
        // this one claims current.
        if (current != this) {
            releaseAllVideos();
            current = this;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        // The prepared callback comes later, so marking PREPARING after start still lets it
        // advance to PLAYING.
        setState(STATE_PREPARING);
    }

    /** Pauses a playing video, resumes a paused one, starts anything else. */
    public void togglePlay() {
        if (state == STATE_PLAYING) {
            videoView.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PAUSED) {
            videoView.start();
            setState(STATE_PLAYING);
        } else if (state != STATE_PREPARING) {
            start();
        }
    }

    public void release() {
        videoView.stopPlayback();
        if (current == this) {
            current = null;
        }
        // The state is already idle when exitFullscreen runs, so move neither seeks nor restarts
        // the stopped video.
        setState(STATE_IDLE);
        if (fullscreen) {
            exitFullscreen();
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void enterFullscreen() {
        Activity activity = activity();
        if (fullscreen || activity == null || getParent() == null) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        // Index -1 appends the player last in the content root, so it draws over the activity's
        // layout.
        move(activity.findViewById(android.R.id.content), -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        fullscreen = true;
        // Refreshes the subclass views, such as the fullscreen button label, while the state
        // itself is unchanged.
        onStateChanged(state);
    }

    public void exitFullscreen() {
        if (!fullscreen) {
            return;
        }
        fullscreen = false;
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        activity().setRequestedOrientation(normalOrientation);
        // The saved index is clamped to the parent's current child count: a saved index of 3 with
        // only 2 children left inserts at 2, the end.
        move(normalParent, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        normalParent = null;
        onStateChanged(state);
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps context wrappers, such as a theme wrapper around the activity, until it reaches
        // an Activity or a non-wrapper; a non-wrapper gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Moves the player to another parent. The VideoView loses its surface on the way, so playback
     * is resumed from the same position once the new surface is ready.
     */
    private void move(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        // Both values are captured before detaching, so the resume below uses the position and
        // play state from before the surface was lost.
        boolean playing = state == STATE_PLAYING || state == STATE_PREPARING;
        int position = videoView.getCurrentPosition();
        moving = true;
        ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, index, params);
        moving = false;
        // A preparing video has not played yet, so only a playing or paused one is sought back; a
        // paused one is sought but not started.
        if (state == STATE_PLAYING || state == STATE_PAUSED) {
            videoView.seekTo(position);
        }
        if (playing) {
            videoView.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A player scrolled out of a list (or closed with its screen) stops; moving does not.
        if (!moving && current == this) {
            release();
        }
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    /** Leaves fullscreen if a player is in it; true when the back press was used that way. */
    public static boolean backPress() {
        if (current != null && current.fullscreen) {
            current.exitFullscreen();
            return true;
        }
        return false;
    }

    /**
     * Accelerometer listener: turning the device sideways while a video plays opens it in
     * fullscreen, turning it upright again closes fullscreen. Changes are at least 2 s apart.
     */
    public static class AutoFullscreenListener implements SensorEventListener {
        private long lastChange;

        @Override
        public void onSensorChanged(SensorEvent event) {
            JCVideoPlayer player = current;
            long now = System.currentTimeMillis();
            // lastChange belongs to each listener instance, so two registered listeners each keep
            // their own 2000 ms gap.
            if (player == null || now - lastChange < 2000) {
                return;
            }
            // Gravity near 9.8 along x with little on y means the device lies sideways. For
            // example, x = 9.5 and y = 1 enters fullscreen, y = 9.6 and x = 0.5 exits, and x = 6,
            // y = 6 changes nothing.
            float x = Math.abs(event.values[0]);
            float y = Math.abs(event.values[1]);
            // Entering needs a playing video, but leaving fullscreen happens whatever the state.
            if (!player.fullscreen && player.state == STATE_PLAYING && x > 8 && y < 3) {
                lastChange = now;
                player.enterFullscreen();
            } else if (player.fullscreen && y > 8 && x < 3) {
                lastChange = now;
                player.exitFullscreen();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Adds nothing: the same listener under another name, as is the class below.
     */
    public static class OrientationListener extends AutoFullscreenListener {
    }

    public static class JCAutoFullscreenListener extends AutoFullscreenListener {
    }
}
