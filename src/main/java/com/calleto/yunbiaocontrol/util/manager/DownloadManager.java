package com.calleto.yunbiaocontrol.util.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.calleto.yunbiaocontrol.activity.SettingActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads the update package and opens the system installer on it. Progress (0..100, ending on
 * 100) goes to SettingActivity.progressListener, read at every step because SettingActivity sets
 * it after download() returns.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private DownloadManager() {
    }

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @param url 更新包地址; null or empty while the version check has not answered yet, and then
     *            nothing is downloaded
     */
    public void download(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e("DownloadManager", "no update url");
            return;
        }
        // Uses the application context because the callbacks may run after the calling activity is
        // gone.
        final Context appContext = context.getApplicationContext();
        // Always the same file name, so each download overwrites the previous package.
        final File apkFile = new File(appContext.getExternalCacheDir(), "update.apk");
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apkFile.getAbsolutePath());
        // No renaming and no resuming: the file is written from the start to exactly this path,
        // which install then opens.
        params.setAutoRename(false);
        params.setAutoResume(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    // Multiplying first keeps the percent exact in long: 3000000 of 12000000 gives
                    // 300000000 / 12000000 = 25. An unknown or zero total is skipped.
                    reportProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                // Sends 100 even when the last onLoading stopped short of it.
                reportProgress(100);
                install(appContext, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure reaches no listener, so the reported progress stays where it was.
                Log.e("DownloadManager", "download failed: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void reportProgress(int progress) {
        SettingActivity.ProgressListener listener = SettingActivity.progressListener;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    /**
     * 打开安装界面. From Android 7.0 on the file is shared through the app's FileProvider.
     */
    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context here is the application's, not an activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover the external cache directory.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
