/*
 * Shows the signed-in user's profile. initViews builds the options used to draw the rounded
 * avatar. onStart calls loadPersonalInfo each time the screen becomes visible; it GETs the user
 * detail with the access token and fills the text views and avatar from the userInfo object. The
 * edit button opens AlterUserInfoActivity, and the reload in onStart shows any edited values on
 * return.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//个人信息
@ContentView(R.layout.activity_personnalinfo)
public class PersonnalInfoActivity extends BaseActivity {

    @ViewInject(R.id.iv_userPhoto_perInfo)
    private ImageView userPhotoView;//头像
    @ViewInject(R.id.tv_userName_perInfo)
    private TextView userNameView;//用户名
    @ViewInject(R.id.tv_realName_perInfo)
    private TextView realNameView;//真实姓名
    @ViewInject(R.id.tv_sex_perInfo)
    private TextView sexView;//性别
    @ViewInject(R.id.tv_telephone_perInfo)
    private TextView telephoneView;//电话
    @ViewInject(R.id.tv_QQnum_perInfo)
    private TextView qqView;//QQ
    @ViewInject(R.id.tv_mailbox_perInfo)
    private TextView mailboxView;//邮箱
    @ViewInject(R.id.tv_zone_perInfo)
    private TextView zoneView;//所在地区
    Bitmap avatarBitmap = null;
    /**
     * Built in initViews and passed to x.image().bind when the avatar is loaded.
     */
    ImageOptions imageOptions;

    @Override
    protected void initViews() {
        // Crops to centre with a corner radius of 30dp converted to pixels, and shows the default
        // photo both while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtil.dip2px(30))
                .setIgnoreGif(false)
                .setCrop(true)
                .setFailureDrawableId(R.mipmap.photo)
                .setLoadingDrawableId(R.mipmap.photo)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadPersonalInfo();
    }

    /**
     * 加载个人信息
     */
    private void loadPersonalInfo() {
        RequestParams loadInfoParam = new RequestParams("https://www.media-panel.example/api/user/detail.html");
        loadInfoParam.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(loadInfoParam,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject personalInfoObjct = new JSONObject(result);
                    // Only status "1" counts as success; otherwise a toast appears and the views
                    // keep their previous contents.
                    if (personalInfoObjct.getString("status").equals("1")) {
                        JSONObject infoObject = personalInfoObjct.getJSONObject("userInfo");
                        // getString throws for a missing key, which stops the remaining fields;
                        // any views already set keep their new text.
                        userNameView.setText(infoObject.getString("userName"));//用户名
                        realNameView.setText(infoObject.getString("userRealname"));//真实姓名
                        // Sex code "1" shows male, "2" shows female, and any other value shows as
                        // undisclosed.
                        if (infoObject.getString("sex").equals("1")) {
                            sexView.setText("男");
                        } else if (infoObject.getString("sex").equals("2")) {
                            sexView.setText("女");
                        } else {
                            sexView.setText("保密");
                        }
                        // Province, city and street address are joined with single spaces.
                        zoneView.setText(infoObject.getString("province") + " " + infoObject.getString("city")
                                + " " + infoObject.getString("userAddress"));
                        telephoneView.setText(infoObject.getString("telphone"));//手机号
                        qqView.setText(infoObject.getString("userQQ"));//QQ号
                        mailboxView.setText(infoObject.getString("userMail"));//邮箱
                        // xUtils loads the avatar from headimgurl asynchronously into the image
                        // view, using the options built in initViews.
                        x.image().bind(userPhotoView, infoObject.getString("headimgurl"), imageOptions);
                    } else {
                        Toast.makeText(PersonnalInfoActivity.this ,"个人信息获取失败！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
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

    //点击事件监听
    @Event({R.id.iv_return_personinfo, R.id.tv_alterUserInfo})
    private void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_return_personinfo:
                this.finish();
                break;
            case R.id.tv_alterUserInfo:
                // The editor opens without finishing this screen, so Back returns here and onStart
                // reloads the profile.
                startActivity(new Intent(this, AlterUserInfoActivity.class));
                break;
        }
    }
}
