/*
 * Fetches the user's account details from the service, shows the login name and a masked phone
 * number, and opens the phone-change or password-change screen from its rows. initViews starts one
 * GET request that carries the access token. The xUtils callback parses the JSON reply and writes
 * both text views, so they keep their layout text until a reply with status 1 arrives.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户安全页面
 */
@ContentView(R.layout.activity_accoutsecurity)
public class AccountSecurityActivity extends BaseActivity {

    @ViewInject(R.id.tv_loginName)
    private TextView loginNameText;
    @ViewInject(R.id.tv_telephone)
    private TextView telephoneText;
    @Override
    protected void initViews() {
        loadUserInfo();
    }

    private void loadUserInfo() {
        String url = "https://www.control-service.example/api/user/detail.html";
        RequestParams params = new RequestParams(url);
        // The empty-string concatenation turns the token into text, so a null token is sent as the
        // literal word null.
        params.addQueryStringParameter("accessToken", ""+getAccessToken());

        // The request runs asynchronously, and onSuccess receives the raw response body as a
        // String.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    // Only a status of "1" counts as success, and any other value shows a
                    // connection-failure message. A missing status key makes getString throw a
                    // JSONException, which is caught below.
                    if (object.getString("status").equals("1")){
                        JSONObject jsonObject = object.getJSONObject("userInfo");
                        loginNameText.setText(jsonObject.getString("userName"));
                        // This keeps the first three and the last digits of the phone number. For
                        // example, 13812345678 becomes 138****5678. A number shorter than seven
                        // characters is shown as it is.
                        String telphone = jsonObject.getString("telphone");
                        telephoneText.setText(telphone.length() < 7 ? telphone : telphone.substring(0,3)+"****"+telphone.substring(7));
                    }else {
                        showMessage("AccountSecurityActivity","连接失败！");
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing userInfo, userName or telphone key, ends up
                    // here. The views stop filling at the failing key, and no message is shown.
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

    /**
     * The return icon closes this screen. The two rows start their edit screens without waiting
     * for a result, so this screen does not reload its details when they return.
     */
    @Event({R.id.iv_return_accoutSafe,R.id.layout_alerttelephone,R.id.layout_alterPassword})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_accoutSafe:
                finish();
                break;

            case R.id.layout_alerttelephone:
                //修改手机
                startActivity(new Intent(this,AlterTelephoneActivity.class));
                break;
            case R.id.layout_alterPassword:
                //修改密码
                startActivity(new Intent(this, PassModifyActivity.class));
                break;
        }
    }
}
