/*
 * A ServerRequest whose response body is decoded as UTF-8 text and handed to
 * GsonConvert.fromJsonArray with the element class.
 */
package com.brirono.common.https;

import com.brirono.common.https.convert.GsonConvert;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A request to the app's server whose answer's data is a list of T.
 */
public class BeanListRequest<T> extends ServerRequest<BaseResp<List<T>>> {

    /**
     * Needed because generics are erased at runtime, so the element type must be passed as a Class
     * for the list to be built.
     */
    private final Class<T> entityClass;

    public BeanListRequest(String path, RequestMethod method, Class<T> entityClass) {
        super(path, method);
        this.entityClass = entityClass;
    }

    @Override
    public BaseResp<List<T>> parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return GsonConvert.fromJsonArray(new String(responseBody, StandardCharsets.UTF_8), entityClass);
    }
}
