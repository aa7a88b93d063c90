package com.calleto.yunbiaocontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as a phone starts it, from the launcher, with the stand-in
 * server up. The user allows the permissions and logs in; each screen reached goes to
 * target/screens/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** The user taps "allow" on the system's permission dialog. */
    static void allowPermissions(Activity activity) {
        // Takes one intent off the application's queue of started activities and drops it; the
        // intent it returns is not used.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Grants the permissions on the application as well, so later permission checks find them
        // granted and not only the callback below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Needs the activity to have called requestPermissions already, and answers with that
        // call's request code.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, granted);
    }

    @Test
    public void start() {
        // The server is started before the launch so that the app's first requests get an answer.
        AppDriver.startServer();
        Activity permission = AppDriver.launch();
        AppDriver.screenshot(permission, "1-permission");
        allowPermissions(permission);
        Activity welcome = AppDriver.next();
        AppDriver.screenshot(welcome, "2-welcome");
        // The welcome screen hands over to login only once 3000 ms have passed on the test clock.
        AppDriver.idleFor(3000);
        Activity login = AppDriver.next();
        ((EditText) login.findViewById(R.id.accountEt)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.pwdEt)).setText("zw123456");
        AppDriver.screenshot(login, "3-login");
        AppDriver.click(login.findViewById(R.id.tv_login));
        HomeActivity home = AppDriver.waitForNext();
        AppDriver.idleFor(600);
        TextView online = home.findViewById(R.id.tv_deviceNo_online);
        // Holds the screenshot until the online count is filled in and no longer reads 0.
        AppDriver.waitFor(() -> !online.getText().toString().startsWith("0"));
        AppDriver.screenshot(home, "4-home");
    }
}
