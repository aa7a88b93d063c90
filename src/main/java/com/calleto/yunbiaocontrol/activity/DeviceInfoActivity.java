/*
 * Shows one device's details, login history and renewal history, keyed by the serial number in the
 * launching Intent's "number" extra. initViews starts three independent GET requests, each
 * carrying the access token and that serial number. Their callbacks can arrive in any order, and
 * each one fills only its own views, so no request depends on another. Each response is first
 * shown raw in a text view and then parsed. A status of "1" fills the fields or list adapters, any
 * other status shows a failure toast, and a network error shows a connection toast.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.DeviceLoginAdapter;
import com.calleto.yunbiaocontrol.adapter.DeviceRenewAdapter;
import com.calleto.yunbiaocontrol.bean.DeviceRenewBean;
import com.calleto.yunbiaocontrol.bean.LoginBean;
import com.calleto.yunbiaocontrol.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_deviceinfo)
public class DeviceInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_deviceNo)
    private TextView deviceNoText;

    @ViewInject(R.id.tv_deviceName)
    private TextView deviceNameText;

    @ViewInject(R.id.tv_deviceItem)
    private TextView deviceItemText;

    @ViewInject(R.id.tv_deviceAccessTime)
    private TextView accessTimeText;

    @ViewInject(R.id.tv_deviceType)
    private TextView deviceTypeText;

    @ViewInject(R.id.tv_deviceDpi)
    private TextView dpiText;

    @ViewInject(R.id.tv_deviceScreen)
    private TextView screenText;

    @ViewInject(R.id.lv_renew)
    private MyListView renewListView;

    @ViewInject(R.id.lv_status)
    private MyListView loginListView;

    /**
     * infoText, logText and aliveText receive the raw response bodies of the detail, login-log and
     * open-log requests, set before any parsing, so they show even responses that later fail to
     * parse.
     */
    @ViewInject(R.id.tv_info)
    private TextView infoText;

    @ViewInject(R.id.tv_log)
    private TextView logText;

    @ViewInject(R.id.tv_alive)
    private TextView aliveText;

    /**
     * Maps the server's numeric deviceType to a fixed label. Only codes 0 through 7 and 10 have
     * cases; any other code, such as 8, 9 or a negative number, falls to default and returns the
     * initial value, so the type view is left blank rather than failing.
     */
    private String getDeviceTypeName(int type) {
        String deviceTypeName = "";
        switch (type) {
            case 0:
                deviceTypeName = "未设置";
                break;
            case 1:
                deviceTypeName = "广告机";
                break;
            case 2:
                deviceTypeName = "触摸机";
                break;
            case 3:
                deviceTypeName = "排队机";
                break;
            case 4:
                deviceTypeName = "微信机";
                break;
            case 5:
                deviceTypeName = "会议机";
                break;
            case 6:
                deviceTypeName = "播放盒";
                break;
            case 7:
                deviceTypeName = "自助机";
                break;
            case 10:
                deviceTypeName = "其他";
                break;
            default:
                break;
        }
        return deviceTypeName;
    }

    /**
     * Replaced with a new list on every successful open-log response and then handed to a new
     * adapter.
     */
    private List<DeviceRenewBean> renewRecords;
    /**
     * Fetches the device's open-log (renewal) history and binds it to renewListView. Each
     * openLogList entry becomes one DeviceRenewBean built from openDate as a string and from money
     * and expireDate, both read as ints. A missing key or a non-numeric money or expireDate throws
     * JSONException, which aborts the whole loop, so no adapter is set and the list keeps what it
     * showed before.
     */
    private void loadOpenLogs(String deviceNO) {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/device/openlog.html");
        // String concatenation converts whatever getAccessToken returns into a String; a null
        // token would be sent as the text "null".
        params.addQueryStringParameter("accessToken", ""+ getAccessToken());
        params.addQueryStringParameter("serialNumber", deviceNO);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw response is shown before it is parsed
                aliveText.setText(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact string "1" counts as success. If "status" is absent,
                    // getString throws, and the response goes to the catch block instead of the
                    // failure toast.
                    if (jsonObject.getString("status").equals("1")) {
                        renewRecords = new ArrayList<DeviceRenewBean>();
                        JSONArray openLogList = jsonObject.getJSONArray("openLogList");
                        // An empty openLogList still installs an adapter over an empty list, which
                        // clears rows shown earlier.
                        for (int i = 0; i < openLogList.length(); i++) {
                            DeviceRenewBean renewBean = new DeviceRenewBean();
                            renewBean.setOpenDate(openLogList.getJSONObject(i).getString("openDate"));
                            renewBean.setMoney(openLogList.getJSONObject(i).getInt("money"));
                            renewBean.setExpireDate(openLogList.getJSONObject(i).getInt("expireDate"));

                            renewRecords.add(renewBean);
                        }

                        DeviceRenewAdapter adapter = new DeviceRenewAdapter(DeviceInfoActivity.this, renewRecords);
                        renewListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(DeviceInfoActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport and HTTP failures reported by xUtils end up here. Only a toast is
                // shown, and aliveText keeps its previous text.
                Toast.makeText(DeviceInfoActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private List<LoginBean> loginLogs;
    /**
     * Follows the same request, parse and bind flow as loadOpenLogs, for login history. Each
     * loginLogList entry becomes a LoginBean with loginDate and an int type, and the list goes to
     * a fresh DeviceLoginAdapter on loginListView. A JSONException at any entry skips the adapter
     * update entirely.
     */
    private void loadLoginLogs(String deviceNo) {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/device/loginlog.html");
        params.addQueryStringParameter("accessToken", ""+ getAccessToken());
        params.addQueryStringParameter("serialNumber", deviceNo);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logText.setText(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        loginLogs = new ArrayList<LoginBean>();
                        JSONArray loginLogList = jsonObject.getJSONArray("loginLogList");
                        for (int i = 0; i < loginLogList.length(); i++) {
                            LoginBean loginBean = new LoginBean();
                            loginBean.setLoginDate(loginLogList.getJSONObject(i).getString("loginDate"));
                            loginBean.setType(loginLogList.getJSONObject(i).getInt("type"));

                            loginLogs.add(loginBean);
                        }

                        DeviceLoginAdapter adapter = new DeviceLoginAdapter(DeviceInfoActivity.this, loginLogs);
                        loginListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(DeviceInfoActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DeviceInfoActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
     * Fills the seven detail text views from the deviceInfo object, one view at a time. A missing
     * key therefore throws part way through, after earlier views are already updated. For example,
     * a missing rotate leaves serial number, name and type filled, while screen, dpi, bind time
     * and menu keep their old text.
     */
    private void loadDeviceDetail(String deviceNo) {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/device/detail.html");
        params.addQueryStringParameter("accessToken", ""+ getAccessToken());
        params.addQueryStringParameter("serialNumber", deviceNo);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                infoText.setText(result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject detailObject = jsonObject.getJSONObject("deviceInfo");
                        deviceNoText.setText(detailObject.getString("serialNumber"));
                        deviceNameText.setText(detailObject.getString("deviceName"));
                        // deviceType is read as an int for getDeviceTypeName, while rotate is read
                        // as a string because getRotateName switches on strings.
                        deviceTypeText.setText(getDeviceTypeName(detailObject.getInt("deviceType")));
                        screenText.setText(getRotateName(detailObject.getString("rotate")));
                        // The "screen" value goes to dpiText, while screenText holds the rotation
                        // label built just above.
                        dpiText.setText(detailObject.getString("screen"));
                        accessTimeText.setText(detailObject.getString("bindTime"));
                        deviceItemText.setText(detailObject.getString("menuName"));
                    } else {
                        Toast.makeText(DeviceInfoActivity.this, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(DeviceInfoActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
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
     * Maps a rotation in degrees, given as a string, to an orientation label. Only the exact
     * strings "0", "90", "180" and "270" match, so values such as "90.0" or "-90" return the
     * initial empty value. A null argument makes the string switch throw NullPointerException.
     */
    private String getRotateName(String rotate) {
        String rotateName = "";
        switch (rotate) {
            case "0":
                rotateName = "横屏";
                break;
            case "90":
                rotateName = "纵屏";
                break;
            case "180":
                rotateName = "反向横屏";
                break;
            case "270":
                rotateName = "反向纵屏";
                break;
        }
        return rotateName;
    }

    /**
     * Bound by xUtils to the back icon only; it closes the activity without setting a result.
     */
    @Event(value = { R.id.iv_return_deviceInfo }, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_deviceInfo:
                finish();
                break;
        }
    }

    /**
     * Reads the serial number from the "number" extra and starts all three requests together. A
     * missing extra sends null as serialNumber to each request. Making both lists non-focusable
     * does not depend on the requests, which only set adapters later in their callbacks.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceNo = intent.getStringExtra("number");
            loadDeviceDetail(deviceNo);
            loadLoginLogs(deviceNo);
            loadOpenLogs(deviceNo);
        }

        renewListView.setFocusable(false);
        loginListView.setFocusable(false);
    }

}
