/*
 * Has three methods, one per outcome, and onError takes only a message string rather than an
 * exception.
 */
package com.brirono.xbs.callback;

import com.brirono.xbs.bean.CloudFile;

import java.util.List;

/**
 * Told how a cloud upload goes: progress (current, total), errors, and at the end the files with
 * the addresses they got.
 */
public interface CloudFileListener {

    void onFilesLoaded(List<CloudFile> files);

    void onProgress(int current, int total);

    void onError(String msg);
}
