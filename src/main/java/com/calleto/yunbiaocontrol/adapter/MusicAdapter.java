/*
 * Lists audio files with their name and formatted size, highlights rows whose positions are in the
 * caller's selection list, and plays a file when its row's play button is tapped. Playback goes
 * through a MusicPlayer kept in a static field, shared by every instance and stoppable from
 * anywhere through the static stopPlaying. Each play opens a RotateDialog; closing it by its stop
 * key, an outside touch or back stops the player and resets that row's button icon.
 */
package com.calleto.yunbiaocontrol.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.bean.PictureBean;
import com.calleto.yunbiaocontrol.util.MusicPlayer;
import com.calleto.yunbiaocontrol.view.dialogs.RotateDialog;

import java.util.ArrayList;
import java.util.List;

//文件音乐适配器
public class MusicAdapter extends BaseAdapter {
    private List<PictureBean.FileObjBean> items;//适配器的内容
    private Context context;//上下文
    private LayoutInflater inflater;//填充器
    private ArrayList<String> fileNames;//FileNames的集合
    private ArrayList<String> filePaths;//filePath的集合
    /**
     * The caller's list, held by reference; each bind compares the row's position against every
     * entry.
     */
    private ArrayList<Integer> selectedPositions;//已被选择的位置

    public MusicAdapter(Context activity, List<PictureBean.FileObjBean> items, ArrayList<Integer> selectedPositions, ArrayList<String> fileNames, ArrayList<String> filePaths) {
        this.items = items;
        context = activity;
        this.selectedPositions = selectedPositions;
        this.fileNames = fileNames;
        this.filePaths = filePaths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_music_show, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }
        final String showName = items.get(position).getShowName();//音乐名称
        int fileSize = items.get(position).getFileSize();//文件应该占得大小
        // formatFileSize scales the byte count to a unit such as kB or MB for the size label.
        String sizeText = Formatter.formatFileSize(context, fileSize);//占XX兆

        // An empty name clears the row's name, so a recycled row does not keep the previous one.
        if (!TextUtils.isEmpty(showName)) {//如果不为空，才显示
            holder.nameText.setText(showName);
        } else {
            holder.nameText.setText("");
        }
        if (!TextUtils.isEmpty(sizeText)) {
            holder.timeText.setText(sizeText);
        }
        // Reset to white first, since a reused row may still carry the purple of a previously
        // selected row.
        holder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));//背景为白色背景
        for (int i = 0; i < selectedPositions.size(); i++) {//遍历被选中音乐的位置
            if (position == selectedPositions.get(i)) {//如果当前这一条被选中
                holder.background.setBackgroundColor(Color.parseColor("#9b95c9"));//改为紫色背景
            }
        }

        // Copied into final locals so the listener captures this row's file name and holder. A new
        // listener is set on each bind, so a reused row plays its current file.
        final String fileName = items.get(position).getFileName();
        final MusicHolder clickHolder = holder;

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将当前这一条的播放按钮图标改为music_play
                clickHolder.playButton.setImageResource(R.mipmap.music_play);
                // The file name is passed as the path to play. The play icon set just above is
                // replaced inside playMusic by the stop icon.
                playMusic(context, clickHolder, fileName);//播放音乐的方法

            }
        });

        return convertView;
    }

    public static MusicPlayer musicPlayer;//音乐的播放者

    /**
     * Each call builds a new dialog and a new player, and the static musicPlayer is pointed at the
     * new one. From then on, stopPlaying reaches only this latest player.
     */
    private void playMusic(Context context, final MusicHolder holder, final String filePath) {

        // Kept in the field so the stop listener below can dismiss it.
        dialog = new RotateDialog(context, R.style.Dialog);//生成一个圆形的播放动画
        Window w = dialog.getWindow();
        w.setGravity(Gravity.CENTER);//设置内容，在正中间
        // Playback starts on a background thread so that the UI thread is not held up while the
        // player starts; the player is made here first, so a stop that comes sooner still reaches it.
        musicPlayer = new MusicPlayer();//实例出一个音乐播放器
        final MusicPlayer player = musicPlayer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                player.play(filePath);// 开启播放
            }
        }).start();
        holder.playButton.setImageResource(R.mipmap.music_stop);//将播放图标改为停止图标
        // Dismissing here also fires the dismiss listener below, so stopPlaying and the icon reset
        // run a second time on the same player.
        dialog.setStopListener(new RotateDialog.OnStopListener() {//设置停止键监听
            @Override
            public void onStop() {//当点击停止后，
                stopPlaying();//停止当前的音乐
                holder.playButton.setImageResource(R.mipmap.music_play);//将停止的音乐的按钮改为播放键
                dialog.dismiss();//并使当前的播放的动画消失
            }
        });
        // Catches every other way the dialog closes, such as the outside touch enabled below or
        // the back key, so the player is stopped whenever the animation goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//设置对话框消失的监听
            @Override
            public void onDismiss(DialogInterface dialog) {//当对话框消失的时候，
                stopPlaying();//当前的音乐停止
                holder.playButton.setImageResource(R.mipmap.music_play);//将音乐的按钮改为播放键
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();//显示播放动画
    }

    public RotateDialog dialog;//圆形动画对话框

    //设置停止播放的方法
    public static void stopPlaying() {
        if (musicPlayer != null) {//当音乐播放器不为null时候，才可以停止
            musicPlayer.stop();//关闭播放
        }
    }

    //视图持有者
    private class MusicHolder {
        TextView nameText, timeText;
        ImageView playButton;
        RelativeLayout background;

        public MusicHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_musicItem_name);//名称
            timeText = (TextView) convertView.findViewById(R.id.tv_musicItem_time);//时间
            background = (RelativeLayout) convertView.findViewById(R.id.rl_musicItem_bg);//背景
            playButton = (ImageView) convertView.findViewById(R.id.iv_musicItem_play);//播放键
        }
    }
}
