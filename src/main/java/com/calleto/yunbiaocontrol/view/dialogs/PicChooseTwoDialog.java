/*
 * Builds the picture-choice dialog for the second split screen from the same dialog_pic layout as
 * the first-screen dialog. The window is anchored at the bottom and spans the full width, and
 * three tab buttons toggle three panels. The radio groups are wired to the Second-suffixed statics
 * on AddLayoutActivity: checkRadio pre-selects the matching button, and each listener writes the
 * new choice straight back. The add icon opens FootPicActivity tagged "two" and closes the dialog
 * held in pictureSlotDialog. A horizontal RecyclerView shows the application's second picture list
 * through EditorPicAdapter, with the empty-state text shown when that list is empty.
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
import com.calleto.yunbiaocontrol.adapter.EditorPicAdapter;
import com.calleto.yunbiaocontrol.app.CalletoApp;

/**
 * Has no fields; the views found in create are kept alive only by the anonymous listeners that
 * capture them.
 */
public class PicChooseTwoDialog {

    /**
     * The context's application object must be a CalletoApp, or the cast near the end throws
     * ClassCastException.
     */
    public static Dialog create(final Context context){

        // The theme and the window animation both come from R.style.DialogStyle.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // With a null parent the inflated root's layout size is ignored, and the width and height
        // come from the window attributes set below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pic,null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        // Removing the decor padding lets the MATCH_PARENT width actually fill the screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The edited attributes apply only once they are written back here.
        window.setAttributes(lp);

        // Must precede the findViewById calls, which search this content and would otherwise
        // return null.
        dialog.setContentView(view);

        final Button btnImage = (Button)dialog.findViewById(R.id.btn_picDialog_image);
        final Button btnPlay = (Button)dialog.findViewById(R.id.btn_picDialog_play);
        final Button btnChange = (Button)dialog.findViewById(R.id.btn_picDialog_change);

        final RelativeLayout rlImage = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_image);
        final RelativeLayout rlPlay = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_play);
        final RelativeLayout rlChange = (RelativeLayout)dialog.findViewById(R.id.rl_picDialog_change);

        final ImageView ivAdd = (ImageView)dialog.findViewById(R.id.iv_picDialog_add);
        final TextView tvNoImage = (TextView)dialog.findViewById(R.id.tv_picDialog_no_image);

        //设置文本头
        TextView tvPicHead = (TextView)dialog.findViewById(R.id.tv_pic_head);
        // The header is set here, before the listeners, while the first-screen dialog sets it
        // after the tab listeners; the order makes no difference because no listener touches the
        // header.
        tvPicHead.setText("选择图片(分屏二)");

        // The clicked tab gets a white background and its panel VISIBLE; the others get #DEDEDE
        // and GONE, so exactly one panel takes space in the wrap-content window after any click.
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
        // Same toggle, showing the play-settings panel.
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
        // Same toggle, showing the change-effect panel.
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

        // Play-time buttons store "5", "10", "15", "20" and "25" in order, regardless of the 1, 3,
        // 5, 7, 9 in their names.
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

        // Runs before the listeners are attached, so the initial checks do not write back. A value
        // matching no button, such as an isAutoPlaySecond that is neither "true" nor "false",
        // leaves that group with nothing checked.
        checkRadio(rbAutoPlayYes,AddLayoutActivity.isAutoPlaySecond,"true");
        checkRadio(rbAutoPlayNo,AddLayoutActivity.isAutoPlaySecond,"false");
        checkRadio(rbPlayTime1,AddLayoutActivity.playTimeSecond,"5");
        checkRadio(rbPlayTime3,AddLayoutActivity.playTimeSecond,"10");
        checkRadio(rbPlayTime5,AddLayoutActivity.playTimeSecond,"15");
        checkRadio(rbPlayTime7,AddLayoutActivity.playTimeSecond,"20");
        checkRadio(rbPlayTime9,AddLayoutActivity.playTimeSecond,"25");
        checkRadio(rbChangeNo,AddLayoutActivity.imagePlayTypeSecond,"0");
        checkRadio(rbChangeVer,AddLayoutActivity.imagePlayTypeSecond,"1");
        checkRadio(rbChangeEnlarge,AddLayoutActivity.imagePlayTypeSecond,"2");
        checkRadio(rbChangeLeft,AddLayoutActivity.imagePlayTypeSecond,"3");
        checkRadio(rbChangeRight,AddLayoutActivity.imagePlayTypeSecond,"4");
        checkRadio(rbChangeRotate,AddLayoutActivity.imagePlayTypeSecond,"5");

        // Writes only the second-screen static; the first-screen isAutoPlay is untouched. A
        // cleared group reports -1, which matches no branch, so the value is kept.
        rgAutoPlay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == rbAutoPlayYes.getId())
                    AddLayoutActivity.isAutoPlaySecond = "true";
                else if(i == rbAutoPlayNo.getId())
                    AddLayoutActivity.isAutoPlaySecond = "false";

            }
        });
        // For example, checking rbPlayTime7 sets playTimeSecond to "20" through the fourth branch.
        rgPlayTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if(i == rbPlayTime1.getId())
                    AddLayoutActivity.playTimeSecond = "5";
                else if(i == rbPlayTime3.getId())
                    AddLayoutActivity.playTimeSecond = "10";
                else if(i == rbPlayTime5.getId())
                    AddLayoutActivity.playTimeSecond = "15";
                else if(i == rbPlayTime7.getId())
                    AddLayoutActivity.playTimeSecond = "20";
                else if(i == rbPlayTime9.getId())
                    AddLayoutActivity.playTimeSecond = "25";
            }
        });
        // The six buttons map in order onto "0" through "5", the same codes the pre-check calls
        // compare with.
        rgChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == rbChangeNo.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "0";
                else if(i == rbChangeVer.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "1";
                else if(i == rbChangeEnlarge.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "2";
                else if(i == rbChangeLeft.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "3";
                else if(i == rbChangeRight.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "4";
                else if(i == rbChangeRotate.getId())
                    AddLayoutActivity.imagePlayTypeSecond = "5";
            }
        });

        //添加图片按钮
        ivAdd.setOnClickListener(new View.OnClickListener() {
            // Sends "two" where the first-screen dialog sends "one", so FootPicActivity receives
            // which screen the request came from through the same picChoose extra.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FootPicActivity.class);
                intent.putExtra("picChoose","two");
                context.startActivity(intent);
                // Dismisses the dialog stored in AddLayoutActivity.pictureSlotDialog, not the
                // local one; if that static is null, the tap throws NullPointerException.
                AddLayoutActivity.pictureSlotDialog.dismiss();
            }
        });

        //适配器
        RecyclerView rvShow = (RecyclerView)dialog.findViewById(R.id.rv_picDialog_show);
        //设置布局管理器
        rvShow.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        //设置适配器
        CalletoApp app = (CalletoApp)context.getApplicationContext();
        // EditorPicAdapter receives the second picture list and tvNoImage, so the adapter holds a
        // reference to the empty-state view.
        rvShow.setAdapter(new EditorPicAdapter(context,app.getSecondPictures(),tvNoImage));

        // Handles only the empty case; for a non-empty list tvNoImage keeps the visibility from
        // the layout.
        if(app.getSecondPictures().size() == 0)
            tvNoImage.setVisibility(View.VISIBLE);
        // Returned without being shown; showing it is the caller's job.
        return dialog;
    }

    /**
     * Same logic as PicChooseOneDialog.checkRadio: it checks the button on an exact,
     * case-sensitive match and never unchecks. A null judge throws NullPointerException.
     */
    public static void checkRadio(RadioButton radioButton,String judge,String trueString){

        if(judge.equals(trueString))
            radioButton.setChecked(true);

    }
}
