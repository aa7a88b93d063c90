package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.activity.FastPublishActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.PublishDeviceActivity;
import com.calleto.yunbiaocontrol.util.FileSizeUtil;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.WheelView;
import com.telmevio.ui.CheckCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Quick publish: pictures and a scrolling subtitle sent from the home screen to screens. */
@RunWith(RobolectricTestRunner.class)
public class QuickPublishTest {
    /**
     * Built by open() from the intent the home screen started, so pick() can pause and resume it
     * around a picker result.
     */
    private ActivityController<FastPublishActivity> fast;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesGoToTheTickedOnlineScreens() throws IOException {
        open("zhangwei", "zw123456", "VIP2");
        pick("shop.png", 0);
        pick("sale.jpg", 0);
        // Two pictures leave 3 of the 5 allowed.
        assertEquals("您还可以添加3张图片", text(R.id.tv_sendImage_add_hint));
        AppDriver.click(find(R.id.tv_interval_publish));
        spin("15秒");
        AppDriver.click(find(R.id.tv_switchEffect_publish));
        spin("旋转切入");
        assertEquals("旋转切入", text(R.id.tv_switchEffect_publish));
        assertEquals("15秒", text(R.id.tv_interval_publish));
        AppDriver.click(find(R.id.tv_sendImage_publish));
        // peek, not get, leaves this intent queued for devices() to open.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("15", sent.getStringExtra("intervalTime"));
        // The effect goes out as a code: the rotate-in effect is "5".
        assertEquals("5", sent.getStringExtra("switchType"));
        assertEquals(2, sent.getStringArrayListExtra("file").size());
        // zhangwei's online screens with layoutControl "1": devices 1 and 2 (4 is online but not
        // controllable, 3 offline, 5 not activated)
        PublishDeviceActivity devices = devices();
        assertEquals(2, list(devices).getCount());
        shadowOf(list(devices)).clickFirstItemContainingText("前台大屏");
        shadowOf(list(devices)).clickFirstItemContainingText("会议室屏");
        AppDriver.click(devices.findViewById(R.id.tv_ensure_publishDevice));
        AppDriver.waitForToast("发送成功！");
        assertTrue(devices.isFinishing());
    }

    @Test
    public void subtitleGoesToTheTickedScreen() {
        open("zhangwei", "zw123456", "VIP2");
        subtitles();
        ((EditText) find(R.id.et_content_publish)).setText("  今日特价：全场八折  ");
        AppDriver.click(find(R.id.tv_fontsize_publish));
        spin("36");
        AppDriver.click(find(R.id.civ_textcolor_publish));
        swatch(Color.BLUE);
        AppDriver.click(find(R.id.civ_textbgColor__publish));
        swatch(Color.YELLOW);
        AppDriver.click(find(R.id.rb_butouming));
        AppDriver.click(find(R.id.rb_speedFast_publish));
        AppDriver.click(find(R.id.rb_rollUp_publish));
        AppDriver.click(find(R.id.tv_playTime_publish));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppDriver.click(find(R.id.tv_playPosition_publish));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.click(find(R.id.tv_sendTitle_publish));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Colours go out as lower-case #aarrggbb, so blue is #ff0000ff. List item 2 of play count
        // sends speechCount -1, and item 1 of position sends location 1.
        String[][] expected = {{"content", "今日特价：全场八折"}, {"fontSize", "36"}, {"textColor", "#ff0000ff"},
                {"textBgColor", "#ffffff00"}, {"transparent", "0"}, {"playSpeed", "2"}, {"rollDir", "0"},
                {"speechCount", "-1"}, {"location", "1"}};
        for (String[] extra : expected) {
            assertEquals(extra[0], extra[1], sent.getStringExtra(extra[0]));
        }
        PublishDeviceActivity devices = devices();
        shadowOf(list(devices)).clickFirstItemContainingText("会议室屏");
        AppDriver.click(devices.findViewById(R.id.tv_ensure_publishDevice));
        AppDriver.waitForToast("发送成功！");
        assertTrue(devices.isFinishing());
    }

