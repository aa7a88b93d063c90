package com.calleto.yunbiaocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.activity.HomeActivity;
import com.calleto.yunbiaocontrol.activity.PreviewLayoutActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;
import com.calleto.yunbiaocontrol.bean.LayoutBean;
import com.calleto.yunbiaocontrol.view.DragTextView;
import com.calleto.yunbiaocontrol.view.EtDragTextView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The layout designer, as sunli (data.json; no other test uses sunli): layout 70 "甜品店",
 * pictures 701 cake.jpg, 702 coffee.jpg, music 703 钢琴曲.mp3, 704 小提琴.mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignerTest {
    /**
     * Saved picture and music paths are this prefix plus the file name.
     */
    static final String FILES = "http://www.signage.example/files/u/sunli/";

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickIn(Dialog dialog, int id) {
        AppDriver.click(dialog.findViewById(id));
    }

    /** Waits for what the save's result shows on the main thread. */
    static Dialog waitForDialog(Dialog old) throws InterruptedException {
        // The result dialog is a new one, so waiting for any dialog other than old avoids reading
        // the one just used.
        AppDriver.waitFor(() -> dialog() != old && dialog().isShowing());
        return dialog();
    }

    /** True once no save's upload thread is left running. */
    static boolean uploadsEnded() {
        // Matches the class name UploadTask in any frame; renaming that class makes this true at
        // once.
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("UploadTask"));
    }

    /** In a picker: taps the row (newest first; a list view counts its header) and confirms. */
    static void pick(Activity picker, int listId, int position, int okId) {
        AdapterView<?> list = ((PullToRefreshAdapterViewBase<?>) picker.findViewById(listId)).getRefreshableView();
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // For pictures (a grid, no header) 0 is coffee.jpg and 1 cake.jpg; for music (a list with
        // a header) 1 is 小提琴.mp3 and 2 钢琴曲.mp3.
        list.performItemClick(null, position, position);
        AppDriver.click(picker.findViewById(okId));
        assertTrue(picker.isFinishing());
    }

    /** A finger put down on the view, moved by dx/dy and lifted (a tap when it hardly moves). */
    static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, 0));
        // All three events share time 0; the 100 ms of looper time runs what the release posts.
        AppDriver.idleFor(100);
    }

    /** In the colour picker: taps swatch i (2 blue, 6 red) and confirms. */
    static void pickColour(int i) {
        AlertDialog picker = (AlertDialog) dialog();
        // android.R.id.custom holds the picker's frame; its first child is the grid of swatches.
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) content.getChildAt(0)).getChildAt(i).performClick();
        AppDriver.click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Dialog open(Activity screen, int buttonId) {
        AppDriver.click(screen.findViewById(buttonId));
        return dialog();
    }

    static void type(Activity screen, int buttonId, String text) {
        Dialog input = open(screen, buttonId);
        ((EditText) input.findViewById(R.id.dialog_edittext)).setText(text);
        clickIn(input, R.id.tv_ok);
    }

    static AddLayoutActivity newLayout() {
        AppDriver.click(AppDriver.login("sunli", "sl135790").findViewById(R.id.tv_newLayout));
        return AppDriver.next();
    }

    /** Saves under a name; returns the dialog the upload thread shows. */
    static Dialog saveAs(AddLayoutActivity add, String name) throws InterruptedException {
        Dialog save = open(add, R.id.tv_layout_save);
        ((EditText) save.findViewById(R.id.et_save_file)).setText(name);
        clickIn(save, R.id.tv_save_true);
        return waitForDialog(save);
    }

    /** Opens the layout named from the Programs tab's phone layouts. */
    static PreviewLayoutActivity preview(HomeActivity home, String name) {
        AppDriver.click(home.findViewById(R.id.txt_programe));
        AdapterView<?> grid = ((PullToRefreshAdapterViewBase<?>) home.findViewById(R.id.gv_phone_content)).getRefreshableView();
        AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((LayoutBean) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
            }
        }
        PreviewLayoutActivity preview = AppDriver.next();
        AppDriver.waitFor(() -> preview.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        return preview;
    }

    /** The intent the preview's tv_edit_edit hands the editor (next() starts it). */
    static Intent editorIntent(PreviewLayoutActivity preview) {
        AppDriver.click(preview.findViewById(R.id.tv_edit_edit));
        // Peeked, not taken, so next() can still start the editor from it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    static String extras(Intent intent, String... keys) {
        String out = "";
        for (String key : keys) {
            // A key not in the extras prints as key=null; an intent without extras throws.
            out += key + "=" + intent.getExtras().get(key) + " ";
        }
        return out.trim();
    }

    /** A portrait layout from the home screen, saved (after its checks), published, listed. */
    @Test
    public void createLayoutPublishAndList() throws InterruptedException {
        HomeActivity home = AppDriver.login("sunli", "sl135790");
        AppDriver.click(home.findViewById(R.id.tv_newLayout));
        AddLayoutActivity add = AppDriver.next();
        clickIn(open(add, R.id.btn_foot_layout), R.id.iv_layoutDialog_toVer);
        clickIn(dialog(), R.id.iv_ver_1_1);
        clickIn(open(add, R.id.btn_foot_pic), R.id.iv_picDialog_add);
        pick(AppDriver.next(), R.id.gv_myPic_content, 0, R.id.btn_footPic_ok);
        clickIn(open(add, R.id.btn_foot_music), R.id.iv_musicDialog_add);
        pick(AppDriver.next(), R.id.ptrlv_my_music, 2, R.id.btn_footMusic_ok);
        Dialog save = open(add, R.id.tv_layout_save);
        clickIn(save, R.id.tv_save_true);
        // An empty name is refused on the phone with a toast.
        assertEquals("请输入布局名称", AppDriver.toast());
        ((EditText) save.findViewById(R.id.et_save_file)).setText(" ");
        clickIn(save, R.id.tv_save_true);
        // A single space passes the phone's check and reaches the server.
        AppDriver.waitForToast("上传失败，请重试");   // the server refuses a blank name

        clickIn(saveAs(add, "下午茶"), R.id.btn_publish_ok);
        // Waited for so the publish screen's intent is queued before it is read.
        AppDriver.waitFor(DesignerTest::uploadsEnded);
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(".activity.PublishLayoutActivity", publish.getComponent().getShortClassName());
        Intent edit = editorIntent(preview(home, "下午茶"));
        // The portrait layout, ver 1_1, is saved with direction 0.
        assertEquals("editID=" + publish.getStringExtra("layoutId") + " direction=0 oneContent=[" + FILES + "coffee.jpg]"
                + " musicName=钢琴曲.mp3", extras(edit, "editID", "direction", "oneContent", "musicName"));
    }

    /**
     * Layout 70 opened from its preview in the editor, its text changed, saved, previewed; on
     * a 2x screen its text opens at 10% and 50% of the 640x360 px canvas and keeps them when saved.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void editLayoutAndSave() throws InterruptedException {
        editorIntent(preview(AppDriver.login("sunli", "sl135790"), "甜品店"));
        EditorActivity editor = AppDriver.next();
        // xhdpi gives density 2 and the 640x360 px canvas; 10% of 640 is 64 and 50% of 360 is 180.
        assertEquals("64 180", EditorActivity.inputText.getLeft() + " " + EditorActivity.inputText.getTop());
        type(editor, R.id.btn_editor_foot_text, "今日特价");
        AppDriver.click(editor.findViewById(R.id.tv_editor_save));
        clickIn(waitForDialog(dialog()), R.id.btn_runtime_ok);
        AppDriver.waitFor(DesignerTest::uploadsEnded);
        PreviewLayoutActivity shown = preview(AppDriver.next(), "甜品店");
        assertEquals("今日特价", text(shown.findViewById(R.id.tv_preview_show)));
        // Saving keeps the text at the same percentages it opened with.
        assertEquals("left=10% top=50%", extras(editorIntent(shown), "left", "top"));
    }

    /** Pictures and play settings for both zones of a 2_2 layout, kept in the editor. */
    @Test
    public void picturesInBothZones() throws InterruptedException {
        AddLayoutActivity add = newLayout();
        clickIn(open(add, R.id.btn_foot_layout), R.id.iv_hor_2_2);
        // Selects zone two, so the sheet that opens next holds zone two's settings.
        AppDriver.click(add.findViewById(R.id.iv_rollTwo_horTwo));
        Dialog two = open(add, R.id.btn_foot_pic);
        // Play settings are chosen before add, because add closes the sheet.
        for (int id : new int[] {R.id.rb_autoPlay_no, R.id.rb_playTime_5, R.id.rb_change_left, R.id.iv_picDialog_add}) {
            clickIn(two, id);
        }
        pick(AppDriver.next(), R.id.gv_myPic_content, 0, R.id.btn_footPic_ok);
        AppDriver.click(add.findViewById(R.id.iv_rollTwo_horOne));
        clickIn(open(add, R.id.btn_foot_pic), R.id.iv_picDialog_add);
        pick(AppDriver.next(), R.id.gv_myPic_content, 1, R.id.btn_footPic_ok);
        clickIn(saveAs(add, "双屏展示"), R.id.btn_publish_no);

        Intent edit = editorIntent(preview(AppDriver.next(), "双屏展示"));
        // rb_autoPlay_no, rb_playTime_5 and rb_change_left come back as twoIsAutoPlay=false,
        // twoPlayTime=15 and twoImagePlayType=3.
        assertEquals("oneContent=[" + FILES + "cake.jpg] twoContent=[" + FILES + "coffee.jpg] twoIsAutoPlay=false"
                + " twoPlayTime=15 twoImagePlayType=3",
                extras(edit, "oneContent", "twoContent", "twoIsAutoPlay", "twoPlayTime", "twoImagePlayType"));
        EditorActivity editor = AppDriver.next();
        AppDriver.click(editor.findViewById(R.id.iv_rollTwo_horTwo_editor));
        Dialog second = open(editor, R.id.btn_editor_foot_pic);
        // The editor's zone-two sheet shows the one saved picture and the saved play time.
        assertEquals(1, ((RecyclerView) second.findViewById(R.id.rv_picDialog_show)).getAdapter().getItemCount());
        assertTrue(((RadioButton) second.findViewById(R.id.rb_playTime_5)).isChecked());
        clickIn(second, R.id.iv_picDialog_add);
        // Checks SecondPicDialog's rewired add button.
        assertEquals("two", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("picChoose"));
    }

    /** A picture taken out of the sheet with two quick taps; the second, on the leaving row, does nothing. */
    @Test
    public void pictureRemovedWithTwoQuickTaps() {
        AddLayoutActivity add = newLayout();
        clickIn(open(add, R.id.btn_foot_layout), R.id.iv_hor_1_1);
        clickIn(open(add, R.id.btn_foot_pic), R.id.iv_picDialog_add);
        pick(AppDriver.next(), R.id.gv_myPic_content, 0, R.id.btn_footPic_ok);
        Dialog sheet = open(add, R.id.btn_foot_pic);
        // Lets the picture list lay out its row before getChildAt(0).
        AppDriver.idleFor(100);
        View remove = ((RecyclerView) sheet.findViewById(R.id.rv_picDialog_show)).getChildAt(0).findViewById(R.id.iv_remove_pic);
        // The two taps run with no looper idle between them, so the second hits the row being
        // removed.
        remove.performClick();
        remove.performClick();
        assertEquals(0, ((CalletoApp) add.getApplication()).getFirstPictures().size());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_picDialog_no_image).getVisibility());
    }

    /** The text on both canvases: a tap opens the style dialog, drags stay inside, the place is kept. */
    @Test
    public void textStyledDraggedAndKept() throws InterruptedException {
        AddLayoutActivity add = newLayout();
        clickIn(open(add, R.id.btn_foot_layout), R.id.iv_hor_1_1);
        clickIn(open(add, R.id.btn_foot_background), R.id.civ_BgDialog_bgColor);
        pickColour(2);
        type(add, R.id.btn_foot_text, "营业中");
        DragTextView text = AddLayoutActivity.inputTextView;
        // Moves 1 px: a tap, which opens the style dialog.
        drag(text, 1, 1);
        Dialog style = dialog();
        clickIn(style, R.id.iv_textDialog_add);
        clickIn(style, R.id.civ_textDialog_tvColor);
        pickColour(6);
        assertEquals(Color.RED, text.getCurrentTextColor());
        drag(text, 1000, 1000);
        // A drag far past the edge stops with the text's right and bottom on the limits.
        assertEquals(DragTextView.maxWidth + " " + DragTextView.maxHeight, text.getRight() + " " + text.getBottom());
        drag(text, -1000, -1000);
        // From the top-left corner, 64 and 36 px; saved as 20% each, as on a 320x180 px canvas.
        drag(text, 64, 36);
        clickIn(saveAs(add, "营业时间"), R.id.btn_publish_no);

        Intent edit = editorIntent(preview(AppDriver.next(), "营业时间"));
        // One press of iv_textDialog_add gives size 31; colour 6 is red.
        assertEquals("textSize=31 textColor=#ffff0000 left=20% top=20%", extras(edit, "textSize", "textColor", "left", "top"));
        AppDriver.next();
        EtDragTextView kept = EditorActivity.inputText;
        assertEquals("64 36", kept.getLeft() + " " + kept.getTop());
        drag(kept, 1, 1);
        clickIn(dialog(), R.id.iv_textDialog_plus);
        assertEquals("30", EditorActivity.textSize);
        drag(kept, 1000, 1000);
        assertEquals(EtDragTextView.parentWidth, kept.getRight());
    }

    /** A picture from SelectBgActivity, removed again, then a colour that the preview shows. */
    @Test
    public void backgroundPictureNoneOrColour() throws InterruptedException {
        AddLayoutActivity add = newLayout();
        clickIn(open(add, R.id.btn_foot_background), R.id.iv_bgDialog_addBg);
        // Position 1 in SelectBgActivity's grid; the test checks only that a picture shows.
        pick(AppDriver.next(), R.id.ptrgv_selectBg_content, 1, R.id.btn_selectBg_ok);
        Dialog bg = open(add, R.id.btn_foot_background);
        assertEquals(View.VISIBLE, bg.findViewById(R.id.rl_bgDialog_show).getVisibility());
        clickIn(bg, R.id.iv_bgDialog_remove);
        AppDriver.click(add.findViewById(R.id.tv_layout_save));
        // With the picture removed and no colour yet, save is refused.
        assertEquals("请加入至少一张图片或背景颜色", AppDriver.toast());
        clickIn(open(add, R.id.btn_foot_background), R.id.civ_BgDialog_bgColor);
        pickColour(2);
        // Colour 2 is blue, shown at once on the canvas and later in the preview.
        assertEquals(Color.BLUE, ((ColorDrawable) AddLayoutActivity.mainLayout.getBackground()).getColor());
        clickIn(saveAs(add, "纯色背景"), R.id.btn_publish_no);
        PreviewLayoutActivity preview = preview(AppDriver.next(), "纯色背景");
        assertEquals(Color.BLUE, ((ColorDrawable) preview.findViewById(R.id.iv_preview_bg).getBackground()).getColor());
    }

    /** Layout 70's music shown in the editor, swapped for another piece, saved with it. */
    @Test
    public void backgroundMusicChosenAndSaved() throws InterruptedException {
        editorIntent(preview(AppDriver.login("sunli", "sl135790"), "甜品店"));
        EditorActivity editor = AppDriver.next();
        Dialog music = open(editor, R.id.btn_editor_foot_music);
        assertEquals("钢琴曲.mp3", text(music.findViewById(R.id.tv_musicDialog_name)));
        clickIn(music, R.id.iv_musicDialog_add);
        pick(AppDriver.next(), R.id.ptrlv_my_music, 1, R.id.btn_footMusic_ok);
        music = open(editor, R.id.btn_editor_foot_music);
        assertEquals("小提琴.mp3", text(music.findViewById(R.id.tv_musicDialog_name)));
        AppDriver.click(editor.findViewById(R.id.tv_editor_save));
        clickIn(waitForDialog(music), R.id.btn_runtime_ok);
        Intent edit = editorIntent(preview(AppDriver.next(), "甜品店"));
        // The saved path uses the server's file name, violin.mp3, not the display name.
        assertEquals("musicName=小提琴.mp3 musicPath=" + FILES + "violin.mp3", extras(edit, "musicName", "musicPath"));
    }
}
