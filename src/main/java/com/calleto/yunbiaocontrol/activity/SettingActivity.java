/*
 * Settings screen that checks for a newer app version when it opens and lets the user go back,
 * open the about page, clear caches, download an update or log out. initViews starts a background
 * check through ThreadManager. The result comes back as a message to updateHandler, which makes
 * the update label clickable only when a download address was found. hasNewVersion stores that
 * address in updateUrl, so the update click relies on the check having finished with an update.
 * While a download runs, the static progressListener drives AppUtil's progress dialog.
 */
package com.calleto.yunbiaocontrol.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.app.ActivityTracker;
import com.calleto.yunbiaocontrol.util.AppUtil;
import com.calleto.yunbiaocontrol.util.CacheUtils;
import com.calleto.yunbiaocontrol.util.manager.DownloadManager;
import com.calleto.yunbiaocontrol.util.manager.ThreadManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_toUpdate)
    private TextView updateText;

    /**
     * Public and static so code outside this activity can report download progress without holding
     * a reference to the activity; each update click replaces it.
     */
    public static ProgressListener progressListener;

    /**
     * Message id that pairs the background check's result with its case in updateHandler.
     */
    private final int updateMessageCode = 1414738;
    /**
     * Download address taken from the version check; it stays null until hasNewVersion finds an
     * update.
     */
    private String updateUrl;

    /**
     * Created as a field on the main thread, so it binds to the main looper and may touch views;
     * the worker thread only posts to it.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case updateMessageCode:
                    // The result arrives boxed in msg.obj and is unboxed here; true turns the
                    // label into an update button.
                    boolean newVersion = (boolean) msg.obj;
                    if (newVersion) {
                        updateText.setText("点击更新");
                        updateText.setClickable(true);
                    } else {
                        updateText.setText("当前为最新版本");
                        updateText.setClickable(false);
                    }
                    break;
            }
        }
    };

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    @Event(value = {R.id.iv_return, R.id.layout_aboutUs, R.id.layout_clear, R.id.tv_toUpdate, R.id.tv_quit, R.id.rl_version})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return://返回
                finish();
                break;
            case R.id.layout_aboutUs://关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.layout_clear://清除缓存
                CacheUtils.clearInternalCache(this);
                CacheUtils.clearExternalCache(this);
                Toast.makeText(context, "缓存清理成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_toUpdate://下载更新
                // Offline, the click does nothing, with no message to the user.
                if (AppUtil.isNetworkAvailable(this)) {
                    DownloadManager.getInstance().download(this, updateUrl);
                    AppUtil.showUpgradeDialog(this);
                    //设置进度条更新的监听器
                    setProgressListener(new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            AppUtil.progressDialog.setProgress(progress);
                            if (progress == 100) {
                                AppUtil.progressDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_quit://退出登录
                // Logging out overwrites the stored username and password with empty strings, then
                // finishes every activity tracked by ActivityTracker.
                saveUsername("");
                savePassword("");
                ActivityTracker.finishAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        checkForUpdate();
    }

    private void checkForUpdate() {
        // The version check runs on a ThreadManager worker, which keeps network work off the main
        // thread; only the boolean result goes back, to updateHandler.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean newVersion = hasNewVersion();
                ThreadManager.getInstance().sendMessage(updateMessageCode, updateHandler, newVersion);
            }
        });
    }

    /**
     * 检查版本号和下载地址
     */
    public boolean hasNewVersion() {
        String versionName = AppUtil.getVersionName(this);
        Log.e("version", "versionName: " + versionName);
        // An answer of "1" or "faile" means no update. Any other answer is taken as the download
        // address: it is stored in updateUrl and the method returns true, so the label reads 点击更新.
        String isUpdate = AppUtil.checkVersion(versionName);
        Log.e("version", "isUpdate: " + isUpdate);
        switch (isUpdate) {
            case "1":
            case "faile":
                return false;
            default:
                updateUrl = isUpdate;
                return true;
        }
    }


    /**
     * Progress callback where the value 100 is treated as finished and closes the dialog.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
