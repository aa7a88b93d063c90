package com.calleto.yunbiaocontrol.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calleto.yunbiaocontrol.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions the manifest declares (storage for picking, uploading and
 * downloading files, camera for scanning a device's code) and reports the outcome to the callback.
 * Usage: setCallback(cb); with(activity).requestCode(n).request(); and forward the activity's
 * onRequestPermissionsResult to onRequestPermissionsResult here.
 */
public class PermissionHelper {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * One static callback serves every helper and every activity. The last setCallback wins, and
     * it stays referenced until replaced.
     */
    private static PermissionCallback callback;

    private Activity activity;
    private int requestCode;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setCallback(PermissionCallback permissionCallback) {
        callback = permissionCallback;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Asks only for the permissions not granted yet; when none is missing, reports granted at once.
     */
    public void request() {
        // Before Android 6.0, declared permissions check as granted. So missing stays empty there
        // and the callback fires at once.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onPermissionGranted(activity, requestCode);
            }
        } else {
            // Only the missing permissions are asked for. The reply's permissions and grantResults
            // then cover just that subset.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * Granted only when every result is granted; an empty result (the request was interrupted)
     * counts as denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Without a callback the result is dropped. requestCode is passed through unchecked, so
        // callers use it to tell their requests apart.
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onPermissionGranted(activity, requestCode);
        } else {
            callback.onPermissionDenied(activity, requestCode);
        }
    }
}
