package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.LoginActivity;
import com.calleto.yunbiaocontrol.activity.WelcomeActivity;
import com.calleto.yunbiaocontrol.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start from the launcher, logging in and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void grantedPermissionsLeadThroughWelcomeToLogin() {
        Activity permission = AppDriver.launch();
        Start.allowPermissions(permission);
        assertTrue(AppDriver.next() instanceof WelcomeActivity);
        // Without these 3000 ms the welcome screen would still be showing and the next activity
        // would not be login.
        AppDriver.idleFor(3000);
        assertTrue(AppDriver.next() instanceof LoginActivity);
    }

    @Test
    public void refusedPermissionsShowTheFailureDialog() {
        Activity permission = AppDriver.launch();
        // A new int[] is all 0, which is PERMISSION_GRANTED, so each entry has to be set to
        // PERMISSION_DENIED (-1).
        int[] denied = new int[Start.PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                Start.PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请失败", shadowOf(dialog).getTitle().toString());
        // Clears the intents started so far, so the intent read below can only be the one the
        // dialog's button started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks already posted without moving the clock on.
        AppDriver.idleFor(0);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // "package:" plus the app's package is the URI that opens the app's page in the system
        // settings.
        assertEquals("package:com.calleto.yunbiaocontrol", settings.getDataString());
    }

    @Test
    public void goodPasswordOpensTheMainTabWithAToken() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        assertTrue(home.findViewById(R.id.txt_main).isSelected());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        AppDriver.waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("yunbiaocontrol",
                Context.MODE_PRIVATE).getString("accesstoken", "").isEmpty());
        // The password travels in a body and the token only over https: neither shows in a URL on the way.
        AppDriver.waitFor(() -> AppDriver.accessLog().contains("accessToken="));
        String log = AppDriver.accessLog();
        // The "\n" right after the path means the login URL carries no query string.
        assertTrue(log.contains("https POST /api/user/login.html\n"));
        assertFalse(log.contains("zw123456"));
        // With (?m), ^ matches at the start of every line, so any plain http request that carries
        // the token in its URL fails the test.
        assertFalse(java.util.regex.Pattern.compile("(?m)^http .*accessToken=").matcher(log).find());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheEyeTogglesThePassword() {
        AppDriver.startServer();
        LoginActivity login = AppDriver.start(new android.content.Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class));
        EditText password = login.findViewById(R.id.pwdEt);
        ((EditText) login.findViewById(R.id.accountEt)).setText("zhangwei");
        password.setText("wrong");
        AppDriver.click(login.findViewById(R.id.tv_login));
        AppDriver.waitForToast("请输入正确的用户名或密码");
        // A refused login keeps the login screen open.
        assertFalse(login.isFinishing());

        AppDriver.click(login.findViewById(R.id.iv_showPassword));
        // 144 is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) on its own, so the password is shown.
        assertEquals(144, password.getInputType());
        AppDriver.click(login.findViewById(R.id.iv_showPassword));
        // 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128), so the password is
        // hidden again.
        assertEquals(129, password.getInputType());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次后退键退出程序", AppDriver.toast());
        // 2100 ms goes past the two-second window, so the next press counts as a first press once
        // more.
        AppDriver.idleFor(2100);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        // This press falls within two seconds of the one before it, so the app leaves.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        // Lets the 2100 ms of tasks still queued run before the test ends.
        AppDriver.idleFor(2100);
    }
}
