// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: the answer WeChat hands
// back to the app's IWXAPIEventHandler.onResp. errCode 0 = paid, -1 = failed, -2 = user cancelled.
package com.tencent.mm.sdk.modelbase;

/**
 * Here this has only errCode, while WeChat's BaseResp also has errStr, transaction and openId.
 */
public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
