// Stub: stands in for the audio player of com.czt.mp3recorder (not served).
// Plays a file path or URL with android.media.MediaPlayer and reports duration, progress (seconds),
// completion and errors to its PlayListener.
package com.czt.mp3recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class AudioPlayer {
    public interface PlayListener {
        void onPrepared(int seconds);

        void onProgress(int seconds);

        void onComplete();

        void onError(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private PlayListener listener;
    private MediaPlayer player;
    private boolean prepared, playWhenPrepared;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) return;
            if (listener != null) listener.onProgress(player.getCurrentPosition() / 1000);
            handler.postDelayed(this, 500);
        }
    };

    public void setContext(Context context) { this.context = context; }
    public void setListener(PlayListener listener) { this.listener = listener; }

    /** Loads a new file path or URL; onPrepared reports its length in seconds. */
    public void setSource(String path) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPrepared(mp.getDuration() / 1000);
            if (playWhenPrepared) play();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            if (listener != null) listener.onComplete();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            error("Playback error " + what);
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            error(e.getMessage());
        }
    }

    public void play() {
        if (player == null) return;
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        playWhenPrepared = false;
        player.start();
        handler.post(tick);
    }

    /** Stops playback and rewinds to the start. */
    public void stop() {
        playWhenPrepared = false;
        handler.removeCallbacks(tick);
        if (player != null && prepared) {
            player.pause();
            player.seekTo(0);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) player.release();
        player = null;
        prepared = playWhenPrepared = false;
    }

    private void error(String message) {
        release();
        if (listener != null) listener.onError(message);
    }
}
