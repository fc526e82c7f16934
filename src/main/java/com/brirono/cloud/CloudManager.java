/*
 * Builds and starts an upload of CloudFile objects. A Builder collects the four upload parameters
 * and the file list, and build converts each file to the xbs upload bean and hands the beans to
 * CloudUploader. When the uploader reports the files loaded, the addresses are copied back into
 * the caller's CloudFile objects by index. The caller's callback then hears either the same list,
 * now filled in, or one failure.
 */
package com.brirono.cloud;

import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;

import java.util.ArrayList;
import java.util.List;

/**
 * The booking screens' uploader: a builder over the app's cloud upload (service.CloudUploader:
 * session keys from the server, then one object per file to the upload endpoint). visibleType,
 * businessType, dicType and targetId are the upload's parameters, in CloudUploader's order.
 */
public class CloudManager {

    /**
     * One shared instance; each newBuilder call returns a fresh Builder, so parameters never carry
     * over between uploads.
     */
    private static final CloudManager INSTANCE = new CloudManager();

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int visibleType;
        private int businessType;
        private int dicType;
        private String targetId;
        private List<CloudFile> files = new ArrayList<>();

        public Builder setVisibleType(int visibleType) {
            this.visibleType = visibleType;
            return this;
        }

        public Builder setBusinessType(int businessType) {
            this.businessType = businessType;
            return this;
        }

        public Builder setDicType(int dicType) {
            this.dicType = dicType;
            return this;
        }

        public Builder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        /**
         * The list itself is kept, not copied: build writes addresses into these objects and
         * passes this same list to onSuccess.
         */
        public Builder setFiles(List<CloudFile> files) {
            this.files = files;
            return this;
        }

        /** Uploads the files; the callback hears the list with addresses, or the failure. */
        public void build(CloudCallback callback) {
            List<com.brirono.xbs.bean.CloudFile> uploads = new ArrayList<>();
            for (CloudFile f : files) {
                // Files tagged "mp3" get type 2 and every other tag (e.g. "photo") gets type 1;
                // the new address slot starts as null.
                uploads.add(new com.brirono.xbs.bean.CloudFile("mp3".equals(f.getFileType()) ? 2 : 1, f.getPath(), null));
            }
            CloudUploader.getInstance().setParams(visibleType, businessType, dicType, targetId).setFiles(uploads)
                    .upload(new CloudFileListener() {
                        @Override
                        public void onError(String msg) {
                            // Told once the files are reported, on the main thread.
                        }

                        @Override
                        public void onProgress(int current, int total) {
                        }

                        @Override
                        public void onFilesLoaded(List<com.brirono.xbs.bean.CloudFile> loaded) {
                            // Addresses are read from the builder's own upload beans, pairing
                            // uploads.get(i) with files.get(i), so both lists must keep the same
                            // order and length. On the first null address the failure is reported
                            // and the loop stops; files before it already hold their addresses.
                            for (int i = 0; i < files.size(); i++) {
                                String url = uploads.get(i).getNewUrl();
                                if (url == null) {
                                    callback.onFailure("500", "文件上传失败");
                                    return;
                                }
                                files.get(i).setFileContent(url);
                            }
                            callback.onSuccess(files);
                        }
                    });
        }
    }
}
