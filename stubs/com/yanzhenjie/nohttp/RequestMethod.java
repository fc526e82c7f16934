/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no registry serves: the HTTP methods a
 * request can use. Written for this app from its callers.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH;

    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE;
    }
}
