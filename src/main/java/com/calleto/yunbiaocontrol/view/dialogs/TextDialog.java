/*
 * Builds a full-width bottom dialog that edits the text view AddLayoutActivity exposes as
 * inputTextView: its text color, its background color or transparency, and its font size. create
 * sets up the window and then hands the dialog to setupViews, which must run after setContentView
 * because every control is looked up in the inflated layout. Each change is applied to the text
 * view at once and also written as a string to AddLayoutActivity's textFontSize, textFontColor or
 * textBackgroundColor fields. The starting colors and size are read from the text view when the
 * dialog is built, and the two color circles record later picks in their view tags.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevio.ui.ColorListener;
import com.telmevio.lib.ui.ColorPicker;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class TextDialog {

    public static Dialog create(final Context context) {
        //加载自定义样式
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        //加载布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);

        //获取Dialog
        Window window = dialog.getWindow();
        //设置Dialog位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画弹出
        window.setWindowAnimations(R.style.DialogStyle);

        View decor = window.getDecorView();
        // Zero decor padding lets the MATCH_PARENT width below span the whole screen.
        decor.setPadding(0, 0, 0, 0);
        //设置Dialog所占宽度
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //设置Dialog布局
        dialog.setContentView(view);
        setupViews(dialog, context);

        return dialog;
    }

    /**
     * Reads the text view's current state to seed the controls, then wires each listener. The
     * listeners share state only through captured views, one-element arrays and view tags.
     */
    private static void setupViews(Dialog dialog, final Context context) {
        //获取界面控件
        final Button characterButton = (Button) dialog.findViewById(R.id.btn_textDialog_character);
        final Button rollingButton = (Button) dialog.findViewById(R.id.btn_textDialog_rolling);
        final LinearLayout characterLayout = (LinearLayout) dialog.findViewById(R.id.ll_textDialog_character);
        final LinearLayout rollingLayout = (LinearLayout) dialog.findViewById(R.id.ll_textDialog_rolling);
        final CircleImageView textColorView = (CircleImageView) dialog.findViewById(R.id.civ_textDialog_tvColor);
        final CircleImageView bgColorView = (CircleImageView) dialog.findViewById(R.id.civ_textDialog_bgColor);
        final TextView sizeText = (TextView) dialog.findViewById(R.id.tv_textDialog_size);
        ImageView addSizeBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_add);
        ImageView plusSizeBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_plus);
        //是否透明
        RadioButton transparentYesBtn = (RadioButton) dialog.findViewById(R.id.rb_transparent_yes);
        final RadioButton transparentNoBtn = (RadioButton) dialog.findViewById(R.id.rb_transparent_no);
        //对齐方式
        ImageView alignCenterBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_center);
        ImageView alignLeftBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_left);
        ImageView alignRightBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_align_right);
        //滚动方式
        ImageView rollUpBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_up);
        ImageView rollDowmBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_down);
        ImageView rollLeftBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_left);
        ImageView rollRightBtn = (ImageView) dialog.findViewById(R.id.iv_textDialog_roll_right);
        //滚动快慢
        TextView slowBtn = (TextView) dialog.findViewById(R.id.tv_textDialog_slow);
        TextView normalBtn = (TextView) dialog.findViewById(R.id.tv_textDialog_normal);
        TextView fastBtn = (TextView) dialog.findViewById(R.id.tv_textDialog_fast);
        //滚动开关
        ImageView rollingView = (ImageView) dialog.findViewById(R.id.iv_textDialog_rolling);

        //获取设置了的文本字体颜色并显示在窗体上
        textColorView.setColorFilter(AddLayoutActivity.inputTextView.getCurrentTextColor());

        //使textView获取到背景颜色的代码，如果设置透明色，其颜色值为#00FFFFFF即16777215
        int bgColor = ((ColorDrawable) AddLayoutActivity.inputTextView.getBackground()).getColor();
        //不透明
        if (16777215 != bgColor) {
            bgColorView.setColorFilter(bgColor);
            transparentNoBtn.setChecked(true);
        } else {
            bgColorView.setImageResource(R.mipmap.transparent_point);
            transparentYesBtn.setChecked(true);
        }
        // getTextSize returns pixels as a float and the cast truncates it, so 24.7px is shown as
        // 24. The plus and minus buttons then work from that whole number.
        sizeText.setText("" + (int)AddLayoutActivity.inputTextView.getTextSize());
        //两种模式切换效果
        characterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the character tab white and the rolling tab grey, and shows the character
                // panel in place of the rolling one.
                characterButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                rollingButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                characterLayout.setVisibility(View.VISIBLE);
                rollingLayout.setVisibility(View.GONE);
            }
        });
        //字体大小加减效果
        addSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label holds the current size: it is parsed, raised by one and applied in
                // pixels, so a label of 24 sets 25px and stores "25".
                int fontSize = Integer.parseInt(sizeText.getText().toString())+1;
                sizeText.setText(""+fontSize);
                AddLayoutActivity.inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                AddLayoutActivity.textFontSize = ""+fontSize;
            }
        });
        plusSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fontSize = Integer.parseInt(sizeText.getText().toString());
                // The size shrinks only while it is above 20, so 21 becomes 20, and a further
                // click at 20 shows a toast instead.
                if (fontSize > 20) {
                    fontSize--;
                    sizeText.setText(""+fontSize);
                    AddLayoutActivity.inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    AddLayoutActivity.textFontSize = ""+fontSize;
                } else {
                    Toast.makeText(context, "字体太小了",Toast.LENGTH_SHORT).show();
                }
            }
        });
        //设置字体颜色
        final int[] colors = new int[]{Color.YELLOW, Color.BLACK, Color.BLUE,
                Color.GRAY, Color.GREEN, Color.CYAN, Color.RED, Color.DKGRAY, Color.LTGRAY,
                Color.MAGENTA, Color.rgb(100, 22, 33),
                Color.rgb(82, 182, 2),
                Color.rgb(122, 32, 12),
                Color.rgb(82, 12, 2),
                Color.rgb(89, 23, 200),
                Color.rgb(13, 222, 23),
                Color.rgb(222, 22, 2),
                Color.rgb(2, 22, 222)};//字体颜色数组
        // Captured once when the dialog is built, so it is the picker's default until a text color
        // is picked in this dialog.
        final int currentTextColor = AddLayoutActivity.inputTextView.getCurrentTextColor();
        final int[] selectedTextColor = {0};//当前选择的颜色
        textColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTextColor[0] = currentTextColor;
                Integer tag = (Integer) textColorView.getTag();
                if(tag == null){
                    tag = 0;
                }
                // A tag of 0 or no tag means no color was picked in this dialog yet, so the picker
                // opens on the text color read at creation; otherwise it reopens on the last pick.
                if (tag != 0){
                    selectedTextColor[0] = tag;
                }

                new ColorPicker(context, colors)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                textColorView.setTag(color);
                                AddLayoutActivity.inputTextView.setTextColor(color);
                                textColorView.setColorFilter(color);
                                // Stored as # plus toHexString, which keeps the alpha byte, so
                                // Color.BLUE becomes #ff0000ff.
                                AddLayoutActivity.textFontColor = "#" + Integer.toHexString(color);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(selectedTextColor[0])
                        .show();
            }
        });

        //设置背景颜色
        int currentBackgroundColor = 0;
        try {
            // Read the same way as bgColor above. If the background is not a ColorDrawable, the
            // value stays 0 and the picker gets 0 as its default until a pick is made.
            currentBackgroundColor = ((ColorDrawable) AddLayoutActivity.inputTextView.getBackground()).getColor();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        final int[] selectedBgColor = {0};//当前选择的颜色
        final int bgColorStart = currentBackgroundColor;//记录背景初始颜色
        bgColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click resets to the creation-time background and then prefers a non-zero
                // tag. Because choosing transparent sets the tag to 0, the next picker after that
                // opens on the background captured at creation.
                selectedBgColor[0] = bgColorStart;
                Integer tag = (Integer) bgColorView.getTag();
                if(tag == null){
                    tag = Integer.valueOf(0);
                }
                if(tag != 0){
                    selectedBgColor[0] = tag;
                }
                new ColorPicker(context, colors)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                bgColorView.setTag(color);
                                AddLayoutActivity.inputTextView.setBackgroundColor(color);
                                bgColorView.setColorFilter(color);
                                AddLayoutActivity.textBackgroundColor = "#" + Integer.toHexString(color);
                                // Picking any color checks the not-transparent option, keeping the
                                // radio pair in step with the background just set.
                                transparentNoBtn.setChecked(true);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(selectedBgColor[0])
                        .show();
            }
        });
        //设置文本透明色
        transparentYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 returns the background picker to its creation-time default. The filter is
                // cleared before the transparent marker icon is set, so the icon is not tinted by
                // the last picked color.
                bgColorView.setTag(0);
                bgColorView.clearColorFilter();
                bgColorView.setImageResource(R.mipmap.transparent_point);
                // This is the exact value the transparency check at dialog creation looks for, so
                // reopening the dialog shows the transparent option checked.
                AddLayoutActivity.inputTextView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                AddLayoutActivity.textBackgroundColor = "#00FFFFFF";
            }
        });
    }

}
