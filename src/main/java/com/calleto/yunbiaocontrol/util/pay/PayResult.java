package com.calleto.yunbiaocontrol.util.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果: reads the map PayTask.payV2 returns. resultStatus "9000" means paid, "8000"
 * means the result is still being confirmed, anything else means not paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // With a null map, both getters return null.
        if (rawResult == null) {
            return;
        }
        // Only resultStatus and result are read; other keys are ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
