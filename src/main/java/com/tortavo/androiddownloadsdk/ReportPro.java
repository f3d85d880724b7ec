package com.tortavo.androiddownloadsdk;

import android.content.Context;
import android.os.Handler;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.tortavo.androiddownloadsdk.api.ApiUtils;

/**
 * Reports the bytes fetched from the network to the download-status service with the download's
 * token: every REPORT_INTERVAL_MS while downloading, and what is left when the download stops.
 * The first size after setStartSize is the file's starting point (bytes already on disk), so it
 * is not counted as fetched.
 */
public class ReportPro {
    private static final long REPORT_INTERVAL_MS = 10000;

    private final Handler handler;
    private final String token;
    private long lastDown;
    private long pending;
    private boolean baseline = true;
    private boolean running;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            send();
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    public ReportPro(Context context, String token) {
        this.handler = new Handler(context.getMainLooper());
        this.token = token;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(report, REPORT_INTERVAL_MS);
    }

    public synchronized void setStartSize(long startSize) {
        baseline = true;
    }

    public synchronized void setDownSize(long downSize) {
        if (!baseline && downSize > lastDown) {
            pending += downSize - lastDown;
        }
        baseline = false;
        lastDown = downSize;
    }

    public void reportForStop() {
        synchronized (this) {
            running = false;
            handler.removeCallbacks(report);
        }
        send();
    }

    private void send() {
        final long bytes;
        synchronized (this) {
            bytes = pending;
            pending = 0;
        }
        if (bytes <= 0) {
            return;
        }
        ApiUtils.postDownStatus(token, bytes, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onError(int code, String msg) {
                KLog.d("downloadtest-- report " + bytes + " bytes: " + msg);
            }
        });
    }
}
