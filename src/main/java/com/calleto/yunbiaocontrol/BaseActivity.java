/*
 * Serves as the base for the app's activities. onCreate hides the title bar, registers the
 * activity with ActivityTracker and runs xUtils view injection. It then opens the private
 * "yunbiaocontrol" preferences and finally calls the subclass's initViews. The save and get
 * helpers read and write string entries in those preferences, so they work only once onCreate has
 * run. Pause and resume are reported to MobclickAgent, and destroy unregisters from the tracker.
 */
package com.calleto.yunbiaocontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.app.ActivityTracker;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set to the activity itself in onCreate; showMessage uses it when it first builds the toast.
     */
    public Context context;
    /**
     * Null until onCreate assigns it, and every save and get helper dereferences it, so calling
     * one earlier throws a NullPointerException.
     */
    protected SharedPreferences preferences;

    /**
     * Each save method opens its own editor and commits synchronously, so each call writes to
     * storage on the calling thread; its key matches the getter of the same name.
     */
    public void saveAppId(String appid){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appid", appid);
        editor.commit();
    }

    public void saveAppSecret(String appsecret){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appsecret", appsecret);
        editor.commit();
    }

    public void saveAccessToken(String accessToken){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accesstoken", accessToken);
        editor.commit();
    }

    public void saveUsername(String username){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public void savePassword(String password){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public void saveUserType(String userType){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userType", userType);
        editor.commit();
    }

    /**
     * Called last in onCreate, after injection and the preferences are ready, so subclasses can
     * use injected views and the helpers here.
     */
    protected abstract void initViews();

    /**
     * appid and appsecret fall back to null when unset, while the other getters fall back to an
     * empty string, so an empty-string check alone misses an unset value here.
     */
    public String getAppId(){
        return preferences.getString("appid", null);
    }

    public String getAppSecret(){
        return preferences.getString("appsecret", null);
    }

    public String getAccessToken(){
        return preferences.getString("accesstoken", "");
    }

    public String getUsername(){
        return preferences.getString("username", "");
    }

    public String getPassword(){
        return preferences.getString("password", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, which the xUtils
        // injection below can do, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
        x.view().inject(this);
        context = this;
        // The file name and mode are the same as in BaseFragment, so fragments read the values
        // these activities save.
        preferences = getSharedPreferences("yunbiaocontrol", Context.MODE_PRIVATE);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can track each visible session of the
        // activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * A single toast is reused so that repeated messages replace its text instead of queuing
     * several toasts.
     */
    private Toast toast;
    public void showMessage(final String tag, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is created lazily and only inside the UI-thread runnable, so the field
                // is read and written only on that thread.
                if (toast != null) {
                    toast.setText(msg);
                } else {
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
        // Logging runs on the calling thread immediately, at error level, and is skipped when tag
        // is null; the toast is shown either way.
        if (tag != null) {
            Log.e(tag, msg);
        }
    }
}
