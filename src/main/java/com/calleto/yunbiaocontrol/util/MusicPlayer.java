package com.calleto.yunbiaocontrol.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one music URL. Each instance plays once: play may run on a worker thread, stop on the UI
 * thread, and stop may come before the stream is prepared or be called twice.
 */
public class MusicPlayer {

    private MediaPlayer mediaPlayer;
    private boolean stopped;

    /**
     * Starts streaming url; playback begins once the player has prepared, unless stop came first.
     */
    public synchronized void play(String url) {
        // A stop that came first marks this instance as spent, so no player is ever created after
        // stop.
        if (stopped) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs on the Looper of the thread that created the player, or on the main Looper
                // when that thread has none.
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A bad data source releases the player at once. A later stop then finds null and only
            // sets the flag.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops and releases the player; later calls, and a play still to come, do nothing.
     */
    public synchronized void stop() {
        stopped = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
