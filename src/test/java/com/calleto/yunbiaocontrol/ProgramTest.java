package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.PreviewLayoutActivity;
import com.calleto.yunbiaocontrol.activity.PublishLayoutActivity;
import com.calleto.yunbiaocontrol.activity.RunTimeActivity;
import com.calleto.yunbiaocontrol.activity.SelectLayoutActivity;
import com.calleto.yunbiaocontrol.adapter.LayoutAdapter;
import com.calleto.yunbiaocontrol.bean.DeviceBean;
import com.calleto.yunbiaocontrol.bean.LayoutBean;
import com.calleto.yunbiaocontrol.util.SpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The Programs tab: browse, preview, share, delete and publish zhangwei's layouts. Layout 8 is the
 * one deleted; layout 12 goes to device 2 and layout 13 to device 1 (both replace what they showed).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * Logs in and opens the Programs tab. It returns only once the phone grid holds its first
     * page, so callers may read position 0 straight away.
     */
    private static HomeActivity programs() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        AppDriver.click(home.findViewById(R.id.txt_programe));
        // Waits on the adapter count because the list arrives some time after the tab is tapped.
        AppDriver.waitFor(() -> phone(home).getCount() > 0);
        return home;
    }

    private static PullToRefreshGridView grid(Activity a, int id) {
        return (PullToRefreshGridView) a.findViewById(id);
    }

    private static LayoutAdapter adapter(Activity a, int id) {
        return (LayoutAdapter) grid(a, id).getRefreshableView().getAdapter();
    }

    private static LayoutAdapter phone(Activity a) {
        return adapter(a, R.id.gv_phone_content);
    }

    /** The user drags the grid up from its end, as far as a thumb goes. */
    private static void pullUp(PullToRefreshGridView grid) {
        // Selecting the last item first puts the grid at its end, so the drag below counts as a
        // pull from the end rather than a scroll.
        grid.getRefreshableView().setSelection(grid.getRefreshableView().getCount() - 1);
        AppDriver.idleFor(100);
        long t = SystemClock.uptimeMillis();
        // The touch starts 5 px above the bottom edge so the down event lands inside the grid.
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // There are 100 moves of 8 px each, one millisecond apart, which gives an 800 px drag in
        // small steps, as a finger makes.
        for (int i = 1; i <= 100; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y - 8 * i, 0));
        }
        // Lifting at y - 800, where the last move ended, finishes the gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 101, MotionEvent.ACTION_UP, x, y - 800, 0));
        AppDriver.idleFor(100);
    }

    /** Pulls up page after page until the layout is listed; its position. */
    private static int find(Activity a, int gridId, String layoutId) {
        // Each round pulls one more page. The loop ends only when the id is listed.
        while (true) {
            LayoutAdapter adapter = adapter(a, gridId);
            for (int i = 0; i < adapter.getCount(); i++) {
                if (layoutId.equals(adapter.getLayoutBean(i).getId())) {
                    return i;
                }
            }
            // The count is taken before the pull, so the wait below needs the list to grow, not
            // merely to be non-empty.
            int n = adapter.getCount();
            pullUp(grid(a, gridId));
            // The adapter is read again inside the wait because a load can replace it.
            AppDriver.waitFor(() -> adapter(a, gridId).getCount() > n);
        }
    }

    private static PreviewLayoutActivity preview(HomeActivity home, String layoutId) {
        int at = find(home, R.id.gv_phone_content, layoutId);
        grid(home, R.id.gv_phone_content).getRefreshableView().performItemClick(null, at, at);
        PreviewLayoutActivity preview = AppDriver.next();
        // The preview text fills only once the layout is drawn, so waiting on it keeps the caller
        // off a half-built screen.
        AppDriver.waitFor(() -> ((TextView) preview.findViewById(R.id.tv_preview_show)).length() > 0);
        return preview;
    }

    /**
     * Serves both kinds of field: date fields open a DatePickerDialog and time fields a
     * TimePickerDialog. Only the date, or the hour and minute, are taken from c.
     */
    private static void pick(Activity runTime, int id, Calendar c) {
        AppDriver.click(runTime.findViewById(id));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof DatePickerDialog) {
            ((DatePickerDialog) d).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            ((TimePickerDialog) d).updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's callback write the value into the field before the caller
        // reads it.
        AppDriver.idleFor(0);
    }

    /**
     * fromToday may be negative, for example yesterday for the start-date check. day(0, 7, 5) is
     * today at 07:05, and seconds stay those of now.
     */
    private static Calendar day(int fromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** OK on the run-time screen, then the success dialog's button leads home. */
    private static HomeActivity publishAndGoHome(RunTimeActivity runTime) {
        AppDriver.click(runTime.findViewById(R.id.tv_runTime_ok));
        // Waits for the success dialog by its button, since the latest dialog is still the last
        // picker until the reply arrives.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_runtime_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_runtime_ok).performClick();
        return AppDriver.next();
    }

    /**
     * Tab index 1 is the PC layouts tab, whose grid loads apart from the phone grid.
     */
    private static LayoutAdapter pcTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tl_items_layout)).getTabAt(1).select();
        AppDriver.waitFor(() -> adapter(home, R.id.gv_pc_content).getCount() > 0);
        return adapter(home, R.id.gv_pc_content);
    }

    @Test
    public void phoneLayoutsPageOnPullUpAndFilterByOrientation() {
        HomeActivity home = programs();
        PullToRefreshGridView grid = grid(home, R.id.gv_phone_content);
        // The first page holds 8 layouts, and the paging checks below rely on that size.
        assertEquals(8, phone(home).getCount());
        View row = phone(home).getView(0, null, grid.getRefreshableView());
        LayoutBean first = phone(home).getLayoutBean(0);
        assertEquals(first.getName() + "(" + first.getUsecount() + ")",
                ((TextView) row.findViewById(R.id.tv_layoutName)).getText().toString());
        // Direction "1" shows the horizontal thumbnail; any other value shows the vertical one.
        int shown = first.getDirection().equals("1") ? R.id.iv_layoutImg_hor : R.id.iv_layoutImg_ver;
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());

        pullUp(grid);
        AppDriver.waitFor(() -> phone(home).getCount() > 8);
        int twoPages = phone(home).getCount();
        // Back from another screen, page 1 is loaded again, and the next pull-up brings page 2 again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        // Exactly 8 shows the list was reset to page 1, not kept at two pages.
        AppDriver.waitFor(() -> phone(home).getCount() == 8);
        pullUp(grid);
        // The same count as before shows page 2 was fetched again, not appended twice.
        AppDriver.waitFor(() -> phone(home).getCount() == twoPages);

        // Each pass picks one orientation in the dialog, then checks that every listed layout has
        // it.
        for (String direction : new String[] {"0", "1"}) {
            AppDriver.click(home.findViewById(R.id.iv_device_change_phone));
            ShadowDialog.getLatestDialog().findViewById(direction.equals("1") ? R.id.ll_dialog_hor : R.id.ll_dialog_ver)
                    .performClick();
            AppDriver.waitFor(() -> phone(home).getCount() > 0);
            LayoutAdapter filtered = phone(home);
            for (int i = 0; i < filtered.getCount(); i++) {
                assertEquals(direction, filtered.getLayoutBean(i).getDirection());
            }
        }
    }

    @Test
    public void refusedListShowsTheEmptyView() {
        HomeActivity home = programs();
        // A token the server refuses makes the next list request fail.
        SpUtil.saveValue(home, "accesstoken", "stale");
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        View empty = home.findViewById(R.id.iv_phone_no_layout);
        AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void previewDrawsTheLayoutZoneByZone() {
        PreviewLayoutActivity preview = preview(programs(), "9"); // 安全提示: landscape 2_1, red background
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_preview_content2_1).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.vp_preview_content1_1).getVisibility());
        assertEquals(0xffe53935, ((ColorDrawable) preview.findViewById(R.id.iv_preview_bg).getBackground()).getColor());
        TextView text = preview.findViewById(R.id.tv_preview_show);
        assertEquals("小心地滑", text.getText().toString());
        assertEquals(0xffffffff, text.getCurrentTextColor());
        android.support.v4.view.ViewPager two = preview.findViewById(R.id.vp_content2_1_two);
        assertEquals(1, two.getAdapter().getCount());
        // Gives the pager time to lay out its page before child 0 is read.
        AppDriver.idleFor(100);
        View picture = two.getChildAt(0).findViewById(R.id.iv_edit_item_pic);
        View controls = preview.findViewById(R.id.rl_edit_head_position);
        // Each tap toggles the edit controls, which start hidden. Two taps leave them hidden and
        // the third shows them.
        picture.performClick();
        picture.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        picture.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void shareSubmitsTheLayoutForReview() {
        PreviewLayoutActivity preview = preview(programs(), "10");
        AppDriver.click(preview.findViewById(R.id.tv_edit_shareLayout));
        AppDriver.waitForToast("您的申请已提交，请耐心等待审核！");
    }

    @Test
    public void deletedLayoutIsGoneBackOnTheList() {
        HomeActivity home = programs();
        PreviewLayoutActivity preview = preview(home, "8"); // 招聘信息, shown on no screen
        AppDriver.click(preview.findViewById(R.id.tv_edit_del));
        AppDriver.waitForToast("删除成功");
        // A successful delete closes the preview.
        assertTrue(preview.isFinishing());
        LayoutAdapter before = phone(home);
        Instrumentation back = InstrumentationRegistry.getInstrumentation();
        // Stop, restart and start is the sequence an activity gets when the user comes back to it.
        back.callActivityOnStop(home);
        back.callActivityOnRestart(home);
        back.callActivityOnStart(home);
        // The reload builds a new adapter. Requiring a different one keeps the pre-delete list
        // from passing the check.
        AppDriver.waitFor(() -> phone(home) != before && phone(home).getCount() > 0);
        for (int i = 0; i < phone(home).getCount(); i++) {
            assertFalse(phone(home).getLayoutBean(i).getId().equals("8"));
        }
    }

    @Test
    public void layoutInUseIsNotDeleted() {
        PreviewLayoutActivity preview = preview(programs(), "1"); // shown on device 3, which is offline
        AppDriver.click(preview.findViewById(R.id.tv_edit_del));
        AppDriver.waitForToast("该布局正在被使用，不能删除");
        // A refused delete leaves the preview open.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void publishFromThePcTabToAScreenForAPeriod() {
        HomeActivity home = programs();
        pcTab(home);
        int at = find(home, R.id.gv_pc_content, "12");
        grid(home, R.id.gv_pc_content).getRefreshableView().performItemClick(null, at, at);
        // Tapping a PC-tab item opens a dialog whose publish choice leads to the publish screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_publish).performClick();
        PublishLayoutActivity publish = AppDriver.next();
        ListView devices = publish.findViewById(R.id.lv_deviceList_publishLayout);
        AppDriver.waitFor(() -> devices.getAdapter() != null);
        AppDriver.click(publish.findViewById(R.id.tv_next_publishLayout));
        // Next with nothing ticked is refused with a toast, and the screen stays put.
        assertEquals("设备不能为空，请选择设备", AppDriver.toast());
        int device2 = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            String id = ((DeviceBean) devices.getAdapter().getItem(i)).getId();
            assertFalse("offline or not controllable", id.equals("3") || id.equals("4"));
            device2 = id.equals("2") ? i : device2;
        }
        devices.performItemClick(null, device2, device2);
        AppDriver.click(publish.findViewById(R.id.tv_next_publishLayout));
        RunTimeActivity runTime = AppDriver.next();
        // The run-time screen gets the ticked device ids as a string; one tick on device 2 gives
        // "2".
        assertEquals("2", runTime.getIntent().getStringExtra("devices"));
        pick(runTime, R.id.tv_date_month_start, day(0, 0, 0));
        pick(runTime, R.id.tv_date_month_end, day(30, 0, 0));
        pick(runTime, R.id.tv_date_time_start, day(0, 7, 5));
        pick(runTime, R.id.tv_date_time_end, day(0, 21, 30));
        assertEquals("07:05", ((TextView) runTime.findViewById(R.id.tv_date_time_start)).getText().toString());
        // %tF prints yyyy-MM-dd, the form the end-date field shows. Calendar.add carries the 30
        // days across month ends.
        assertEquals(String.format("%tF", day(30, 0, 0)),
                ((TextView) runTime.findViewById(R.id.tv_date_month_end)).getText().toString());
        HomeActivity again = publishAndGoHome(runTime);
        // Opening Programs again reloads the lists, so the new use count is read.
        AppDriver.click(again.findViewById(R.id.txt_programe));
        assertEquals(1, pcTab(again).getLayoutBean(find(again, R.id.gv_pc_content, "12")).getUsecount()); // now shown
    }

    @Test
    public void publishFromADeviceRowRefusesBadPeriods() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        AppDriver.click(home.findViewById(R.id.layout_online)); // the online devices, whose rows can publish
        ListView rows = home.findViewById(R.id.lv_deviceList);
        AppDriver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows are matched by the device number they display.
            if ("YB17050001".equals(((TextView) row.findViewById(R.id.tv_deviceNo)).getText().toString())) {
                row.findViewById(R.id.btn_device_publish).performClick();
            }
        }
        SelectLayoutActivity select = AppDriver.next();
        AdapterView<?> layouts = select.findViewById(R.id.gv_layout_select);
        AppDriver.waitFor(() -> layouts.getAdapter() != null);
        int at = 0;
        // The select grid is searched without paging, so layout 13 must be among what it first
        // loads.
        while (!"13".equals(((LayoutBean) layouts.getAdapter().getItem(at)).getId())) {
            at++;
        }
        layouts.performItemClick(null, at, at);
        AppDriver.click(select.findViewById(R.id.tv_ensure_select));
        RunTimeActivity runTime = AppDriver.next();
        assertEquals("13", runTime.getIntent().getStringExtra("layoutId"));
        assertEquals("1", runTime.getIntent().getStringExtra("devices"));

        // An end of 09:00 before a start of 20:00 on the same day is refused.
        pick(runTime, R.id.tv_date_time_start, day(0, 20, 0));
        pick(runTime, R.id.tv_date_time_end, day(0, 9, 0));
        AppDriver.click(runTime.findViewById(R.id.tv_runTime_ok));
        assertEquals("关闭时间不能小于运行时间", AppDriver.toast());
        // Moving the start to 08:00 clears the time error, so the next toast comes from the date
        // check.
        pick(runTime, R.id.tv_date_time_start, day(0, 8, 0));
        pick(runTime, R.id.tv_date_month_start, day(-1, 0, 0));
        AppDriver.click(runTime.findViewById(R.id.tv_runTime_ok));
        assertEquals("开始日期不能小于当前日期", AppDriver.toast());
        // The start is later than the end here.
        pick(runTime, R.id.tv_date_month_start, day(2, 0, 0));
        pick(runTime, R.id.tv_date_month_end, day(1, 0, 0));
        AppDriver.click(runTime.findViewById(R.id.tv_runTime_ok));
        assertEquals("停止日期不能小于开始日期", AppDriver.toast());
        // This period is valid: today+2 to today+9, from 08:00 to 09:00.
        pick(runTime, R.id.tv_date_month_end, day(9, 0, 0));
        assertTrue(publishAndGoHome(runTime) instanceof HomeActivity);
    }
}