    /** Each subtitle control reaches its own case (its id is pinned by public.xml). */
    @Test
    public void everySubtitleControlSetsItsOwnValueAndEmptyTextIsRefused() {
        open("zhangwei", "zw123456", "VIP2");
        subtitles();
        AppDriver.click(find(R.id.tv_sendTitle_publish));
        assertEquals("输入框内容不能为空", AppDriver.toast());
        // Empty text starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) find(R.id.et_content_publish)).setText("欢迎光临");
        Object[][] controls = {{R.id.rb_rollRight_publish, "rollDir", "2"}, {R.id.rb_rollDown_publish, "rollDir", "1"},
                {R.id.rb_rollLeft_publish, "rollDir", "3"}, {R.id.rb_speedSlow_publish, "playSpeed", "1"},
                {R.id.rb_speedNormal_publish, "playSpeed", "0"}, {R.id.rb_butouming, "transparent", "0"},
                {R.id.rb_touming, "transparent", "1"}};
        for (Object[] control : controls) {
            AppDriver.click(find((Integer) control[0]));
            AppDriver.click(find(R.id.tv_sendTitle_publish));
            // get, not peek, takes each pass's intent off the queue, so the next pass reads its
            // own.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) control[1], control[2], sent.getStringExtra((String) control[1]));
        }
        // The icon beside each field opens the same dialog as the field, told apart by its title.
        Object[][] dialogs = {{R.id.iv_fontsize_publish, "设置字体大小"}, {R.id.iv_playTime_publish, "播放次数"},
                {R.id.iv_playPosition_publish, "播放位置"}};
        for (Object[] dialog : dialogs) {
            AppDriver.click(find((Integer) dialog[0]));
            assertEquals(dialog[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // Dismissing makes the next latest dialog the next icon's.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    @Test
    public void gifOversizeAndASixthPictureAreRefused() throws IOException {
        open("zhangwei", "zw123456", "VIP2");
        AppDriver.click(find(R.id.tv_sendImage_publish));
        assertEquals("请先添加图片", AppDriver.toast());
        pick("p1.png", 0);
        pick("moving.gif", 0);
        assertEquals("不支持gif格式图片", AppDriver.toast());
        // 6 << 20 is 6 MiB, over the 5MB-per-picture limit.
        pick("poster.jpg", 6 << 20);
        assertEquals("上传图片超出最大限制（5MB/张）", AppDriver.toast());
        // Only p1 was kept, so 4 of 5 remain.
        assertEquals("您还可以添加4张图片", text(R.id.tv_sendImage_add_hint));
        for (int i = 2; i <= 5; i++) {
            pick("p" + i + ".png", 0);
        }
        assertEquals("您还可以添加0张图片", text(R.id.tv_sendImage_add_hint));
        // With five pictures added, the add button starts no picker.
        AppDriver.click(find(R.id.iv_addImage));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A phone that writes decimals with a comma reads the picture's size all the same. */
    @Test
    public void pictureAddedUnderACommaLocale() throws IOException {
        open("zhangwei", "zw123456", "VIP2");
        Locale locale = Locale.getDefault();
        // GERMANY writes decimals with a comma. The finally block restores the default so later
        // tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            pick("shop.png", 0);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("您还可以添加4张图片", text(R.id.tv_sendImage_add_hint));
    }

    /** Reading the size of a folder's files leaves them closed (counted in /proc/self/fd). */
    @Test
    public void sizeReadingLeavesNoFileOpen() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sizes");
        dir.mkdirs();
        for (int i = 0; i < 20; i++) {
            new File(dir, i + ".png").createNewFile();
        }
        // The first call absorbs any one-time opens, so the count taken next measures only a
        // repeat.
        FileSizeUtil.getFileSize(dir, 3);
        int open = new File("/proc/self/fd").list().length;
        FileSizeUtil.getFileSize(dir, 3);
        // One descriptor left open per file would add 20; fewer passes.
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    /** tangning (VIP0, 1G full) and her screen 901 are this class's own. */
    @Test
    public void noTickedScreenAndAFullAccountAreRefused() throws IOException {
        open("tangning", "tn909090", "VIP0");
        pick("menu.png", 0);
        AppDriver.click(find(R.id.tv_sendImage_publish));
        PublishDeviceActivity devices = devices();
        AppDriver.click(devices.findViewById(R.id.tv_ensure_publishDevice));
        assertEquals("请选择设备", AppDriver.toast());
        // Two clicks tick and then untick, so nothing is selected.
        shadowOf(list(devices)).clickFirstItemContainingText("大堂屏");
        shadowOf(list(devices)).clickFirstItemContainingText("大堂屏");
        AppDriver.click(devices.findViewById(R.id.tv_ensure_publishDevice));
        assertEquals("请选择设备", AppDriver.toast());
        shadowOf(list(devices)).clickFirstItemContainingText("大堂屏");
        AppDriver.click(devices.findViewById(R.id.tv_ensure_publishDevice));
        AppDriver.waitForToast("账户空间不足！");
        // A refused send leaves the device screen open.
        assertFalse(devices.isFinishing());
    }

    private void open(String user, String password, String level) {
        HomeActivity home = AppDriver.login(user, password);
        // Waits until login has stored the level, before the quick-publish screen is opened.
        AppDriver.waitFor(() -> level.equals(SpUtil.getValue(home, "vip_level", "")));
        AppDriver.click(home.findViewById(R.id.rl_fastPublish));
        fast = Robolectric.buildActivity(FastPublishActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private void subtitles() {
        TabLayout tabs = find(R.id.tab_Layout);
        // The tab strip's first child holds the tab views, and child 1 is the subtitle tab.
        AppDriver.click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        assertEquals(1, ((ViewPager) find(R.id.vp_publish)).getCurrentItem());
    }

    private <T extends View> T find(int id) {
        return fast.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Taps the add footer and answers the app's picker as the gallery does: the picture, SIZE bytes
     * (0: a real 16x9 PNG), is put in the media store under NAME and its media Uri handed back.
     */
    private void pick(String name, int size) throws IOException {
        RecyclerView images = find(R.id.rv_image_publish);
        // The add footer is the last item. Scrolling to it lays it out so find(R.id.iv_addImage)
        // returns it.
        images.scrollToPosition(images.getAdapter().getItemCount() - 1);
        AppDriver.idleFor(100);
        AppDriver.click(find(R.id.iv_addImage));
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        ContentResolver resolver = fast.get().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        // A 16x9 PNG makes a real image. setLength then pads or cuts the file to SIZE bytes.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", file);
        if (size > 0) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        }
        // The result is delivered while the screen is paused, as on return from the gallery.
        fast.pause();
        shadowOf(fast.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        fast.resume();
        AppDriver.idleFor(100);
    }

    /** Scrolls the open wheel dialog until text is in the middle, lifts the finger and confirms. */
    private static void spin(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = dialog.findViewById(R.id.wheelView);
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.equals(((TextView) row).getText().toString())) {
                // Centres the row, so a 40 px row in a 200 px wheel scrolls to row top - 80.
                wheel.scrollTo(0, row.getTop() - (wheel.getHeight() - row.getHeight()) / 2);
            }
        }
        // The lift ends the scroll before the selection is confirmed.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.idleFor(200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(100);
    }

    /** Taps the swatch of this colour in the open colour picker and confirms. */
    private static void swatch(int color) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup grid = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Compares full ARGB ints, so color must be the opaque value, such as Color.BLUE.
            if (((CheckCircleView) grid.getChildAt(i)).getColor() == color) {
                grid.getChildAt(i).performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(100);
    }

    private static PublishDeviceActivity devices() {
        PublishDeviceActivity devices = AppDriver.next();
        AppDriver.waitFor(() -> list(devices).getAdapter() != null);
        return devices;
    }

    private static ListView list(PublishDeviceActivity devices) {
        return devices.findViewById(R.id.lv_deviceList_publishDevice);
    }
}
