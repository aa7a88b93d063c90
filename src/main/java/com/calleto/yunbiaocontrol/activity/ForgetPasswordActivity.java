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

//忘记密码
@ContentView(R.layout.activity_forgetpassword)
public class ForgetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.et_userName_forget)
    private EditText userNameInput;//用户名
    @ViewInject(R.id.et_newPassword_forget)
    private EditText newPasswordInput;//新密码
    @ViewInject(R.id.et_ensurePassword_forget)
    private EditText ensurePasswordInput;//二次确认密码

    @Override
    protected void initViews() {

    }

    @Event({R.id.btn_ensure_forget})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ensure_forget:
                String userName = userNameInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                String ensurePassword = ensurePasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPassword)) {
                    showMessage("ForgetPasswordActivity", "用户名和新密码不能为空");
                } else if (!newPassword.equals(ensurePassword)) {
                    showMessage("ForgetPasswordActivity", "两次密码不一致！");
                } else {
                    resetPassword(userName, newPassword);
                }
                break;
        }
    }

    private void resetPassword(String userName, String newPassword) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/forgetpwd.html");
        params.addBodyParameter("loginuser", userName);
        params.addBodyParameter("pwd", newPassword);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    switch (object.getString("status")) {
                        case "1":
                            //登录页面仍在下面，关闭即返回登录
                            showMessage("ForgetPasswordActivity", "密码重置成功！");
                            finish();
                            break;
                        case "2":
                            showMessage("ForgetPasswordActivity", "用户不存在");
                            break;
                        default:
                            showMessage("ForgetPasswordActivity", "重置失败！");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("ForgetPasswordActivity", "连接失败！");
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
