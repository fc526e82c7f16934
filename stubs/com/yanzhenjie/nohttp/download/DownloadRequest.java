/*
 * Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download), which no registry serves:
 * which URL to fetch and where to write it (folder and file name; an existing file is replaced
 * when deleteOld is set).
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest {
    final String url, folder, fileName;
    final RequestMethod method;
    final boolean range, deleteOld;
    volatile boolean canceled;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.folder = fileFolder;
        this.fileName = filename;
        this.range = isRange;
        this.deleteOld = isDeleteOld;
    }

    public void cancel() { canceled = true; }
}
