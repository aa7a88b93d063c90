/*
 * Profile page that, on every start, fetches the user's name and avatar and the member level. It
 * shows the name as text, loads the avatar with xUtils image loading and maps the level to one of
 * four badge icons. The fragment is subscribed to EventBus from onCreate to onDestroy, and a
 * NetworkEvent with status "0" repeats both fetches. User type "2" also reveals the sub-account
 * spending row, and each handled tap opens its own activity.
 */
package com.calleto.yunbiaocontrol.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calleto.yunbiaocontrol.BaseFragment;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AccountSecurityActivity;
import com.calleto.yunbiaocontrol.activity.FeedbackActivity;
import com.calleto.yunbiaocontrol.activity.HandSetActivity;
import com.calleto.yunbiaocontrol.activity.MemberUpgradeActivity;
import com.calleto.yunbiaocontrol.activity.MyConsumeActivity;
import com.calleto.yunbiaocontrol.activity.PersonnalInfoActivity;
import com.calleto.yunbiaocontrol.activity.SettingActivity;
import com.calleto.yunbiaocontrol.activity.SubConsumeActivity;
import com.calleto.yunbiaocontrol.bean.MemberBean;

import de.greenrobot.event.EventBus;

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

import com.calleto.yunbiaocontrol.app.NetworkEvent;

@ContentView(R.layout.fragment_myinfo)
public class MyInfoFragment extends BaseFragment {

    @ViewInject(R.id.tv_userName)
    private TextView tvUserName;
    @ViewInject(R.id.iv_vipLevel)
    private ImageView ivVipLevel;
    @ViewInject(R.id.civ_userPhoto)
    private ImageView ivUserPhoto;
    @ViewInject(R.id.view_sub)
    private View viewSub;
    @ViewInject(R.id.layout_subSpend)
    private RelativeLayout layoutSubSpend;

    Bitmap photo = null;
    /**
     * Built once in onCreate and reused for every avatar load, so loadUserInfo relies on onCreate
     * having run first.
     */
    ImageOptions imageOptions ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy(), so a network event only reaches this fragment
        // between those two calls.
        EventBus.getDefault().register(this);
        // Example: at a screen density of 2.0, the 30dp corner radius becomes 60 px. The default
        // photo shows while the image loads and again if the load fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setRadius(DensityUtil.dip2px(30))
                .setIgnoreGif(false)
                .setCrop(true)
                .setFailureDrawableId(R.mipmap.photo)
                .setLoadingDrawableId(R.mipmap.photo)
                .build();
    }

    /**
     * xUtils sends clicks on the listed IDs here; an ID with no matching case below does nothing.
     */
    @Event({R.id.loginBtn,R.id.iv_toRight, R.id.layout_memberUpgrade, R.id.layout_mySpend, R.id.layout_subSpend,
            R.id.layout_feedback, R.id.layout_accountSecurity, R.id.layout_setting, R.id.tv_microApp, R.id.tv_appDownload})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.loginBtn:
                startActivity(new Intent(getActivity(), HandSetActivity.class));
                break;
            case R.id.iv_toRight:
                startActivity(new Intent(getActivity(), PersonnalInfoActivity.class));
                break;
            case R.id.layout_memberUpgrade:
                startActivity(new Intent(getActivity(), MemberUpgradeActivity.class));
                break;
            case R.id.layout_mySpend:
                startActivity(new Intent(getActivity(), MyConsumeActivity.class));
                break;
            case R.id.layout_subSpend:
                startActivity(new Intent(getActivity(), SubConsumeActivity.class));
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.layout_accountSecurity:
                startActivity(new Intent(getActivity(), AccountSecurityActivity.class));
                break;
            case R.id.layout_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    protected void initFragmentViews() {
        String userType = getUserType();
        // Only user type "2" shows the divider and the sub-account spending row; for any other
        // type, both keep the visibility set in the layout.
        if (userType.equals("2")) {
            viewSub.setVisibility(View.VISIBLE);
            layoutSubSpend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two requests run concurrently and update separate views, so their order does not
        // matter.
        loadUserInfo();
        loadMemberLevel();
    }

    /**
     * 获取会员等级并显示对应图标
     */
    private void loadMemberLevel() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/member/upgrade.html");
        params.addQueryStringParameter("accessToken", "" + getAccessToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject userMember = object.getJSONObject("userMember");
                        Gson gson = new Gson();
                        MemberBean memberBean = gson.fromJson(userMember.toString(), MemberBean.class);
                        String name = memberBean.getName();
                        // Names other than VIP0 to VIP3 leave the badge icon unchanged.
                        switch (name) {
                            case "VIP0":
                                ivVipLevel.setImageResource(R.mipmap.vip0);
                                break;
                            case "VIP1":
                                ivVipLevel.setImageResource(R.mipmap.vip1);
                                break;
                            case "VIP2":
                                ivVipLevel.setImageResource(R.mipmap.vip2);
                                break;
                            case "VIP3":
                                ivVipLevel.setImageResource(R.mipmap.vip3);
                                break;
                        }
                    }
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
     * 获取用户名和头像
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams("https://www.signcloud.example/api/user/detail.html");
        // Unlike the GET requests in this fragment, this call is a POST and sends the token
        // through addParameter instead of the query string.
        params.addParameter("accessToken", "" + getAccessToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    if (status.equals("1")) {
                        JSONObject userInfo = object.getJSONObject("userInfo");
                        String userName = userInfo.getString("userName");
                        tvUserName.setText(userName);
                        String userPhotoUrl = userInfo.getString("headimgurl");
                        // The image is bound asynchronously with the options built in onCreate(); a
                        // failed load shows the default photo.
                        x.image().bind(ivUserPhoto, userPhotoUrl, imageOptions);
                    } else {
                        // A status other than "1" shows the connection-failure toast and keeps the
                        // old name and photo.
                        Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
                    }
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted NetworkEvent here on the main thread; only status "0" triggers
     * a refresh, and every other status is ignored.
     */
    public void onEventMainThread(NetworkEvent event) {
        if (event.getStatus().equals("0")) {
            loadUserInfo();
            loadMemberLevel();
        }
    }

}
