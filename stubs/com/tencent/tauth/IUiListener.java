// Stub: stands in for com.tencent.tauth.IUiListener of the QQ open SDK (not served). Result callback of login/share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
