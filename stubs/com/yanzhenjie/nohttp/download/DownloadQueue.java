/*
 * Stand-in for NoHttp's DownloadQueue (com.yanzhenjie.nohttp.download), which no registry serves:
 * fetches each request's URL through okhttp on a worker thread into its folder and file, and
 * tells the listener (start, progress, finish with the file's path, error, cancel) on the main
 * thread.
 */
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class DownloadQueue {
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> {
            File file = new File(request.folder, request.fileName);
            File part = new File(request.folder, request.fileName + ".part");
            okhttp3.Request call = new okhttp3.Request.Builder().url(request.url).method(request.method.name(), null).build();
            try (okhttp3.Response answer = client.newCall(call).execute()) {
                if (!answer.isSuccessful()) throw new IOException("HTTP " + answer.code());
                Headers headers = new Headers();
                for (String name : answer.headers().names()) headers.add(name, answer.header(name));
                long total = answer.body().contentLength();
                // The request's range flag is never read: every download starts from zero, so
                // isResume is always false and rangeSize 0, whereas NoHttp can resume a partial
                // file.
                main.post(() -> listener.onStart(what, false, 0, headers, total));
                new File(request.folder).mkdirs();
                long count = 0;
                try (InputStream in = answer.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (request.canceled) break;
                        out.write(buffer, 0, n);
                        count += n;
                        final long done = count;
                        // Speed is always passed as 0, whereas NoHttp reports it.
                        if (total > 0) main.post(() -> listener.onProgress(what, (int) (done * 100 / total), done, 0));
                    }
                }
                if (request.canceled) {
                    part.delete();
                    main.post(() -> listener.onCancel(what));
                    return;
                }
                if (file.exists() && request.deleteOld) file.delete();
                if (!part.renameTo(file)) throw new IOException("cannot write " + file);
                main.post(() -> listener.onFinish(what, file.getAbsolutePath()));
            } catch (Exception e) {
                part.delete();
                main.post(() -> listener.onDownloadError(what, e));
            }
        });
    }
}
