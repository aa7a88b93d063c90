// Stand-in for the obfuscated analytics agent com.e.a.b (its vendor SDK is not served; it is most
// likely an agent like UMeng's MobclickAgent): a(Context) is its onPause, b(Context) its onResume,
// as BaseActivity calls them. Nothing is recorded or sent.
package com.e.a;

import android.content.Context;

public class b {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
