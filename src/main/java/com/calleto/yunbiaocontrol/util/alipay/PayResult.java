package com.calleto.yunbiaocontrol.util.alipay;

import java.util.Map;

/**
 * The same Alipay result parser under the name the membership screens use; see
 * util.pay.PayResult.
 */
public class PayResult extends com.calleto.yunbiaocontrol.util.pay.PayResult {

    /**
     * Adds nothing to the parent. A null map leaves both fields null there too.
     */
    public PayResult(Map<String, String> rawResult) {
        super(rawResult);
    }
}
