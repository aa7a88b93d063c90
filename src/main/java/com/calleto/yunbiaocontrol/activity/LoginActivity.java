/*
 * Signs a user in either with account and password or through QQ, then opens HomeActivity. Both
 * paths call the server and read a JSON reply whose status field picks the outcome. On status 1
 * the returned appid, appsecret and userType are saved through BaseActivity setters, and
 * fetchAccessToken then reads those saved values back to request and store an access token. The QQ
 * path runs in steps: startQqLogin gives a listener to the Tencent SDK, onActivityResult passes
 * the SDK result to that same listener, and its onComplete sends the openid to loginByQq.
 * initViews puts the saved credentials back into the form.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.accountEt)
    private EditText accountInput;
    @ViewInject(R.id.pwdEt)
    private EditText passwordInput;
    @ViewInject(R.id.iv_showPassword)
    private ImageView showPasswordIcon;
    /**
     * Records whether the password field shows plain text. Each tap on the eye icon flips it and
     * changes the icon and the input type together.
     */
    private boolean passwordVisible = false;
    /**
     * A new dialog is created for every login tap. Both the success and the error callback of
     * login close it, which is why they check for null first.
     */
    private LoadingDialog loadingDialog;

    /**
     * Posts the typed credentials as loginuser and pwd and acts on the status field of the JSON
     * reply. Status 1 saves the session values and opens HomeActivity, 0 and 2 show a message, and
     * any other status shows nothing. The loading dialog is closed after every reply and every
     * error.
     */
    private void login(final String username, final String password) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/login.html");
        params.addBodyParameter("loginuser", username);
        params.addBodyParameter("pwd", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    switch (status) {
                        case "1":
                            //登录成功
                            String appId = object.getString("appid");
                            String appSecret = object.getString("appsecret");
                            String userType = object.getString("userType");
                            // These saves must come before fetchAccessToken, because it reads
                            // appid and appsecret back through the getters. The username and
                            // password saved here are what initViews fills into the form next
                            // time.
                            saveAppId(appId);
                            saveAppSecret(appSecret);
                            saveUsername(username);
                            savePassword(password);
                            saveUserType(userType);
                            //获取accessToken
                            fetchAccessToken(LoginActivity.this);
                            //绑定账号
                            com.account.binding.AccountBinder.bindAccount(username);
                            // The token request is asynchronous, so HomeActivity opens without
                            // waiting for the token to be stored. finish takes the login screen
                            // off the back stack.
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "0":
                            showMessage("LoginActivity", "认证失败！请确认没有其他移动设备登录此账号！");
                            break;
                        case "2":
                            showMessage("LoginActivity", "请输入正确的用户名或密码");
                            break;
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks a key ends here with a generic
                    // failure message. All three reads come before the saves, so a missing key
                    // means nothing is saved.
                    e.printStackTrace();
                    showMessage("LoginActivity", "登录失败!");
                }
                // This runs after both the normal path and the JSON-failure path, so the dialog
                // closes whatever the status.
                if (loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // getMessage can be null, so it is checked first. A resolver message about the
                // hostname is shown as no network; every other error gets the generic failure
                // text.
                if (ex.getMessage() != null && ex.getMessage().contains("No address associated with hostname")){
                    showMessage("LoginActivity", "网络未连接!");
                }else {
                    showMessage("LoginActivity", "登录失败!");
                }
                if (loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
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
     * Logs in with the openid from the QQ SDK as a GET request. Status 1 saves the session and
     * opens HomeActivity like login does, but stores no username or password. Status 3 opens
     * QQBindUserNameActivity with the id under the openID extra, and this screen stays open
     * beneath it.
     */
    private void loginByQq(final String openId) {
        RequestParams params = new RequestParams("https://www.service.example/api/user/qqlogin.html");
        params.addQueryStringParameter("ret", "0");
        params.addQueryStringParameter("openId", openId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    switch (status) {
                        case "1":
                            //登录成功
                            String appId = object.getString("appid");
                            String appSecret = object.getString("appsecret");
                            String userType = object.getString("userType");
                            saveAppId(appId);
                            saveAppSecret(appSecret);
                            saveUserType(userType);
                            //获取accessToken
                            fetchAccessToken(LoginActivity.this);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "3":
                            showMessage("LoginActivity", "第一次QQ登陆需要绑定用户");
                            Intent bindIntent = new Intent(LoginActivity.this, QQBindUserNameActivity.class);
                            bindIntent.putExtra("openID", openId);
                            startActivity(bindIntent);
                            break;
                        // Status 2 and every status not listed get the same failure text.
                        case "2":
                            showMessage("LoginActivity", "登录失败");
                            break;
                        default:
                            showMessage("LoginActivity", "登录失败");
                            break;
                    }
                } catch (JSONException e) {
                    // Unlike login, a malformed reply here shows no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("LoginActivity", "登录失败");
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
     * Static and given the activity to read from and write to, so it needs no LoginActivity
     * instance. It sends the saved appid and appsecret and stores the accesstoken from the reply
     * on that activity. An error or a missing key leaves the stored token as it was.
     */
    static void fetchAccessToken(final BaseActivity activity) {
        RequestParams params = new RequestParams("https://www.service.example/api/token.html");
        // Adding an empty string turns whatever the getter returns into text for the query.
        params.addQueryStringParameter("appid", activity.getAppId() +"");
        params.addQueryStringParameter("appsecret", activity.getAppSecret() +"");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String accessToken = object.getString("accesstoken");
                    activity.saveAccessToken(accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Handles taps on the five views listed in the annotation; the switch matches the same ids
     * again.
     */
    @Event({R.id.btnToRegister, R.id.tv_forgetPassword, R.id.tv_login, R.id.iv_showPassword, R.id.iv_qq})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_qq:
                startQqLogin();
                break;

            case R.id.tv_forgetPassword:
                Intent intent = new Intent(this,ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btnToRegister: //注册按钮页面跳转
                startActivity(new Intent(this,RegisterActivity.class));
                // Register finishes this screen, while forget-password leaves it on the back
                // stack.
                finish();
                break;
            case R.id.tv_login: //登录按钮处理
                // Both fields are trimmed before sending. The dialog is shown before the request
                // so that it covers the whole round trip.
                String username = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                loadingDialog = new LoadingDialog(context, "", R.drawable.frame, R.style.handset);
                loadingDialog.show();
                login(username, password);
                break;
            case R.id.iv_showPassword://显示隐藏密码
                if (passwordVisible) {//隐藏
                    showPasswordIcon.setImageResource(R.mipmap.psw_hide);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    showPasswordIcon.setImageResource(R.mipmap.psw_show);
                    // Changing the input type is what switches between masked and plain text;
                    // changing the icon alone would not.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }
                break;

        }
    }

    @Override
    protected void initViews() {
        // Fills the form with the username and password saved by the last successful password
        // login.
        accountInput.setText(getUsername());
        passwordInput.setText(getPassword());
    }
    /**
     * Kept in fields because onActivityResult must hand the same listener back to the SDK when the
     * QQ login screen returns.
     */
    Tencent tencent;
    private IUiListener qqListener;
    /**
     * Starts the QQ login flow. The answer arrives later in onComplete, through onActivityResult.
     * Each tap creates a new Tencent instance and a new listener.
     */
    public void startQqLogin() {
        // 通过APP_ID 创建tencent实例
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        qqListener = new IUiListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    // Only ret 0 goes on to loginByQq. A response without ret or openid throws and
                    // is only printed.
                    int ret = jsonResponse.getInt("ret");
                    String openID = jsonResponse.getString("openid");
                    if (ret == 0) {
                        loginByQq(openID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError e) {
            }
        };
        tencent.login( this, "all", qqListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录请求码
        if (requestCode == 11101 && resultCode == RESULT_OK) {
            // Both SDK calls receive qqListener, so they must run after startQqLogin has set it.
            // Other request codes and results that are not OK are ignored here.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            Tencent.handleResultData(data, qqListener);
        }
    }
}
