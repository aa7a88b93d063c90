/*
 * Lets the user pick one of four renewal packages for a device and pay for it with WeChat Pay or
 * Alipay. loadDevicePackages fetches the device summary and package list, filling four price
 * labels and the parallel tradeProductIds list. Tapping a package copies its price and id into
 * selectedPrice and selectedProductId, and tapping a payment icon sets payType. The pay button
 * asks the server for signed order parameters and hands them to the WeChat SDK, or to an Alipay
 * task on a background thread whose result returns through payHandler. Package data reloads after
 * a successful Alipay payment and on each onStart once the device number is known.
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
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.util.pay.PayResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_devicerenew)
public class DeviceRenewActivity extends BaseActivity {

    /**
     * deviceNo comes from the "number" extra and is used to load packages. deviceId comes from the
     * "id" extra and is what both payment requests send as their deviceNo parameter.
     */
    String deviceNo,deviceId;

    @ViewInject(R.id.tv_deviceName_renew)
    private TextView deviceNameText;

    @ViewInject(R.id.tv_deviceNo_renew)
    private TextView deviceNoText;

    @ViewInject(R.id.tv_dueTime_renew)
    private TextView dueTimeText;

    /**
     * The four level views each show one package's name and price. Their selected state marks the
     * chosen package, and levels 1 to 4 line up with indices 0 to 3 of tradeProductIds and with
     * priceLevel1 to priceLevel4.
     */
    @ViewInject(R.id.tv_deviceLevel1)
    private TextView level1Text;

    @ViewInject(R.id.tv_deviceLevel2)
    private TextView level2Text;

    @ViewInject(R.id.tv_deviceLevel3)
    private TextView level3Text;

    @ViewInject(R.id.tv_deviceLevel4)
    private TextView level4Text;

    @ViewInject(R.id.iv_wechatPay_deviceRenew)
    private ImageView wechatPayIcon;

    @ViewInject(R.id.iv_aliPay_deviceRenew)
    private ImageView aliPayIcon;

    /**
     * Package prices converted from cents to yuan; for example, 9900 cents becomes 99.0.
     */
    private double priceLevel1,priceLevel2,priceLevel3,priceLevel4;
    /**
     * A value of 0 means nothing is chosen yet. The first package load fills selectedPrice and
     * selectedProductId from package 0, and later reloads leave non-zero values alone, so a user's
     * choice survives the reload in onStart.
     */
    private double selectedPrice = 0;
    private int selectedProductId = 0;
    /**
     * Null until the first successful package load. It holds the package ids in server order,
     * indexed by the level tapped.
     */
    List<Integer> tradeProductIds;
    // 1 = Alipay, 2 = WeChat Pay
    private int payType = 2;
    /**
     * Created and registered in initViews; requestWxPayParams calls sendReq on it, so that request
     * depends on initViews having run.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;

    /**
     * POSTs the access token and device number. On status "1" it fills the header views and the
     * four packages. It reads exactly indices 0 to 3 of packageList, so entries past the fourth
     * are ignored. Fewer than four entries throws JSONException part way, after some prices are
     * set but before tradeProductIds is rebuilt or the labels are written.
     */
    private void loadDevicePackages(String deviceNo) {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/devicerenewal/devicepackage.html");
        params.addQueryStringParameter("accessToken", ""+ getAccessToken());
        params.addQueryStringParameter("deviceNo", deviceNo);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject deviceInfo = jsonObject.getJSONObject("deviceInfo");
                        deviceNameText.setText(deviceInfo.getString("deviceName"));
                        deviceNoText.setText(deviceInfo.getString("serialNumber"));
                        // Keeps the first ten characters of expireDate. A shorter value throws
                        // StringIndexOutOfBoundsException, which the JSONException handler below
                        // does not catch.
                        dueTimeText.setText(deviceInfo.getString("expireDate").substring(0, 10));
                        JSONArray packageList = jsonObject.getJSONArray("packageList");
                        // Prices arrive in cents
                        if (selectedPrice == 0) {
                            // Only the first load picks this default. With a first package price
                            // of 1990, selectedPrice becomes 19.9 and keeps that value through
                            // later reloads, even if they report a different price.
                            selectedPrice = packageList.getJSONObject(0).getDouble("price") / 100;
                        }
                        priceLevel1 = packageList.getJSONObject(0).getDouble("price") / 100;
                        priceLevel2 = packageList.getJSONObject(1).getDouble("price") / 100;
                        priceLevel3 = packageList.getJSONObject(2).getDouble("price") / 100;
                        priceLevel4 = packageList.getJSONObject(3).getDouble("price") / 100;
                        // Rebuilt on each successful load, so taps after a reload pick up the
                        // current ids.
                        tradeProductIds = new ArrayList<Integer>();
                        tradeProductIds.add(packageList.getJSONObject(0).getInt("id"));
                        tradeProductIds.add(packageList.getJSONObject(1).getInt("id"));
                        tradeProductIds.add(packageList.getJSONObject(2).getInt("id"));
                        tradeProductIds.add(packageList.getJSONObject(3).getInt("id"));
                        if (selectedProductId == 0) {
                            selectedProductId = packageList.getJSONObject(0).getInt("id");
                        }
                        // Each label is the name, a newline, then the double price and the yuan
                        // sign. A price of 19.9 prints as "19.9元", and a whole amount such as 20
                        // prints as "20.0元" because of how doubles convert to strings.
                        level1Text.setText(packageList.getJSONObject(0).getString("productName") + "\n" + priceLevel1 + "元");
                        level2Text.setText(packageList.getJSONObject(1).getString("productName") + "\n" + priceLevel2 + "元");
                        level3Text.setText(packageList.getJSONObject(2).getString("productName") + "\n" + priceLevel3 + "元");
                        level4Text.setText(packageList.getJSONObject(3).getString("productName") + "\n" + priceLevel4 + "元");
                    } else {
                        Toast.makeText(DeviceRenewActivity.this, "getDevicePrice获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DeviceRenewActivity.this, "getDevicePrice连接失败！", Toast.LENGTH_SHORT).show();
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
     * POSTs the app id, selected package id, device id and price in cents. On status "1" it copies
     * the seven signed fields of orderInfo into a PayReq and passes it to wxApi.sendReq, which
     * hands the request to the WeChat app. Other statuses and network errors are ignored here.
     */
    private void requestWxPayParams() {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/devicerenewal/renewalwxparam.html");
        params.addParameter("accessToken", ""+ getAccessToken());
        params.addParameter("appId", "YOUR_WECHAT_APP_ID");
        params.addParameter("tradeProductId", selectedProductId);
        params.addParameter("deviceNo", deviceId);
        // Converts yuan back to whole cents by rounding rather than truncating, because
        // floating-point products can fall just short: 0.29 * 100 evaluates to 28.999999999999996,
        // which rounds to 29 but would truncate to 28.
        params.addParameter("cost", (int) Math.round(selectedPrice * 100));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject wxPay = jsonObject.getJSONObject("orderInfo");
                        com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();

                        req.appId = wxPay.getString("appId");
                        req.partnerId = wxPay.getString("partnerId");
                        req.prepayId = wxPay.getString("prepayId");
                        req.packageValue = wxPay.getString("packageValue");
                        req.nonceStr = wxPay.getString("nonceStr");
                        req.timeStamp = wxPay.getString("timeStamp");
                        req.sign = wxPay.getString("sign");
                        wxApi.sendReq(req);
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
     * Sends the same request as the WeChat path, minus the app id. Here the server returns
     * orderInfo as one signed string, which goes unchanged to PayTask.payV2. payV2 blocks until
     * the Alipay flow ends, and its result map is posted to payHandler so the toasts and reload
     * run on the handler's thread.
     */
    private void requestAliPayParams() {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/devicerenewal/renewalalipayparam.html");
        params.addParameter("accessToken", ""+ getAccessToken());
        params.addParameter("tradeProductId", selectedProductId);
        params.addParameter("deviceNo", deviceId);
        params.addParameter("cost", (int) Math.round(selectedPrice * 100));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        // Declared final so the anonymous Runnable below can capture it.
                        final String orderInfo = jsonObject.getString("orderInfo");
                        // The Alipay call blocks, so it runs off the main thread
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(DeviceRenewActivity.this);
                                Map<String,String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                // what = 1 is the only value payHandler acts on; any other value
                                // is dropped by its default case.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(DeviceRenewActivity.this, "getDevicePrice获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DeviceRenewActivity.this, "getDevicePrice连接失败！", Toast.LENGTH_SHORT).show();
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
     * Built with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs the activity, which on Android is the main thread.
     * The inner class keeps a reference to the activity, and the lint warning about that is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the Map that payV2 returned, so the unchecked cast holds for
                    // messages sent by the payment thread.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // There are three outcomes by resultStatus. "9000" takes the success branch
                    // and reloads packages so the new due date shows. "8000" shows a pending
                    // notice without reloading. Any other value, including null, shows failure;
                    // TextUtils.equals accepts null without throwing.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DeviceRenewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        loadDevicePackages(deviceNo);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(DeviceRenewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(DeviceRenewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * Clears the selected state on all four level views, so that after a tap sets its own view
     * exactly one is marked.
     */
    private void clearLevelSelection() {
        level1Text.setSelected(false);
        level2Text.setSelected(false);
        level3Text.setSelected(false);
        level4Text.setSelected(false);
    }

    /**
     * One handler covers back, the four packages, the two payment icons and the pay button.
     * Package taps copy the matching priceLevel and tradeProductIds entry, so the values reflect
     * the last successful loadDevicePackages.
     */
    @Event(value = { R.id.iv_return_deviceRenew, R.id.tv_deviceLevel1, R.id.tv_deviceLevel2,
            R.id.tv_deviceLevel3, R.id.tv_deviceLevel4, R.id.tv_pay_deviceRenew,
            R.id.iv_wechatPay_deviceRenew, R.id.iv_aliPay_deviceRenew }, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_deviceRenew:
                finish();
                break;
            case R.id.tv_deviceLevel1:
                clearLevelSelection();
                level1Text.setSelected(true);
                selectedPrice = priceLevel1;
                selectedProductId = tradeProductIds.get(0);
                break;
            case R.id.tv_deviceLevel2:
                clearLevelSelection();
                level2Text.setSelected(true);
                selectedPrice = priceLevel2;
                selectedProductId = tradeProductIds.get(1);
                break;
            case R.id.tv_deviceLevel3:
                clearLevelSelection();
                level3Text.setSelected(true);
                selectedPrice = priceLevel3;
                selectedProductId = tradeProductIds.get(2);
                break;
            case R.id.tv_deviceLevel4:
                clearLevelSelection();
                level4Text.setSelected(true);
                selectedPrice = priceLevel4;
                selectedProductId = tradeProductIds.get(3);
                break;
            // The payment icons act as a radio pair: choosing one gives it the ensure image and
            // gives the other the un-ensure image.
            case R.id.iv_aliPay_deviceRenew:
                payType = 1;
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            case R.id.iv_wechatPay_deviceRenew:
                payType = 2;
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            // Sends the current selection. Because payType starts at 2, pressing pay without
            // touching an icon goes to WeChat Pay. Any other payType value does nothing.
            case R.id.tv_pay_deviceRenew:
                if (payType == 1) {
                    requestAliPayParams();
                } else if (payType == 2) {
                    requestWxPayParams();
                }
                break;
        }
    }

    /**
     * Registers the app with the WeChat SDK before any pay request can use wxApi, then reads the
     * "number" and "id" extras and starts the package load. Level 1 is marked selected to match
     * the package 0 default that the first load puts into selectedPrice and selectedProductId.
     */
    @Override
    protected void initViews() {
        wxApi = WXAPIFactory.createWXAPI(context, null);

        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        Intent intent = getIntent();
        if (intent != null) {
            deviceNo = intent.getStringExtra("number");
            deviceId = intent.getStringExtra("id");
            loadDevicePackages(deviceNo);
            level1Text.setSelected(true);

        }
    }

    /**
     * Adds nothing beyond the superclass call; the reload lives in onStart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads packages each time the activity becomes visible again, for example on returning from
     * the WeChat app, so a completed renewal shows its new due date. deviceNo stays null until
     * initViews reads the extra, which skips the reload before then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (deviceNo != null) {
            loadDevicePackages(deviceNo);
        }
    }
}
