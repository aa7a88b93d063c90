/*
 * Builds a full-width dialog pinned to the bottom of the window, where the editor background is
 * picked either as an image or as a solid color. Two tab buttons swap between the color panel and
 * the image panel. The image panel previews the current background when element 0 of CalletoApp's
 * background list is a URL. It opens SelectBgActivity to add an image and clears the list to
 * remove one. The color panel opens a ColorPicker seeded with the current editor color; a pick
 * repaints EditorActivity.editorLayout, hides the background image and stores the color as the
 * list's single entry.
 */
package com.calleto.yunbiaocontrol.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmevio.ui.ColorListener;
import com.telmevio.lib.ui.ColorPicker;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.activity.SelectBgActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.xutils.x;

/**
 * Bottom-anchored dialog for choosing the editor background as either an image or a solid color.
 * The choice is stored in CalletoApp's background list, where only element 0 is used.
 */
public class BgDialog {


    public static Dialog create(final Context context) {
        //加载自定义样式
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        //加载布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bg, null);

        //获取Dialog
        Window window = dialog.getWindow();
        //设置Dialog位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画弹出
        window.setWindowAnimations(R.style.DialogStyle);

        //调整dialog背景大小
        View decor = window.getDecorView();
        // Zeroing the decor padding lets the MATCH_PARENT width set below reach the screen edges
        // instead of being inset by the window's default padding.
        decor.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        //设置Dialog布局
        dialog.setContentView(view);
        //获取控件
        final Button btnColor = (Button)dialog.findViewById(R.id.btn_bgDialog_color);
        final Button btnImage = (Button)dialog.findViewById(R.id.btn_bgDialog_image);
        final RelativeLayout rlColor = (RelativeLayout)dialog.findViewById(R.id.rl_bgDialog_color);
        final RelativeLayout rlImage = (RelativeLayout)dialog.findViewById(R.id.rl_bgDialog_image);
        final RelativeLayout rlShow = (RelativeLayout)dialog.findViewById(R.id.rl_bgDialog_show);//显示背景图View所在的父布局
        ImageView ivRemove = (ImageView)dialog.findViewById(R.id.iv_bgDialog_remove);
        final CalletoApp calletoApp = (CalletoApp) context.getApplicationContext();
        ImageView ivAddBg = (ImageView)dialog.findViewById(R.id.iv_bgDialog_addBg);
        ImageView ivShowBg = (ImageView)dialog.findViewById(R.id.iv_bgDialog_showBg);
        final CircleImageView civ_bgColor = (CircleImageView)dialog.findViewById(R.id.civ_BgDialog_bgColor);

        //颜色模式和图片模式的切换
        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active tab is drawn white and the inactive one grey, and only the panel of
                // the active tab stays visible.
                btnColor.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnImage.setBackgroundColor(Color.parseColor("#DEDEDE"));
                rlColor.setVisibility(View.VISIBLE);
                rlImage.setVisibility(View.GONE);
            }
        });
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnColor.setBackgroundColor(Color.parseColor("#DEDEDE"));
                rlImage.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);
            }
        });
        //使用X框架直接显示当前的背景图
        if (calletoApp.getBackgrounds().size() != 0){
            String url = calletoApp.getBackgrounds().get(0).toString();
            if (url.startsWith("http")) {
                x.image().bind(ivShowBg, url);
                rlShow.setVisibility(View.VISIBLE);
            }
        }
        // A remote image is shown above even while it is still loading; this check covers the rest.
        if (ivShowBg.getDrawable() != null){
            rlShow.setVisibility(View.VISIBLE);
        }
        //点加号打开背景选择界面
        ivAddBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentImage = new Intent(context, SelectBgActivity.class);
                context.startActivity(intentImage);
                // Closes the dialog through the instance EditorActivity keeps in bgDialog, not the
                // local one, so that field must hold this dialog for the launch to close it.
                EditorActivity.bgDialog.dismiss();
            }
        });
        //点击移除当前背景图
        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing clears every stored background and hides the image views, but leaves
                // editorLayout's current background color untouched.
                calletoApp.getBackgrounds().clear();//背景List集合清空
                EditorActivity.bgImage.setVisibility(View.GONE);
                rlShow.setVisibility(View.GONE);
            }
        });
        // 调用自定义颜色选择器
        final int[] colors = new int[]{Color.YELLOW, Color.BLACK, Color.BLUE,
                Color.GRAY, Color.GREEN, Color.CYAN, Color.RED, Color.DKGRAY, Color.LTGRAY,
                Color.MAGENTA, Color.rgb(100, 22, 33),
                Color.rgb(82, 182, 2),
                Color.rgb(122, 32, 12),
                Color.rgb(82, 12, 2),
                Color.rgb(89, 23, 200),
                Color.rgb(13, 222, 23),
                Color.rgb(222, 22, 2),
                Color.rgb(2, 22, 222)};//背景颜色数组
        //获取背景颜色值
        int currentBackgroundColor = 0;
        try {
            // This works only when the editor layout's background is a ColorDrawable; any other
            // background throws, the exception is caught, and the value stays 0.
            currentBackgroundColor = ((ColorDrawable) EditorActivity.editorLayout.getBackground()).getColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置圆形颜色显示控件颜色过滤为背景颜色值
        civ_bgColor.setColorFilter(currentBackgroundColor);
        // These are held in one-element arrays so the anonymous listeners can update them, because
        // a local int captured by an inner class must stay effectively final.
        final int[] selectedColor = {0};//当前选择的颜色
        final int bgColorStart = currentBackgroundColor;//记录背景初始颜色
        //圆形颜色控件点击事件(调用颜色选择器)
        civ_bgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) civ_bgColor.getTag();
                // A missing tag and a tag of 0 both mean nothing was picked while this dialog was
                // open, so the picker opens on the color read when the dialog was built. After a
                // pick, the tag holds that color and the picker reopens on it.
                if(tag == null){
                    tag = 0;
                }
                selectedColor[0] = bgColorStart;
                if(tag != 0){
                    selectedColor[0] = tag;
                }
                new ColorPicker(context, colors)
                        .setRoundButton(false)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                civ_bgColor.setTag(color);
                                civ_bgColor.setColorFilter(color);
                                EditorActivity.editorLayout.setBackgroundColor(color);
                                EditorActivity.bgImage.setVisibility(View.GONE);
                                rlShow.setVisibility(View.GONE);
                                //背景颜色存储格式为：#FFFFFF(十六进制)
                                ArrayList<String> list = new ArrayList<String>();
                                // Integer.toHexString keeps the alpha byte, so a palette entry
                                // such as Color.RED is stored as #ffff0000, eight lowercase hex
                                // digits.
                                String colorBackground = "#" + Integer.toHexString(color);
                                list.add(colorBackground);
                                // The list held by the app is emptied first, and the new
                                // one-element list then becomes the stored background, so a color
                                // replaces any previous image URL.
                                calletoApp.getBackgrounds().clear();//背景List集合清空
                                calletoApp.setBackgrounds(list);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(selectedColor[0])
                        .show();
            }
        });

        return dialog;
    }
}
