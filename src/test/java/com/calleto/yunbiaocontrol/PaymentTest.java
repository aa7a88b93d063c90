package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calleto.yunbiaocontrol.activity.DeviceRenewActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.MemberChooseActivity;
import com.calleto.yunbiaocontrol.activity.MemberRenewActivity;
import com.calleto.yunbiaocontrol.activity.MemberUpgradeActivity;
import com.calleto.yunbiaocontrol.activity.SpaceRenewActivity;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Paying for cloud space, a device's renewal and the membership. The account is
 * zhaomin (VIP1, device 20 "收银台屏" YB17120020, in data.json), which only these tests use, each
 * test buying a kind of its own, so the orders they leave touch no one else's data. Alipay and
 * WeChat answer unpaid unless a test says; a paid answer takes effect, an unpaid one changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    static final String USER = "zhaomin", PWD = "zm778899";

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row whose text view holds the text (made by the list's adapter, as scrolling to it would). */
    static View row(ListView list, int textId, String text) {
        // Waits until the list has rows before scanning them.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds every row, including rows that are off screen.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Pays on the screen by WeChat: the WeChat stand-in answers on the app's WXPayEntryActivity. */
    static void payByWechat(View pay, String answer) {
        AppDriver.click(pay);
        // WXPayEntryActivity is started later by the WeChat answer, so the test waits for it
        // rather than taking the next activity at once.
        Activity entry = AppDriver.waitForNext();
        assertTrue(entry instanceof WXPayEntryActivity);
        assertEquals(answer, AppDriver.toast());
        assertTrue(entry.isFinishing());
    }

    /** Pays on the screen by Alipay, made to answer paid. */
    static void payByAlipay(View pay) {
        // "9000" is Alipay's result status for a paid order.
        PayTask.nextResultStatus = "9000";
        AppDriver.click(pay);
        AppDriver.waitForToast("支付成功");
    }

    static MemberUpgradeActivity memberUpgrade(String user, String pwd) {
        return memberUpgrade(AppDriver.login(user, pwd));
    }

    static MemberUpgradeActivity memberUpgrade(HomeActivity home) {
        AppDriver.click(home.findViewById(R.id.txt_mine));
        AppDriver.click(home.findViewById(R.id.layout_memberUpgrade));
        MemberUpgradeActivity upgrade = AppDriver.next();
        AppDriver.waitFor(() -> ((ListView) upgrade.findViewById(R.id.lv_member_upgrade)).getAdapter() != null);
        return upgrade;
    }

    @After
    public void unpaidAgain() {
        PayTask.nextResultStatus = null;
        WXAPIFactory.nextPayErrCode = null;
    }

    @Test
    public void buyCloudSpace() {
        HomeActivity home = AppDriver.login(USER, PWD);
        AppDriver.click(home.findViewById(R.id.tv_spaceUp));
        SpaceRenewActivity space = AppDriver.next();
        // Level 2 is 10G for 90 yuan a year. Before any choice the price shows 50.
        AppDriver.waitFor(() -> text(space, R.id.tv_spaceLevel2).equals("10G\n90.0元"));
        assertEquals("￥ 50.0", text(space, R.id.tv_price_reNew));
        AppDriver.click(space.findViewById(R.id.tv_spaceLevel2));
        AppDriver.click(space.findViewById(R.id.rb_year_three));
        // Three years of level 2: 3 × 90.0 = 270.0.
        assertEquals("￥ 270.0", text(space, R.id.tv_price_reNew));

        AppDriver.click(space.findViewById(R.id.iv_aliPay));
        AppDriver.click(space.findViewById(R.id.tv_pay_spaceRenew));
        // Both unpaid answers must leave the space unchanged.
        AppDriver.waitForToast("支付失败");
        AppDriver.click(space.findViewById(R.id.iv_wechatPay));
        payByWechat(space.findViewById(R.id.tv_pay_spaceRenew), "取消支付！");

        AppDriver.click(space.findViewById(R.id.tv_spaceLevel3));
        AppDriver.click(space.findViewById(R.id.rb_year_one));
        AppDriver.click(space.findViewById(R.id.iv_aliPay));
        payByAlipay(space.findViewById(R.id.tv_pay_spaceRenew));
        // 59.06 GB is 55 GiB (55 × 1024³ = 59 055 800 320 bytes) in units of 10⁹ bytes.
        AppDriver.waitFor(() -> text(space, R.id.tv_spaceAllSize_reNew).equals("59.06 GB"));
    }

    @Test
    public void renewDevice() {
        HomeActivity home = AppDriver.login(USER, PWD);
        AppDriver.click(home.findViewById(R.id.txt_device));
        View row = row(home.findViewById(R.id.lv_deviceList), R.id.tv_deviceName, "收银台屏");
        AppDriver.click(row.findViewById(R.id.tv_renew));
        DeviceRenewActivity renew = AppDriver.next();
        AppDriver.waitFor(() -> text(renew, R.id.tv_deviceNo_renew).equals("YB17120020"));
        assertEquals("2026-12-31", text(renew, R.id.tv_dueTime_renew));
        assertEquals("6个月\n160.0元", text(renew, R.id.tv_deviceLevel3));

        AppDriver.click(renew.findViewById(R.id.tv_deviceLevel3));
        AppDriver.click(renew.findViewById(R.id.iv_aliPay_deviceRenew));
        AppDriver.click(renew.findViewById(R.id.tv_pay_deviceRenew));
        AppDriver.waitForToast("支付失败");
        AppDriver.click(renew.findViewById(R.id.iv_wechatPay_deviceRenew));
        payByWechat(renew.findViewById(R.id.tv_pay_deviceRenew), "取消支付！");

        AppDriver.click(renew.findViewById(R.id.iv_aliPay_deviceRenew));
        payByAlipay(renew.findViewById(R.id.tv_pay_deviceRenew));
        // A six-month renewal moves the due date from 2026-12-31 to 2027-06-30.
        AppDriver.waitFor(() -> text(renew, R.id.tv_dueTime_renew).equals("2027-06-30"));
    }

    @Test
    public void upgradeAndRenewMembership() {
        MemberUpgradeActivity upgrade = memberUpgrade(USER, PWD);
        assertEquals("VIP1", text(upgrade, R.id.tv_memberLevel));
        assertEquals("设备数量3台", text(upgrade, R.id.btn_member_count));
        assertEquals("2027-09-30到期", text(upgrade, R.id.btn_member_date));
        ListView offers = upgrade.findViewById(R.id.lv_member_upgrade);
        // A VIP1 account is offered two upgrades; VIP0 is offered three.
        assertEquals(2, offers.getAdapter().getCount());

        AppDriver.click(row(offers, R.id.tv_memberPrice, "699.0元").findViewById(R.id.iv_payMembernow));
        MemberChooseActivity choose = AppDriver.next();
        assertEquals("升级为VIP3", text(choose, R.id.tv_memberPackag));
        assertEquals("￥699.0/年", text(choose, R.id.tv_memberPrice));
        AppDriver.click(choose.findViewById(R.id.iv_aliPay));
        AppDriver.click(choose.findViewById(R.id.tv_pay_spaceRenew));
        AppDriver.waitForToast("支付失败");
        // A failed payment leaves the stored level at VIP1.
        assertEquals("VIP1", SpUtil.getValue(choose, "vip_level", null));
        AppDriver.click(choose.findViewById(R.id.iv_wechatPay));
        payByWechat(choose.findViewById(R.id.tv_pay_spaceRenew), "取消支付！");

        AppDriver.click(upgrade.findViewById(R.id.tv_renew_member));
        MemberRenewActivity renew = AppDriver.next();
        assertEquals("VIP1续费一年", text(renew, R.id.tv_memberPackag_memRenew));
        assertEquals("￥199.0", text(renew, R.id.tv_price_memRenew));
        AppDriver.click(renew.findViewById(R.id.tv_pay_memRenew));
        AppDriver.waitForToast("支付失败");
        AppDriver.click(renew.findViewById(R.id.iv_wechatPay_memRenew));
        payByWechat(renew.findViewById(R.id.tv_pay_memRenew), "取消支付！");
        // WeChat error code 0 means paid, so the membership expiry moves one year, from 2027-09-30
        // to 2028-09-30.
        WXAPIFactory.nextPayErrCode = 0;
        payByWechat(renew.findViewById(R.id.tv_pay_memRenew), "支付成功！");

        MemberUpgradeActivity again = memberUpgrade(USER, PWD);
        assertEquals("VIP1", text(again, R.id.tv_memberLevel));
        assertEquals("2028-09-30到期", text(again, R.id.btn_member_date));
    }

    /**
     * A paid upgrade (of a fresh VIP0 account, 1G) sets the level, kept after a new login, its expiry
     * and its space (VIP2's 10G less VIP0's 1G added).
     */
    @Test
    public void paidUpgradeSetsTheLevelAndItsExpiry() throws IOException {
        String user = AppDriver.register("pw5678");
        MemberUpgradeActivity upgrade = memberUpgrade(user, "pw5678");
        AppDriver.click(row(upgrade.findViewById(R.id.lv_member_upgrade), R.id.tv_memberPrice, "399.0元")
                .findViewById(R.id.iv_payMembernow));
        MemberChooseActivity choose = AppDriver.next();
        AppDriver.click(choose.findViewById(R.id.iv_aliPay));
        payByAlipay(choose.findViewById(R.id.tv_pay_spaceRenew));
        assertEquals("VIP2", SpUtil.getValue(choose, "vip_level", null));
        assertTrue(choose.isFinishing());

        HomeActivity home = AppDriver.login(user, "pw5678");
        // The space grows from 1G to 10G: 10 × 1024³ = 10 737 418 240 bytes, shown as 10.74 GB.
        AppDriver.waitFor(() -> "10.74 GB".equals(text(home, R.id.tv_spaceAllSize)));
        MemberUpgradeActivity again = memberUpgrade(home);
        assertEquals("VIP2", text(again, R.id.tv_memberLevel));
        // The new expiry is one year from today. Locale.ROOT keeps the date digits independent of
        // the device locale.
        Calendar yearOn = Calendar.getInstance();
        yearOn.add(Calendar.YEAR, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(yearOn.getTime()) + "到期",
                text(again, R.id.btn_member_date));
        // The stored level can be written after the screen shows, so the test waits for it.
        AppDriver.waitFor(() -> "VIP2".equals(SpUtil.getValue(again, "vip_level", null)));
    }

    /** A VIP0 account has no membership to renew (the device renewal gate is DeviceTest's). */
    @Test
    public void vip0HasNoMembershipToRenew() {
        MemberUpgradeActivity upgrade = memberUpgrade("wangqiang", "wq112233");
        assertEquals("普通用户", text(upgrade, R.id.tv_memberLevel));
        // VIP0 has no membership to renew, so the renew entry is hidden.
        assertEquals(View.GONE, upgrade.findViewById(R.id.tv_renew_member).getVisibility());
        assertEquals(3, ((ListView) upgrade.findViewById(R.id.lv_member_upgrade)).getAdapter().getCount());
    }
}
