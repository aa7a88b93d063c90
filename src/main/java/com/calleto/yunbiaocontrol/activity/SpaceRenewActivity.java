/*
 * Cloud storage renewal screen: it loads the user's total and used space and four storage packages
 * from the server. The user picks a package, a term of one to three years and a payment method,
 * then starts an Alipay or WeChat Pay payment. loadSpacePackages fills the prices, labels and
 * productIds list on every onStart and after a successful Alipay result. The click handler reads
 * those fields to set selectedPrice and productId. Both payment requests send the package id, the
 * term and a cost in hundredths computed from selectedPrice times yearCount. Alipay's result
 * returns through payHandler on the main thread, while the WeChat request only hands the order to
 * the WeChat app.
 */
package com.calleto.yunbiaocontrol.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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

/**
 * 云盘到期续费界面
 */
@ContentView(R.layout.activity_spacerenew)
public class SpaceRenewActivity extends BaseActivity {

    @ViewInject(R.id.tv_spaceAllSize_reNew)
    private TextView allSpaceText;
    @ViewInject(R.id.tv_spaceSize_reNew)
    private TextView usedSpaceText;

    @ViewInject(R.id.tv_spaceLevel1)
    private TextView levelView1;
    @ViewInject(R.id.tv_spaceLevel2)
    private TextView levelView2;
    @ViewInject(R.id.tv_spaceLevel3)
    private TextView levelView3;
    @ViewInject(R.id.tv_spaceLevel4)
    private TextView levelView4;

    @ViewInject(R.id.iv_wechatPay)
    private ImageView wechatPayIcon;
    @ViewInject(R.id.iv_aliPay)
    private ImageView aliPayIcon;
    @ViewInject(R.id.tv_price_reNew)
    private TextView priceText;

    /**
     * Yearly prices in yuan, got by dividing the server's integer price by 100; their order
     * matches productIds.
     */
    private double priceLevel1, priceLevel2, priceLevel3, priceLevel4;
    /**
     * Renewal term in years, 1 to 3, set by the year buttons; every shown total and the paid cost
     * are multiplied by it.
     */
    private int yearCount = 1;

    /**
     * Yearly price of the chosen package; 0 means nothing is chosen yet, which lets the first load
     * default it to package one.
     */
    private double selectedPrice = 0;
    /**
     * Server id of the chosen package; 0 likewise marks it as unset, and a load then replaces it
     * with package one's id.
     */
    private int productId = 0;

    /**
     * Message id that Alipay's worker thread uses to post its result to payHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 支付方式，1为支付宝，2为微信
     */
    private int payType = 2;

    /**
     * WeChat API handle, registered with the app id in initViews before any payment request is
     * sent.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    /**
     * Ids of the four packages in server order, rebuilt on each load; the package clicks read them
     * by position 0 to 3.
     */
    List<Integer> productIds;

