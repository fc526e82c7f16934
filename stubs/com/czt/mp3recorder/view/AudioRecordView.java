// Stub: stands in for com.czt.mp3recorder.view.AudioRecordView (not served).
// A text box plus a record button (views built in code). Recording goes through the MP3Recorder
// stand-in (silent file); until setAudioEnable(true) a tap on the button asks the Callback (the app's
// permission check) instead. getResult() gives the recorded file path, else the typed text.
package com.czt.mp3recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.czt.mp3recorder.MP3Recorder;

public class AudioRecordView extends LinearLayout {
    public interface Callback {
        void onRequestAudio();
    }

    private final EditText textEdit;
    private final Button recordButton;
    private final MP3Recorder recorder = new MP3Recorder();
    private Callback callback;
    private boolean audioEnable;
    private String audioPath;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textEdit = new EditText(context);
        addView(textEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recordButton = new Button(context);
        recordButton.setText("录音");
        addView(recordButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        recorder.setSaveDir(context.getCacheDir().getAbsolutePath());
        recorder.setListener(new MP3Recorder.RecordListener() {
            @Override
            public void onRecording(int volume, int seconds) {
                recordButton.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish(String path) {
                audioPath = path;
                recordButton.setText("重录");
            }

            @Override
            public void onError(String message) {
                recordButton.setText("录音");
            }
        });
        recordButton.setOnClickListener(v -> {
            if (!audioEnable) {
                if (callback != null) callback.onRequestAudio();
            } else if (recorder.isRecording()) {
                recorder.stop();
            } else {
                audioPath = null;
                recorder.start();
            }
        });
    }

    public void setCallback(Callback callback) { this.callback = callback; }
    public void setAudioEnable(boolean enable) { this.audioEnable = enable; }

    public String getResult() {
        return audioPath != null ? audioPath : textEdit.getText().toString().trim();
    }

    public void release() {
        recorder.release();
    }
}
