package com.brirono.common.https;

import com.brirono.common.https.convert.GsonConvert;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.nio.charset.StandardCharsets;

/**
 * A request to the app's server at a path such as "/a/u/user/getUserInfo", whose answer's data is
 * one T. The body is any object, sent as JSON.
 */
public class BeanRequest<T> extends Request<BaseResp<T>> {

    private final Class<T> entityClass;

    public BeanRequest(String path, RequestMethod method, Class<T> entityClass) {
        super(HttpsContext.baseUrl + path, method);
        this.entityClass = entityClass;
        addHeader("userToken", HttpsContext.userToken == null ? "" : HttpsContext.userToken);
        addHeader("deviceId", HttpsContext.deviceId == null ? "" : HttpsContext.deviceId);
    }

    @Override
    public BeanRequest<T> path(Object segment) {
        super.path(segment);
        return this;
    }

    public void setRequestBody(Object body) {
        setDefineRequestBodyForJson(body instanceof String ? (String) body : GsonConvert.gson.toJson(body));
    }

    @Override
    public BaseResp<T> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return GsonConvert.fromJsonObject(new String(responseBody, StandardCharsets.UTF_8), entityClass);
    }
}
