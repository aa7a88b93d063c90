// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not in any registry; no
// Alipay app and no network here). payV2 answers as if the user backed out of paying:
// resultStatus "6001", and nothing is paid. Only a test may set nextResultStatus (e.g. "9000" =
// paid), which the next payV2 answers with instead (then it is cleared). A "9000" answer first
// does what Alipay's server does for a paid order: it posts the notify (out_trade_no,
// trade_status TRADE_SUCCESS) to the notify_url of the signed orderInfo.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook: resultStatus of the next payV2 answer; null answers "6001" (user cancelled). */
    public static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored here, while in Alipay's SDK it shows a loading view during the
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        if ("9000".equals(status)) {
            notifyPaid(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            RequestParams notify = new RequestParams(fields.get("notify_url"));
            notify.addBodyParameter("out_trade_no", new JSONObject(fields.get("biz_content")).getString("out_trade_no"));
            notify.addBodyParameter("trade_status", "TRADE_SUCCESS");
            x.http().postSync(notify, String.class);
        } catch (Throwable e) {
            throw new IllegalStateException("the paid order's notify was not sent", e);
        }
    }
}
