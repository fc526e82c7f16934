// Stub: stands in for the mp3 recorder of com.czt.mp3recorder (not served).
// Device stand-in: records nothing from the microphone. While "recording" it ticks the listener with
// volume 0 and the elapsed seconds; on stop it writes a silent MPEG-1 Layer III file (48 kHz mono,
// 32 kbit/s, one 96-byte frame per 24 ms) as long as the recording and reports its path.
package com.czt.mp3recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    public interface RecordListener {
        void onRecording(int volume, int seconds);

        void onFinish(String path);

        void onError(String message);
    }

    private static final int FRAME_BYTES = 96, FRAME_MS = 24;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String saveDir;
    private RecordListener listener;
    private boolean recording;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            if (listener != null) listener.onRecording(0, (int) ((SystemClock.uptimeMillis() - startTime) / 1000));
            handler.postDelayed(this, 200);
        }
    };

    public void setSaveDir(String dir) { this.saveDir = dir; }
    public void setListener(RecordListener listener) { this.listener = listener; }
    public boolean isRecording() { return recording; }

    public void start() {
        if (recording) return;
        recording = true;
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    /** Ends the recording and writes the silent file; the listener gets its path. */
    public void stop() {
        if (!recording) return;
        cancel();
        long millis = SystemClock.uptimeMillis() - startTime;
        File dir = new File(saveDir != null ? saveDir : System.getProperty("java.io.tmpdir"));
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".mp3");
        try {
            writeSilentMp3(file, millis);
            if (listener != null) listener.onFinish(file.getAbsolutePath());
        } catch (IOException e) {
            if (listener != null) listener.onError(e.getMessage());
        }
    }

    /** Ends the recording without writing a file. */
    public void cancel() {
        recording = false;
        handler.removeCallbacks(tick);
    }

    public void release() {
        cancel();
        listener = null;
    }

    static void writeSilentMp3(File file, long millis) throws IOException {
        byte[] frame = new byte[FRAME_BYTES];
        // Header: sync, MPEG-1, Layer III, no CRC | 32 kbit/s, 48 kHz, no padding | mono. Side info and
        // main data stay zero, which decodes as silence.
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        long frames = Math.max(1, millis / FRAME_MS);
        try (OutputStream os = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) os.write(frame);
        }
    }
}
