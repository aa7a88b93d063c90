/*
 * Changes the user's password. submit handles both the back icon and the confirm button. On
 * confirm it reads the three fields and validates the new password locally. Only then does it POST
 * the old and new passwords with the access token. The server's status code decides which toast is
 * shown and whether the screen closes.
 */
package com.calleto.yunbiaocontrol.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//密码修改
@ContentView(R.layout.activity_passmodify)
public class PassModifyActivity extends BaseActivity {

    @ViewInject(R.id.et_oldPassWord)
    private EditText oldPasswordInput;//原始密码
    @ViewInject(R.id.et_newpassword)
    private EditText newPasswordInput;//新密码
    /**
     * Declared as a TextView; only its text is read.
     */
    @ViewInject(R.id.et_ensurePassword)
    private TextView confirmPasswordView;//二次确认密码

    @Override
    protected void initViews() {

    }

    //点击事件监听
    @Event({R.id.iv_return_passmodify, R.id.tv_ensure})
    private void submit(View view) {
        switch (view.getId()){
            case R.id.iv_return_passmodify:
                this.finish();
                break;
            case R.id.tv_ensure:
                // All three values are trimmed, so leading and trailing spaces are dropped before
                // both validation and sending.
                String oldPassword = oldPasswordInput.getText().toString().trim();//原始密码
                String newPassword = newPasswordInput.getText().toString().trim();//新密码
                String confirmPassword = confirmPasswordView.getText().toString().trim();//二次确认密码
                // The checks run in order and the first failure shows its message and stops; the
                // old password gets no local check and is sent even if empty.
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    showMessage("PassModifyActivity", "新密码不能为空");
                } else if (!Pattern.compile("^[A-Za-z0-9]+$").matcher(newPassword).matches()) {
                    showMessage("PassModifyActivity", "登录账号只能以小写字母加数字组成");
                } else if (newPassword.length() < 6 || newPassword.length() > 16) {
                    showMessage("PassModifyActivity", "登录名不能超过6-16个字符");
                } else if (!newPassword.equals(confirmPassword)) {
                    showMessage("PassModifyActivity", "两次密码不一致！");
                } else {
                    RequestParams modifyParam = new RequestParams("https://www.media-panel.example/api/user/updatepwd.html");
                    // Sent as form body parameters of the POST.
                    modifyParam.addBodyParameter("accessToken", "" + getAccessToken());
                    modifyParam.addBodyParameter("oldpwd", ""+oldPassword);
                    modifyParam.addBodyParameter("newpwd", ""+newPassword);
                    x.http().post(modifyParam,new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject updateObject = new JSONObject(result);
                                // Status "1" means success and closes the screen, "2" means a
                                // wrong old password, "4" a bad password format, and any other
                                // value a generic failure.
                                switch (updateObject.getString("status")){
                                    case "1":
                                        Toast.makeText(PassModifyActivity.this ,"修改成功！",Toast.LENGTH_SHORT).show();
                                        finish();
                                        break;
                                    case "2":
                                        Toast.makeText(PassModifyActivity.this ,"原始密码错误！",Toast.LENGTH_SHORT).show();
                                        break;
                                    case "4":
                                        Toast.makeText(PassModifyActivity.this, "密码格式错误！", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(PassModifyActivity.this ,"修改失败！",Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(PassModifyActivity.this ,"连接失败！",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
                break;
        }
    }
}
