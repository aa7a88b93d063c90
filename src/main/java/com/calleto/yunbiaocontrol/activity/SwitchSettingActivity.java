/*
 * Screen for setting on/off time windows: the user picks either an every-day schedule or a custom
 * schedule split into workday and weekend. Each schedule has a first time window and an optional
 * second one that can be shown or removed. Clicks on every listed id go to one onClick switch.
 * Depending on the id, it opens a 24-hour TimePickerDialog that writes the picked time back into
 * the clicked label, shows or hides an optional row, or opens the mode chooser. The chooser
 * controls which of the two schedule layouts is visible, and the switch state controls whether the
 * confirm button is enabled.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_switchsetting)
public class SwitchSettingActivity extends BaseActivity {
    /**
     * Its checked state decides in onClick whether ensureButton is enabled; initViews starts it
     * unchecked.
     */
    @ViewInject(R.id.tb_onoff_shSet)
    private ToggleButton toggleOnOff;
    @ViewInject(R.id.tv_info_shSet)
    private TextView infoText;
    /**
     * everyDayLayout and customLayout are shown one at a time by showModeChooser.
     */
    @ViewInject(R.id.layout_evervDay)
    private LinearLayout everyDayLayout;
    /**
     * Optional second every-day window; iv_add_evervDay shows it and iv_delete__everyDay hides it
     * with GONE.
     */
    @ViewInject(R.id.layout_add_everyDay)
    private RelativeLayout addEveryDayLayout;
    @ViewInject(R.id.layout_custom)
    private LinearLayout customLayout;
    /**
     * Optional second workday and weekend windows; each is paired with its add icon below, which
     * is hidden while its window is showing.
     */
    @ViewInject(R.id.layout_workday)
    private RelativeLayout workdayLayout;
    @ViewInject(R.id.layout_weekend)
    private RelativeLayout weekendLayout;
    @ViewInject(R.id.iv_add_workday)
    private ImageView addWorkdayIcon;
    @ViewInject(R.id.iv_add_weekend)
    private ImageView addWeekendIcon;
    @ViewInject(R.id.tv_ensure_shSet)
    private TextView ensureButton;

    /**
     * Held so the single-choice listener can dismiss the chooser; replaced each time
     * showModeChooser runs.
     */
    private AlertDialog dialog;


    /**
     * Every id here needs a case in the switch below, or its click does nothing; ids that reach a
     * time picker case are cast to TextView, so they must name TextViews in the layout.
     */
    @Event({R.id.iv_return_shSet,R.id.tb_onoff_shSet,R.id.tv_info_shSet,
            R.id.iv_right_shSet,R.id.tv_startTime1_evervDay,
            R.id.tv_endtime1_evervDay,R.id.iv_add_evervDay,
            R.id.tv_starttime2_everyDay,R.id.tv_endtime2_everyDay,
            R.id.iv_delete__everyDay,R.id.tv_startTime1_workday,
            R.id.tv_endtime1_workday,R.id.iv_add_workday,
            R.id.tv_starttime2_workday,R.id.tv_endtime2_workday,
            R.id.iv_delete__workday,R.id.tv_starttime1_weekend,
            R.id.tv_endtime1_weekend,R.id.iv_add_weekend,
            R.id.tv_starttime2_weekend,R.id.tv_endtime2_weekend,
            R.id.iv_delete_weekend})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_return_shSet:
                finish();
                break;
            // Reads the state after the click has already flipped it: unchecked disables
            // ensureButton and swaps in the disabled background, checked re-enables it with the
            // normal background.
            case R.id.tb_onoff_shSet:
                if(!toggleOnOff.isChecked()){
                    ensureButton.setEnabled(false);
                    ensureButton.setBackgroundResource(R.mipmap.bg_round_disable);
                }else {
                    ensureButton.setEnabled(true);
                    ensureButton.setBackgroundResource(R.mipmap.iv_login_bj);
                }
                break;
            // The info label and the arrow beside it both open the same mode chooser.
            case R.id.tv_info_shSet:
            case R.id.iv_right_shSet:
                showModeChooser();
                break;
            // Each time case keeps the clicked label in a final local so the listener can write to
            // it later, and opens a 24-hour picker at a preset hour (8:00 for first starts, 18:00
            // for ends, 12:00 for second workday and weekend starts); the picker does not read the
            // label's current text, so it always opens at the preset.
            case R.id.tv_startTime1_evervDay:
                final TextView tvstartTime1=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-pads both parts, so hour 9 and minute 5 give "09:05", and hour 18
                        // with minute 0 gives "18:00".
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime1.setText(time);
                    }
                }, 8, 0, true).show();
                break;
            case R.id.tv_endtime1_evervDay:
                final TextView tvendTime1=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime1.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            // Only shows the second row; unlike the workday and weekend cases, no add icon is
            // hidden here.
            case R.id.iv_add_evervDay:
                addEveryDayLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_starttime2_everyDay:
                final TextView tvstartTime2=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime2.setText(time);
                    }
                }, 8, 0, true).show();
                break;
            case R.id.tv_endtime2_everyDay:
                final TextView tvendTime2=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime2.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            // GONE takes the row out of the layout, but its labels keep whatever times were set,
            // so showing it again shows the old values.
            case R.id.iv_delete__everyDay:
                addEveryDayLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_startTime1_workday:
                final TextView tvstartTime1wd=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime1wd.setText(time);
                    }
                }, 8, 0, true).show();
                break;
            case R.id.tv_endtime1_workday:
                final TextView tvendTime1wd=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime1wd.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            // INVISIBLE hides the add icon but keeps its space in the layout while the second
            // window appears; the delete case below reverses both.
            case R.id.iv_add_workday:
                workdayLayout.setVisibility(View.VISIBLE);
                addWorkdayIcon.setVisibility(View.INVISIBLE);
                break;
            // The second workday start opens at 12:00 rather than 8:00.
            case R.id.tv_starttime2_workday:
                final TextView tvstartTime2wd=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime2wd.setText(time);
                    }
                }, 12, 0, true).show();
                break;
            case R.id.tv_endtime2_workday:
                final TextView tvendTime2wd=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime2wd.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            case R.id.iv_delete__workday:
                workdayLayout.setVisibility(View.GONE);
                addWorkdayIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_starttime1_weekend:
                final TextView tvstartTime1we=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime1we.setText(time);
                    }
                }, 8, 0, true).show();
                break;
            case R.id.tv_endtime1_weekend:
                final TextView tvendTime1we=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime1we.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            // Same pairing as the workday case: show the second weekend window and hide its add
            // icon.
            case R.id.iv_add_weekend:
                weekendLayout.setVisibility(View.VISIBLE);
                addWeekendIcon.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_starttime2_weekend:
                final TextView tvstartTime2we=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvstartTime2we.setText(time);
                    }
                }, 12, 0, true).show();
                break;
            case R.id.tv_endtime2_weekend:
                final TextView tvendTime2we=(TextView)view;
                new TimePickerDialog(SwitchSettingActivity.this, new TimePickerDialog.OnTimeSetListener() { // 时间事件监听器类类
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time=String.format("%02d",hourOfDay)+":"+String.format("%02d",minute);
                        tvendTime2we.setText(time);
                    }
                }, 18, 0, true).show();
                break;
            case R.id.iv_delete_weekend:
                weekendLayout.setVisibility(View.GONE);
                addWeekendIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts the screen in the off state: toggle unchecked and not clickable, and confirm button
     * disabled, not clickable and drawn with the disabled background.
     */
    @Override
    protected void initViews() {
        toggleOnOff.setClickable(false);
        toggleOnOff.setChecked(false);
        ensureButton.setEnabled(false);
        ensureButton.setClickable(false);
        ensureButton.setBackgroundResource(R.mipmap.bg_round_disable);
    }
    /**
     * Builds a new single-choice dialog on each call, with the first option preselected whichever
     * mode is shown now. Picking an option copies its text into infoText, shows the matching
     * layout and hides the other, and then closes the dialog at once, so no confirm button is
     * needed.
     */
    public void showModeChooser(){
        final String[] modes={"每天","自定义"};
        AlertDialog.Builder builder=new AlertDialog.Builder(SwitchSettingActivity.this);
        builder.setTitle("设置");
        builder.setSingleChoiceItems(modes, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                infoText.setText(modes[i]);
                // Compares by text, so the first entry selects the every-day layout and any other
                // entry selects the custom one.
                if(modes[i].equals("每天")){
                    everyDayLayout.setVisibility(View.VISIBLE);
                    customLayout.setVisibility(View.GONE);
                }else{
                    everyDayLayout.setVisibility(View.GONE);
                    customLayout.setVisibility(View.VISIBLE);
                }
                // dialog is assigned before show(), so it is already set by the time a click can
                // reach this listener.
                dialog.dismiss();
            }
        });
        dialog=builder.create();
        dialog.show();
    }
}
