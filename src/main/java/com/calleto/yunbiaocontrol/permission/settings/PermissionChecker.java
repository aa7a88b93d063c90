package com.calleto.yunbiaocontrol.permission.settings;

import android.os.Build;

/**
 * Tells whether permissions have to be asked for at run time.
 */
public class PermissionChecker {

    /** Dangerous permissions are granted at run time from Android 6.0 (API 23) on. */
    public static boolean isRequestNeeded() {
        // Below API 23 the install grants them, so there is nothing to ask for.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
