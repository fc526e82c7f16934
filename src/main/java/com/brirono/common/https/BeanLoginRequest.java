/*
 * Builds a POST sign-in request in its constructor; the path and JSON body depend on whether the
 * first argument begins with "/".
 */
package com.brirono.common.https;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * A sign-in request. Given an account and its password it posts both to the password sign-in;
 * given a sign-in path (starting with "/") it posts the credential there as "password": a
 * "phone,code" pair or a third-party access token.
 */
public class BeanLoginRequest<T> extends BeanRequest<T> {

    public static final String PASSWORD_LOGIN_PATH = "/a/login/loginOnPassword";

    public BeanLoginRequest(String loginName, String password, Class<T> entityClass) {
        // Example: an account name posts {loginName, password} to PASSWORD_LOGIN_PATH, while a
        // path such as "/a/login/x" posts only {password} to that path.
        super(loginName.startsWith("/") ? loginName : PASSWORD_LOGIN_PATH, RequestMethod.POST, entityClass);
        Map<String, String> body = new HashMap<>();
        if (!loginName.startsWith("/")) {
            body.put("loginName", loginName);
        }
        body.put("password", password);
        setRequestBody(body);
    }
}
