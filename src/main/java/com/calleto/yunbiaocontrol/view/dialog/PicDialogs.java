/*
 * Builds a full-width dialog anchored to the bottom of the screen for setting up the pictures of
 * the first split screen. Three tab buttons switch which of three panels is visible. The radio
 * groups start checked from the static EditorActivity fields oneIsAutoPlay, onePlayTime and
 * oneImagePlayType, and their listeners write each new choice straight back to those fields as
 * strings. The add icon starts FootPicActivity and dismisses EditorActivity.photoDialog. A
 * horizontal list shows the application's first picture list, with a label shown when that list is
 * empty.
 */
package com.calleto.yunbiaocontrol.view.dialog;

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
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.adapter.AddLayoutPicAdapter;
import com.calleto.yunbiaocontrol.app.CalletoApp;

public class PicDialogs {
    /**
     * Returns the dialog without showing it; the caller shows it. Each call inflates a fresh
     * layout and attaches new listeners. The settings it edits are static fields of
     * EditorActivity, so any two dialogs built here edit the same values. Those fields must be
     * non-null before the call, because checkMatchingRadio calls equals on them.
     */
    public static Dialog createPicDialog(final Context context){
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        //创建视图
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_pic, null);
        //获取窗体
        final Window window = dialog.getWindow();
        //设置窗体基本为底部
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        //设置内边距为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Changes to these window attributes take effect only once they are passed back through
        // setAttributes below. Zero decor padding together with MATCH_PARENT width lets the sheet
        // span the whole screen width, and WRAP_CONTENT height lets it size itself to its content.
        WindowManager.LayoutParams params = window.getAttributes() ;
        //设置宽度，高度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //设置视图
        dialog.setContentView(v);
        // These lookups must follow setContentView, because Dialog.findViewById searches the
        // content view and returns null before one is set.
        final Button btnImage = (Button) dialog.findViewById(R.id.btn_picDialog_image);
        final Button btnPlay = (Button) dialog.findViewById(R.id.btn_picDialog_play);
        final Button btnChange = (Button) dialog.findViewById(R.id.btn_picDialog_change);
        final RelativeLayout layoutImage = (RelativeLayout) dialog.findViewById(R.id.rl_picDialog_image);
        final RelativeLayout layoutPlay = (RelativeLayout) dialog.findViewById(R.id.rl_picDialog_play);
        final RelativeLayout layoutChange = (RelativeLayout) dialog.findViewById(R.id.rl_picDialog_change);
        ImageView addImage = (ImageView) dialog.findViewById(R.id.iv_picDialog_add);
        final TextView noImageText = (TextView) dialog.findViewById(R.id.tv_picDialog_no_image);
        //图片
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab pattern shared by all three buttons: the active tab turns white (#FFFFFF)
                // and the other two grey (#DEDEDE). One panel is VISIBLE and the other two are
                // GONE, so hidden panels take up no space.
                btnImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnPlay.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnChange.setBackgroundColor(Color.parseColor("#DEDEDE"));
                layoutImage.setVisibility(View.VISIBLE);
                layoutPlay.setVisibility(View.GONE);
                layoutChange.setVisibility(View.GONE);
            }
        });
        //播放方式
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnImage.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnPlay.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnChange.setBackgroundColor(Color.parseColor("#DEDEDE"));
                layoutImage.setVisibility(View.GONE);
                layoutPlay.setVisibility(View.VISIBLE);
                layoutChange.setVisibility(View.GONE);
            }
        });
        //切换方式
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnImage.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnPlay.setBackgroundColor(Color.parseColor("#DEDEDE"));
                btnChange.setBackgroundColor(Color.parseColor("#FFFFFF"));
                layoutImage.setVisibility(View.GONE);
                layoutPlay.setVisibility(View.GONE);
                layoutChange.setVisibility(View.VISIBLE);
            }
        });
        //三个单选按钮组及其选项
        final RadioGroup autoPlayGroup = (RadioGroup) dialog.findViewById(R.id.rg_autoPlay);
        final RadioGroup playTimeGroup = (RadioGroup) dialog.findViewById(R.id.rg_playTime);
        final RadioGroup changeGroup = (RadioGroup) dialog.findViewById(R.id.rg_change);
        final RadioButton rbAutoYes = (RadioButton) dialog.findViewById(R.id.rb_autoPlay_yes);
        final RadioButton rbAutoNo = (RadioButton) dialog.findViewById(R.id.rb_autoPlay_no);
        final RadioButton rbTime1 = (RadioButton) dialog.findViewById(R.id.rb_playTime_1);
        final RadioButton rbTime3 = (RadioButton) dialog.findViewById(R.id.rb_playTime_3);
        final RadioButton rbTime5 = (RadioButton) dialog.findViewById(R.id.rb_playTime_5);
        final RadioButton rbTime7 = (RadioButton) dialog.findViewById(R.id.rb_playTime_7);
        final RadioButton rbTime9 = (RadioButton) dialog.findViewById(R.id.rb_playTime_9);
        final RadioButton rbChangeNo = (RadioButton) dialog.findViewById(R.id.rb_change_no);
        final RadioButton rbChangeVer = (RadioButton) dialog.findViewById(R.id.rb_change_ver);
        final RadioButton rbChangeEnlarge = (RadioButton) dialog.findViewById(R.id.rb_change_enlarge);
        final RadioButton rbChangeLeft = (RadioButton) dialog.findViewById(R.id.rb_change_left);
        final RadioButton rbChangeRight = (RadioButton) dialog.findViewById(R.id.rb_change_right);
        final RadioButton rbChangeRotate = (RadioButton) dialog.findViewById(R.id.rb_change_rotate);
        //设置标题
        TextView tv_pic_head = (TextView) dialog.findViewById(R.id.tv_pic_head);
        // Fixed title for the first split screen; every value below reads and writes only the
        // one-prefixed fields.
        String picHead = "选择图片(分屏一)";
        tv_pic_head.setText(picHead);
        //设置自动播放状态
        checkMatchingRadio(rbAutoYes, EditorActivity.oneIsAutoPlay, "true");
        checkMatchingRadio(rbAutoNo, EditorActivity.oneIsAutoPlay, "false");
        //设置播放时长状态
        checkMatchingRadio(rbTime1, EditorActivity.onePlayTime, "5");
        checkMatchingRadio(rbTime3, EditorActivity.onePlayTime, "10");
        checkMatchingRadio(rbTime5, EditorActivity.onePlayTime, "15");
        checkMatchingRadio(rbTime7, EditorActivity.onePlayTime, "20");
        checkMatchingRadio(rbTime9, EditorActivity.onePlayTime, "25");
        //设置切换方式
        checkMatchingRadio(rbChangeNo, EditorActivity.oneImagePlayType, "0");
        checkMatchingRadio(rbChangeVer, EditorActivity.oneImagePlayType, "1");
        checkMatchingRadio(rbChangeEnlarge, EditorActivity.oneImagePlayType, "2");
        checkMatchingRadio(rbChangeLeft, EditorActivity.oneImagePlayType, "3");
        checkMatchingRadio(rbChangeRight, EditorActivity.oneImagePlayType, "4");
        checkMatchingRadio(rbChangeRotate, EditorActivity.oneImagePlayType, "5");
        //自动播放是否选择监听
        autoPlayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbAutoYes.getId()) {//自动播放
                    EditorActivity.oneIsAutoPlay = "true";
                } else if (checkedId == rbAutoNo.getId()) {//不自动播放
                    EditorActivity.oneIsAutoPlay = "false";
                }
            }
        });
        //播放时长监听
        playTimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking rbTime5 stores "15", and the restore call above checks rbTime5
                // again the next time the dialog is built.
                if (checkedId == rbTime1.getId()) {//播放时间
                    EditorActivity.onePlayTime = "5";
                } else if (checkedId == rbTime3.getId()) {
                    EditorActivity.onePlayTime = "10";
                } else if (checkedId == rbTime5.getId()) {
                    EditorActivity.onePlayTime = "15";
                } else if (checkedId == rbTime7.getId()) {
                    EditorActivity.onePlayTime = "20";
                } else if (checkedId == rbTime9.getId()) {
                    EditorActivity.onePlayTime = "25";
                }
            }
        });
        //切换监听
        changeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Type codes "0" to "5" here must match the pairs in the restore calls above, for
                // example rbChangeLeft with "3".
                if (checkedId == rbChangeNo.getId()) {//无效果
                    EditorActivity.oneImagePlayType = "0";
                } else if (checkedId == rbChangeVer.getId()) {//竖向
                    EditorActivity.oneImagePlayType = "1";
                } else if (checkedId == rbChangeEnlarge.getId()) {//张开
                    EditorActivity.oneImagePlayType = "2";
                } else if (checkedId == rbChangeLeft.getId()) {//向左
                    EditorActivity.oneImagePlayType = "3";
                } else if (checkedId == rbChangeRight.getId()) {//向右
                    EditorActivity.oneImagePlayType = "4";
                } else if (checkedId == rbChangeRotate.getId()) {//旋转
                    EditorActivity.oneImagePlayType = "5";
                }
            }
        });
        //图片添加
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FootPicActivity with the extra "picChoose" set to "one", in line with the
                // first-screen title, and starts it before the dismiss below.
                Intent intent = new Intent(context, FootPicActivity.class);
                intent.putExtra("picChoose", "one");
                context.startActivity(intent);
                // The dialog closed here is whichever one EditorActivity has stored as
                // photoDialog, not necessarily this local dialog.
                EditorActivity.photoDialog.dismiss();
            }
        });
        // Horizontal strip for the application's first picture list; the adapter receives that
        // list and the empty-state label.
        final RecyclerView showList = (RecyclerView) dialog.findViewById(R.id.rv_picDialog_show);
        showList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The application object must be a CalletoApp, otherwise this cast throws
        // ClassCastException.
        CalletoApp application = (CalletoApp) context.getApplicationContext();
        //添加适配器
        AddLayoutPicAdapter addLayoutPicAdapter = new AddLayoutPicAdapter(context, application.getFirstPictures(), noImageText);
        showList.setAdapter(addLayoutPicAdapter);
        // This code only ever shows the empty label. When there are one or more pictures, the
        // label's visibility is left to the layout and the adapter.
        if (application.getFirstPictures().size() == 0) {
            noImageText.setVisibility(View.VISIBLE);
        }
        return dialog;
    }
    //值与选项相同时选中该按钮
    public static void checkMatchingRadio(RadioButton radio, String savedValue, String optionValue) {
        if (savedValue.equals(optionValue)) {
            radio.setChecked(true);
        }
    }
}
