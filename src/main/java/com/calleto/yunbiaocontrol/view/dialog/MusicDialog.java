/*
 * Builds a full-width bottom dialog that shows the first entry of the app's background music list,
 * or a no-music notice when the list is empty. The names and paths lists from CalletoApp are read
 * together. Removing drops index 0 from both lists and swaps the row for the notice. The add icon
 * opens FootMusicActivity and closes the dialog through EditorActivity.musicDialog.
 */
package com.calleto.yunbiaocontrol.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.activity.FootMusicActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import java.util.ArrayList;

/**
 * Bottom-anchored dialog showing the first background music entry from CalletoApp, with add and
 * remove actions.
 */
public class MusicDialog {

    public static Dialog create(final Context context) {
        //加载自定义样式
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        //加载布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music, null);

        //获取Dialog
        Window window = dialog.getWindow();
        //设置Dialog位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画弹出
        window.setWindowAnimations(R.style.DialogStyle);

        View decor = window.getDecorView();
        // Zero decor padding lets the MATCH_PARENT width below span the full screen.
        decor.setPadding(0, 0, 0, 0);
        //设置Dialog所占宽度
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //设置Dialog布局
        dialog.setContentView(view);
        //获取控件
        ImageView ivMusicImage = (ImageView)dialog.findViewById(R.id.iv_musicDialog_image);
        ImageView ivMusicAdd = (ImageView)dialog.findViewById(R.id.iv_musicDialog_add);
        final TextView tvMusicName = (TextView)dialog.findViewById(R.id.tv_musicDialog_name);
        ImageView ivMusicRemove = (ImageView)dialog.findViewById(R.id.iv_musicDialog_remove);
        final RelativeLayout rlMusicPosition = (RelativeLayout)dialog.findViewById(R.id.rl_MusicDialog_position);
        final TextView tvNoMusic = (TextView)dialog.findViewById(R.id.tv_musicDialog_no_image);

        //获取保存音乐的List
        CalletoApp calletoApp = ((CalletoApp) context.getApplicationContext());
        // These are the app's shared lists, not copies, so removing an item here changes the
        // app-wide state. names and paths are kept parallel by index.
        final ArrayList names = calletoApp.getMusicNames();
        final ArrayList paths = calletoApp.getMusicPaths();
        // Both lists must be non-empty before the row is filled, and only element 0 is shown even
        // when more tracks are stored.
        if (names.size() != 0 && paths.size() != 0) {
            tvNoMusic.setVisibility(View.GONE);
            String name = names.get(0).toString();
            rlMusicPosition.setVisibility(View.VISIBLE);
            // The music icon is set only when a track exists; with no track, the image view keeps
            // whatever the layout gives it.
            ivMusicImage.setImageResource(R.mipmap.music_icon);
            tvMusicName.setText(name);
        } else {
            tvNoMusic.setVisibility(View.VISIBLE);
        }
        //点击按钮移除当前音乐
        ivMusicRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is hidden and index 0 is removed from both lists in the same click, so
                // each remaining name stays paired with its path.
                rlMusicPosition.setVisibility(View.GONE);
                tvMusicName.setText("");
                names.remove(0);//移除List中的第一首音乐
                paths.remove(0);
                tvNoMusic.setVisibility(View.VISIBLE);
            }
        });
        //点击添加音乐
        ivMusicAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMusic = new Intent(context, FootMusicActivity.class);
                context.startActivity(intentMusic);
                // Closes the instance held in EditorActivity.musicDialog rather than the local
                // dialog, so that field must refer to this dialog.
                EditorActivity.musicDialog.dismiss();
            }
        });
        return dialog;
    }
}
