/*
 * Stand-in for NoHttp's Request (com.yanzhenjie.nohttp.rest), which no registry serves: one HTTP
 * request, its URL, method, headers and body; a subclass turns the answer's bytes into T.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    private String              url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[]              body;
    private String              contentType;
    private Object              cancelSign;
    private Object              tag;
    private CacheMode           cacheMode = CacheMode.DEFAULT;
    private volatile boolean    canceled;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Adds one segment to the URL's path, with a slash before it unless the URL ends in one. */
    public Request<T> path(Object segment) {
        url = (url.endsWith("/") ? url : url + "/") + segment;
        return this;
    }

    public String url() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public Request<T> addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Request<T> setDefineRequestBody(String body, String contentType) {
        this.body = body.getBytes(StandardCharsets.UTF_8);
        this.contentType = contentType;
        return this;
    }

    public Request<T> setDefineRequestBodyForJson(String json) {
        return setDefineRequestBody(json, "application/json; charset=utf-8");
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public Request<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Turns the answer's body into the result; an exception thrown here fails the request. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
