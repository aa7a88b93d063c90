package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.PreviewLayoutActivity;
import com.calleto.yunbiaocontrol.fragment.DeviceManageFragment;
import com.calleto.yunbiaocontrol.fragment.MainFragment;
import com.calleto.yunbiaocontrol.fragment.MyInfoFragment;
import com.calleto.yunbiaocontrol.fragment.ProgramFragment;
import com.calleto.yunbiaocontrol.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home screen: the account overview of the main tab, the tab bar and the no-network banner.
 * Data of these tests only (data.json): zhoujie (VIP1, 5 GB; devices 401-403: two online, one
 * offline; layouts 401-409; files 401-403 of 128 MB image, 256 MB video, 128 MB music) and
 * qianhui (nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Only fragments in the tab container count, and at most one may be visible; null means none
     * is. Entries can be null, hence the check.
     */
    private static Fragment shown(HomeActivity home) {
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.fragment_container && f.isVisible()) {
                assertTrue("one tab at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void mainTabShowsSpaceCountsRecentLayoutsAndSavesTheLevel() {
        HomeActivity home = AppDriver.login("zhoujie", "zj135790");
        GridView grid = home.findViewById(R.id.gv_layout);
        // Counts, grid, space and the saved VIP level load separately, so wait for all of them
        // together.
        AppDriver.waitFor(() -> text(home, R.id.tv_deviceNo_online).equals("2台") && grid.getCount() > 0
                && text(home, R.id.tv_spaceSizePercent).equals("10%")
                && "VIP1".equals(SpUtil.getValue(home, "vip_level", "")));
        assertEquals("1台", text(home, R.id.tv_deviceNo_offline));
        assertEquals("0台", text(home, R.id.tv_deviceNo_noactive));
        // Sizes are shown in units of 1000: 5 GB = 5368709120 bytes reads "5.37 GB". The files,
        // 128+256+128 MB = 536870912 bytes, read "537 MB", about 10% of the total.
        assertEquals("5.37 GB", text(home, R.id.tv_spaceAllSize));
        assertEquals("已使用: 537 MB", text(home, R.id.tv_spaceSize_used));
        assertEquals(10, ((ProgressBar) home.findViewById(R.id.pb_spacePercent)).getProgress());
        // 128 MB = 134217728 bytes reads "134 MB"; 256 MB reads "268 MB".
        assertEquals("134 MB", text(home, R.id.btn_space_image));
        assertEquals("268 MB", text(home, R.id.btn_space_video));
        assertEquals("134 MB", text(home, R.id.btn_space_music));
        assertEquals("0 B", text(home, R.id.btn_space_pdf));
        // nine layouts: the newest eight, newest first
        assertEquals(8, grid.getCount());
        assertEquals(View.GONE, home.findViewById(R.id.rl_main_no_layout).getVisibility());

        // Position 0 is the newest layout, 409, passed as the string "409".
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewLayoutActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("409", preview.getStringExtra("editID"));

        // Online, offline and not activated open the devices tab with type "1", "2" and "3". Going
        // back to the main tab makes the next count clickable.
        int[] counts = {R.id.layout_online, R.id.layout_offline, R.id.layout_noactive};
        for (int i = 0; i < counts.length; i++) {
            AppDriver.click(home.findViewById(counts[i]));
            Fragment tab = shown(home);
            assertTrue(tab instanceof DeviceManageFragment);
            assertEquals(String.valueOf(i + 1), tab.getArguments().getString("type"));
            assertTrue(home.findViewById(R.id.txt_device).isSelected());
            AppDriver.click(home.findViewById(R.id.txt_main));
        }
    }

    @Test
    public void tabBarAddsEachFragmentOnceThenHidesAndShows() {
        HomeActivity home = AppDriver.login("qianhui", "qh246800");
        MainFragment main = (MainFragment) shown(home);
        int[] tabs = {R.id.txt_device, R.id.txt_programe, R.id.txt_mine};
        Class<?>[] types = {DeviceManageFragment.class, ProgramFragment.class, MyInfoFragment.class};
        // Keep the first instance of each tab to show that later clicks reuse it.
        Fragment[] first = new Fragment[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            AppDriver.click(home.findViewById(tabs[i]));
            first[i] = shown(home);
            assertTrue(types[i].isInstance(first[i]));
            assertTrue(home.findViewById(tabs[i]).isSelected());
            assertTrue(main.isHidden());
        }
        AppDriver.click(home.findViewById(R.id.txt_main));
        assertSame(main, shown(home));
        assertTrue(home.findViewById(R.id.txt_main).isSelected());
        for (int i = 0; i < tabs.length; i++) {
            AppDriver.click(home.findViewById(tabs[i]));
            assertSame(first[i], shown(home));
        }
        // Main plus three tabs, each added to the container once, makes 4.
        int added = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            added += f.getId() == R.id.fragment_container ? 1 : 0;
        }
        assertEquals(4, added);
    }

    @Test
    public void bannerShowsWhileTheNetworkIsDownAndHidesWhenItIsBack() {
        HomeActivity home = AppDriver.login("qianhui", "qh246800");
        View banner = home.findViewById(R.id.rl_tips_connection);
        assertEquals(View.GONE, banner.getVisibility());

        network(false, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the banner leaves the main tab in place.
        AppDriver.click(home.findViewById(R.id.tv_tips));
        assertTrue(shown(home) instanceof MainFragment);
        // Wifi alone is enough to hide the banner, and so is mobile alone.
        network(false, true);
        assertEquals(View.GONE, banner.getVisibility());
        network(false, false);
        network(true, false);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void recreatedHomeKeepsItsRestoredTab() {
        AppDriver.login("qianhui", "qh246800");
        // Built apart from the activity that login opened, so the recreate runs on this one.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        AppDriver.idleFor(600);
        controller.recreate();
        AppDriver.idleFor(600);
        int mains = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            mains += f instanceof MainFragment ? 1 : 0;
        }
        // The restored MainFragment must not be joined by a second, new one.
        assertEquals(1, mains);
    }

    /** The system changes the connection and broadcasts CONNECTIVITY_ACTION. */
    private static void network(boolean mobile, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Both network types are set on every call, so the previous state never carries over.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver the broadcast queued before the caller checks the banner.
        AppDriver.idleFor(0);
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Subtype 0 and available true; only the connected flag differs between calls.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void noLayoutsShowTheEmptyView() {
        HomeActivity home = AppDriver.login("qianhui", "qh246800");
        View empty = home.findViewById(R.id.rl_main_no_layout);
        AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((GridView) home.findViewById(R.id.gv_layout)).getCount());
        assertEquals("0台", text(home, R.id.tv_deviceNo_online));
    }
}
