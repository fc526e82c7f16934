/*
 * Read-only answer of the temporary-key call. The nested GetSessionTokenResponse holds the
 * credentials, and bucketName, objectKey and uriSuffix are plain strings read through getters; no
 * field has a setter.
 */
package com.brirono.cloud;

/**
 * The server's answer to an STS request: the session keys, the bucket, the key prefix of the
 * objects (objectKey) and what follows the bucket in a file's address (uriSuffix).
 */
public class StsTokenResponse {
    private GetSessionTokenResponse getSessionTokenResponse;
    private String bucketName;
    private String objectKey;
    private String uriSuffix;

    public GetSessionTokenResponse getGetSessionTokenResponse() {
        return getSessionTokenResponse;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUriSuffix() {
        return uriSuffix;
    }
}
