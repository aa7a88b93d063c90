// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no WeChat app and no
// network here). sendReq(PayReq) answers the way WeChat does: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer in the Intent, and that activity's
// handleIntent call hands it to onResp. The answer is always "user cancelled" (errCode -2):
// the payment is never made. Only a test may set nextPayErrCode, which the next payment
// answers with instead (then it is cleared).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    /** Test hook: errCode of the next pay answer (0 = paid); null answers -2 (user cancelled). */
    public static Integer nextPayErrCode;

    private static final String EXTRA_PAY_ERR_CODE = "_wxapi_payresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                int errCode = nextPayErrCode != null ? nextPayErrCode : -2;
                nextPayErrCode = null;
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_PAY_ERR_CODE, errCode);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
