/*
 * Shows the signed-in user's current membership level and the list of upgrade tiers, and opens the
 * renewal screen. loadMemberUpgrade runs on every onStart and fetches both from the server. It
 * fills the header views, lights one of four VIP icons, sets the progress bar, and hands the tier
 * list to MemberUpgradeAdapter. The current membership's id, price and name are saved in fields
 * during that response. onClick later reads them when renew is tapped, so renewal uses whatever
 * the latest successful load stored.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.adapter.MemberUpgradeAdapter;
import com.calleto.yunbiaocontrol.bean.MemberBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_memberupgrade)
public class MemberUpgradeActivity extends BaseActivity {

    /**
     * memberId, price and memberName are only set in onSuccess; until a load succeeds they keep
     * their defaults of 0, 0.0 and null, and those are what onClick would pass on.
     */
    private int memberId;//会员ID
    private double price;//会员价格
    private String memberName;//会员名称
    @ViewInject(R.id.tv_memberLevel)
    private TextView levelText;//会员等级
    @ViewInject(R.id.pb_spacePercent)
    private ProgressBar spaceProgress;//会员等级进度
    @ViewInject(R.id.iv_VIP0)
    private ImageView vip0Image;//vip0
    @ViewInject(R.id.iv_VIP1)
    private ImageView vip1Image;//vip1
    @ViewInject(R.id.iv_VIP2)
    private ImageView vip2Image;//vip2
    @ViewInject(R.id.iv_VIP3)
    private ImageView vip3Image;//vip3
    @ViewInject(R.id.btn_member_size)
    private Button spaceButton;//空间大小
    @ViewInject(R.id.btn_member_count)
    private Button deviceCountButton;//免费设备数量
    @ViewInject(R.id.btn_member_video)
    private Button videoLimitButton;//视频大小限制
    @ViewInject(R.id.btn_member_image)
    private Button imageLimitButton;//图片大小限制
    @ViewInject(R.id.btn_member_time)
    private Button timeButton;//有效期
    @ViewInject(R.id.btn_member_date)
    private Button expireButton;//到期日期
    @ViewInject(R.id.tv_renew_member)
    private TextView renewButton;//续费按钮
    @ViewInject(R.id.lv_member_upgrade)
    private ListView upgradeList;//升级列表
    private MemberUpgradeAdapter memberAdapter;//升级列表适配器
    private List<MemberBean> memberList;//会员列表

    /**
     * 加载会员信息
     */
    private void loadMemberUpgrade() {
        // Sends a GET with the access token as a query parameter; prefixing with "" turns a null
        // token into the text "null" rather than failing.
        RequestParams upgradeParam = new RequestParams("https://www.media-panel.example/api/member/upgrade.html");
        upgradeParam.addQueryStringParameter("accessToken", "" + getAccessToken());
        // Logs only whether the token is null, masking its actual value.
        Log.e("MemberUpgradeActivity", "accessToken------->" + (getAccessToken() == null ? "null" : "***"));
        x.http().get(upgradeParam,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject upgradeObject = new JSONObject(result);
                    // Only status "1" counts as success; any other status shows a toast and leaves
                    // the views as they were, and a missing key throws a JSONException that is
                    // caught below.
                    if (upgradeObject.getString("status").equals("1")) {
                        JSONArray memberArray = upgradeObject.getJSONArray("memberList");
                        JSONObject nowObject = upgradeObject.getJSONObject("userMember");
                        // The userMember object is re-serialized and parsed by Gson into a
                        // MemberBean.
                        MemberBean nowMember = new Gson().fromJson(nowObject.toString(), MemberBean.class);
                        levelText.setText(nowMember.getName());
                        // The label reads "普通用户" for VIP0, but the switch below still works on the
                        // raw name from the bean.
                        if (nowMember.getName().equals("VIP0")) {
                            levelText.setText("普通用户");
                        }
                        // All four icons are reset to their unselected images first, so after a
                        // reload only the current tier stays lit.
                        vip0Image.setImageResource(R.mipmap.vip0_un);
                        vip1Image.setImageResource(R.mipmap.vip1_un);
                        vip2Image.setImageResource(R.mipmap.vip2_un);
                        vip3Image.setImageResource(R.mipmap.vip3_un);
                        // The tier picks the icon, fills the progress bar in quarters (VIP0 25,
                        // VIP1 50, VIP2 75, VIP3 100) and hides the renew button only for the base
                        // tier; a name matching no case leaves progress and renew visibility as
                        // they were.
                        switch (nowMember.getName()) {
                            case "普通用户":
                            case "VIP0":
                                vip0Image.setImageResource(R.mipmap.vip0);
                                spaceProgress.setProgress(25);
                                renewButton.setVisibility(View.GONE);
                                break;
                            case "VIP1":
                                vip1Image.setImageResource(R.mipmap.vip1);
                                spaceProgress.setProgress(50);
                                renewButton.setVisibility(View.VISIBLE);
                                break;
                            case "VIP2":
                                vip2Image.setImageResource(R.mipmap.vip2);
                                spaceProgress.setProgress(75);
                                renewButton.setVisibility(View.VISIBLE);
                                break;
                            case "VIP3":
                                vip3Image.setImageResource(R.mipmap.vip3);
                                spaceProgress.setProgress(100);
                                renewButton.setVisibility(View.VISIBLE);
                                break;
                        }
                        // Saved for onClick, which forwards them to the renewal screen.
                        memberId = nowMember.getMemberId();
                        price = nowMember.getPrice();
                        memberName = nowMember.getName();
                        spaceButton.setText("空间" + nowMember.getDefaultSpace());
                        deviceCountButton.setText("设备数量" + nowMember.getFreeDeviceCount() + "台");
                        videoLimitButton.setText("视频限制" + nowMember.getVideoLimit() + "M");
                        imageLimitButton.setText("图片限制" + nowMember.getImgLimit() + "M");
                        timeButton.setText("有效期" + nowMember.getBuyTimeLength() + "个月");
                        // Only the first 10 characters of the expiry string are shown, so the
                        // string must be at least that long.
                        expireButton.setText(nowMember.getExpireDate().substring(0, 10) + "到期");
                        // The TypeToken keeps the List<MemberBean> element type for Gson; a new
                        // adapter is built on every successful load.
                        memberList = new Gson().fromJson(memberArray.toString(), new TypeToken<List<MemberBean>>() {
                        }.getType());
                        memberAdapter = new MemberUpgradeAdapter(MemberUpgradeActivity.this, memberList);
                        upgradeList.setAdapter(memberAdapter);
                    } else {
                        Toast.makeText(MemberUpgradeActivity.this ,"获取失败！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show a toast and leave the screen unchanged.
                Toast.makeText(MemberUpgradeActivity.this ,"连接失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here refreshes the level and expiry each time the screen becomes visible
        // again, for example after coming back from the renewal screen.
        loadMemberUpgrade();
    }

    //点击事件监听
    @Event({R.id.iv_return_memberUpgrade, R.id.tv_renew_member})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return_memberUpgrade:
                this.finish();
                break;
            case R.id.tv_renew_member:
                Intent intent = new Intent(context, MemberRenewActivity.class);
                // The stored price is divided by 100 before sending, so a price of 9900 reaches
                // MemberRenewActivity as the double 99.0.
                intent.putExtra("price", price / 100);
                intent.putExtra("id", memberId);
                intent.putExtra("name", memberName);
                startActivity(intent);
                break;
        }
    }
}
