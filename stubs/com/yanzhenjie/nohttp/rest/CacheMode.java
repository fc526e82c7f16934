/*
 * Stand-in for NoHttp's CacheMode (com.yanzhenjie.nohttp.rest), which no registry serves: when a
 * request may answer from the cache of earlier answers.
 */
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    /** Always ask the network; nothing is read from the cache. */
    DEFAULT,
    ONLY_REQUEST_NETWORK,
    /** Ask the network; when it fails, answer with the last good answer to the same URL. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
