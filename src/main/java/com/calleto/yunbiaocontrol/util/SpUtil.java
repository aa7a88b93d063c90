/*
 * Saves and reads String values in one private SharedPreferences file. Whichever method runs first
 * caches the handle in a static field, so later calls reuse it whatever Context they pass.
 */
package com.calleto.yunbiaocontrol.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private static SharedPreferences prefs;

    /**
     * 保存String类型到sp中
     */
    public static void saveValue(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("yunbiaocontrol", Context.MODE_PRIVATE);
        }
        // commit writes at once on the calling thread; its success flag is ignored.
        prefs.edit().putString(key, value).commit();
    }
    /**
     * 读取sp中String类型的value
     *
     * @param defaultString 当key对应的content不存在时，返回的默认值
     */
    public static String getValue(Context context, String key, String defaultString) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("yunbiaocontrol", Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultString);
    }
}
