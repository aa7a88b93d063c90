/*
 * Builds the picture-choice dialog for the first split screen. The dialog sits at the bottom and
 * spans the full width. Three tab buttons switch which of three panels is visible, and three radio
 * groups read and write the first-screen playback settings stored as static strings on
 * AddLayoutActivity. Settings go both ways: at creation checkRadio pre-checks the button whose
 * string matches the current static, and each group's listener writes the new choice back at once,
 * with no confirm step. The add icon opens FootPicActivity tagged "one", and a horizontal
 * RecyclerView lists the application's first picture list, showing the empty-state text when that
 * list is empty.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.adapter.AddLayoutPicAdapter;
import com.calleto.yunbiaocontrol.app.CalletoApp;

/**
 * Holds no state of its own: everything create builds lives in locals captured by the listeners or
 * in AddLayoutActivity statics.
 */
public class PicChooseOneDialog {

    /**
     * The context must be one whose application object is a CalletoApp, or the cast near the end
     * throws ClassCastException; it is also used to start FootPicActivity, so it should be an
     * Activity.
     */
    public static Dialog create(final Context context){

        // The same style is passed again as the window animation below, so both the dialog's theme
        // and its show/hide animation come from R.style.DialogStyle.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // Inflated with a null parent, so the root's own layout size is dropped and the window
        // attributes set below decide the dialog's size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pic,null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        // Clearing the decor view's padding lets the MATCH_PARENT width reach the screen edges
        // instead of stopping at the theme's inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Changes to the object from getAttributes take effect only when it is passed back through
        // setAttributes.
        window.setAttributes(lp);

        // Every findViewById below searches this content view, so it must be set first or those
        // lookups return null and the casts and listener calls fail.
        dialog.setContentView(view);

        final Button btnImage = (Button)dialog.findViewById(R.id.btn_picDialog_image);
        final Button btnPlay = (Button)dialog.findViewById(R.id.btn_picDialog_play);
        final Button btnChange = (Button)dialog.findViewById(R.id.btn_picDialog_change);

        final RelativeLayout rlImage = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_image);
        final RelativeLayout rlPlay = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_play);
        final RelativeLayout rlChange = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_change);

        final ImageView ivAdd = (ImageView)dialog.findViewById(R.id.iv_picDialog_add);
        final TextView tvNoImage = (TextView)dialog.findViewById(R.id.tv_picDialog_no_image);

        // The three tab listeners make a hand-built tab bar: the clicked button turns white and
        // the other two light gray (#DEDEDE), and its panel becomes VISIBLE while the other two
        // become GONE, so hidden panels take no space in the WRAP_CONTENT window. Before any
        // click, the layout decides which panel shows.
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnPlay.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnChange.setBackgroundColor(Color.parseColor("#DEDEDE"));

                rlImage.setVisibility(View.VISIBLE);
                rlPlay.setVisibility(View.GONE);
                rlChange.setVisibility(View.GONE);

            }
        });
        // Same pattern as the image tab, with the play-settings panel as the visible one.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnImage.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnPlay.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnChange.setBackgroundColor(Color.parseColor("#DEDEDE"));

                rlImage.setVisibility(View.GONE);
                rlPlay.setVisibility(View.VISIBLE);
                rlChange.setVisibility(View.GONE);

            }
        });
        // Same pattern, with the change-effect panel as the visible one.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnImage.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnPlay.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnChange.setBackgroundColor(Color.parseColor("#FFFFFF"));

                rlImage.setVisibility(View.GONE);
                rlPlay.setVisibility(View.GONE);
                rlChange.setVisibility(View.VISIBLE);

            }
        });

        RadioGroup rgAutoPlay = (RadioGroup)dialog.findViewById(R.id.rg_autoPlay);
        RadioGroup rgPlayTime = (RadioGroup)dialog.findViewById(R.id.rg_playTime);
        RadioGroup rgChange = (RadioGroup)dialog.findViewById(R.id.rg_change);


        final RadioButton rbAutoPlayYes = (RadioButton)dialog.findViewById(R.id.rb_autoPlay_yes);
        final RadioButton rbAutoPlayNo = (RadioButton)dialog.findViewById(R.id.rb_autoPlay_no);

        // The suffixes in these button names differ from the values they store: rbPlayTime1 maps
        // to "5", rbPlayTime3 to "10", rbPlayTime5 to "15", rbPlayTime7 to "20" and rbPlayTime9 to
        // "25".
        final RadioButton rbPlayTime1 = (RadioButton)dialog.findViewById(R.id.rb_playTime_1);
        final RadioButton rbPlayTime3 = (RadioButton)dialog.findViewById(R.id.rb_playTime_3);
        final RadioButton rbPlayTime5 = (RadioButton)dialog.findViewById(R.id.rb_playTime_5);
        final RadioButton rbPlayTime7 = (RadioButton)dialog.findViewById(R.id.rb_playTime_7);
        final RadioButton rbPlayTime9 = (RadioButton)dialog.findViewById(R.id.rb_playTime_9);

        final RadioButton rbChangeNo = (RadioButton)dialog.findViewById(R.id.rb_change_no);
        final RadioButton rbChangeVer = (RadioButton)dialog.findViewById(R.id.rb_change_ver);
        final RadioButton rbChangeEnlarge = (RadioButton)dialog.findViewById(R.id.rb_change_enlarge);
        final RadioButton rbChangeLeft = (RadioButton)dialog.findViewById(R.id.rb_change_left);
        final RadioButton rbChangeRight = (RadioButton)dialog.findViewById(R.id.rb_change_right);
        final RadioButton rbChangeRotate = (RadioButton)dialog.findViewById(R.id.rb_change_rotate);

        //设置文本头
        TextView tvPicHead = (TextView)dialog.findViewById(R.id.tv_pic_head);
        tvPicHead.setText("选择图片(分屏一)");

        // The pre-checks run before any checked-change listener is attached, so setting the
        // initial selection does not write back to the statics. If a static holds a string no
        // button matches, say playTime "30", no button in that group starts checked.
        checkRadio(rbAutoPlayYes,AddLayoutActivity.isAutoPlay,"true");
        checkRadio(rbAutoPlayNo,AddLayoutActivity.isAutoPlay,"false");
        checkRadio(rbPlayTime1,AddLayoutActivity.playTime,"5");
        checkRadio(rbPlayTime3,AddLayoutActivity.playTime,"10");
        checkRadio(rbPlayTime5,AddLayoutActivity.playTime,"15");
        checkRadio(rbPlayTime7,AddLayoutActivity.playTime,"20");
        checkRadio(rbPlayTime9,AddLayoutActivity.playTime,"25");
        checkRadio(rbChangeNo,AddLayoutActivity.imagePlayType,"0");
        checkRadio(rbChangeVer,AddLayoutActivity.imagePlayType,"1");
        checkRadio(rbChangeEnlarge,AddLayoutActivity.imagePlayType,"2");
        checkRadio(rbChangeLeft,AddLayoutActivity.imagePlayType,"3");
        checkRadio(rbChangeRight,AddLayoutActivity.imagePlayType,"4");
        checkRadio(rbChangeRotate,AddLayoutActivity.imagePlayType,"5");

        // The checked id is compared with each button's id and a fixed string is assigned to the
        // shared static, so any code reading AddLayoutActivity.isAutoPlay afterwards sees the
        // change. When the group is cleared it reports -1, no branch matches, and the value stays
        // as it was.
        rgAutoPlay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbAutoPlayYes.getId())
                    AddLayoutActivity.isAutoPlay = "true";
                else if(i == rbAutoPlayNo.getId())
                    AddLayoutActivity.isAutoPlay = "false";
            }
        });
        // Tapping rbPlayTime5 passes its id as i, so the third branch runs and playTime becomes
        // "15".
        rgPlayTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == rbPlayTime1.getId())
                    AddLayoutActivity.playTime = "5";
                else if(i == rbPlayTime3.getId())
                    AddLayoutActivity.playTime = "10";
                else if(i == rbPlayTime5.getId())
                    AddLayoutActivity.playTime = "15";
                else if(i == rbPlayTime7.getId())
                    AddLayoutActivity.playTime = "20";
                else if(i == rbPlayTime9.getId())
                    AddLayoutActivity.playTime = "25";
            }
        });
        // Buttons map in order, from rbChangeNo to rbChangeRotate, onto the strings "0" to "5",
        // which are the same codes the checkRadio calls above compare against.
        rgChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == rbChangeNo.getId())
                    AddLayoutActivity.imagePlayType = "0";
                else if(i == rbChangeVer.getId())
                    AddLayoutActivity.imagePlayType = "1";
                else if(i == rbChangeEnlarge.getId())
                    AddLayoutActivity.imagePlayType = "2";
                else if(i == rbChangeLeft.getId())
                    AddLayoutActivity.imagePlayType = "3";
                else if(i == rbChangeRight.getId())
                    AddLayoutActivity.imagePlayType = "4";
                else if(i == rbChangeRotate.getId())
                    AddLayoutActivity.imagePlayType = "5";
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picChoose extra "one" tags the request with the first screen; the
                // second-screen dialog sends "two" through the same extra.
                Intent intent = new Intent(context, FootPicActivity.class);
                intent.putExtra("picChoose","one");
                context.startActivity(intent);
                // Dismisses whatever dialog AddLayoutActivity.picturePickerDialog holds, not the
                // local dialog reference. A tap throws NullPointerException if that static is null
                // at that moment.
                AddLayoutActivity.picturePickerDialog.dismiss();

            }
        });

        //适配器
        RecyclerView rvShow = (RecyclerView)dialog.findViewById(R.id.rv_picDialog_show);
        //设置布局管理器
        rvShow.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        //设置适配器
        CalletoApp app = (CalletoApp)context.getApplicationContext();
        // The adapter gets tvNoImage along with the first picture list, so the empty-state view
        // stays reachable from the adapter after this method returns.
        rvShow.setAdapter(new AddLayoutPicAdapter(context,app.getFirstPictures(),tvNoImage));

        // Only the empty case is set here: an empty list makes tvNoImage VISIBLE, and otherwise
        // its visibility stays as the layout declares.
        if(app.getFirstPictures().size() == 0)
            tvNoImage.setVisibility(View.VISIBLE);
        // The dialog comes back unshown; the caller must call show() on it.
        return dialog;
    }

    /**
     * Checks radioButton only when judge equals trueString and never unchecks it, so clearing the
     * other buttons is left to the RadioGroup's single selection. judge must be non-null or equals
     * throws NullPointerException, and the match is exact and case-sensitive, so "True" does not
     * select the "true" button.
     */
    public static void checkRadio(RadioButton radioButton,String judge,String trueString){

        if(judge.equals(trueString))
            radioButton.setChecked(true);

    }
}
