package com.calleto.yunbiaocontrol.permission.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's details screen of an app, where the user can grant its permissions by hand.
 */
public class AppSettingsNavigator {

    private Context context;
    private String packageName;

    private AppSettingsNavigator(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static AppSettingsNavigator with(Context context, String packageName) {
        return new AppSettingsNavigator(context, packageName);
    }

    /**
     * Throws ActivityNotFoundException when the system has no such screen.
     */
    public void open() {
        // Builds the package:<name> URI that the details screen needs to pick the app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        // A non-Activity context can only start an activity with NEW_TASK. An Activity context
        // keeps the screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
