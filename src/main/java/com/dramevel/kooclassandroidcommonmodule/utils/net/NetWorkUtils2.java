/*
 * Gives one screen's listener the connection status: once from a post queued at construction, then
 * on each connectivity broadcast, but only when the status differs from the last one reported.
 * unregisterReceiver removes the pending post, the receiver and the listener together.
 */
package com.dramevel.kooclassandroidcommonmodule.utils.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the connection for one screen: the listener hears the state once soon after
 * construction, then at each change (1 WiFi, 0 another network, -1 none), until
 * unregisterReceiver.
 */
public class NetWorkUtils2 {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnNetWorkUtilsListener onNetWorkUtilsListener;
    /**
     * Null until the first report, so the first report made while a listener is set always gets
     * through; after that, only a different status does.
     */
    private Integer lastStatus;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            report();
        }
    };

    public interface OnNetWorkUtilsListener {
        void onNetChange(int netWorkStatus);
    }

    public NetWorkUtils2(Activity activity) {
        this.activity = activity;
        // The sticky broadcast is not filtered here; when it matches the status already reported,
        // the duplicate check in report drops it.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // the first report waits for the listener the caller sets next
        handler.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    public void setOnNetWorkUtilsListener(OnNetWorkUtilsListener onNetWorkUtilsListener) {
        this.onNetWorkUtilsListener = onNetWorkUtilsListener;
    }

    public void unregisterReceiver() {
        // Removes the pending first report as well, so the listener is not called after
        // unregistering.
        handler.removeCallbacksAndMessages(null);
        activity.unregisterReceiver(receiver);
        onNetWorkUtilsListener = null;
    }

    private void report() {
        int status = NetWorkUtils.getNetStatus(activity);
        // lastStatus is unboxed for the comparison; for example, with lastStatus 1, a status of 1
        // is skipped, while a status of -1 is reported and stored.
        if (onNetWorkUtilsListener != null && (lastStatus == null || lastStatus != status)) {
            lastStatus = status;
            onNetWorkUtilsListener.onNetChange(status);
        }
    }
}
