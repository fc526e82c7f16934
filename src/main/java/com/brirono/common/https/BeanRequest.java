/*
 * A ServerRequest whose response body is decoded as UTF-8 and parsed by GsonConvert.fromJsonObject
 * into BaseResp<T>. It has the same shape as BeanListRequest, but for a single object.
 */
package com.brirono.common.https;

import com.brirono.common.https.convert.GsonConvert;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

/**
 * A request to the app's server whose answer's data is one T.
 */
public class BeanRequest<T> extends ServerRequest<BaseResp<T>> {

    /**
     * The payload class, passed in because T itself is erased at runtime.
     */
    private final Class<T> entityClass;

    public BeanRequest(String path, RequestMethod method, Class<T> entityClass) {
        super(path, method);
        this.entityClass = entityClass;
    }

    @Override
    public BaseResp<T> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return GsonConvert.fromJsonObject(new String(responseBody, StandardCharsets.UTF_8), entityClass);
    }
}
