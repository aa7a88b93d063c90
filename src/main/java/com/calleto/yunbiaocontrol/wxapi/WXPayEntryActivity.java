package com.calleto.yunbiaocontrol.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.a.b.g.a;
import com.tencent.a.b.g.b;
import com.tencent.a.b.g.c;
import com.calleto.yunbiaocontrol.R;

/**
 * Launched with the intent forwarded by the payment client; this class receives the request and
 * response callbacks declared by b.
 */
public class WXPayEntryActivity extends Activity implements b {

    private a wxApi;

    @Override
    public void a(com.tencent.a.b.d.a baseReq) {
    }

    @Override
    public void a(com.tencent.a.b.d.b baseResp) {
        Log.e("---------->", "code:" + baseResp.a);
        if (baseResp.a() == 5) {
            Log.e("WXPayEntryActivity", "onResp:-------------> " + baseResp.a);
            if (baseResp.a == 0) {
                Toast.makeText(WXPayEntryActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
            } else if (baseResp.a == -2) {
                Toast.makeText(WXPayEntryActivity.this, "取消支付！", Toast.LENGTH_SHORT).show();
            } else if (baseResp.a == -1) {
                Toast.makeText(WXPayEntryActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
            }
            // Closes for every result, including codes other than 0, -2 and -1, which show no
            // toast.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        wxApi = c.a(this, "YOUR_WX_APP_ID");
        //解析出来后调用resp方法
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent() returns this one rather than the
        // launching intent.
        setIntent(intent);
        wxApi.a(intent, this);
    }
}
