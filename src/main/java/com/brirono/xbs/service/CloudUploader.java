/*
 * Uploads a list of CloudFile entries to object storage in two stages. upload() first asks the
 * server for temporary session credentials, a bucket, an object key prefix and a URI suffix. It
 * then hands these and the file list to an AsyncTask that uses BosClient off the main thread.
 * Callers configure the shared singleton in order: setParams, then setFiles or setFilesMultipart,
 * then upload; the settings live in fields of that one instance. Progress, errors and finally the
 * same list, with newUrl set on the stored entries, reach the caller through CloudFileListener.
 */
package com.brirono.xbs.service;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest;
import com.baidubce.services.bos.model.CompleteMultipartUploadResponse;
import com.baidubce.services.bos.model.InitiateMultipartUploadRequest;
import com.baidubce.services.bos.model.InitiateMultipartUploadResponse;
import com.baidubce.services.bos.model.PartETag;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.baidubce.services.bos.model.UploadPartRequest;
import com.baidubce.services.bos.model.UploadPartResponse;
import com.brirono.cloud.GetSessionTokenResponse;
import com.brirono.cloud.StsTokenReq;
import com.brirono.cloud.StsTokenResponse;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.callback.CloudFileListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CloudUploader {

    /**
     * Passed to the task by reference; the task writes newUrl into these entries, and the same
     * list object is what onFilesLoaded receives.
     */
    private List<CloudFile> files;
    private Integer orgId;
    private Integer userId;
    private Integer bizType;
    private String bizId;
    /**
     * Selects uploadMultipart instead of uploadSimple in the task; it stays false unless
     * setFilesMultipart passes true.
     */
    private boolean multipart;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CloudUploader instance = null;

    /**
     * 私有化构造器
     */
    private CloudUploader() {

    }

    /**
     * 获取单例
     */
    public static CloudUploader getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CloudUploader.class) {
                if (instance == null) {
                    instance = new CloudUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Supplies the four values that upload() sends as the credential request body; returning this
     * lets the call chain into setFiles and upload.
     */
    public CloudUploader setParams(@NonNull Integer orgId,
                                   @NonNull Integer userId,
                                   @NonNull Integer bizType,
                                   @NonNull String bizId) {
        this.orgId = orgId;
        this.userId = userId;
        this.bizType = bizType;
        this.bizId = bizId;
        return this;
    }

    public CloudUploader setFiles(@NonNull List<CloudFile> fileList) {
        this.files = fileList;
        return this;
    }

    /**
     * Like setFiles, but also picks the mode; with true only fileList.get(0) is uploaded, and its
     * path must be a local file rather than an http URL.
     */
    public CloudUploader setFilesMultipart(boolean multipart, @NonNull List<CloudFile> fileList) {
        this.multipart = multipart;
        this.files = fileList;
        return this;
    }

    /**
     * Sends the credential request and returns at once; the transfer starts only inside the
     * response handler, so returning says nothing about success. A request failure produces a
     * single onError.
     */
    public CloudUploader upload(@NonNull CloudFileListener callback) {
        StsTokenReq tokenReq = new StsTokenReq(orgId, userId, bizType, bizId);
        BeanRequest<StsTokenResponse> request = new BeanRequest<>("/a/u/upload/getStsAkSk",
                RequestMethod.POST, StsTokenResponse.class);
        request.setRequestBody(tokenReq);
        HttpQueue.getInstance().request(request, new HttpListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                callback.onError("服务器无响应！");
            }

            @Override
            public void onSucceed(Object result) {
                handleResponse((BaseResp<StsTokenResponse>) result);
            }

            public void handleResponse(BaseResp<StsTokenResponse> resp) {
                // Only a response with a non-null data payload starts the task; otherwise the
                // params stay set and the listener receives no further call.
                StsTokenResponse stsResponse = resp.getData();
                if (stsResponse != null) {
                    // The params and multipart flag are cleared once consumed. The next upload
                    // needs setParams again and falls back to a simple upload unless
                    // setFilesMultipart is called. The files field is kept, and the task receives
                    // it as an argument.
                    orgId = null;
                    userId = null;
                    bizType = null;
                    bizId = null;
                    boolean isMultipart = multipart;
                    multipart = false;
                    // The arguments travel as positional Object varargs and runUpload unpacks them
                    // in exactly this order: mode flag, file list, credential response, listener.
                    new UploadTask().execute(isMultipart, files, stsResponse, callback);
                }
            }
        });

        return this;
    }

    /**
     * Runs the transfer in doInBackground, relays publishProgress to the listener on the main
     * thread, and delivers the list in onPostExecute. The callback field is filled from the fourth
     * execute argument inside runUpload, so reporting depends on that unpacking having run.
     */
    private class UploadTask extends AsyncTask<Object, Integer, Object> {

        private CloudFileListener callback;

        @Override
        protected Object doInBackground(Object[] objects) {
            return runUpload(objects);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        protected List<CloudFile> runUpload(Object... objects) {
            boolean isMultipart = false;
            List<CloudFile> fileList = null;
            StsTokenResponse stsResponse = null;
            try {
                // The positions must match the execute call in upload(); a failed cast is only
                // printed, and the locals keep their defaults.
                isMultipart = (Boolean) objects[0];
                fileList = (List<CloudFile>) objects[1];
                stsResponse = (StsTokenResponse) objects[2];
                callback = (CloudFileListener) objects[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isMultipart ?
                    uploadMultipart(fileList, stsResponse) : uploadSimple(fileList, stsResponse);
        }

        private List<CloudFile> uploadSimple(List<CloudFile> fileList, StsTokenResponse stsResponse) {
            // A fresh configuration and client are built for every run from the session token,
            // using path-style addressing over HTTPS against AppConfig.uploadEndpoint.
            BosClientConfiguration configuration = new BosClientConfiguration();
            configuration.setEndpoint(AppConfig.uploadEndpoint);
            configuration.setPathStyleAccessEnable(true);
            configuration.setProtocol(Protocol.HTTPS);
            GetSessionTokenResponse sessionToken = stsResponse.getGetSessionTokenResponse();
            configuration.setCredentials(new DefaultBceSessionCredentials(
                    sessionToken.getAccessKeyId(),
                    sessionToken.getSecretAccessKey(),
                    sessionToken.getSessionToken()));
            BosClient bosClient = new BosClient(configuration);
            String objectKey = stsResponse.getObjectKey();
            String bucketName = stsResponse.getBucketName();
            String uriSuffix = stsResponse.getUriSuffix();
            try {
                //获取上传的个数
                int totalNum = 0;
                for (CloudFile cf : fileList) {
                    String path = cf.getPath();
                    byte[] buff = cf.getBitmapByte();
                    if (path != null && !path.startsWith("http")) {
                        totalNum++;
                    } else {
                        if (buff != null) {
                            totalNum++;
                        }
                    }
                }
                // With nothing to send, the list is returned unchanged and no progress is
                // published.
                if (totalNum == 0) {
                    return fileList;
                }
                int currentNum = 0;
                for (int i = 0; i < fileList.size(); i++) {
                    CloudFile cf = fileList.get(i);
                    String path = cf.getPath();
                    byte[] buff = null;
                    File file = null;
                    String suffix;
                    // Entries with no path or with a remote URL are uploaded from their bitmap
                    // bytes, always with a .png suffix. Entries that have neither are skipped and
                    // do not advance progress.
                    if (TextUtils.isEmpty(path) || path.startsWith("http")) {
                        buff = cf.getBitmapByte();
                        if (buff == null) {
                            continue;
                        }
                        suffix = ".png";
                    } else {
                        file = new File(path);
                        // A local path that does not exist or names a directory is skipped.
                        if (file.exists() && file.isFile()) {
                            String name = file.getName();
                            int idx = name.lastIndexOf(".");
                            // The suffix keeps the dot and starts at the last one in the name:
                            // "a.tar.gz" gives ".gz" and "README" gives an empty suffix.
                            suffix = idx >= 0 ? name.substring(idx) : "";
                        } else {
                            continue;
                        }
                    }

                    // The object id is the server-given prefix, a separator, 32 uppercase hex
                    // characters from a random UUID with its four hyphens removed, and the suffix.
                    // Repeated uploads of the same file therefore get distinct keys.
                    String objectId = objectKey + File.separator + UUID.randomUUID().toString().replace("-", "").toUpperCase() + suffix;
                    PutObjectResponse putResponse;
                    if (file != null && file.isFile()) {
                        putResponse = bosClient.putObject(bucketName, objectId, file);
                    } else {
                        if (buff != null) {
                            putResponse = bosClient.putObject(bucketName, objectId, buff);
                        } else {
                            return fileList;
                        }
                    }
                    // newUrl is set only when the response carries an ETag; progress advances
                    // either way.
                    if (!TextUtils.isEmpty(putResponse.getETag())) {
                        // URL shape: endpoint, "/", bucket, uriSuffix, "/", objectId. uriSuffix is
                        // joined directly to the bucket name, with no separator added.
                        String newUrl = AppConfig.uploadEndpoint + "/" + bucketName + uriSuffix + "/" + objectId;
                        cf.setNewUrl(newUrl);
                    }
                    currentNum++;
                    publishProgress(currentNum, totalNum);
                    // Cancellation is checked only between files, so a file already being sent
                    // finishes first.
                    if (isCancelled()) {
                        return fileList;
                    }
                }

            } catch (BceServiceException e) {
                // The error is reported from the background thread, and the method then falls
                // through to return the list. onFilesLoaded therefore still follows, with whatever
                // newUrl values were set before the failure.
                callback.onError("云存储服务器异常");
                System.out.println("Error ErrorCode : " + e.getErrorCode());
                System.out.println("Error RequestId : " + e.getRequestId());
                System.out.println("Error StatusCode: " + e.getStatusCode());
                System.out.println("Error Message   : " + e.getMessage());
                System.out.println("Error ErrorType : " + e.getErrorType());
            } catch (BceClientException e) {
                callback.onError("云存储客户端异常");
                System.out.println("Error Message   : " + e.getMessage());
            }

            return fileList;
        }

        /**
         * Sends fileList.get(0) in parts. Initiation returns an upload id; each part is read into
         * memory and sent with a 1-based part number; the collected PartETags then complete the
         * object.
         */
        private List<CloudFile> uploadMultipart(List<CloudFile> fileList, StsTokenResponse stsResponse) {
            try {
                BosClientConfiguration configuration = new BosClientConfiguration();
                configuration.setEndpoint(AppConfig.uploadEndpoint);
                configuration.setPathStyleAccessEnable(true);
                configuration.setProtocol(Protocol.HTTPS);
                GetSessionTokenResponse sessionToken = stsResponse.getGetSessionTokenResponse();
                configuration.setCredentials(new DefaultBceSessionCredentials(
                        sessionToken.getAccessKeyId(),
                        sessionToken.getSecretAccessKey(),
                        sessionToken.getSessionToken()));
                BosClient bosClient = new BosClient(configuration);
                String bucketName = stsResponse.getBucketName();
                String objectKey = stsResponse.getObjectKey();
                String uriSuffix = stsResponse.getUriSuffix();
                CloudFile cf = fileList.get(0);
                String fileLocalPath = cf.getPath();
                if (fileLocalPath == null || fileLocalPath.startsWith("http")) {
                    // The list comes back with no transfer made, yet onPostExecute still reports
                    // it through onFilesLoaded.
                    callback.onError("file can not be null or url");
                    return fileList;
                }
                File file = new File(fileLocalPath);
                String name = file.getName();
                int idx = name.lastIndexOf(".");
                String suffix = idx >= 0 ? name.substring(idx) : "";
                String objectId = objectKey + File.separator + UUID.randomUUID().toString().replace("-", "").toUpperCase() + suffix;

                // 初始化分块上传
                InitiateMultipartUploadResponse initResponse =
                        bosClient.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucketName,
                                objectId));
                System.out.println("UploadId: " + initResponse.getUploadId());

                // 每个分块的大小为1M
                int partSize = 1024 * 1024;
                File fileToUpload = new File(cf.getPath());

                // 计算分块数目
                int partCount = (int) (fileToUpload.length() / partSize);
                if (fileToUpload.length() % partSize != 0) {
                    partCount++;
                }

                // 新建一个List保存每个分块上传后的ETag和PartNumber
                List<PartETag> partETags = new ArrayList<PartETag>();

                // 上传所有分块
                FileInputStream fis = new FileInputStream(fileToUpload);
                for (int i = 0; i < partCount; ++i) {
                    // 当前分块在文件中的起始偏移
                    long skipBytes = (long) partSize * i;

                    // 计算每个分块的大小
                    long size = partSize < fileToUpload.length() - skipBytes ?
                            partSize : fileToUpload.length() - skipBytes;

                    byte[] bs = new byte[(int) size];
                    int readNum, start = 0;
                    // read may return fewer bytes than requested, so the loop keeps reading until
                    // the part buffer is full or the stream reports its end.
                    do {
                        readNum = fis.read(bs, start, (int) size - start);
                        start = start + readNum;
                    } while (readNum >= 0 && start < size);
                    ByteArrayInputStream isPart = new ByteArrayInputStream(bs);

                    // 创建UploadPartRequest，上传分块
                    UploadPartRequest uploadPartRequest = new UploadPartRequest();
                    uploadPartRequest.setBucketName(bucketName);
                    uploadPartRequest.setKey(objectId);
                    uploadPartRequest.setUploadId(initResponse.getUploadId());
                    uploadPartRequest.setInputStream(isPart);
                    uploadPartRequest.setPartSize(size);
                    // Part numbers start at 1, and partETags must keep the same order for the
                    // completion request.
                    uploadPartRequest.setPartNumber(i + 1);
                    UploadPartResponse uploadPartResponse = bosClient.uploadPart(uploadPartRequest);

                    // 将返回的PartETag保存到List中。
                    partETags.add(uploadPartResponse.getPartETag());
                    // Reports the zero-based index of the part just sent against partCount.
                    publishProgress(i, partCount);
                    // When cancelled, the stream is closed and the list returns with no newUrl set
                    // for this file.
                    if (isCancelled()) {
                        fis.close();
                        return fileList;
                    }
                }
                fis.close();

                // 创建CompleteMultipartUploadRequest对象。
                CompleteMultipartUploadRequest completeMultipartUploadRequest =
                        new CompleteMultipartUploadRequest(bucketName,
                                objectId, initResponse.getUploadId(), partETags);

                // 完成分块上传
                CompleteMultipartUploadResponse completeMultipartUploadResponse =
                        bosClient.completeMultipartUpload(completeMultipartUploadRequest);
                // As in the simple path, newUrl is set only if the completion response carries an
                // ETag.
                if (!TextUtils.isEmpty(completeMultipartUploadResponse.getETag())) {
                    String newUrl = AppConfig.uploadEndpoint + "/" + bucketName + uriSuffix + "/" + objectId;
                    cf.setNewUrl(newUrl);
                }

            } catch (BceServiceException e) {
                callback.onError("云存储服务器异常");
                System.out.println("Error ErrorCode : " + e.getErrorCode());
                System.out.println("Error RequestId : " + e.getRequestId());
                System.out.println("Error StatusCode: " + e.getStatusCode());
                System.out.println("Error Message   : " + e.getMessage());
                System.out.println("Error ErrorType : " + e.getErrorType());
                return fileList;
            } catch (BceClientException e) {
                callback.onError("云存储客户端异常");
                System.out.println("Error Message   : " + e.getMessage());
                return fileList;
            } catch (IOException e) {
                callback.onError("Client IOException");
                e.printStackTrace();
            }
            return fileList;
        }

        /**
         * integers[0] is the current count and integers[1] is the total, as passed to
         * publishProgress.
         */
        protected void reportProgress(Integer... integers) {
            if (callback != null) {
                callback.onProgress(integers[0], integers[1]);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Reports the task result, which is the list upload() passed to this task, so newUrl
            // values set on its entries are visible here.
            if (callback != null) {
                callback.onFilesLoaded((List<CloudFile>) o);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
