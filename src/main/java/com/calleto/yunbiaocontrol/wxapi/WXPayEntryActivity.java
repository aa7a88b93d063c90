/*
 * Shows the pay_result layout and hands each intent it receives to the IWXAPI instance, which
 * reports back through onResp. For type-5 responses it toasts success, cancellation or failure by
 * error code, then closes.
 */
package com.calleto.yunbiaocontrol.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calleto.yunbiaocontrol.R;

/**
 * Launched with the intent forwarded by the payment client; this class receives the request and
 * response callbacks declared by IWXAPIEventHandler.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate, which the Android lifecycle runs before onNewIntent uses it.
     */
    private IWXAPI wxApi;

    @Override
    public void onReq(com.tencent.mm.sdk.modelbase.BaseReq baseReq) {
    }

    @Override
    public void onResp(com.tencent.mm.sdk.modelbase.BaseResp baseResp) {
        Log.e("---------->", "code:" + baseResp.errCode);
        // Responses of other types are only logged, and the activity stays open.
        if (baseResp.getType() == 5) {
            Log.e("WXPayEntryActivity", "onResp:-------------> " + baseResp.errCode);
            if (baseResp.errCode == 0) {
                Toast.makeText(WXPayEntryActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
            } else if (baseResp.errCode == -2) {
                Toast.makeText(WXPayEntryActivity.this, "取消支付！", Toast.LENGTH_SHORT).show();
            } else if (baseResp.errCode == -1) {
                Toast.makeText(WXPayEntryActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
            }
            // Runs for every type-5 response, including codes other than 0, -2 and -1, which show
            // no toast.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        //解析出来后调用resp方法
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
