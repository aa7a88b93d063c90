package com.calleto.yunbiaocontrol.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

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

//修改设备名称和分组
@ContentView(R.layout.activity_alterdevice)
public class AlterDeviceActivity extends BaseActivity {

    @ViewInject(R.id.tv_deviceNo_alter)
    private TextView deviceNoText;//设备序列号
    @ViewInject(R.id.et_deviceName_alter)
    private EditText deviceNameInput;//设备名称
    @ViewInject(R.id.sp_menu_alter)
    private Spinner menuSpinner;//设备分组

    private String serialNumber;
    private List<Integer> menuIds = new ArrayList<>();
    private List<String> menuNames = new ArrayList<>();

    @Override
    protected void initViews() {
        serialNumber = getIntent().getStringExtra("number");
        deviceNoText.setText(serialNumber);
        loadMenu();
    }

    //加载设备分组，之后加载设备详情以选中当前分组
    private void loadMenu() {
        RequestParams params = new RequestParams("https://www.signage.example/api/devicemenu/list.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("menuList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            menuIds.add(object.getInt("id"));
                            menuNames.add(object.getString("menuName"));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AlterDeviceActivity.this,
                                android.R.layout.simple_spinner_item, menuNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        menuSpinner.setAdapter(adapter);
                    } else {
                        showMessage("AlterDeviceActivity", "获取分组失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterDeviceActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadDeviceDetail();
            }
        });
    }

    private void loadDeviceDetail() {
        RequestParams params = new RequestParams("https://www.display-cloud.example/api/device/detail.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        params.addQueryStringParameter("serialNumber", serialNumber);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject detailObject = jsonObject.getJSONObject("deviceInfo");
                        deviceNoText.setText(detailObject.getString("serialNumber"));
                        deviceNameInput.setText(detailObject.getString("deviceName"));
                        int position = menuNames.indexOf(detailObject.getString("menuName"));
                        if (position >= 0) {
                            menuSpinner.setSelection(position);
                        }
                    } else {
                        showMessage("AlterDeviceActivity", "获取失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterDeviceActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.btn_save_alterDevice})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_alterDevice:
                String deviceName = deviceNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    showMessage("AlterDeviceActivity", "设备名称不能为空");
                } else {
                    updateDevice(deviceName);
                }
                break;
        }
    }

    private void updateDevice(String deviceName) {
        RequestParams params = new RequestParams("https://www.signage.example/api/device/update.html");
        params.addBodyParameter("accessToken", "" + getAccessToken());
        params.addBodyParameter("serialNumber", serialNumber);
        params.addBodyParameter("deviceName", deviceName);
        int position = menuSpinner.getSelectedItemPosition();
        if (position >= 0 && position < menuIds.size()) {
            params.addBodyParameter("menuId", "" + menuIds.get(position));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        showMessage("AlterDeviceActivity", "修改成功！");
                        finish();
                    } else {
                        showMessage("AlterDeviceActivity", "修改失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterDeviceActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
