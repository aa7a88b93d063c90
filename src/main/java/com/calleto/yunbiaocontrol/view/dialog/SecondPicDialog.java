package com.calleto.yunbiaocontrol.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.FootPicActivity;
import com.calleto.yunbiaocontrol.view.dialogs.PicChooseTwoDialog;

/**
 * The editor's picture sheet for split screen two, the twin of PicDialogs for split screen one.
 * It is PicChooseTwoDialog (layout dialog_pic, title "选择图片(分屏二)", the application's second
 * picture list, and the AddLayoutActivity *Second play settings that EditorActivity loads and saves
 * for split screen two); only its add button is rewired, because PicChooseTwoDialog closes
 * AddLayoutActivity's dialog field, which the editor does not set.
 */
public class SecondPicDialog {

    public static Dialog create(final Context context) {
        // Built by PicChooseTwoDialog so the sheet keeps its layout, picture list and play
        // settings; setting a new click listener below replaces the add button's old one.
        final Dialog dialog = PicChooseTwoDialog.create(context);
        //图片添加
        dialog.findViewById(R.id.iv_picDialog_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the context passed in, and the sheet is dismissed only
                // after startActivity.
                Intent intent = new Intent(context, FootPicActivity.class);
                // "two": the picked pictures go to the second split screen.
                intent.putExtra("picChoose", "two");
                context.startActivity(intent);
                // EditorActivity keeps this dialog in secondPhotoDialog.
                dialog.dismiss();
            }
        });
        // Not shown here; the caller shows it and keeps the reference.
        return dialog;
    }
}
