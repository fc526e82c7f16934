/*
 * Read-only holder of the three temporary credential strings, with getters only.
 */
package com.brirono.cloud;

/**
 * Temporary cloud-storage credentials: access key, secret key and session token.
 */
public class GetSessionTokenResponse {
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
