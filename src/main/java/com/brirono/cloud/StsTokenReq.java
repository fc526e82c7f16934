/*
 * The four fields are set once in the constructor and have no getters or setters; the boxed
 * Integer types let any of them be null.
 */
package com.brirono.cloud;

/**
 * Asks the server for temporary cloud-storage keys for one upload: whose files (org, user), what
 * kind of business (bizType) and which record (bizId) they belong to.
 */
public class StsTokenReq {
    private Integer orgId;
    private Integer userId;
    private Integer bizType;
    private String bizId;

    public StsTokenReq(Integer orgId, Integer userId, Integer bizType, String bizId) {
        this.orgId = orgId;
        this.userId = userId;
        this.bizType = bizType;
        this.bizId = bizId;
    }
}
