package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.library.MyPicFragment;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.calleto.yunbiaocontrol.view.dialogs.RotateDialog;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

/**
 * The picture and music pickers the layout designer opens. The user is sunyue (data.json,
 * these tests' own): VIP0 (pictures up to 1 MB), nine pictures and two pieces of music of her own,
 * and 480 000 bytes of space left.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private static final String FILES = "http://www.signage.example/files/";

    private static CalletoApp app() {
        return (CalletoApp) RuntimeEnvironment.getApplication();
    }

    /** From login, the designer (新建布局) opens its picture or music sheet, whose add button opens the picker. */
    private static <T extends Activity> ActivityController<T> openPicker(Class<T> picker, int footButton, int addButton) {
        HomeActivity home = AppDriver.login("sunyue", "sy135246");
        // Waits until login has stored the member level, because uploadLimits relies on VIP0's 1
        // MB picture limit being in force.
        AppDriver.waitFor(() -> "VIP0".equals(SpUtil.getValue(home, "vip_level", "")));
        AppDriver.click(home.findViewById(R.id.tv_newLayout));
        Activity designer = AppDriver.next();
        designer.findViewById(footButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(addButton).performClick();
        // Robolectric records the activity the add button starts instead of launching it, so the
        // picker is built from that recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(picker, intent).setup();
    }

    private static PullToRefreshAdapterViewBase<? extends AbsListView> list(View page, int id) {
        return (PullToRefreshAdapterViewBase<? extends AbsListView>) page.findViewById(id);
    }

    /**
     * A ListView's adapter also counts its header and footer views. A header and two rows report
     * 3, so the count here is 3 − 1 = 2. A GridView has neither, so its count is used as is.
     */
    private static int count(PullToRefreshAdapterViewBase<? extends AbsListView> list) {
        AbsListView view = list.getRefreshableView();
        return view.getAdapter().getCount() - (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount() : 0);
    }

    /** A tap on row ROW (a list counts its pull header as row 0, as the app's listeners do). */
    private static void tap(PullToRefreshAdapterViewBase<? extends AbsListView> list, int row) {
        AbsListView view = list.getRefreshableView();
        // The header count is added so that row 0 is the first data row, which is the position the
        // app's listeners expect.
        view.performItemClick(null, row + (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0), 0);
    }

    /** The list on tab TAB of the library page (the pager names its pages by position). */
    private static PullToRefreshAdapterViewBase<? extends AbsListView> tab(FragmentActivity a, int content, int pager, int tab, int id) {
        Fragment library = a.getSupportFragmentManager().findFragmentById(content);
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages, so a page is found by its index.
        return list(library.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + tab).getView(), id);
    }

    /** The finger drags the list up past its end, step by step, and lets go: pull up for the next page. */
    private static void pullUp(View list) {
        // Idles so the list has been laid out; the touch points below come from its width and
        // height.
        AppDriver.idleFor(100);
        // The drag starts 10 px above the bottom edge, inside the view.
        int x = list.getWidth() / 2, y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag moves 10 px at a time from 40 to 600 px, so the list sees one continuous drag
        // well past its end rather than a jump.
        for (int d = 40; d <= 600; d += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, y - d, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** A file of SIZE bytes in the phone's media store (as a camera would leave it); its Uri. */
    private static Uri media(Uri collection, String name, String mime, int size) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The media store gives the row a file path (DATA). The file written there sets the size
        // the app reads.
        Uri uri = resolver.insert(collection, values);
        File file;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // If the query returns no row, new File(null) throws a NullPointerException here.
            file = new File(row.moveToFirst() ? row.getString(0) : null);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the length matters to the size checks, so the content is zeros.
            out.write(new byte[size]);
        }
        return uri;
    }

    /** The upload menu's image or video button; the system's picker answers with the file's Uri. */
    private static void upload(ActivityController<FootPicActivity> c, View button, Uri picked) {
        AppDriver.click(MyPicFragment.uploadMenu);
        AppDriver.click(button);
        Intent asked = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // The activity is paused while the system picker is in front and resumed after the result,
        // as on a device.
        c.pause();
        shadowOf(c.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        c.resume();
    }

    @Test
    public void uploadPictureToMyLibrary() throws IOException {
        ActivityController<FootPicActivity> c = openPicker(FootPicActivity.class, R.id.btn_foot_pic, R.id.iv_picDialog_add);
        PullToRefreshAdapterViewBase<? extends AbsListView> mine = list(c.get().findViewById(R.id.fl_footPic_content), R.id.gv_myPic_content);
        // The first page of "my pictures" shows 8 of her nine.
        AppDriver.waitFor(() -> count(mine) == 8);
        upload(c, MyPicFragment.imageUploadButton, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "shop.png", "image/png", 2048));
        AppDriver.waitForToast("上传成功");
        // After the upload the list reloads to a first page of eight again, and row 0 is then
        // expected to be the uploaded file.
        AppDriver.waitFor(() -> count(mine) == 8);
        tap(mine, 0);
        c.get().findViewById(R.id.btn_footPic_ok).performClick();
        assertTrue(c.get().isFinishing());
        List<String> picked = app().getFirstPictures();
        assertEquals(1, picked.size());
        assertTrue(picked.get(0), picked.get(0).matches(FILES + "u/sunyue/\\d+\\.png"));
    }

    /** The member level's size limit is checked on the phone; the server refuses what overflows the space. */
    @Test
    public void uploadLimits() throws IOException {
        ActivityController<FootPicActivity> c = openPicker(FootPicActivity.class, R.id.btn_foot_pic, R.id.iv_picDialog_add);
        // 1200 KB is over VIP0's 1 MB picture limit, so the phone refuses it before any request.
        upload(c, MyPicFragment.imageUploadButton, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "big.jpg", "image/jpeg", 1200 * 1024));
        AppDriver.waitForToast("上传图片超出最大限制（1MB/张）");
        // 600 KB is 614 400 bytes, which is more than the 480 000 left. The 1 MB picture limit
        // does not stop a video, so the server refuses it for space.
        upload(c, MyPicFragment.videoUploadButton, media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 600 * 1024));
        AppDriver.waitForToast("空间不够");
    }

    @Test
    public void browseAndPickPictures() {
        ActivityController<FootPicActivity> c = openPicker(FootPicActivity.class, R.id.btn_foot_pic, R.id.iv_picDialog_add);
        Button ok = c.get().findViewById(R.id.btn_footPic_ok);
        View content = c.get().findViewById(R.id.fl_footPic_content);
        PullToRefreshAdapterViewBase<? extends AbsListView> mine = list(content, R.id.gv_myPic_content);
        AppDriver.waitFor(() -> count(mine) == 8);
        pullUp(mine);
        // Pulling up loads the second page, which holds the ninth picture; tap(mine, 8) then picks
        // it.
        AppDriver.waitFor(() -> count(mine) > 8);
        tap(mine, 0);
        tap(mine, 8);
        assertEquals("已选2张图片", ok.getText().toString());

        // Switching to the library clears the selection, so the button falls back to "请选择图片".
        AppDriver.click(c.get().findViewById(R.id.sb_footPic_select).findViewById(R.id.btn_switch_right));
        assertEquals("请选择图片", ok.getText().toString());
        ok.performClick();
        assertEquals("未选择图片", AppDriver.toast());
        // the eight categories (通用背景 1301 … 3C数码 1101), each from its bizType; then two of 卡通3D (103)
        int[] sizes = {3, 2, 2, 2, 2, 2, 3, 2};
        for (int i = 0; i < sizes.length; i++) {
            PullToRefreshAdapterViewBase<? extends AbsListView> grid = tab(c.get(), R.id.fl_footPic_content, R.id.vp_lb_items, i, R.id.gv_myPics_content);
            int size = sizes[i];
            // The value is copied into a local because the lambda needs an effectively final
            // value.
            AppDriver.waitFor(() -> count(grid) == size);
        }
        ((TabLayout) c.get().findViewById(R.id.tl_lib_layout)).getTabAt(2).select();
        PullToRefreshAdapterViewBase<? extends AbsListView> cartoon = tab(c.get(), R.id.fl_footPic_content, R.id.vp_lb_items, 2, R.id.gv_myPics_content);
        tap(cartoon, 0);
        tap(cartoon, 1);
        assertEquals("已选2张图片", ok.getText().toString());
        ok.performClick();
        assertEquals(Arrays.asList(FILES + "lib/103/cartoon_rocket.jpg", FILES + "lib/103/cartoon_bear.jpg"), app().getFirstPictures());
    }

    /** A category tab whose view the pager rebuilds after a pull-up shows its first page again. */
    @Test
    public void rebuiltCategoryTabStartsFromPageOne() {
        ActivityController<FootPicActivity> c = openPicker(FootPicActivity.class, R.id.btn_foot_pic, R.id.iv_picDialog_add);
        AppDriver.click(c.get().findViewById(R.id.sb_footPic_select).findViewById(R.id.btn_switch_right));
        ((TabLayout) c.get().findViewById(R.id.tl_lib_layout)).getTabAt(2).select();
        FragmentManager pages = c.get().getSupportFragmentManager().findFragmentById(R.id.fl_footPic_content).getChildFragmentManager();
        Fragment cartoon = pages.findFragmentByTag("android:switcher:" + R.id.vp_lb_items + ":2");
        AppDriver.waitFor(() -> count(list(cartoon.getView(), R.id.gv_myPics_content)) == 2);
        pullUp(list(cartoon.getView(), R.id.gv_myPics_content));
        // Waits for the second page's request, then idles so its answer has landed before the
        // tab's view is rebuilt.
        AppDriver.waitFor(() -> AppDriver.accessLog().contains("bizType=103&pageNow=2"));
        AppDriver.idleFor(1500);
        // Detaching and attaching the page rebuilds its view. The list must then show only page
        // one's two pieces, not the appended page.
        pages.beginTransaction().detach(cartoon).commitNow();
        pages.beginTransaction().attach(cartoon).commitNow();
        AppDriver.waitFor(() -> count(list(cartoon.getView(), R.id.gv_myPics_content)) == 2);
    }

    @Test
    public void browsePreviewAndPickMusic() {
        ActivityController<FootMusicActivity> c = openPicker(FootMusicActivity.class, R.id.btn_foot_music, R.id.iv_musicDialog_add);
        Button ok = c.get().findViewById(R.id.btn_footMusic_ok);
        View content = c.get().findViewById(R.id.fl_footMusic_content);
        PullToRefreshAdapterViewBase<? extends AbsListView> mine = list(content, R.id.ptrlv_my_music);
        AppDriver.waitFor(() -> count(mine) == 2);
        ok.performClick();
        assertEquals("未选择音乐", AppDriver.toast());

        // the preview of the newest piece
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "u/sunyue/rain.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The app creates the player itself, so the test captures it from the create listener.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        AppDriver.idleFor(100);
        // findViewById returns the first row's play button, which belongs to the newest piece,
        // rain.mp3.
        AppDriver.click(mine.getRefreshableView().findViewById(R.id.iv_musicItem_play));
        Dialog spinning = ShadowDialog.getLatestDialog();
        assertTrue(spinning instanceof RotateDialog && spinning.isShowing());
        AppDriver.waitFor(() -> player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED);
        AppDriver.click(spinning.findViewById(R.id.iv_rotate_stop));
        assertFalse(spinning.isShowing());
        // Stopping the preview from the dialog releases the player, so its state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

        AppDriver.click(c.get().findViewById(R.id.sb_footMusic_select).findViewById(R.id.btn_switch_right));
        // the eight categories (最新 1 … 轻松 8); one piece of 安静 (2)
        for (int i = 0; i < 8; i++) {
            PullToRefreshAdapterViewBase<? extends AbsListView> rows = tab(c.get(), R.id.fl_footMusic_content, R.id.vp_musicLib_items, i, R.id.ptrlv_my_music);
            AppDriver.waitFor(() -> count(rows) == 2);
        }
        ((TabLayout) c.get().findViewById(R.id.tl_musicLib_layout)).getTabAt(1).select();
        // Tab 1 is 安静 (bizType 2).
        tap(tab(c.get(), R.id.fl_footMusic_content, R.id.vp_musicLib_items, 1, R.id.ptrlv_my_music), 0);
        assertEquals("已选1首歌曲", ok.getText().toString());
        ok.performClick();
        assertEquals(Arrays.asList(FILES + "music/night_rain.mp3"), app().getMusicPaths());
        assertEquals(Arrays.asList("夜雨"), app().getMusicNames());
    }

    /** The music library's lists fail with a network error that carries no message: the failure is told. */
    @Test
    public void musicLibraryLoadFailsWithoutAMessage() {
        ActivityController<FootMusicActivity> c = openPicker(FootMusicActivity.class, R.id.btn_foot_music, R.id.iv_musicDialog_add);
        HttpManager http = x.http();
        // Every HttpManager call except get goes to the real manager. A get calls the callback's
        // onError at once, with a SocketTimeoutException whose message is null, and returns no
        // Cancelable.
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(), new Class<?>[] {HttpManager.class}, (proxy, method, args) -> {
            if (!method.getName().equals("get")) {
                return method.invoke(http, args);
            }
            ((Callback.CommonCallback<?>) args[1]).onError(new SocketTimeoutException(), false);
            return null;
        }));
        try {
            AppDriver.click(c.get().findViewById(R.id.sb_footMusic_select).findViewById(R.id.btn_switch_right));
            AppDriver.waitForToast("连接失败！");
        } finally {
            // x.Ext holds one global manager, so the real one is restored even when the wait
            // fails.
            x.Ext.setHttpManager(http);
        }
    }
}
