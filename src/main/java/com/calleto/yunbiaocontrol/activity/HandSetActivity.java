/*
 * Controls one remote display terminal. Each button press sends a numbered command to the control
 * endpoint along with the terminal number, and some commands then poll a status service keyed by
 * the device serial for their result. sendControlCommand turns a successful reply's command code
 * into a message number and hands it straight to messageHandler. The handler's cases issue the
 * status query and re-queue themselves every 500 ms while the body is the quoted zero. Results
 * appear in tipText, which a delayed message 0 hides after 3 seconds, or in a dialog for
 * screenshots. initViews must run first so the serial numbers and volume level are set, and
 * onDestroy plus the isDestroyed check end any polling chain.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能:终端控制
 */

@ContentView(R.layout.activity_handset)
public class HandSetActivity extends BaseActivity {

    /**
     * Created only when the screenshot command succeeds; the screenshot poll dismisses it on
     * success, on an empty reply or on error.
     */
    private LoadingDialog loadingDialog;
    @ViewInject(R.id.tv_deviceNo)
    private TextView deviceNoText;
    @ViewInject(R.id.tv_sound)
    private TextView volumeText;
    @ViewInject(R.id.layout_srceen)
    private FrameLayout screenLayout;
    @ViewInject(R.id.tv_tip)
    private TextView tipText;
    /**
     * Terminal number from the "number" extra; every control request uses it to identify the
     * terminal.
     */
    private String serialNumber;//终端编号
    /**
     * Device serial from the "SerialNumber" extra; only the status queries in messageHandler use
     * it.
     */
    private String deviceSerialNumber;//设备序列号
    /**
     * Raw volume text from the "volume" extra, read as a fraction such as "0.5".
     */
    private String volumeValue;//音量
    /**
     * Volume in steps from 0 to 10; the buttons clamp it to that range and send it back as a
     * fraction.
     */
    private int volumeLevel;//音量等级
    /**
     * Built in initViews so the screenshot image is stretched to fill its view.
     */
    ImageOptions imageOptions;

    /**
     * 发送控制命令
     */

