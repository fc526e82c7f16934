// Stub: stands in for com.czt.mp3recorder.view.VoiceImageView (not served).
// An ImageView that plays a voice clip (path or URL) through AudioPlayer; a tap starts or stops it.
package com.czt.mp3recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.czt.mp3recorder.AudioPlayer;

public class VoiceImageView extends ImageView {
    private final AudioPlayer player = new AudioPlayer();
    private String voiceUrl;

    public VoiceImageView(Context context) {
        this(context, null);
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player.setContext(context);
        setOnClickListener(v -> {
            if (voiceUrl == null) return;
            if (player.isPlaying()) player.stop();
            else player.play();
        });
    }

    public void setVoiceUrl(String url) {
        voiceUrl = url;
        player.setSource(url);
    }

    public void release() {
        player.release();
    }
}
