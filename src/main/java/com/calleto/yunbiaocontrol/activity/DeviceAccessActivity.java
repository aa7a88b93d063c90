package com.calleto.yunbiaocontrol.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//设备接入（绑定）
@ContentView(R.layout.activity_deviceaccess)
public class DeviceAccessActivity extends BaseActivity {

    @ViewInject(R.id.et_serialNumber_access)
    private EditText serialNumberInput;//设备序列号
    @ViewInject(R.id.et_deviceName_access)
    private EditText deviceNameInput;//设备名称

    @Override
    protected void initViews() {
        //扫码页面传入的序列号
        String number = getIntent().getStringExtra("number");
        if (number != null) {
            serialNumberInput.setText(number);
        }
    }

    @Event({R.id.btn_bind_access})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind_access:
                String serialNumber = serialNumberInput.getText().toString().trim();
                String deviceName = deviceNameInput.getText().toString().trim();
                if (TextUtils.isEmpty(serialNumber)) {
                    showMessage("DeviceAccessActivity", "设备序列号不能为空");
                } else if (TextUtils.isEmpty(deviceName)) {
                    showMessage("DeviceAccessActivity", "设备名称不能为空");
                } else {
                    bindDevice(serialNumber, deviceName);
                }
                break;
        }
    }

    private void bindDevice(String serialNumber, String deviceName) {
        RequestParams params = new RequestParams("https://www.signage.example/api/device/bind.html");
        params.addBodyParameter("accessToken", "" + getAccessToken());
        params.addBodyParameter("serialNumber", serialNumber);
        params.addBodyParameter("deviceName", deviceName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        showMessage("DeviceAccessActivity", "绑定成功！");
                        finish();
                    } else {
                        showMessage("DeviceAccessActivity", "绑定失败！序列号无效或设备已被绑定");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("DeviceAccessActivity", "连接失败！");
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
