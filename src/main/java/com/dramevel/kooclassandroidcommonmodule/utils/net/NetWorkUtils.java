/*
 * Registers a receiver for connectivity broadcasts on the application context and posts a
 * NetWorkEvent to the default EventBus, carrying the current status, each time a broadcast
 * arrives. getNetStatus is also used by NetWorkUtils2 and maps the active network to 1, 0 or -1.
 */
package com.dramevel.kooclassandroidcommonmodule.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the connection from construction on and posts a NetWorkEvent on each change (not for
 * the state the process starts in).
 */
public class NetWorkUtils {

    private final Context context;

    public NetWorkUtils(Context context) {
        // The receiver is registered on the application context, so it holds no reference to the
        // activity that was passed in.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The sticky broadcast delivered at registration is skipped, so only later changes
                // post an event.
                if (!isInitialStickyBroadcast()) {
                    EventBus.getDefault().post(new NetWorkEvent(getNetStatus(context)));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** 1 WiFi, 0 another network, -1 none. */
    static int getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network, or a network that is not yet connected all count
        // as none (-1).
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected network that is not WiFi, such as mobile data, reports 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
