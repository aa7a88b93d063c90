package com.calleto.yunbiaocontrol.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存
 */
public class CacheUtils {

    /**
     * 清除内部缓存(/data/data/包名/cache)
     */
    public static void clearInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部缓存(/mnt/sdcard/Android/data/包名/cache)，仅在存储卡已挂载时
     */
    public static void clearExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null; deleteContents returns early for null.
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or without read access; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied before its own delete, since delete fails on a non-empty
                // directory. Failed deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
