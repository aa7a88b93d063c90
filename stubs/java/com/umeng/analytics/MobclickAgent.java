// Stand-in for UMeng's analytics agent com.umeng.analytics.MobclickAgent (its SDK is not served): BaseActivity
// calls onPause(Context) and onResume(Context) from its own onPause and onResume. Nothing is
// recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
