package com.calleto.yunbiaocontrol.permission.callback;

import android.app.Activity;

/**
 * Result of a PermissionHelper request.
 */
public interface PermissionCallback {

    /** Every requested permission is granted. */
    void onPermissionGranted(Activity activity, int requestCode);

    /** At least one requested permission was refused. */
    void onPermissionDenied(Activity activity, int requestCode);
}
