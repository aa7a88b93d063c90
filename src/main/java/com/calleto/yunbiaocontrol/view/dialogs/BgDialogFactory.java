/*
 * Builds a dialog anchored to the bottom of the screen, spanning its full width, for choosing the
 * editor canvas background as either a colour or an image. Two tab buttons switch between a colour
 * panel and an image panel. The image panel previews the first stored background when it is a web
 * address, can open SelectBgActivity to pick one, or can clear it. The colour panel opens a colour
 * picker seeded with the canvas's current colour. Both panels act directly on AddLayoutActivity's
 * static views and on CalletoApp's background list, which stores either one image path or one
 * "#hex" colour string.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.SelectBgActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.xutils.x;

public class BgDialogFactory {

    public static Dialog createBgDialog(final Context context) {
        final Dialog bgDialog = new Dialog(context, R.style.DialogStyle);
        View bgDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bg, null);
        Window dTopWindow = bgDialog.getWindow();
        dTopWindow.setGravity(Gravity.BOTTOM);
        dTopWindow.setWindowAnimations(R.style.DialogStyle);
        dTopWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dTopWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dTopWindow.setAttributes(lp);
        bgDialog.setContentView(bgDialogView);
        final Button colorButton = (Button) bgDialog.findViewById(R.id.btn_bgDialog_color);
        final Button imageButton = (Button) bgDialog.findViewById(R.id.btn_bgDialog_image);
        final RelativeLayout colorLayout = (RelativeLayout) bgDialog.findViewById(R.id.rl_bgDialog_color);
        final RelativeLayout imageLayout = (RelativeLayout) bgDialog.findViewById(R.id.rl_bgDialog_image);
        final RelativeLayout showLayout = (RelativeLayout) bgDialog.findViewById(R.id.rl_bgDialog_show);
        ImageView remove = (ImageView) bgDialog.findViewById(R.id.iv_bgDialog_remove);
        final CalletoApp app = (CalletoApp) context.getApplicationContext();
        ImageView addBg = (ImageView) bgDialog.findViewById(R.id.iv_bgDialog_addBg);
        ImageView bgShow = (ImageView) bgDialog.findViewById(R.id.iv_bgDialog_showBg);
        final CircleImageView bgColor = (CircleImageView) bgDialog.findViewById(R.id.civ_BgDialog_bgColor);

        // Tabs behave as a pair: the active tab turns white, the other grey, and only the matching
        // panel stays visible.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                imageButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                colorLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                colorButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                imageLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
            }
        });
        // Only element 0 is checked, and only paths starting with "http" are loaded through
        // xUtils. A colour entry written by the picker, such as "#ffff0000", fails this test, so
        // the preview stays hidden.
        if (app.getBackgrounds().size() != 0) {
            String picPath = app.getBackgrounds().get(0).toString();
            if (picPath.startsWith("http")) {
                x.image().bind(bgShow, picPath);
                showLayout.setVisibility(View.VISIBLE);
            }
        }
        // A remote image is shown above even while it is still loading; this check covers the rest.
        if (bgShow.getDrawable() != null) {
            showLayout.setVisibility(View.VISIBLE);
        }

        addBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SelectBgActivity.class));
                // Closes the dialog held in AddLayoutActivity.backgroundDialog rather than the
                // local bgDialog, so that field must point to the dialog being shown.
                AddLayoutActivity.backgroundDialog.dismiss();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared list in place, so anything else reading CalletoApp's
                // backgrounds sees it empty.
                app.getBackgrounds().clear();
                AddLayoutActivity.mainBgImage.setVisibility(View.GONE);
                showLayout.setVisibility(View.GONE);
            }
        });

        // The picker shows these 18 swatches in six columns, which makes three rows.
        final int presetColors[] = {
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
                Color.rgb(100, 22, 33),
                Color.rgb(82, 182, 2),
                Color.rgb(122, 32, 12),
                Color.rgb(82, 12, 2),
                Color.rgb(89, 23, 200),
                Color.rgb(13, 222, 23),
                Color.rgb(222, 22, 2),
                Color.rgb(2, 22, 222)
        };
        // If the canvas background is some other drawable type, the cast throws
        // ClassCastException; it is printed and color stays 0, which then seeds both the swatch
        // tint and the picker default.
        int color = 0;
        try {
            color = ((ColorDrawable) AddLayoutActivity.mainLayout.getBackground()).getColor();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        bgColor.setColorFilter(color);
        // A one-element array, because the click listener below must write to it and an anonymous
        // class can only capture effectively final locals.
        final int[] mLastColor = {color};
        // A final copy is needed because color is reassigned inside the try block and so cannot be
        // captured directly.
        final int finalColor = color;
        bgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the last colour picked in this dialog. With no tag, or a tag of 0,
                // the picker starts from the colour read when the dialog was built. For example,
                // the first open uses finalColor, but after picking Color.RED (-65536) the tag is
                // non-zero and the next open starts at red.
                Integer tag = (Integer) bgColor.getTag();
                if (tag == null) {
                    tag = 0;
                }
                mLastColor[0] = finalColor;
                if (tag != 0) {
                    mLastColor[0] = tag;
                }
                new com.telmevio.lib.ui.ColorPicker(context, presetColors)
                        .setRoundButton(Boolean.FALSE)
                        .setTitle("选择颜色")
                        .setOnColorSelectedListener(new com.telmevio.ui.ColorListener() {
                            @Override
                            public void onColorSelected(int color) {
                                // Storing the pick in the tag is what lets the next picker open
                                // default to it.
                                bgColor.setTag(color);
                                bgColor.setColorFilter(color);
                                AddLayoutActivity.mainLayout.setBackgroundColor(color);
                                // A colour replaces any image background, so the full-canvas image
                                // and the preview are both hidden.
                                AddLayoutActivity.mainBgImage.setVisibility(View.GONE);
                                showLayout.setVisibility(View.GONE);
                                ArrayList<String> list = new ArrayList<String>();
                                // Integer.toHexString includes alpha, so Color.RED becomes
                                // "#ffff0000".
                                list.add("#" + Integer.toHexString(color));
                                app.getBackgrounds().clear();
                                // The old list is cleared and then replaced by a new one-element
                                // list holding only the colour string.
                                app.setBackgrounds(list);
                            }
                        })
                        .setColumns(6)
                        .setDefaultColor(mLastColor[0])
                        .show();
            }
        });

        return bgDialog;
    }

}
