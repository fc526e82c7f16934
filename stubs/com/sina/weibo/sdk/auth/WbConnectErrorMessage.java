// Stub: stands in for com.sina.weibo.sdk.auth.WbConnectErrorMessage of the Weibo SDK (not served). Sign-in failure.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
