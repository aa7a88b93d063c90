/*
 * Renews a membership level passed in by intent. It uses the same Alipay or WeChat Pay flow as
 * MemberChooseActivity, with its own layout, an Alipay renewal endpoint and a different
 * consumptionType. initViews reads id, price and name and registers the WeChat API. The two pay
 * icons set payType, and the pay button requests order parameters for that method. Alipay runs on
 * a new thread and reports back through paymentHandler, which closes the screen on success without
 * saving any level.
 */
package com.calleto.yunbiaocontrol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_memberrenew)
public class MemberRenewActivity extends BaseActivity {

    @ViewInject(R.id.tv_memberPackag_memRenew) private TextView packageLabel;
    @ViewInject(R.id.tv_memberPrice_memRenew) private TextView priceLabel;
    @ViewInject(R.id.iv_wechatPay_memRenew) private ImageView wechatPayIcon;
    @ViewInject(R.id.iv_aliPay_memRenew) private ImageView aliPayIcon;
    @ViewInject(R.id.tv_price_memRenew) private TextView renewPriceLabel;

    /**
     * Filled from the intent in initViews. Missing extras leave id and price at 0 and the name
     * null.
     */
    private int memberId;
    private double price;
    private String memberName;
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    /**
     * 1 selects Alipay and 2 WeChat Pay; Alipay is preselected on this screen.
     */
    private int payType = 1;

    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                {
                    com.calleto.yunbiaocontrol.util.alipay.PayResult payResult = new com.calleto.yunbiaocontrol.util.alipay.PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MemberRenewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else if (TextUtils.equals(resultStatus, "8000")){
                        Toast.makeText(MemberRenewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(MemberRenewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    @Event({R.id.iv_return_memRenew, R.id.iv_wechatPay_memRenew, R.id.iv_aliPay_memRenew, R.id.tv_pay_memRenew})
    private void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_return_memRenew:
                finish();
                break;
            case R.id.iv_wechatPay_memRenew:
                // Each pay icon sets payType, marks its own icon as selected and marks the other
                // as not selected.
                payType = 2;
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            case R.id.iv_aliPay_memRenew:
                payType = 1;
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            case R.id.tv_pay_memRenew:
                if (payType == 1){
                    requestAlipayOrder();
                }else if (payType == 2){
                    requestWechatOrder();
                }
                break;
        }
    }

    /**
     * Asks the server for WeChat Pay parameters with consumptionType 4, the value this screen
     * uses. The orderInfo object's fields are copied one by one into a PayReq sent through wxApi.
     * Another status, malformed JSON and network errors show nothing.
     */
    private void requestWechatOrder() {
        RequestParams params = new RequestParams("https://www.service.example/api/member/openmemberwxparam.html");
        params.addParameter("accessToken", getAccessToken() +"");
        params.addParameter("appId", "YOUR_WECHAT_APP_ID");
        params.addParameter("memberId", memberId);
        // The only parameter that differs from the purchase request in MemberChooseActivity, which
        // sends 3 to the same endpoint.
        params.addParameter("consumptionType", 4);
        // The price times 100, cut to an int: 30.0 becomes 3000.
        params.addParameter("cost", (int)(price*100));
        params.addParameter("expireDate", 1);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")){//请求成功
                        JSONObject orderInfo = object.getJSONObject("orderInfo");
                        com.tencent.mm.sdk.modelpay.PayReq request = new com.tencent.mm.sdk.modelpay.PayReq();
                        request.appId = orderInfo.getString("appId");
                        request.partnerId = orderInfo.getString("partnerId");
                        request.prepayId = orderInfo.getString("prepayId");
                        request.packageValue = orderInfo.getString("packageValue");
                        request.nonceStr = orderInfo.getString("nonceStr");
                        request.timeStamp = orderInfo.getString("timeStamp");
                        request.sign = orderInfo.getString("sign");
                        // wxApi is set in initViews, which must have run before this reply
                        // arrives.
                        wxApi.sendReq(request);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests an Alipay order string from the renewal endpoint. The cost is the price times 100,
     * cut to an int. A status other than 1 shows a failure toast, and a connection error shows its
     * own toast.
     */
    private void requestAlipayOrder() {
        RequestParams params = new RequestParams("https://www.service.example/api/member/renewalmemberalipayparam.html");
        params.addParameter("accessToken", getAccessToken() + "");
        params.addParameter("memberId", memberId);
        params.addParameter("cost", (int)(price*100));
        params.addParameter("expireDate", 1);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")){//请求成功
                        final String orderInfo = object.getString("orderInfo");   // 订单信息

                        // payV2 returns its result only when the payment ends. It therefore runs
                        // on its own thread, and the result map goes through paymentHandler, not
                        // back into this callback.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(MemberRenewActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                paymentHandler.sendMessage(msg);
                            }
                        };
                        // 在子线程中支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }else {
                        Toast.makeText(MemberRenewActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MemberRenewActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The WeChat API is created and registered before the intent is read, so it exists even
        // when there is no intent.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (intent != null){
            memberId = intent.getIntExtra("id", 0);
            price = intent.getDoubleExtra("price", 0);
            memberName = intent.getStringExtra("name");
            // The labels show the name and price as passed in, for example 30.0 gives ￥30.0/年.
            packageLabel.setText(memberName + "续费一年");
            priceLabel.setText("￥"+price+"/年");
            renewPriceLabel.setText("￥"+price);
        }
    }
}
