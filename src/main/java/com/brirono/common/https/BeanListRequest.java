package com.brirono.common.https;

import com.brirono.common.https.convert.GsonConvert;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A request to the app's server whose answer's data is a list of T.
 */
public class BeanListRequest<T> extends Request<BaseResp<List<T>>> {

    private final Class<T> entityClass;

    public BeanListRequest(String path, RequestMethod method, Class<T> entityClass) {
        super(HttpsContext.baseUrl + path, method);
        this.entityClass = entityClass;
        addHeader("userToken", HttpsContext.userToken == null ? "" : HttpsContext.userToken);
        addHeader("deviceId", HttpsContext.deviceId == null ? "" : HttpsContext.deviceId);
    }

    @Override
    public BeanListRequest<T> path(Object segment) {
        super.path(segment);
        return this;
    }

    public void setRequestBody(Object body) {
        setDefineRequestBodyForJson(body instanceof String ? (String) body : GsonConvert.gson.toJson(body));
    }

    @Override
    public BaseResp<List<T>> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return GsonConvert.fromJsonArray(new String(responseBody, StandardCharsets.UTF_8), entityClass);
    }
}
