package com.calleto.yunbiaocontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.LoginActivity;
import com.calleto.yunbiaocontrol.util.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric the way a phone does: the stand-in server up, the launcher intent,
 * then each activity the app itself starts. Tests and the start command share it.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static void startServer() {
        standin.StandInServer.start();
    }

    /** A fresh account from the stand-in's register path, so no other test's data changes. */
    public static String register(String pwd) throws IOException {
        startServer();
        // Up to nine digits after "user": a nanoTime of 12345678901 gives user345678901.
        String name = "user" + System.nanoTime() % 1000000000L;
        try (InputStream in = new URL("http://www.service.example/api/user/register.html?loginuser=" + name
                + "&pwd=" + pwd).openStream()) {
            // Reads the whole body through the \A delimiter and takes a quoted "1" in it as
            // success.
            if (!new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"1\"")) {
                throw new AssertionError("not registered: " + name);
            }
        }
        return name;
    }

    /** Runs the main looper until the condition holds, letting the app's requests come back. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time, not the looper's clock, bounds the wait.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast " + toast());
            }
            try {
                // Gives background work real time, then runs what it posted to the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets delayed work (splash screens, posted runnables) run. */
    public static void idleFor(long millis) {
        // Advances the main looper's clock, running tasks due in that span without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        // SpUtil caches the preferences of the first test's application in a static field.
        ReflectionHelpers.setStaticField(SpUtil.class, "prefs", null);
        try {
            // The intent must name its component; an implicit intent fails here with
            // NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start and resume, as on a device.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the app asked for last, as the system would; null when it asked none. */
    public static <T extends Activity> T next() {
        // Takes the intent off the queue, so each started activity is handed out once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : AppDriver.<T>start(intent);
    }

    public static <T extends Activity> T waitForNext() {
        // A one-slot array, because the lambda cannot assign a local variable.
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    /** Logs in on the login screen and returns the home screen with its main tab attached. */
    public static HomeActivity login(String username, String password) {
        startServer();
        LoginActivity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.accountEt)).setText(username);
        ((EditText) login.findViewById(R.id.pwdEt)).setText(password);
        click(login.findViewById(R.id.tv_login));
        HomeActivity home = waitForNext();
        // Time for the home screen's delayed work to attach the main tab.
        idleFor(600);
        return home;
    }

    /** xUtils drops a second click on a view within 300 ms of real time. */
    public static void click(View view) {
        try {
            // Sleeps past the 300 ms window on every click, so back-to-back clicks in a test all
            // count.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's access log: a line per request, its scheme, method and URL with the query. */
    public static String accessLog() {
        try {
            // Read relative to the working directory.
            return new String(Files.readAllBytes(Paths.get("target/standin-access.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // Width 0 means the window was never laid out; no file is written then.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