    private void sendControlCommand(final String code, String value) {

        // Sends the command code as "controll" with the access token and terminal number. An empty
        // value leaves "val" out, and value must not be null because equals is called on it.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://www.screen-control.example/api/device/controll.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("serialNumber", serialNumber);
        params.addQueryStringParameter("controll", code);
        if (!value.equals("")) {
            params.addQueryStringParameter("val", value);
        }
        // The reply is JSON whose "status" picks the outcome: "0" is an authentication failure,
        // "1" means accepted, and anything else is a send failure. A body that is not JSON or
        // lacks "status" is only printed as a stack trace.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("HandSetActivity", "result----------> " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("status");
                    switch (responseStatus) {

                        /**
                         * 非法请求
                         */
                        case "0":

                            Toast.makeText(HandSetActivity.this, "认证失败！", Toast.LENGTH_SHORT).show();
                            break;

                        /**
                         * 请求正确
                         */
                        case "1":

                            // A new Message has what 0, so codes not listed below (power, restart,
                            // rotate, update, volume) reach case 0 of messageHandler, which only
                            // hides tipText.
                            Message message = new Message();
                            switch (code) {

                                /**
                                 * 剩余空间
                                 */
                                case "3":

                                    // Remaining-space query; case 1 polls the disk info service.
                                    message.what = 1;
                                    break;

                                /**
                                 * 清理空间
                                 */
                                case "4":

                                    // Cleaning; case 2 polls the same disk info service and adds a
                                    // success toast.
                                    message.what = 2;
                                    break;
                                case "5":

                                    // Screenshot; the loading dialog is shown before case 5 runs,
                                    // and case 5 needs it to exist so it can dismiss it.
                                    message.what = 5;
                                    loadingDialog = new LoadingDialog(context, "", R.drawable.frame,R.style.handset);
                                    loadingDialog.show();
                                    break;
                                case "6":

                                    // Version query; case 3 polls the app version service.
                                    message.what = 3;
                                    break;
                            }
                            // Called directly rather than posted, so the first status query starts
                            // at once inside this callback; only the retries go through the
                            // message queue.
                            messageHandler.handleMessage(message);
                            break;

                        /**
                         * 发送失败
                         */
                        default:

                            Toast.makeText(HandSetActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Network or server errors only show a toast, and no poll is started.
                Toast.makeText(HandSetActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 检测更新
     */
    private void checkForUpdate() {

        // Sends the same code "6" as the version query, but a status "1" reply leads to case 4,
        // which decides whether to offer an update instead of showing the version.
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://www.screen-control.example/api/device/controll.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("serialNumber", serialNumber);
        params.addQueryStringParameter("controll", "6");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("status");
                    // Any status other than "1", and any error or cancellation below, ends the
                    // check without feedback.
                    switch (responseStatus) {

                        case "1":

                            Message message = new Message();
                            message.what = 4;
                            messageHandler.handleMessage(message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.tv_versionInfo, R.id.tv_spaceInfo, R.id.tv_spaceClean, R.id.tv_screenShot, R.id.iv_off_handset, R.id.tv_update, R.id.iv_reStart_handset
            , R.id.tv_screen_0, R.id.tv_screen_90, R.id.tv_screen_180, R.id.tv_screen_270, R.id.iv_minus_handset, R.id.iv_plus_handset, R.id.iv_mute_handset
            , R.id.iv_return_handset
    })
    private void onClick(View view) {


        // Power off ("1"), restart ("2") and rotation ("7", with the angle as value) go through a
        // confirmation first. Codes "3", "4", "5", "6" and "9" are sent directly.
        switch (view.getId()) {

            case R.id.iv_return_handset:

                finish();
                break;
            case R.id.iv_off_handset:

                showConfirmDialog("您确定要关机嘛!", "1", "");
                break;
            case R.id.iv_mute_handset:

                // Mute sends value "0" and shows level 0 at once, without waiting for the reply.
                sendControlCommand("9", "0");
                volumeLevel = 0;
                volumeText.setText("音量: " + volumeLevel);
                break;
            case R.id.iv_reStart_handset:

                showConfirmDialog("您确定要重启嘛!", "2", "");
                break;
            case R.id.iv_minus_handset:

                // Lowering stops at 0 but still resends the level, which goes out as the level
                // times 0.1; for example, level 5 is sent as "0.5".
                if (volumeLevel > 0) {

                    volumeLevel--;
                }
                volumeText.setText("音量: " + volumeLevel);
                sendControlCommand("9", volumeLevel * 0.1 + "");
                break;
            case R.id.iv_plus_handset:

                // Raising stops at 10, which is sent as "1.0".
                if (volumeLevel < 10) {

                    volumeLevel++;
                }
                volumeText.setText("音量: " + volumeLevel);
                sendControlCommand("9", volumeLevel * 0.1 + "");
                break;
            case R.id.tv_spaceInfo:

                sendControlCommand("3", "");
                break;
            case R.id.tv_spaceClean:

                sendControlCommand("4", "");
                break;
            case R.id.tv_versionInfo:

                sendControlCommand("6", "");
                break;
            case R.id.tv_update:

                // Uses checkForUpdate rather than sendControlCommand, so the reply decides whether
                // an update prompt appears.
                checkForUpdate();
                break;
            case R.id.tv_screenShot:

                sendControlCommand("5", "");
                break;
            case R.id.tv_screen_0:

                showConfirmDialog("您确定要旋转屏幕嘛，机器需要重启!", "7", "0");
                break;
            case R.id.tv_screen_90:

                showConfirmDialog("您确定要旋转屏幕嘛，机器需要重启!", "7", "90");
                break;
            case R.id.tv_screen_180:

                showConfirmDialog("您确定要旋转屏幕嘛，机器需要重启!", "7", "180");
                break;
            case R.id.tv_screen_270:

                showConfirmDialog("您确定要旋转屏幕嘛，机器需要重启!", "7", "270");
                break;
            default:
                break;
        }
    }

    /**
     * Asks before sending. On confirm the command goes out, and for the four rotation values the
     * preview background switches to the matching image. Other values, such as "" for power off,
     * leave the preview unchanged.
     */
    protected void showConfirmDialog(String message, final String controlCode, final String value) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The request is asynchronous, so the preview change and the success toast below
                // happen before the server reply and whatever it says.
                sendControlCommand(controlCode, value);
                switch (value) {

                    case "0":

                        screenLayout.setBackgroundResource(R.mipmap.handset_0);
                        break;
                    case "90":

                        screenLayout.setBackgroundResource(R.mipmap.handset_90);
                        break;
                    case "180":

                        screenLayout.setBackgroundResource(R.mipmap.handset_180);
                        break;
                    case "270":

                        screenLayout.setBackgroundResource(R.mipmap.handset_270);
                        break;
                }
                Toast.makeText(HandSetActivity.this, "命令发送成功！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void initViews() {

        // Precondition: the intent must carry "volume" as decimal text; a null or non-numeric
        // value makes parseFloat throw.
        Intent intent = getIntent();
        if (intent != null) {

            serialNumber = intent.getStringExtra("number");
            volumeValue = intent.getStringExtra("volume");
            deviceSerialNumber = intent.getStringExtra("SerialNumber");

            // Turns the fraction into steps: "0.5" becomes 5.0 and then 5, because the cast
            // truncates toward zero.
            volumeLevel = (int) (Float.parseFloat(volumeValue) * 10);
            volumeText.setText("音量: " + volumeLevel);
            if (serialNumber != null) {

                deviceNoText.setText("(" + serialNumber + ")");
            }
        }
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }

    /**
     * Message codes: 0 hides tipText, 1 and 2 fetch disk info, 3 fetches the app version, 4 checks
     * for an update and 5 fetches the screenshot. Cases 1 to 5 repost their own code after 500 ms
     * while the body is exactly the quoted "0", with no retry limit.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (isDestroyed()) return; // 离开后到达的查询结果不再续查

            switch (msg.what) {

                case 0:

                    tipText.setVisibility(View.INVISIBLE);
                    break;

                case 1:

                    // Drops a waiting retry of the same code, so this request replaces it rather
                    // than running beside it.
                    messageHandler.removeMessages(1);
                    org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://www.screen-control.example/device/service/getDiskInfo.html");
                    params.addParameter("deviceNo", deviceSerialNumber);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            // Any body other than the quoted zero is shown as disk info, and
                            // message 0 hides it again after 3000 ms.
                            if (!result.equals("\"0\"")) {

                                tipText.setVisibility(View.VISIBLE);
                                tipText.setText("磁盘信息:" + result);
                                Message message = obtainMessage();
                                message.what = 0;
                                messageHandler.sendMessageDelayed(message, 3000);
                            } else {

                                Message message = obtainMessage();
                                message.what = 1;
                                messageHandler.sendMessageDelayed(message, 500);
                            }
                        }

                        // An error ends this chain with no retry and no message.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;

                case 2:

                    messageHandler.removeMessages(2);
                    org.xutils.http.RequestParams requestParams = new org.xutils.http.RequestParams("http://www.screen-control.example/device/service/getDiskInfo.html");
                    requestParams.addParameter("deviceNo", deviceSerialNumber);
                    x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            if (!result.equals("\"0\"")) {

                                tipText.setVisibility(View.VISIBLE);
                                tipText.setText("磁盘信息:" + result);
                                Message message = obtainMessage();
                                message.what = 0;
                                messageHandler.sendMessageDelayed(message, 3000);
                                // Same query as case 1; here a result means cleaning finished,
                                // hence the extra toast.
                                Toast.makeText(HandSetActivity.this, "清理成功！", Toast.LENGTH_SHORT).show();
                            } else {

                                Message message = obtainMessage();
                                message.what = 2;
                                messageHandler.sendMessageDelayed(message, 500);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case 3:
                    messageHandler.removeMessages(3);
                    params = new org.xutils.http.RequestParams("http://www.screen-control.example/device/service/getAppVersion.html");
                    params.addParameter("deviceNo", deviceSerialNumber);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            if (!result.equals("\"0\"")) {

                                tipText.setVisibility(View.VISIBLE);
                                // The version is the text before the first "_" with quotes
                                // removed, so a quoted body 2.1_x shows 2.1. A body without "_"
                                // makes indexOf return -1 and substring throw.
                                int indexPosition = result.indexOf("_");
                                tipText.setText("APP版本:" + result.substring(0, indexPosition).replace("\"", ""));
                                Message message = obtainMessage();
                                message.what = 0;
                                messageHandler.sendMessageDelayed(message, 3000);
                            } else {

                                Message message = obtainMessage();
                                message.what = 3;
                                messageHandler.sendMessageDelayed(message, 500);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case 4:
                    messageHandler.removeMessages(4);
                    params = new org.xutils.http.RequestParams("http://www.screen-control.example/device/service/getAppVersion.html");
                    params.addParameter("deviceNo", deviceSerialNumber);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            if (!result.equals("\"0\"")) {

                                // A "_s" anywhere in the body means an update is available and
                                // prompts to send code "8"; otherwise the device is reported as up
                                // to date.
                                if (result.contains("_s")) {

                                    showConfirmDialog("您确定要更新软件嘛!", "8","");
                                } else {

                                    Toast.makeText(HandSetActivity.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Message message = obtainMessage();
                                message.what = 4;
                                messageHandler.sendMessageDelayed(message, 500);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case 5:
                    messageHandler.removeMessages(5);
                    params = new org.xutils.http.RequestParams("http://www.screen-control.example/device/status/queryCutScreen.html");
                    params.addParameter("deviceNo", deviceSerialNumber);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            // An empty body ends the wait as a failure and dismisses the loading
                            // dialog shown by the screenshot command.
                            if (TextUtils.isEmpty(result)) {
                                loadingDialog.dismiss();
                                showMessage("HandSetActivity", "截屏失败");
                            }else {
                                // Strips the surrounding quotes, so the quoted zero becomes "0"
                                // before the retry test below.
                                if (result.startsWith("\"")){
                                    result = result.substring(1,result.length()-1);
                                }
                                if (!result.equals("0")) {

                                    // The image address runs from the second character up to the
                                    // first "*", so "#abc*9" yields "abc". The body needs a "*"
                                    // after its first character or substring throws.
                                    String photoUrl = result.substring(1, result.indexOf("*"));
                                    View layout = View.inflate(context, R.layout.view_qrcode_h, null);
                                    Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(layout);
                                    ImageView qrImage = (ImageView) layout.findViewById(R.id.iv_QRcode);
                                    // xUtils loads the image into the dialog's view
                                    // asynchronously, stretched by imageOptions.
                                    x.image().bind(qrImage, photoUrl, imageOptions);
                                    dialog.show();
                                    loadingDialog.dismiss();
                                } else {

                                    Message message = obtainMessage();
                                    message.what = 5;
                                    messageHandler.sendMessageDelayed(message, 500);
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Unlike the other cases, an error here ends the wait visibly: the
                            // loading dialog is dismissed and a failure message is shown.
                            loadingDialog.dismiss();
                            showMessage("HandSetActivity", "截屏失败");
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued retries of codes 1 to 5 so no status query starts after the activity is
        // gone. A pending message 0 is not removed, but the isDestroyed check stops it.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(5);
    }
}
