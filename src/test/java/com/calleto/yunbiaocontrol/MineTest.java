package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.LoginActivity;
import com.calleto.yunbiaocontrol.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The Mine tab and the screens it opens. zhangwei and wangqiang are only read (feedback
 * adds an advice); details, phone, password and payments change fresh accounts registered here.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** Logs in and opens the Mine tab. */
    private static HomeActivity mine(String user, String pwd) {
        HomeActivity home = AppDriver.login(user, pwd);
        AppDriver.click(home.findViewById(R.id.txt_mine));
        return home;
    }

    /** Clicks a view and starts the activity the app asked for. */
    private static <T extends Activity> T open(Activity activity, int id) {
        // Searches from the decor view so that any view in the window can be found.
        return open(activity.getWindow().getDecorView(), id);
    }

    private static <T extends Activity> T open(View parent, int id) {
        AppDriver.click(parent.findViewById(id));
        return AppDriver.next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of every row the list's adapter makes. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // A list without an adapter yields an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, including rows that are
            // off screen.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            collect(row, out);
            out.append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            // Each text ends with '|' and each row ends with '\n', for example "开通设备|12 个月|￥
            // 300.0|202508200915020006|".
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void setVersionName(String versionName) {
        // The app reads versionName from the package info, so the installed version is set here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
    }

    // zhangwei (VIP2) is only read here.
    @Test
    public void profileShowsNameBadgeAndDetails() {
        HomeActivity home = mine("zhangwei", "zw123456");
        AppDriver.waitFor(() -> text(home, R.id.tv_userName).equals("zhangwei"));
        assertEquals(View.GONE, home.findViewById(R.id.loginBtn).getVisibility());
        ImageView badge = home.findViewById(R.id.iv_vipLevel);
        // The badge must come from the vip2 mipmap. For the photo, anything other than the default
        // "photo" mipmap means the user's own picture has loaded.
        AppDriver.waitFor(() -> shadowOf(badge.getDrawable()).getCreatedFromResId() == R.mipmap.vip2);
        ImageView photo = home.findViewById(R.id.civ_userPhoto);
        AppDriver.waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.photo);

        Activity info = open(home, R.id.iv_toRight);
        AppDriver.waitFor(() -> text(info, R.id.tv_realName_perInfo).equals("张伟"));
        assertEquals("zhangwei", text(info, R.id.tv_userName_perInfo));
        assertEquals("男", text(info, R.id.tv_sex_perInfo));
        assertEquals("广东 深圳 南山区科技园南区8栋", text(info, R.id.tv_zone_perInfo));
        assertEquals("13812345678", text(info, R.id.tv_telephone_perInfo));
        assertEquals("27845361", text(info, R.id.tv_QQnum_perInfo));
        assertEquals("zhangwei@mail.example", text(info, R.id.tv_mailbox_perInfo));
        ImageView infoPhoto = info.findViewById(R.id.iv_userPhoto_perInfo);
        AppDriver.waitFor(() -> infoPhoto.getDrawable() != null && shadowOf(infoPhoto.getDrawable()).getCreatedFromResId() != R.mipmap.photo);
    }

    @Test
    public void editedDetailsAreSavedAndShown() throws Exception {
        HomeActivity home = mine(AppDriver.register("pw1234"), "pw1234");
        Activity info = open(home, R.id.iv_toRight);
        Activity alter = open(info, R.id.tv_alterUserInfo);
        RadioGroup sex = alter.findViewById(R.id.rg_sex_alter);
        // Waits until the form shows the account's stored details; a fresh account's sex is the
        // "secret" choice.
        AppDriver.waitFor(() -> sex.getCheckedRadioButtonId() == R.id.rb_secret_alter);
        type(alter, R.id.et_realName_alter, "赵敏");
        sex.check(R.id.rb_female_alter);
        type(alter, R.id.et_province_alter, "浙江");
        type(alter, R.id.et_city_alter, "杭州");
        type(alter, R.id.et_address_alter, "西湖区文三路12号");
        type(alter, R.id.et_QQnum_alter, "10086");
        type(alter, R.id.et_mailbox_alter, "zm@mail.example");
        AppDriver.click(alter.findViewById(R.id.btn_save_alterUserInfo));
        AppDriver.waitForToast("修改成功！");
        assertTrue(alter.isFinishing());

        // The details screen was stopped under the edit screen. Starting it again must make it
        // show the saved values.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(info);
        AppDriver.waitFor(() -> text(info, R.id.tv_realName_perInfo).equals("赵敏"));
        assertEquals("女", text(info, R.id.tv_sex_perInfo));
        assertEquals("浙江 杭州 西湖区文三路12号", text(info, R.id.tv_zone_perInfo));
        assertEquals("10086", text(info, R.id.tv_QQnum_perInfo));
        assertEquals("zm@mail.example", text(info, R.id.tv_mailbox_perInfo));
    }

    // zhangwei's paid orders 1, 2, 4, 6; lina (under zhangwei) has 3 and 5.
    @Test
    public void spendingRecordsAndSubAccountRecords() {
        HomeActivity home = mine("zhangwei", "zw123456");
        Activity mySpend = open(home, R.id.layout_mySpend);
        ListView list = mySpend.findViewById(R.id.lv_myConsume);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        String rows = rows(list);
        // (?s) lets .* cross row breaks. Each row's texts are matched in order: kind, period,
        // price, order number.
        assertTrue(rows, rows.matches("(?s).*开通设备\\|12 个月\\|￥ 300.0\\|202508200915020006\\|.*"));
        assertTrue(rows, rows.matches("(?s).*开通会员\\|12 个月\\|￥ 399.0\\|202412281502110001\\|.*"));
        // Order 3 is lina's, so it is listed under the sub-accounts and not among zhangwei's own
        // orders.
        assertFalse(rows, rows.contains("202501201730000003"));
        assertEquals(View.GONE, mySpend.findViewById(R.id.rl_no_consume).getVisibility());

        Activity subSpend = open(home, R.id.layout_subSpend);
        ListView subList = subSpend.findViewById(R.id.lv_subConsume);
        AppDriver.waitFor(() -> subList.getAdapter() != null);
        String subRows = rows(subList);
        assertEquals(subRows, 2, subList.getAdapter().getCount());
        assertTrue(subRows, subRows.contains("(lina)") && subRows.contains("202501201730000003") && subRows.contains("￥ 199.0"));
    }

    // A payment the user backs out of leaves no order in the spending records.
    @Test
    public void anOrderBackedOutOfIsNotSpendingAndSubEntryIsHidden() throws Exception {
        HomeActivity home = mine(AppDriver.register("pw1234"), "pw1234");
        // A fresh account has no sub-accounts, so the sub-account spending entry is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.layout_subSpend).getVisibility());
        Activity upgrade = open(home, R.id.layout_memberUpgrade);
        ListView offers = upgrade.findViewById(R.id.lv_member_upgrade);
        AppDriver.waitFor(() -> offers.getAdapter() != null);
        Activity choose = open(offers.getAdapter().getView(0, null, offers), R.id.iv_payMembernow);
        AppDriver.click(choose.findViewById(R.id.iv_aliPay));
        AppDriver.click(choose.findViewById(R.id.tv_pay_spaceRenew));
        // Alipay answers unpaid, and the test then expects no order to be recorded.
        AppDriver.waitForToast("支付失败");
        Activity mySpend = open(home, R.id.layout_mySpend);
        AppDriver.waitFor(() -> mySpend.findViewById(R.id.rl_no_consume).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) mySpend.findViewById(R.id.lv_myConsume)).getAdapter().getCount());
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        HomeActivity home = mine("wangqiang", "wq112233");
        Activity feedback = open(home, R.id.layout_feedback);
        AppDriver.click(feedback.findViewById(R.id.tv_submit_feedback));
        assertEquals("意见内容不能为空", AppDriver.toast());
        type(feedback, R.id.et_content_feedback, "希望增加定时开关机");
        AppDriver.click(feedback.findViewById(R.id.tv_submit_feedback));
        AppDriver.waitForToast("提交成功！感谢您的支持！");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void phoneAndPasswordAreChanged() throws Exception {
        String name = AppDriver.register("old1234");
        HomeActivity home = mine(name, "old1234");
        Activity security = open(home, R.id.layout_accountSecurity);
        AppDriver.waitFor(() -> text(security, R.id.tv_loginName).equals(name));
        Activity phone = open(security, R.id.layout_alerttelephone);
        type(phone, R.id.et_telephone_alter, "13600001111");
        AppDriver.click(phone.findViewById(R.id.btn_ensure_alterTelephone));
        AppDriver.waitForToast("修改成功！");
        assertTrue(phone.isFinishing());
        Activity reopened = open(home, R.id.layout_accountSecurity);
        // The middle four digits are masked: 13600001111 shows as 136****1111.
        AppDriver.waitFor(() -> text(reopened, R.id.tv_telephone).equals("136****1111"));

        Activity password = open(reopened, R.id.layout_alterPassword);
        type(password, R.id.et_oldPassWord, "old1234");
        type(password, R.id.et_newpassword, "new5678");
        type(password, R.id.et_ensurePassword, "new5678");
        AppDriver.click(password.findViewById(R.id.tv_ensure));
        AppDriver.waitFor(password::isFinishing);
        assertEquals("修改成功！", AppDriver.toast());
        // The log line must end right after the path, so the request has no query string. The new
        // password must not appear anywhere in the log.
        assertTrue(AppDriver.accessLog().contains("https POST /api/user/updatepwd.html\n"));
        assertFalse(AppDriver.accessLog().contains("new5678"));

        LoginActivity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.accountEt, name);
        type(login, R.id.pwdEt, "old1234");
        AppDriver.click(login.findViewById(R.id.tv_login));
        // After the change the old password is refused, and only the new one logs in.
        AppDriver.waitForToast("请输入正确的用户名或密码");
        AppDriver.login(name, "new5678");
    }

    @Test
    public void passwordChecksAndWrongOldPassword() throws Exception {
        HomeActivity home = mine(AppDriver.register("keep123"), "keep123");
        Activity password = open(open(home, R.id.layout_accountSecurity), R.id.layout_alterPassword);
        // Each case is old, new and confirmation password, then the toast expected. The last case
        // passes the local checks and is refused for its old password.
        String[][] cases = {
                {"keep123", "", "", "新密码不能为空"},
                {"keep123", "new_56", "new_56", "登录账号只能以小写字母加数字组成"},
                {"keep123", "ab12", "ab12", "登录名不能超过6-16个字符"},
                {"keep123", "new5678", "new5679", "两次密码不一致！"},
                {"wrong12", "new5678", "new5678", "原始密码错误！"}};
        for (String[] c : cases) {
            type(password, R.id.et_oldPassWord, c[0]);
            type(password, R.id.et_newpassword, c[1]);
            type(password, R.id.et_ensurePassword, c[2]);
            AppDriver.click(password.findViewById(R.id.tv_ensure));
            AppDriver.waitForToast(c[3]);
        }
        // No failed case may close the screen.
        assertFalse(password.isFinishing());
    }

    // An install older than the stand-in's release (2.1.0) is offered the update.
    @Test
    public void settingsUpdateAboutAndClearCache() throws Exception {
        // 2.0.0 is older than the offered release, 2.1.0, so an update is offered.
        setVersionName("2.0.0");
        HomeActivity home = mine("wangqiang", "wq112233");
        Activity settings = open(home, R.id.layout_setting);
        AppDriver.waitFor(() -> text(settings, R.id.tv_toUpdate).equals("点击更新"));
        AppDriver.click(settings.findViewById(R.id.tv_toUpdate));
        Intent[] install = new Intent[1];
        AppDriver.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded APK is handed to the installer through the app's FileProvider authority.
        assertEquals("com.calleto.yunbiaocontrol.fileprovider", install[0].getData().getAuthority());
        // A progress of 100 and a hidden dialog mean the download finished before the install
        // intent was sent.
        assertEquals(100, AppUtil.progressDialog.getProgress());
        assertFalse(AppUtil.progressDialog.isShowing());

        Activity about = open(settings, R.id.layout_aboutUs);
        assertEquals("V2.0.0", text(about, R.id.tv_aboutUs_version));

        // A file under the cache directory's img folder must be deleted by "clear cache".
        File cached = new File(settings.getCacheDir(), "img/cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        AppDriver.click(settings.findViewById(R.id.layout_clear));
        assertEquals("缓存清理成功", AppDriver.toast());
        assertFalse(cached.exists());
    }

    @Test
    public void settingsSaysLatestWhenNoNewerRelease() {
        // A version equal to the release counts as the latest.
        setVersionName("2.1.0");
        HomeActivity home = mine("wangqiang", "wq112233");
        Activity settings = open(home, R.id.layout_setting);
        AppDriver.waitFor(() -> text(settings, R.id.tv_toUpdate).equals("当前为最新版本"));
    }

    @Test
    public void logoutClosesEverythingAndForgetsTheLogin() {
        HomeActivity home = mine("wangqiang", "wq112233");
        Activity settings = open(home, R.id.layout_setting);
        AppDriver.click(settings.findViewById(R.id.tv_quit));
        assertTrue(home.isFinishing() && settings.isFinishing());
        // After logout the login screen must not fill in the saved account or password.
        LoginActivity login = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals("", text(login, R.id.accountEt));
        assertEquals("", text(login, R.id.pwdEt));
    }
}
