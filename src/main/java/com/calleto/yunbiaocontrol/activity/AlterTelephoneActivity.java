package com.calleto.yunbiaocontrol.activity;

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

//修改手机
@ContentView(R.layout.activity_altertelephone)
public class AlterTelephoneActivity extends BaseActivity {

    @ViewInject(R.id.et_telephone_alter)
    private EditText telephoneInput;//新手机号

    @Override
    protected void initViews() {

    }

    @Event({R.id.btn_ensure_alterTelephone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ensure_alterTelephone:
                updateTelephone(telephoneInput.getText().toString().trim());
                break;
        }
    }

    private void updateTelephone(String telephone) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/updatetelephone.html");
        params.addBodyParameter("accessToken", "" + getAccessToken());
        params.addBodyParameter("telphone", telephone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        showMessage("AlterTelephoneActivity", "修改成功！");
                        finish();
                    } else {
                        showMessage("AlterTelephoneActivity", "修改失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterTelephoneActivity", "连接失败！");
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
