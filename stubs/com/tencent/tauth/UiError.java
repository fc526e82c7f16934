// Stub: stands in for com.tencent.tauth.UiError of the QQ open SDK (not served). Error passed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
