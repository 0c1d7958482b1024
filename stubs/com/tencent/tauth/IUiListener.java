// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener: the callback of a login, share or API call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
