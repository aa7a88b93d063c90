// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not in any registry; no QQ
// app and no network here). login answers the listener at once, as the SDK's in-app login does:
// as a user who cancelled (onCancel). Only a test may set nextOpenId, and then the next login
// completes with {"ret":0,"openid":nextOpenId} (then it is cleared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Test hook: openid the next login completes with; null answers onCancel(). */
    public static String nextOpenId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * scope is ignored here, while the QQ SDK asks the user for the rights that scope names.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = nextOpenId;
        nextOpenId = null;
        if (openId == null) {
            listener.onCancel();
            return 0;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
        return 0;
    }

    /** login has already answered the listener, so a returned activity result carries nothing. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
