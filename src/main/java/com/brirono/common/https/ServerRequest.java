/*
 * Base of the NoHttp requests: the constructor joins the base URL with the path and adds userToken
 * and deviceId headers, using "" for null values.
 */
package com.brirono.common.https;

import com.brirono.common.https.convert.GsonConvert;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

/**
 * A request to the app's server at a path such as "/a/u/user/getUserInfo": it carries the session
 * token and the device id, and its body is any object, sent as JSON.
 */
public abstract class ServerRequest<R> extends Request<R> {

    public ServerRequest(String path, RequestMethod method) {
        super(HttpsContext.baseUrl + path, method);
        addHeader("userToken", HttpsContext.userToken == null ? "" : HttpsContext.userToken);
        addHeader("deviceId", HttpsContext.deviceId == null ? "" : HttpsContext.deviceId);
    }

    public void setRequestBody(Object body) {
        // A String is taken as ready JSON and sent as is; any other object, such as a Map, is
        // turned into JSON by GsonConvert.gson.
        setDefineRequestBodyForJson(body instanceof String ? (String) body : GsonConvert.gson.toJson(body));
    }
}
