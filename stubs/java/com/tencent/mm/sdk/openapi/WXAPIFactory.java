// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (no WeChat app and no
// network here). sendReq(PayReq) answers the way WeChat does: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer in the Intent, and that activity's
// handleIntent call hands it to onResp. The answer is always "user cancelled" (errCode -2):
// the payment is never made. Only a test may set nextPayErrCode, which the next payment
// answers with instead (then it is cleared). A paid answer (0) first does what WeChat's server
// does for a paid order: it posts the notify (prepayId, result_code SUCCESS) to the merchant's
// notify address, the stand-in server's NOTIFY_URL.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXAPIFactory {
    /** Test hook: errCode of the next pay answer (0 = paid); null answers -2 (user cancelled). */
    public static Integer nextPayErrCode;

    private static final String EXTRA_PAY_ERR_CODE = "_wxapi_payresp_errcode";
    private static final String NOTIFY_URL = "http://www.panel.example/api/pay/wxnotify.html";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    // Here any request that is not a PayReq gives false, while WeChat's SDK also
                    // sends login and share requests.
                    return false;
                }
                int errCode = nextPayErrCode != null ? nextPayErrCode : -2;
                nextPayErrCode = null;
                if (errCode == 0) {
                    notifyPaid(((PayReq) req).prepayId);
                }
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

    /** Sends the notify from a thread of its own (no network on the main thread) and waits for it. */
    private static void notifyPaid(final String prepayId) {
        final Throwable[] failed = new Throwable[1];
        Thread notify = new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(NOTIFY_URL);
                params.addBodyParameter("prepayId", prepayId);
                params.addBodyParameter("result_code", "SUCCESS");
                try {
                    x.http().postSync(params, String.class);
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        notify.start();
        try {
            notify.join();
        } catch (InterruptedException e) {
            failed[0] = e;
        }
        if (failed[0] != null) {
            throw new IllegalStateException("the paid order's notify was not sent", failed[0]);
        }
    }
}
