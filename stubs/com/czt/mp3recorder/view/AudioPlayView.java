// Stub: stands in for com.czt.mp3recorder.view.AudioPlayView (not served).
// Same tap-to-play voice view as VoiceImageView.
package com.czt.mp3recorder.view;

import android.content.Context;
import android.util.AttributeSet;

public class AudioPlayView extends VoiceImageView {
    public AudioPlayView(Context context) {
        super(context);
    }

    public AudioPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
