/*
 * Like CloudFileListener, except that the finished files arrive through onSuccess and failures
 * through onFailure; the two interfaces are not interchangeable types.
 */
package com.brirono.xbs.callback;

import com.brirono.xbs.bean.CloudFile;

import java.util.List;

/**
 * Told how an upload of files goes: progress (current, total), the uploaded files, or why it
 * failed.
 */
public interface UploadCallback {

    void onProgress(int current, int total);

    void onSuccess(List<CloudFile> files);

    void onFailure(String msg);
}
