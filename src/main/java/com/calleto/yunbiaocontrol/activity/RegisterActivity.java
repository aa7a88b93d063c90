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

//注册
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_userName_register)
    private EditText userNameInput;//用户名
    @ViewInject(R.id.et_password_register)
    private EditText passwordInput;//密码
    @ViewInject(R.id.et_ensurePassword_register)
    private EditText ensurePasswordInput;//二次确认密码

    @Override
    protected void initViews() {

    }

    @Event({R.id.btn_register})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                String userName = userNameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String ensurePassword = ensurePasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    showMessage("RegisterActivity", "用户名和密码不能为空");
                } else if (!password.equals(ensurePassword)) {
                    showMessage("RegisterActivity", "两次密码不一致！");
                } else {
                    register(userName, password);
                }
                break;
        }
    }

    private void register(String userName, String password) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/register.html");
        params.addBodyParameter("loginuser", userName);
        params.addBodyParameter("pwd", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    switch (object.getString("status")) {
                        case "1":
                            showMessage("RegisterActivity", "注册成功！");
                            backToLogin();
                            break;
                        case "2":
                            showMessage("RegisterActivity", "用户名已存在");
                            break;
                        default:
                            showMessage("RegisterActivity", "注册失败！");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("RegisterActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //登录页面打开注册时已关闭，返回时重新打开
    private void backToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }
}
