/*
 * Callback for one CloudManager upload: onSuccess receives the uploaded files, and onFailure
 * receives a code and a message.
 */
package com.brirono.cloud;

import java.util.List;

/** The end of a CloudManager upload, on the main thread. */
public interface CloudCallback {

    /** Every file uploaded; each carries its address in fileContent. */
    void onSuccess(List<CloudFile> files);

    void onFailure(String code, String msg);
}
