package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calleto.yunbiaocontrol.activity.ForgetPasswordActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.LoginActivity;
import com.calleto.yunbiaocontrol.activity.QQBindUserNameActivity;
import com.calleto.yunbiaocontrol.activity.RegisterActivity;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registering, resetting a forgotten password and logging in with QQ, from the login
 * screen. Each test registers its own user names, so no other test's account changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** zhangwei's QQ openid in data.json. */
    static final String BOUND_OPENID = "8C6E2F1A9B3D4E5F7A8B9C0D1E2F3A4B";

    /**
     * Base-36 nanoTime keeps names short and distinct per call; at a nanoTime of 1295, fresh("qq")
     * is "qqzz".
     */
    static String fresh(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    static LoginActivity loginScreen() {
        // Started before the activity so its requests can be answered.
        AppDriver.startServer();
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Types into the edit texts: id, text, id, text... */
    static void type(Activity activity, Object... idsAndTexts) {
        // Arguments go in id, text pairs; an odd count fails on the missing last text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static void logIn(LoginActivity login, String name, String pwd) {
        type(login, R.id.accountEt, name, R.id.pwdEt, pwd);
        AppDriver.click(login.findViewById(R.id.tv_login));
    }

    /** Registers on the register screen opened from login; returns the login screen it opens again. */
    static LoginActivity register(LoginActivity login, String name, String pwd) {
        AppDriver.click(login.findViewById(R.id.btnToRegister));
        // Opening register closes the login screen; the caller must use the returned one.
        assertTrue(login.isFinishing());
        RegisterActivity register = AppDriver.next();
        type(register, R.id.et_userName_register, name, R.id.et_password_register, pwd,
                R.id.et_ensurePassword_register, pwd);
        AppDriver.click(register.findViewById(R.id.btn_register));
        AppDriver.waitForToast("注册成功！");
        assertTrue(register.isFinishing());
        return AppDriver.next();
    }

    @After
    public void cancelledAgain() {
        // Null makes the next QQ login cancel, which refusals expects; a value left over would
        // leak into the following test.
        Tencent.nextOpenId = null;
    }

    @Test
    public void registerThenLogIn() {
        String name = fresh("reg");
        LoginActivity login = register(loginScreen(), name, "rg2468");
        logIn(login, name, "rg2468");
        assertTrue(AppDriver.waitForNext() instanceof HomeActivity);
    }

    @Test
    public void resetForgottenPassword() {
        String name = fresh("fp");
        LoginActivity login = register(loginScreen(), name, "old135");
        AppDriver.click(login.findViewById(R.id.tv_forgetPassword));
        ForgetPasswordActivity forget = AppDriver.next();
        type(forget, R.id.et_userName_forget, name, R.id.et_newPassword_forget, "new246",
                R.id.et_ensurePassword_forget, "new246");
        AppDriver.click(forget.findViewById(R.id.btn_ensure_forget));
        AppDriver.waitForToast("密码重置成功！");
        assertTrue(forget.isFinishing());

        // Both tries happen on the same login screen, which stays open after a refused login.
        logIn(login, name, "old135");
        AppDriver.waitForToast("请输入正确的用户名或密码");
        logIn(login, name, "new246");
        assertTrue(AppDriver.waitForNext() instanceof HomeActivity);
    }

    @Test
    public void qqLoginBoundAndFirstTimeBinding() {
        // An openid already bound to an account in data.json skips the bind screen.
        Tencent.nextOpenId = BOUND_OPENID;
        AppDriver.click(loginScreen().findViewById(R.id.iv_qq));
        assertTrue(AppDriver.waitForNext() instanceof HomeActivity);

        // A fresh openid is bound to nobody, so this QQ login must go to the bind screen.
        String name = fresh("qq"), openId = fresh("OPENID");
        LoginActivity login = register(loginScreen(), name, "qq1357");
        Tencent.nextOpenId = openId;
        AppDriver.click(login.findViewById(R.id.iv_qq));
        QQBindUserNameActivity bind = AppDriver.waitForNext();
        assertEquals("第一次QQ登陆需要绑定用户", AppDriver.toast());
        type(bind, R.id.et_userName_bind, name, R.id.et_password_bind, "qq1357");
        AppDriver.click(bind.findViewById(R.id.btn_bind));
        HomeActivity home = AppDriver.waitForNext();
        assertTrue(bind.isFinishing());
        // Home starts a task of its own: the login screen under the bind screen closes too
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the openid is now bound: the next QQ login goes straight in
        Tencent.nextOpenId = openId;
        AppDriver.click(loginScreen().findViewById(R.id.iv_qq));
        assertTrue(AppDriver.waitForNext() instanceof HomeActivity);
    }

    /** Refusals on the screens and from the server: each leaves the user where they are. */
    @Test
    public void refusals() {
        LoginActivity login = loginScreen();
        AppDriver.click(login.findViewById(R.id.btnToRegister));
        RegisterActivity register = AppDriver.next();
        type(register, R.id.et_userName_register, fresh("x"), R.id.et_password_register, "abc123",
                R.id.et_ensurePassword_register, "abc124");
        AppDriver.click(register.findViewById(R.id.btn_register));
        AppDriver.waitForToast("两次密码不一致！");
        // Only the name and the second password change: the passwords now match, so the refusal
        // left is the name already taken.
        type(register, R.id.et_userName_register, "zhangwei", R.id.et_ensurePassword_register, "abc123");
        AppDriver.click(register.findViewById(R.id.btn_register));
        AppDriver.waitForToast("用户名已存在");
        register.onBackPressed();
        // Back on register starts the login screen again.
        login = AppDriver.next();

        AppDriver.click(login.findViewById(R.id.tv_forgetPassword));
        ForgetPasswordActivity forget = AppDriver.next();
        type(forget, R.id.et_userName_forget, fresh("nobody"), R.id.et_newPassword_forget, "abc123",
                R.id.et_ensurePassword_forget, "abc123");
        AppDriver.click(forget.findViewById(R.id.btn_ensure_forget));
        AppDriver.waitForToast("用户不存在");

        // QQ cancelled: nothing happens; a wrong password does not bind
        AppDriver.click(login.findViewById(R.id.iv_qq));
        // nextOpenId is null here, as @After leaves it, so the QQ login is cancelled and starts
        // nothing.
        assertNull(AppDriver.next());
        Tencent.nextOpenId = fresh("OPENID");
        AppDriver.click(login.findViewById(R.id.iv_qq));
        QQBindUserNameActivity bind = AppDriver.waitForNext();
        type(bind, R.id.et_userName_bind, "wangqiang", R.id.et_password_bind, "wrong1");
        AppDriver.click(bind.findViewById(R.id.btn_bind));
        AppDriver.waitForToast("请输入正确的用户名或密码");
        // A refused bind starts no activity; the user stays on the bind screen.
        assertNull(AppDriver.next());
    }
}
