package com.calleto.yunbiaocontrol.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

import java.util.ArrayList;

/**
 * Application object: starts xUtils and Universal Image Loader, and holds the five lists the
 * pickers fill and the layout editors read.
 * Getters return the live list, so callers may clear or remove from it. Setters replace the list
 * with a copy of the one passed in, because callers pass static lists that they keep changing.
 */
public class CalletoApp extends Application {

    /** Pictures of split screen one (file URLs). */
    private ArrayList<String> firstPictures = new ArrayList<>();
    /** Pictures of split screen two (file URLs). */
    private ArrayList<String> secondPictures = new ArrayList<>();
    /** Background: at most one entry, an image URL or a colour "#aarrggbb". */
    private ArrayList<String> backgrounds = new ArrayList<>();
    /** Background music: at most one entry, the music file URL. */
    private ArrayList<String> musicPaths = new ArrayList<>();
    /** Background music: at most one entry, the music's display name. */
    private ArrayList<String> musicNames = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be set up before any x.http() or x.image() call, so it is done when the
        // application is created.
        x.Ext.init(this);
        // This uses Universal Image Loader's default configuration. ImageLoader refuses to display
        // anything before init has run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // 分屏一的图片
    public ArrayList<String> getFirstPictures() {
        return firstPictures;
    }

    /**
     * The list is copied, so a null list throws NullPointerException here. Every other setter
     * behaves the same way.
     */
    public void setFirstPictures(ArrayList<String> list) {
        firstPictures = new ArrayList<>(list);
    }

    // 分屏二的图片
    public ArrayList<String> getSecondPictures() {
        return secondPictures;
    }

    public void setSecondPictures(ArrayList<String> list) {
        secondPictures = new ArrayList<>(list);
    }

    // 背景(图片地址或颜色值)
    public ArrayList<String> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(ArrayList<String> list) {
        backgrounds = new ArrayList<>(list);
    }

    // 背景音乐地址
    public ArrayList<String> getMusicPaths() {
        return musicPaths;
    }

    public void setMusicPaths(ArrayList<String> list) {
        musicPaths = new ArrayList<>(list);
    }

    // 背景音乐名称
    public ArrayList<String> getMusicNames() {
        return musicNames;
    }

    public void setMusicNames(ArrayList<String> list) {
        musicNames = new ArrayList<>(list);
    }
}
