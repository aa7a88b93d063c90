/*
 * Builds a dialog anchored to the bottom of the screen that shows the first background-music entry
 * from the name and path lists returned by CalletoApp. If either list is empty, it shows a
 * placeholder instead. Remove drops the first entry from both lists and restores the placeholder.
 * Add opens FootMusicActivity and closes the dialog held in AddLayoutActivity.musicDialog.
 */
package com.calleto.yunbiaocontrol.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import java.util.ArrayList;

public class MusicDialogFactory {
    public static Dialog createMusicDialog(final Context context) {
        final Dialog musicDialog = new Dialog(context, R.style.DialogStyle);
        View musicDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_music, null);
        Window dTopWindow = musicDialog.getWindow();
        dTopWindow.setGravity(Gravity.BOTTOM);
        dTopWindow.setWindowAnimations(R.style.DialogStyle);
        dTopWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dTopWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dTopWindow.setAttributes(lp);
        musicDialog.setContentView(musicDialogView);
        ImageView imageView = (ImageView) musicDialog.findViewById(R.id.iv_musicDialog_image);
        ImageView addButton = (ImageView) musicDialog.findViewById(R.id.iv_musicDialog_add);
        final TextView name = (TextView) musicDialog.findViewById(R.id.tv_musicDialog_name);
        ImageView remove = (ImageView) musicDialog.findViewById(R.id.iv_musicDialog_remove);
        final RelativeLayout positionLayout = (RelativeLayout) musicDialog.findViewById(R.id.rl_MusicDialog_position);
        final TextView noImage = (TextView) musicDialog.findViewById(R.id.tv_musicDialog_no_image);
        CalletoApp application = (CalletoApp) context.getApplicationContext();
        final ArrayList<String> names = application.getMusicNames();
        final ArrayList<String> paths = application.getMusicPaths();
        // Entries are paired by index across the two lists, so an empty list on either side counts
        // as no music. Only the name at index 0 is shown.
        if (names.size() == 0 || paths.size() == 0) {
            noImage.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.GONE);
            String musicName = names.get(0).toString();
            positionLayout.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.music_icon);
            name.setText(musicName);
        }
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)//在移除音乐时,
            {
                // The views are reset to the empty state before the first name and path are
                // removed together, which keeps the two lists aligned.
                positionLayout.setVisibility(View.GONE);
                name.setText("");
                names.remove(0);
                paths.remove(0);
                noImage.setVisibility(View.VISIBLE);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FootMusicActivity.class));
                // Closes AddLayoutActivity.musicDialog rather than the local dialog, so that field
                // must hold the dialog being shown.
                AddLayoutActivity.musicDialog.dismiss();
            }
        });
        return musicDialog;
    }


}
