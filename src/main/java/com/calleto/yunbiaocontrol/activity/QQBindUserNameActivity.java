package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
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

//第一次QQ登录绑定用户
@ContentView(R.layout.activity_qqbindusername)
public class QQBindUserNameActivity extends BaseActivity {

    @ViewInject(R.id.et_userName_bind)
    private EditText userNameInput;//用户名
    @ViewInject(R.id.et_password_bind)
    private EditText passwordInput;//密码
    private String openId;

    @Override
    protected void initViews() {
        openId = getIntent().getStringExtra("openID");
    }

    @Event({R.id.btn_bind})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    showMessage("QQBindUserNameActivity", "用户名和密码不能为空");
                } else {
                    bind(userName, password);
                }
                break;
        }
    }

    private void bind(final String username, final String password) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/bindqq.html");
        params.addBodyParameter("openId", openId);
        params.addBodyParameter("loginuser", username);
        params.addBodyParameter("pwd", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    switch (object.getString("status")) {
                        case "1":
                            //绑定成功，与账号登录成功相同
                            saveAppId(object.getString("appid"));
                            saveAppSecret(object.getString("appsecret"));
                            saveUsername(username);
                            savePassword(password);
                            saveUserType(object.getString("userType"));
                            //获取accessToken
                            LoginActivity.fetchAccessToken(QQBindUserNameActivity.this);
                            //绑定账号
                            com.account.binding.AccountBinder.bindAccount(username);
                            startActivity(new Intent(QQBindUserNameActivity.this, HomeActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                            break;
                        case "2":
                            showMessage("QQBindUserNameActivity", "请输入正确的用户名或密码");
                            break;
                        default:
                            showMessage("QQBindUserNameActivity", "绑定失败！");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("QQBindUserNameActivity", "连接失败！");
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
