/*
 * A gate screen that handles runtime permissions before WelcomeActivity. If PermissionChecker says
 * no request is needed, initViews opens the welcome screen directly. Otherwise it registers this
 * activity as PermissionHelper's callback and starts a request with code 101. The system's answer
 * is forwarded to the helper, and the outcome arrives through onPermissionGranted or
 * onPermissionDenied. Granting continues to the welcome screen; denial shows a dialog that closes
 * this screen whichever button is pressed.
 */
package com.calleto.yunbiaocontrol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calleto.yunbiaocontrol.BaseActivity;
import com.calleto.yunbiaocontrol.R;
import com.calleto.yunbiaocontrol.permission.PermissionHelper;
import com.calleto.yunbiaocontrol.permission.callback.PermissionCallback;
import com.calleto.yunbiaocontrol.permission.settings.AppSettingsNavigator;
import com.calleto.yunbiaocontrol.permission.settings.PermissionChecker;

public class PermissionActivity extends BaseActivity implements PermissionCallback {

    @Override
    public void initViews() {
        if (PermissionChecker.isRequestNeeded()) {
            // The callback is registered before the request starts, so the outcome has a receiver.
            PermissionHelper.setCallback(this);
            PermissionHelper.with(this)
                    .requestCode(101) //给个code，多次申请，回调方法识别用
                    .request(); //申请权限
        } else {
            openWelcomeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to PermissionHelper along with this activity and the request
        // code.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void openWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the welcome screen does
        // not return here.
        finish();
    }

    @Override
    public void onPermissionGranted(Activity activity, int requestCode) {
        openWelcomeActivity();
    }

    @Override
    public void onPermissionDenied(Activity activity, int requestCode) {
        // The request code is ignored; any denial shows the same dialog.
        showPermissionDeniedDialog(this);
    }

    /**
     * 当权限申请失败时执行的动作
     */
    public void showPermissionDeniedDialog(final Context context){
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.logo)
                .setTitle("权限申请失败")
                .setMessage("应用需要获得部分权限许可才能正常运行，请手动打开权限许可")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel just closes the dialog and this screen without opening settings.
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tries to open this app's system settings page by package name; if that
                        // throws, a toast asks the user to change permissions manually.
                        try {
                            AppSettingsNavigator.with(context, context.getPackageName()).open();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "跳转失败，请尝试手动修改", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        // In both cases the activity closes, so it does not wait here for the user
                        // to change settings.
                        finish();
                    }
                }).create().show();
    }
}
