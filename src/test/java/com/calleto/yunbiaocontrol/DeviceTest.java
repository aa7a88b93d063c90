package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.activity.AlterDeviceActivity;
import com.calleto.yunbiaocontrol.activity.CaptureActivity;
import com.calleto.yunbiaocontrol.activity.DeviceAccessActivity;
import com.calleto.yunbiaocontrol.activity.DeviceInfoActivity;
import com.calleto.yunbiaocontrol.activity.HandSetActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.SwitchSettingActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The devices tab, the screens its rows open, and binding a screen. zhangwei's devices are only read. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void tap(View parent, int id) {
        AppDriver.click(parent.findViewById(id));
    }

    private static void tap(Activity activity, int id) {
        AppDriver.click(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Capture the current adapter before running the action. The wait ends only once the list
     * holds a different adapter object, so an action that just refreshes the same adapter never
     * satisfies it.
     */
    private static void reload(ListView list, Runnable action) {
        ListAdapter old = list.getAdapter();
        action.run();
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
    }

    /** xuming's devices are the ones these tests change (data.json): 501 cleared and edited, 502 shut down, 503 bound. */
    private static HomeActivity xuming() {
        return AppDriver.login("xuming", "xm505050");
    }

    private static ListView deviceTab(HomeActivity home) {
        tap(home, R.id.txt_device);
        ListView list = home.findViewById(R.id.lv_deviceList);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Each call taps the filter again and reads from the newest popup window, so a view taken from
     * an earlier popup belongs to that earlier window.
     */
    private static <T extends View> T popup(HomeActivity home, int id) {
        tap(home, R.id.iv_filter);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The devices tab filtered to the online devices, whose rows carry the device buttons. */
    private static ListView onlineList(HomeActivity home) {
        ListView list = deviceTab(home);
        // Fetch the filter item before the reload, so that the old adapter is captured before the
        // click runs.
        View tab = popup(home, R.id.tv_device_onLine);
        reload(list, () -> AppDriver.click(tab));
        return list;
    }

    /**
     * Builds a fresh row for every position with no recycled view, so the result does not depend
     * on which rows are laid out. An empty adapter gives an empty list.
     */
    private static List<String> serials(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), R.id.tv_deviceNo));
        }
        return out;
    }

    /**
     * The serial must be listed; otherwise indexOf gives -1 and that is passed on as the position.
     */
    private static View row(ListView list, String serial) {
        return list.getAdapter().getView(serials(list).indexOf(serial), null, list);
    }

    private static String group(GridView groups, int position) {
        AppDriver.waitFor(() -> groups.getAdapter() != null);
        return text(groups.getAdapter().getView(position, null, groups), R.id.tv_device_item);
    }

    /**
     * Robolectric hands out each started intent once, so null means nothing was started since the
     * last call.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Only the support-library AlertDialog matches; a framework dialog never ends the wait. The
     * message must match before the positive button is pressed.
     */
    private static void confirm(String message) {
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        AppDriver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void listShowsMyDevicesAndFiltersByStateAndGroup() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        ListView list = deviceTab(home);
        // The tab opens on the online devices, as its header and filter say.
        assertEquals(Arrays.asList("YB17050001", "YB17050002", "YB17060004"), serials(list));
        assertEquals("前台大屏", text(row(list, "YB17050001"), R.id.tv_deviceName));
        assertEquals("2027-08-31", text(row(list, "YB17050001"), R.id.tv_expireDate));
        // The header count ends with ")", so one offline device reads "1)".
        AppDriver.waitFor(() -> text(home, R.id.tv_device_offline_num).equals("1)"));

        reload(list, () -> AppDriver.click(popup(home, R.id.tv_device_offLine)));
        assertEquals(Arrays.asList("YB17050003"), serials(list));
        ImageView state = row(list, "YB17050003").findViewById(R.id.iv_deviceStatus);
        assertEquals(R.mipmap.device_offline, shadowOf(state.getDrawable()).getCreatedFromResId());
        reload(list, () -> AppDriver.click(popup(home, R.id.tv_device_noActive)));
        assertEquals(Arrays.asList("YB17060005"), serials(list));
        TextView online = popup(home, R.id.tv_device_onLine);
        AppDriver.waitFor(() -> online.getText().toString().equals("3)"));
        reload(list, () -> AppDriver.click(online));
        assertEquals(Arrays.asList("YB17050001", "YB17050002", "YB17060004"), serials(list));

        GridView groups = popup(home, R.id.gridview_item);
        // Position 2 of the group grid shows the name with its device count, here one device.
        assertEquals("会议区(1)", group(groups, 2));
        reload(list, () -> groups.performItemClick(null, 2, 2));
        assertEquals(Arrays.asList("YB17050002"), serials(list));
        // Refreshing keeps the state chosen and shows every group again.
        reload(list, () -> tap(home, R.id.iv_refresh));
        assertEquals(Arrays.asList("YB17050001", "YB17050002", "YB17060004"), serials(list));
    }

    @Test
    public void rowButtonsFollowTheDeviceFlags() {
        HomeActivity home = AppDriver.login("zhangwei", "zw123456");
        ListView list = deviceTab(home);
        tap(row(list, "YB17060004"), R.id.tv_handset);
        // This device does not allow remote control, so its button starts nothing.
        assertNull(started());
        tap(row(list, "YB17050001"), R.id.tv_handset);
        Intent handset = started();
        assertEquals("YB17050001", handset.getStringExtra("number"));
        assertEquals("86A3F0C1B2D4", handset.getStringExtra("SerialNumber"));
        tap(row(list, "YB17050001"), R.id.tv_renew);
        Intent renew = started();
        // The renewal screen gets the value shown as "SerialNumber" to the remote control, under
        // the key "number".
        assertEquals("86A3F0C1B2D4", renew.getStringExtra("number"));
        assertEquals("1", renew.getStringExtra("id"));

        // A recycled row takes on the buttons and colours of the device it shows now.
        View recycled = row(list, "YB17050001");
        // Passing the row as the recycled view rebinds it to another device.
        list.getAdapter().getView(serials(list).indexOf("YB17060004"), recycled, list);
        tap(recycled, R.id.tv_handset);
        assertNull(started());
        list.getAdapter().getView(serials(list).indexOf("YB17050001"), recycled, list);
        // Text colour is compared as an ARGB int, so the FF alpha byte is part of the expected
        // value.
        assertEquals(0xFF2A8BE8, ((TextView) recycled.findViewById(R.id.tv_handset)).getCurrentTextColor());

        reload(list, () -> AppDriver.click(popup(home, R.id.tv_device_noActive)));
        tap(row(list, "YB17060005"), R.id.tv_renew);
        assertEquals(home.getString(R.string.user_no_power), AppDriver.toast());
        assertNull(started());
    }

    @Test
    public void detailsShowTheDeviceAndItsLogs() {
        HomeActivity home = xuming();
        tap(row(deviceTab(home), "YB17090501"), R.id.btn_device_detail);
        DeviceInfoActivity info = AppDriver.next();
        ListView logins = info.findViewById(R.id.lv_status);
        ListView renewals = info.findViewById(R.id.lv_renew);
        // The device type and both logs load separately, so wait for all three before reading any.
        AppDriver.waitFor(() -> text(info, R.id.tv_deviceType).equals("广告机")
                && logins.getAdapter() != null && renewals.getAdapter() != null);
        assertEquals("YB17090501", text(info, R.id.tv_deviceNo));
        assertEquals("横屏", text(info, R.id.tv_deviceScreen));
        View login = logins.getAdapter().getView(0, null, logins);
        assertEquals("在线", text(login, R.id.tv_deviceState));
        View renewal = renewals.getAdapter().getView(0, null, renewals);
        assertEquals("免费", text(renewal, R.id.tv_deviceRenewMoney));
        assertEquals("12个月", text(renewal, R.id.tv_deviceRenewDate));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void remoteControlSendsCommandsAndShowsTheScreensReplies() {
        HomeActivity home = xuming();
        ListView list = onlineList(home);
        tap(row(list, "YB17090502"), R.id.tv_handset);
        HandSetActivity handset = AppDriver.next();
        assertEquals("音量: 3", text(handset, R.id.tv_sound));
        tap(handset, R.id.iv_plus_handset);
        // Plus raises the volume one step, 3 to 4; mute sets it to 0.
        assertEquals("音量: 4", text(handset, R.id.tv_sound));
        tap(handset, R.id.iv_mute_handset);
        assertEquals("音量: 0", text(handset, R.id.tv_sound));

        tap(handset, R.id.tv_spaceInfo);
        AppDriver.waitFor(() -> text(handset, R.id.tv_tip).equals("磁盘信息:总容量14.6G 已用7.5G 可用7.1G"));
        tap(handset, R.id.tv_spaceClean);
        AppDriver.waitForToast("清理成功！");
        // Cleaning freed 1.5G: used drops 7.5G to 6.0G, free rises 7.1G to 8.6G, and the total
        // stays 14.6G.
        assertEquals("磁盘信息:总容量14.6G 已用6.0G 可用8.6G", text(handset, R.id.tv_tip));

        tap(handset, R.id.tv_versionInfo);
        AppDriver.waitFor(() -> text(handset, R.id.tv_tip).equals("APP版本:2.3.0"));
        tap(handset, R.id.tv_update);
        confirm("您确定要更新软件嘛!");
        tap(handset, R.id.tv_versionInfo);
        // After the confirmed update the screen reports the next version, 2.3.0 to 2.3.1.
        AppDriver.waitFor(() -> text(handset, R.id.tv_tip).equals("APP版本:2.3.1"));

        tap(handset, R.id.tv_screenShot);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_QRcode) != null);
        ImageView shot = ShadowDialog.getLatestDialog().findViewById(R.id.iv_QRcode);
        AppDriver.waitFor(() -> shot.getDrawable() != null && shot.getDrawable().getIntrinsicWidth() == 48);

        // Rotate through 90, 180 and 270 and back to 0, so the screen ends where it began. Every
        // turn asks for confirmation first.
        for (int id : new int[]{R.id.tv_screen_90, R.id.tv_screen_180, R.id.tv_screen_270, R.id.tv_screen_0}) {
            tap(handset, id);
            confirm("您确定要旋转屏幕嘛，机器需要重启!");
            assertEquals("命令发送成功！", AppDriver.toast());
        }
        tap(handset, R.id.iv_reStart_handset);
        confirm("您确定要重启嘛!");
        tap(handset, R.id.iv_off_handset);
        confirm("您确定要关机嘛!");
        // Once the screen is off it takes no more commands.
        tap(handset, R.id.iv_plus_handset);
        AppDriver.waitForToast("发送失败！");
        tap(handset, R.id.iv_return_handset);
        assertTrue(handset.isFinishing());

        reload(list, () -> tap(home, R.id.iv_refresh));
        // The screen was shut down, so a refresh drops it from the online filter.
        assertFalse(serials(list).contains("YB17090502"));
    }

    @Test
    public void clearingRemovesTheSubtitleAndTheLayout() {
        HomeActivity home = xuming();
        // One row view serves both taps; clearing the subtitle does not rebuild it.
        View device = row(onlineList(home), "YB17090501");
        tap(device, R.id.btn_device_deleteTitle);
        AppDriver.waitForToast("字幕清除成功");
        tap(device, R.id.btn_device_deleteLayout);
        AppDriver.waitForToast("布局清除成功");
    }

    @Test
    public void scheduleScreenFillsItsTimeLabels() {
        HomeActivity home = xuming();
        tap(row(onlineList(home), "YB17090501"), R.id.btn_device_restart);
        SwitchSettingActivity schedule = AppDriver.next();
        tap(schedule, R.id.tv_info_shSet);
        // Item 1 of the mode dialog is the custom schedule, which swaps the everyday layout for
        // the custom one.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("自定义", text(schedule, R.id.tv_info_shSet));
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.layout_custom).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.layout_evervDay).getVisibility());

        tap(schedule, R.id.tv_startTime1_workday);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The label pads both fields to two digits: 7 and 5 read "07:05".
        picker.updateTime(7, 5);
        AppDriver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("07:05", text(schedule, R.id.tv_startTime1_workday));
        // Saving stays disabled until the switch is turned on.
        assertFalse(schedule.findViewById(R.id.tv_ensure_shSet).isEnabled());
        tap(schedule, R.id.tb_onoff_shSet);
        assertTrue(schedule.findViewById(R.id.tv_ensure_shSet).isEnabled());
    }

    @Test
    public void editRenamesTheDeviceAndMovesItToAnotherGroup() {
        HomeActivity home = xuming();
        ListView list = onlineList(home);
        tap(row(list, "YB17090501"), R.id.btn_device_edit);
        AlterDeviceActivity edit = AppDriver.next();
        EditText name = edit.findViewById(R.id.et_deviceName_alter);
        Spinner groups = edit.findViewById(R.id.sp_menu_alter);
        AppDriver.waitFor(() -> name.getText().length() > 0);
        assertEquals("展厅", groups.getSelectedItem());
        // A name of only spaces counts as empty.
        name.setText(" ");
        tap(edit, R.id.btn_save_alterDevice);
        assertEquals("设备名称不能为空", AppDriver.toast());

        name.setText("展厅迎宾屏");
        // Group 2 of the spinner is the one that then shows two devices at grid position 2.
        groups.setSelection(2);
        tap(edit, R.id.btn_save_alterDevice);
        AppDriver.waitForToast("修改成功！");
        assertTrue(edit.isFinishing());
        reload(list, () -> tap(home, R.id.iv_refresh));
        assertEquals("展厅迎宾屏", text(row(list, "YB17090501"), R.id.tv_deviceName));
        assertEquals("仓库(2)", group(popup(home, R.id.gridview_item), 2));
    }

    @Test
    public void bindingBySerialNumberAddsTheScreenToMyDevices() {
        HomeActivity home = xuming();
        tap(home, R.id.rl_scanTobind);
        DeviceAccessActivity access = AppDriver.next();
        type(access, R.id.et_serialNumber_access, "YB17090503");
        type(access, R.id.et_deviceName_access, "前台迎宾屏");
        tap(access, R.id.btn_bind_access);
        AppDriver.waitForToast("绑定成功！");
        assertTrue(access.isFinishing());

        ListView list = deviceTab(home);
        // A newly bound screen is not yet activated, so it appears only under that filter.
        reload(list, () -> AppDriver.click(popup(home, R.id.tv_device_noActive)));
        assertEquals("前台迎宾屏", text(row(list, "YB17090503"), R.id.tv_deviceName));
        AppDriver.waitFor(() -> text(home, R.id.tv_device_noActive_num).equals("1)"));
    }

    @Test
    public void scanningAQrCodeOpensBindingWithItsNumber() throws Exception {
        HomeActivity home = xuming();
        tap(home, R.id.iv_scan);
        CaptureActivity capture = AppDriver.next();
        // The surface is never really created here, so its callbacks are called by hand to start
        // the camera path.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_capture)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertFalse(capture.isFinishing());
        // An NV21 frame holds width*height luminance bytes plus half as many chroma bytes:
        // 320*240*3/2 = 115200.
        int width = 320, height = 240;
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the 76800 luminance bytes are set to white. A blank frame holds no code, so nothing
        // is started.
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        capture.onPreviewFrame(frame, camera);
        assertNull(started());

        // The Y plane of an NV21 frame is the picture's luminance: dark modules 0, light 255.
        BitMatrix code = new QRCodeWriter().encode("YB17080008", BarcodeFormat.QR_CODE, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luminance is row-major: pixel (x, y) sits at y*width + x.
                frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 0xff);
            }
        }
        capture.onPreviewFrame(frame, camera);
        assertTrue(capture.isFinishing());
        assertEquals("YB17080008", text(AppDriver.next(), R.id.et_serialNumber_access));
    }

    @Test
    public void bindingRefusesBlanksAndTakenSerials() {
        HomeActivity home = xuming();
        tap(home, R.id.rl_scanTobind);
        DeviceAccessActivity access = AppDriver.next();
        tap(access, R.id.btn_bind_access);
        // The serial is checked before the name, and both before the server is asked.
        assertEquals("设备序列号不能为空", AppDriver.toast());
        type(access, R.id.et_serialNumber_access, "YB17050001");
        tap(access, R.id.btn_bind_access);
        assertEquals("设备名称不能为空", AppDriver.toast());
        type(access, R.id.et_deviceName_access, "别人的屏");
        tap(access, R.id.btn_bind_access);
        AppDriver.waitForToast("绑定失败！序列号无效或设备已被绑定");
        // A refused bind keeps the screen open so the input can be corrected.
        assertFalse(access.isFinishing());
    }

    @Test
    public void userWithoutPowerCannotScanOrBind() {
        // This account lacks the power to scan or bind: binding shows a toast and scanning starts
        // nothing.
        HomeActivity home = AppDriver.login("wangqiang", "wq112233");
        tap(home, R.id.rl_scanTobind);
        assertEquals(home.getString(R.string.user_no_power), AppDriver.toast());
        tap(home, R.id.iv_scan);
        assertNull(started());
    }
}
