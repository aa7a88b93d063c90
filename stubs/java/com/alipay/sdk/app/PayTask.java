// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not in any registry; no
// Alipay app and no network here). payV2 answers as if the user backed out of paying:
// resultStatus "6001". Only a test may set nextResultStatus (e.g. "9000" = paid), which the next
// payV2 answers with instead (then it is cleared).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook: resultStatus of the next payV2 answer; null answers "6001" (user cancelled). */
    public static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }
}
