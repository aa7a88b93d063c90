/*
 * Builds a dialog anchored to the bottom of the screen that picks the editor canvas's orientation
 * and one of four layout presets. Two arrow buttons switch between the horizontal and vertical
 * preset panels. Each preset shows exactly one of AddLayoutActivity's three static containers,
 * resizes the canvas through applyCanvasSize, and records the choice in
 * AddLayoutActivity.layoutType. Horizontal presets use a 320x180 dp canvas and vertical presets
 * use 180x320 dp.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.view.DragTextView;

public class LayoutDialogFactory {

    public static Dialog createLayoutDialog(final Context context) {
        final Dialog layoutDialog = new Dialog(context, R.style.DialogStyle);
        View layoutDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        Window dTopWindow = layoutDialog.getWindow();
        dTopWindow.setGravity(Gravity.BOTTOM);
        dTopWindow.setWindowAnimations(R.style.DialogStyle);
        dTopWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dTopWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dTopWindow.setAttributes(lp);
        layoutDialog.setContentView(layoutDialogView);

        final ImageView toVerButton = (ImageView) layoutDialog.findViewById(R.id.iv_layoutDialog_toVer);
        final ImageView toHorButton = (ImageView) layoutDialog.findViewById(R.id.iv_layoutDialog_toHor);
        final RelativeLayout horLayout = (RelativeLayout) layoutDialog.findViewById(R.id.rl_layout_hor);
        final RelativeLayout verLayout = (RelativeLayout) layoutDialog.findViewById(R.id.rl_layout_ver);
        ImageView horOneOneButton = (ImageView) layoutDialog.findViewById(R.id.iv_hor_1_1);
        ImageView verOneOneButton = (ImageView) layoutDialog.findViewById(R.id.iv_ver_1_1);
        ImageView horTwoTwoButton = (ImageView) layoutDialog.findViewById(R.id.iv_hor_2_2);
        ImageView verTwoOneButton = (ImageView) layoutDialog.findViewById(R.id.iv_ver_2_1);

        // The toggles swap both the panels and themselves, so only the button leading to the other
        // orientation is ever visible.
        toVerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horLayout.setVisibility(View.GONE);
                verLayout.setVisibility(View.VISIBLE);
                toVerButton.setVisibility(View.GONE);
                toHorButton.setVisibility(View.VISIBLE);
            }
        });

        toHorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horLayout.setVisibility(View.VISIBLE);
                verLayout.setVisibility(View.GONE);
                toHorButton.setVisibility(View.GONE);
                toVerButton.setVisibility(View.VISIBLE);
            }
        });

        // Both 1_1 buttons write the same layoutType, so orientation can only be told apart
        // afterwards by designWidth and designHeight.
        horOneOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLayoutActivity.oneRollLayout.setVisibility(View.VISIBLE);
                AddLayoutActivity.horTwoLayout.setVisibility(View.GONE);
                AddLayoutActivity.verTwoLayout.setVisibility(View.GONE);
                applyCanvasSize(context, 320, 180);
                // Only the two 1_1 choices set firstHalfSelected, and both set it to true, so 2_2 and
                // 2_1 keep whatever value was there before.
                AddLayoutActivity.firstHalfSelected = true;
                AddLayoutActivity.layoutType = "1_1";
            }
        });

        // The horizontal two-part preset shows horTwoLayout on a landscape canvas.
        horTwoTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLayoutActivity.oneRollLayout.setVisibility(View.GONE);
                AddLayoutActivity.horTwoLayout.setVisibility(View.VISIBLE);
                AddLayoutActivity.verTwoLayout.setVisibility(View.GONE);
                applyCanvasSize(context, 320, 180);
                AddLayoutActivity.layoutType = "2_2";
            }
        });

        verOneOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLayoutActivity.oneRollLayout.setVisibility(View.VISIBLE);
                AddLayoutActivity.horTwoLayout.setVisibility(View.GONE);
                AddLayoutActivity.verTwoLayout.setVisibility(View.GONE);
                applyCanvasSize(context, 180, 320);
                AddLayoutActivity.firstHalfSelected = true;
                AddLayoutActivity.layoutType = "1_1";
            }
        });

        // The vertical two-part preset shows verTwoLayout on a portrait canvas.
        verTwoOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLayoutActivity.oneRollLayout.setVisibility(View.GONE);
                AddLayoutActivity.horTwoLayout.setVisibility(View.GONE);
                AddLayoutActivity.verTwoLayout.setVisibility(View.VISIBLE);
                applyCanvasSize(context, 180, 320);
                AddLayoutActivity.layoutType = "2_1";
            }
        });
        return layoutDialog;
    }

    /**
     * Records the design size in dp, sets the drag limits for DragTextView, then shows mainLayout
     * centred at the converted pixel size. For 320x180 the drag limits are dpToPx of 310 and 170.
     * The whole set of layout params is replaced, so any earlier rules or margins on mainLayout
     * are dropped, and its parent must be a RelativeLayout for CENTER_IN_PARENT to apply.
     */
    public static void applyCanvasSize(Context context, int widthDp, int heightDp) {
        AddLayoutActivity.designWidth = widthDp;
        AddLayoutActivity.designHeight = heightDp;
        // drag bounds for text views, slightly inside the canvas
        DragTextView.maxWidth = AppUtil.dpToPx(context, widthDp - 10);
        DragTextView.maxHeight = AppUtil.dpToPx(context, heightDp - 10);
        // Making the canvas visible here means the first preset chosen also reveals it.
        AddLayoutActivity.mainLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AppUtil.dpToPx(context, widthDp),
                AppUtil.dpToPx(context, heightDp));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        AddLayoutActivity.mainLayout.setLayoutParams(params);
    }
}
