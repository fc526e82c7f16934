/*
 * Builds NoHttp requests that carry the user token header, path segments and a JSON body, and
 * turns the envelope answer into the result. parseResponse runs on the body: a returnCode other
 * than "0" becomes an exception with returnMsg, otherwise Gson converts data into the type, or
 * list of it, chosen in the constructor.
 */
package com.brirono.https;

import com.brirono.common.https.HttpsContext;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;

import java.nio.charset.StandardCharsets;

/**
 * A request of the queued request layer: the URL takes each added parameter as a path
 * segment, the body is JSON, and the {"returnCode","returnMsg","data"} answer is read into the
 * given type (a list of it when list is set); a code other than "0" fails with the returnMsg.
 */
public class HttpRequest extends Request<Object> {
    private static final Gson GSON = new Gson();
    private final Class<?> type;
    private final boolean list;

    public HttpRequest(String url, RequestMethod method, Class<?> type, boolean list) {
        super(url, method);
        this.type = type;
        this.list = list;
        // The token is read when the request is built, so a token set later is not sent by
        // requests already made; without a token no header is added.
        if (HttpsContext.userToken != null) addHeader("userToken", HttpsContext.userToken);
    }

    public HttpRequest addParam(Object param) {
        // Each call appends one segment, so parameters must be added in the order the URL expects
        // them.
        path(param);
        return this;
    }

    public HttpRequest setJsonBody(String json) {
        setDefineRequestBodyForJson(json);
        return this;
    }

    public HttpRequest setRequestCacheMode(CacheMode mode) {
        setCacheMode(mode);
        return this;
    }

    @Override
    public Object parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        JsonObject envelope = JsonParser.parseString(new String(responseBody, StandardCharsets.UTF_8)).getAsJsonObject();
        // A numeric returnCode 0 also passes, since getAsString turns the number into "0".
        if (!"0".equals(envelope.get("returnCode").getAsString())) {
            // Without returnMsg the exception message is empty rather than null.
            throw new Exception(envelope.has("returnMsg") ? envelope.get("returnMsg").getAsString() : "");
        }
        JsonElement data = envelope.get("data");
        // A missing or JSON-null data gives a null result, which reaches the screen as a null
        // getResult on a success.
        if (data == null || data.isJsonNull()) return null;
        // With type Foo and list set the target is List<Foo>; otherwise it is a single Foo.
        return GSON.fromJson(data, list ? TypeToken.getParameterized(java.util.List.class, type).getType() : type);
    }
}
