/*
 * Static, mutable session fields shared by both request layers. ServerRequest and ApiClient read
 * them when a request is built, so a request built before sign-in keeps the old token.
 */
package com.brirono.common.https;

/**
 * The session the request layer sends with every request: the server's base URL (from the
 * server_url setting), the signed-in account and its token.
 */
public final class HttpsContext {

    public static String  baseUrl   = "";
    public static String  deviceId  = "";
    public static boolean isLogin;
    public static String  account   = "";
    public static String  password  = "";
    public static String  userName  = "";
    public static String  userToken = "";

    private HttpsContext() {
    }
}
