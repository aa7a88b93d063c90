/*
 * createTextDialog sets up a window that fills the screen width at the bottom, then hands the
 * dialog to bindTextControls. bindTextControls copies the current text colour, background and size
 * of EditorActivity.inputText into the controls once. After that, each control with a listener
 * changes inputText and the matching static string field (textSize, textColor or textBackground)
 * together, so the view and the stored settings stay in step. Both colour pickers use one fixed
 * palette, and each remembers its last pick in its swatch's view tag, where 0 means no pick.
 */
package com.calleto.yunbiaocontrol.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.lib.ui.ColorPicker;
import com.telmevio.ui.ColorListener;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.EditorActivity;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Builds the bottom sheet that edits EditorActivity.inputText in place: colour, size,
 * transparency and rolling. inputText must be set before this is called.
 */
public class TextDialogs {
    /**
     * Returns the dialog without showing it. inputText must have a ColorDrawable background,
     * because bindTextControls casts it to that type with no guard at the first read.
     */
    public static Dialog createTextDialog(final Context context){
        //创建dialog
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        //创建视图
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        //获取窗体
        final Window window = dialog.getWindow();
        //设置窗体基本为底部
        window.setGravity(Gravity.BOTTOM);
        // Same window setup as the picture dialog: bottom gravity, zero decor padding and
        // MATCH_PARENT width, with the edited parameters applied through setAttributes.
        window.setWindowAnimations(R.style.DialogStyle);
        //设置内边距为0
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes() ;
        //设置宽度，高度
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //设置视图
        dialog.setContentView(v);
        // Must run after setContentView, because every lookup in bindTextControls goes through
        // dialog.findViewById.
        bindTextControls(dialog,context);
        return dialog;
    }
    private static void bindTextControls(final Dialog dialog, final Context context){
        //界面变换
        final Button btnCharacter = (Button) dialog.findViewById(R.id.btn_textDialog_character);
        final Button btnRolling = (Button) dialog.findViewById(R.id.btn_textDialog_rolling);
        final LinearLayout layoutCharacter = (LinearLayout) dialog.findViewById(R.id.ll_textDialog_character);
        final LinearLayout layoutRolling = (LinearLayout) dialog.findViewById(R.id.ll_textDialog_rolling);
        //界面控件
        final CircleImageView tvColorView = (CircleImageView) dialog.findViewById(R.id.civ_textDialog_tvColor);
        final CircleImageView bgColorView = (CircleImageView) dialog.findViewById(R.id.civ_textDialog_bgColor);
        final TextView sizeText = (TextView) dialog.findViewById(R.id.tv_textDialog_size);
        ImageView addButton = (ImageView) dialog.findViewById(R.id.iv_textDialog_add);
        ImageView plusButton = (ImageView) dialog.findViewById(R.id.iv_textDialog_plus);
        //界面控件
        final RadioButton transparentYes = (RadioButton) dialog.findViewById(R.id.rb_transparent_yes);
        final RadioButton transparentNo = (RadioButton) dialog.findViewById(R.id.rb_transparent_no);
        ImageView alignCenter = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_center);
        ImageView alignLeft = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_left);
        ImageView alignRight = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_right);
        ImageView rollUp = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_up);
        ImageView rollDown = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_down);
        ImageView rollLeft = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_left);
        ImageView rollRight = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_right);
        TextView slow = (TextView) dialog.findViewById(R.id.tv_textDialog_slow);
        TextView normal = (TextView) dialog.findViewById(R.id.tv_textDialog_normal);
        TextView fast = (TextView) dialog.findViewById(R.id.tv_textDialog_fast);
        //滚动图标
        final ImageView rollingIcon = (ImageView) dialog.findViewById(R.id.iv_textDialog_rolling);
        //切换到字符页
        btnCharacter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the character panel and hides the rolling panel with GONE; the white and
                // grey backgrounds mark the active tab.
                btnCharacter.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnRolling.setBackgroundColor(Color.parseColor("#DEDEDE"));
                layoutCharacter.setVisibility(View.VISIBLE);
                layoutRolling.setVisibility(View.GONE);
            }
        });
        //字体颜色
        tvColorView.setColorFilter(EditorActivity.inputText.getCurrentTextColor());
        //背景透明 控件
        int bgColor = ((ColorDrawable) EditorActivity.inputText.getBackground()).getColor();
        if(0xFFFFFF == bgColor){
            bgColorView.setImageResource(R.mipmap.transparent_point);
            transparentYes.setChecked(true);
        } else {
            bgColorView.setColorFilter(bgColor);
            transparentNo.setChecked(true);
        }
        //字体大小
        sizeText.setText((int)EditorActivity.inputText.getTextSize() + "");
        //字体大小变换
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label rather than inputText, so each step builds on the truncated
                // value. A label of 24 gives a size of 25, applied in pixels to match getTextSize
                // and stored as the string "25".
                int newSize = Integer.parseInt(sizeText.getText().toString())+1;
                sizeText.setText(newSize + "");
                EditorActivity.inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
                EditorActivity.textSize = newSize + "";
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = Integer.parseInt(sizeText.getText().toString());
                // Decrements only while the size is above 20, so 20 is the smallest size these
                // buttons can reach. From 21 it goes to 20; at 20 or below, a toast says the text
                // is too small. Increasing has no upper limit.
                if(size > 20){
                    int newSize = size - 1;
                    sizeText.setText(newSize + "");
                    EditorActivity.inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX,newSize);
                    EditorActivity.textSize = newSize + "";
                } else {
                    Toast.makeText(context, "字体太小了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Used by both colour pickers. Every entry is opaque, with alpha 0xFF, which keeps the hex
        // strings written below at eight digits.
        int[] palette = {
                Color.YELLOW,
                Color.BLACK,
                Color.BLUE,
                Color.GRAY,
                Color.GREEN,
                Color.CYAN,
                Color.RED,
                Color.DKGRAY,
                Color.LTGRAY,
                Color.MAGENTA,
                Color.rgb(100,22,33),
                Color.rgb(82,182,2),
                Color.rgb(122,32,12),
                Color.rgb(82,12,2),
                Color.rgb(89,23,200),
                Color.rgb(13,222,23),
                Color.rgb(222,22,2),
                Color.rgb(2,22,222),
        };

        //获取字体当前颜色
        final int currentTextColor = EditorActivity.inputText.getCurrentTextColor();
        // Uses a one-element array so the anonymous listener can change the value. It is reset on
        // every click, so the picker opens on the last colour picked in this dialog (kept in the
        // swatch tag), or else on the colour read when the dialog was built. A tag of 0 counts as
        // no pick.
        final int[] textSelected = {0};
        tvColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSelected[0] = currentTextColor;
                Integer color = (Integer) tvColorView.getTag();
                if (null == color) {
                    color = 0;
                }
                if (color != 0) {
                    textSelected[0] = color;
                }
                new ColorPicker(context, palette)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                tvColorView.setTag(selectedColor);
                                EditorActivity.inputText.setTextColor(selectedColor);
                                tvColorView.setColorFilter(selectedColor);
                                // For these opaque colours, toHexString writes all eight ARGB
                                // digits; for example, Color.RED (0xFFFF0000) becomes "#ffff0000".
                                EditorActivity.textColor = "#" + Integer.toHexString(selectedColor);
                            }
                        }).setColumns(6).setDefaultColor(textSelected[0]).show();
            }
        });

        //获取背景颜色
        int bgSelected = 0;
        // Keeps 0 if the background is not a ColorDrawable. bgSelected is reassigned, so the
        // listener cannot capture it, and the final copy below exists for that reason.
        try {
            bgSelected = ((ColorDrawable) EditorActivity.inputText.getBackground()).getColor();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        final int bgColorCopy = bgSelected;
        final int[] backgroundSelected = {0};
        bgColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same default rule as the text colour picker: the last background picked, taken
                // from the tag, or else bgColorCopy.
                backgroundSelected[0] = bgColorCopy;
                Integer color = (Integer) bgColorView.getTag();
                if (null == color) {
                    color = 0;
                }
                if (color != 0) {
                    backgroundSelected[0] = color;
                }
                new ColorPicker(context,palette)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                bgColorView.setTag(selectedColor);
                                EditorActivity.inputText.setBackgroundColor(selectedColor);
                                bgColorView.setColorFilter(selectedColor);
                                EditorActivity.textBackground = "#" + Integer.toHexString(selectedColor);
                                // Every palette colour is opaque, so picking one moves the radio
                                // pair to transparentNo to match the new background.
                                transparentNo.setChecked(true);
                            }
                        }).setColumns(6).setDefaultColor(backgroundSelected[0]).show();
            }
        });
        //透明
        transparentYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the tag to 0 makes the next background picker open on bgColorCopy again.
                // Clearing the tint lets the transparent_point image show without a colour over
                // it.
                bgColorView.setTag(0);
                bgColorView.clearColorFilter();
                bgColorView.setImageResource(R.mipmap.transparent_point);
                //选择透明色
                EditorActivity.inputText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                //背景颜色设置：透明
                EditorActivity.textBackground = "#00FFFFFF";
            }
        });
    }
}