    /**
     * Runs on the main thread, where the Alipay result map posted from the worker thread is turned
     * into a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    // Only 9000 counts as paid; packages and used space are then reloaded so the
                    // new totals show.
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SpaceRenewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        loadSpacePackages();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SpaceRenewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(SpaceRenewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        // Registering the app id here, before any click, is what lets wxApi.sendReq reach the
        // WeChat app later.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //默认选中第一个云盘套餐
        levelView1.setSelected(true);

    }

    @Override
    protected void onStart() {
        // Loading in onStart instead of initViews refreshes space and prices each time the screen
        // comes back to the front, for example after returning from a payment app.
        super.onStart();
        //加载云盘套餐数据
        loadSpacePackages();
    }


    @Event(value = {R.id.tv_spaceLevel1, R.id.tv_spaceLevel2, R.id.tv_spaceLevel3, R.id.tv_spaceLevel4,//套餐
            R.id.iv_wechatPay, R.id.iv_aliPay,//支付方式
            R.id.tv_pay_spaceRenew, R.id.iv_return_spaceRenew,//确认支付，返回
            R.id.rb_year_one, R.id.rb_year_two, R.id.rb_year_three//续费年数
    })
    private void onClick(View view) {
        switch (view.getId()) {
            // Each package case clears all four highlights, marks its own, then updates the price
            // and id. With priceLevel2 at 30.0 and two years, the label reads ￥ 60.0.
            case R.id.tv_spaceLevel1:
                resetLevelSelection();
                levelView1.setSelected(true);
                this.selectedPrice = priceLevel1;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                // productIds is filled by loadSpacePackages, so these cases need a load to have
                // finished first.
                productId = productIds.get(0);
                break;
            case R.id.tv_spaceLevel2:
                resetLevelSelection();
                levelView2.setSelected(true);
                this.selectedPrice = priceLevel2;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                productId=productIds.get(1);
                break;
            case R.id.tv_spaceLevel3:
                resetLevelSelection();
                levelView3.setSelected(true);
                this.selectedPrice = priceLevel3;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                productId=productIds.get(2);
                break;
            case R.id.tv_spaceLevel4:
                resetLevelSelection();
                levelView4.setSelected(true);
                this.selectedPrice = priceLevel4;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                productId=productIds.get(3);
                break;
            // payType 2 is WeChat and 1 is Alipay; the two icons swap between the chosen and
            // unchosen images to show which method is active.
            case R.id.iv_wechatPay:
                payType = 2;
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            case R.id.iv_aliPay:
                payType = 1;
                aliPayIcon.setImageResource(R.mipmap.spacerenew_ensure);
                wechatPayIcon.setImageResource(R.mipmap.spacerenew_ensure_un);
                break;
            case R.id.tv_pay_spaceRenew:
                // The confirm button dispatches on payType; any other value sends nothing.
                if (payType == 1) {
                    requestAlipayPay();
                } else if (payType == 2) {
                    requestWechatPay();
                }
                break;
            case R.id.iv_return_spaceRenew:
                finish();
                break;
            // Changing the term only rescales the shown total; the package and its price stay as
            // they are.
            case R.id.rb_year_one:
                yearCount = 1;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                break;
            case R.id.rb_year_two:
                yearCount = 2;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                break;
            case R.id.rb_year_three:
                yearCount = 3;
                priceText.setText("￥ " + (selectedPrice * yearCount));
                break;
            default:
                break;
        }
    }


    /**
     * 加载云盘套餐数据
     */
    private void loadSpacePackages() {
        // The access token travels in the query string of a GET request.
        RequestParams params = new RequestParams("https://www.panel.example/api/space/spacepackage.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than "1" shows a toast and leaves the earlier values on
                    // screen.
                    if (status.equals("1")) {
                        JSONObject userSpace = jsonObject.getJSONObject("userSpace");
                        // Space sizes arrive as strings holding byte counts, which formatSize
                        // turns into readable sizes.
                        allSpaceText.setText(formatSize(userSpace.getString("allspace")));
                        usedSpaceText.setText(formatSize(userSpace.getString("usespace")));
                        // The list must hold at least four packages; a shorter one throws
                        // JSONException partway, after the space labels have already been updated.
                        JSONArray jsonArray = jsonObject.getJSONArray("packageList");
                        JSONObject level1 = jsonArray.getJSONObject(0);
                        JSONObject level2 = jsonArray.getJSONObject(1);
                        JSONObject level3 = jsonArray.getJSONObject(2);
                        JSONObject level4 = jsonArray.getJSONObject(3);
                        // The price is defaulted only while still 0, so a reload keeps the user's
                        // choice; a server price of 1990 becomes 19.9.
                        if (selectedPrice == 0) {
                            selectedPrice = level1.getInt("price") / 100.0;
                        }
                        priceLevel1 = level1.getInt("price") / 100.0;
                        priceLevel2 = level2.getInt("price") / 100.0;
                        priceLevel3 = level3.getInt("price") / 100.0;
                        priceLevel4 = level4.getInt("price") / 100.0;
                        priceText.setText("￥ " + (selectedPrice * yearCount));

                        // Replaced rather than appended to, so after each successful load it holds
                        // exactly four ids in server order.
                        productIds = new ArrayList<>();
                        productIds.add(level1.getInt("id"));
                        productIds.add(level2.getInt("id"));
                        productIds.add(level3.getInt("id"));
                        productIds.add(level4.getInt("id"));

                        // Like selectedPrice, the id is filled only while still 0, defaulting to
                        // package one to match the highlight set in initViews.
                        if (productId==0) {
                            productId=level1.getInt("id");
                        }

                        // The labels read the price again as a double, so 1990 shows as 19.9元
                        // under the product name.
                        double price1 = level1.getDouble("price");
                        double price2 = level2.getDouble("price");
                        double price3 = level3.getDouble("price");
                        double price4 = level4.getDouble("price");

                        levelView1.setText(level1.getString("productName") + "\n" + (price1 / 100) + "元");
                        levelView2.setText(level2.getString("productName") + "\n" + (price2 / 100) + "元");
                        levelView3.setText(level3.getString("productName") + "\n" + (price3 / 100) + "元");
                        levelView4.setText(level4.getString("productName") + "\n" + (price4 / 100) + "元");

                    } else {
                        Toast.makeText(SpaceRenewActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; prices and ids keep their earlier values.
                Toast.makeText(SpaceRenewActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
     * 微信支付请求
     */
    private void requestWechatPay() {
        // The cost is sent in hundredths: a 10.0 package for three years sends (int)(10.0 * 3 *
        // 100) = 3000, and expireDate carries the term in years.
        RequestParams params = new RequestParams("https://www.panel.example/api/space/buyspacewxparam.html");
        params.addParameter("accessToken", getAccessToken() + "");
        params.addParameter("appId", "YOUR_WECHAT_APP_ID");
        params.addParameter("tradeProductId", productId);
        params.addParameter("cost", (int) (selectedPrice * yearCount * 100));
        params.addParameter("expireDate", yearCount);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // On status 1 the signed order fields from the server are copied into a PayReq
                    // and handed to the WeChat app; other statuses are dropped without a message.
                    if (status.equals("1")) {
                        JSONObject orderInfo = jsonObject.getJSONObject("orderInfo");
                        com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
                        //唤起微信
                        req.appId = orderInfo.getString("appId"); // 应用ID
                        req.partnerId = orderInfo.getString("partnerId"); // 微信支付分配的商户号
                        req.prepayId = orderInfo.getString("prepayId");  // 微信返回的支付交易会话ID
                        req.packageValue = orderInfo.getString("packageValue");  //商家根据财付通文档填写的数据和签名
                        req.nonceStr = orderInfo.getString("nonceStr"); // 随机字符串
                        req.timeStamp = orderInfo.getString("timeStamp"); // 时间戳
                        req.sign = orderInfo.getString("sign"); // 签名
                        wxApi.sendReq(req);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SpaceRenewActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
     * 支付宝支付请求
     */
    private void requestAlipayPay() {
        RequestParams params = new RequestParams("https://www.panel.example/api/space/buyspacealipayparam.html");
        params.addParameter("accessToken", getAccessToken() + "");
        params.addParameter("tradeProductId", productId);
        params.addParameter("cost", (int) (selectedPrice * yearCount * 100));
        params.addParameter("expireDate", yearCount);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // Alipay's order string comes back ready to pass to payV2 unchanged.
                        final String orderInfo = jsonObject.getString("orderInfo");
                        // payV2 blocks until the payment ends, so it runs on its own thread and
                        // posts the result map to payHandler instead of touching views.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(SpaceRenewActivity.this);
                                // 调用支付接口，获取支付结果
                                final Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                // SDK_PAY_FLAG selects the handler case that reads this map.
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(SpaceRenewActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(SpaceRenewActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
     * 重置套餐选中状态
     */
    private void resetLevelSelection() {
        // Clearing all four first keeps exactly one package highlighted after each package click.
        levelView1.setSelected(false);
        levelView2.setSelected(false);
        levelView3.setSelected(false);
        levelView4.setSelected(false);
    }

    /**
     * 云盘大小格式化
     */
    private String formatSize(String size){
        // Long.valueOf needs the whole string to be a decimal byte count; Formatter then renders
        // it with units for the device's locale.
        return Formatter.formatFileSize(this, Long.valueOf(size));
    }

}
