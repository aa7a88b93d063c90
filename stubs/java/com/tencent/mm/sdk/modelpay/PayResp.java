// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: the answer to a PayReq,
// of type 5 (pay by WeChat), as WXPayEntryActivity.onResp checks it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's PayResp also carries prepayId, returnKey and extData, and this one has none of them.
 */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
