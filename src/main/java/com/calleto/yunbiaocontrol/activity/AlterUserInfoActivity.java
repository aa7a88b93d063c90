package com.calleto.yunbiaocontrol.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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

//修改个人信息
@ContentView(R.layout.activity_alteruserinfo)
public class AlterUserInfoActivity extends BaseActivity {

    @ViewInject(R.id.et_realName_alter)
    private EditText realNameInput;//真实姓名
    @ViewInject(R.id.rg_sex_alter)
    private RadioGroup sexGroup;//性别
    @ViewInject(R.id.et_province_alter)
    private EditText provinceInput;//省
    @ViewInject(R.id.et_city_alter)
    private EditText cityInput;//市
    @ViewInject(R.id.et_address_alter)
    private EditText addressInput;//地址
    @ViewInject(R.id.et_QQnum_alter)
    private EditText qqInput;//QQ
    @ViewInject(R.id.et_mailbox_alter)
    private EditText mailboxInput;//邮箱

    @Override
    protected void initViews() {
        loadPersonalInfo();
    }

    /**
     * 加载个人信息
     */
    private void loadPersonalInfo() {
        RequestParams params = new RequestParams("https://www.media-panel.example/api/user/detail.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        JSONObject infoObject = object.getJSONObject("userInfo");
                        realNameInput.setText(infoObject.getString("userRealname"));
                        if (infoObject.getString("sex").equals("1")) {
                            sexGroup.check(R.id.rb_male_alter);
                        } else if (infoObject.getString("sex").equals("2")) {
                            sexGroup.check(R.id.rb_female_alter);
                        } else {
                            sexGroup.check(R.id.rb_secret_alter);
                        }
                        provinceInput.setText(infoObject.getString("province"));
                        cityInput.setText(infoObject.getString("city"));
                        addressInput.setText(infoObject.getString("userAddress"));
                        qqInput.setText(infoObject.getString("userQQ"));
                        mailboxInput.setText(infoObject.getString("userMail"));
                    } else {
                        showMessage("AlterUserInfoActivity", "个人信息获取失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterUserInfoActivity", "连接失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event({R.id.btn_save_alterUserInfo})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save_alterUserInfo:
                saveUserInfo();
                break;
        }
    }

    /**
     * 保存个人信息，性别 1男 2女 0保密
     */
    private void saveUserInfo() {
        String sex;
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.rb_male_alter:
                sex = "1";
                break;
            case R.id.rb_female_alter:
                sex = "2";
                break;
            default:
                sex = "0";
                break;
        }
        RequestParams params = new RequestParams("https://www.service.example/api/user/updateinfo.html");
        params.addBodyParameter("accessToken", "" + getAccessToken());
        params.addBodyParameter("userRealname", realNameInput.getText().toString().trim());
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("province", provinceInput.getText().toString().trim());
        params.addBodyParameter("city", cityInput.getText().toString().trim());
        params.addBodyParameter("userAddress", addressInput.getText().toString().trim());
        params.addBodyParameter("userQQ", qqInput.getText().toString().trim());
        params.addBodyParameter("userMail", mailboxInput.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {
                        //个人信息页面在onStart中重新加载
                        showMessage("AlterUserInfoActivity", "修改成功！");
                        finish();
                    } else {
                        showMessage("AlterUserInfoActivity", "修改失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showMessage("AlterUserInfoActivity", "连接失败！");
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
