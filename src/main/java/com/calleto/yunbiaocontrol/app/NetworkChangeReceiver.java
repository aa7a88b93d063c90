/*
 * Turns each connectivity broadcast into a NetworkEvent on the default EventBus: status "1" when
 * neither mobile nor wifi is connected, and "0" when at least one of them is.
 */
package com.calleto.yunbiaocontrol.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // a device without a mobile or wifi radio reports null for that type
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            // Subscribers get a new event on every broadcast, even when the status is the same as
            // last time.
            EventBus.getDefault().post(new NetworkEvent("1"));
        } else {
            EventBus.getDefault().post(new NetworkEvent("0"));
        }
    }


}
