// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener: how Tencent.login answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
