package com.tortavo.androiddownloadsdk.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Measures the download rate: every interval it hands on the bytes added to the cumulative size
 * (setDownloadedSize) since the last tick, on the main looper.
 */
public class DownLoadRate {

    public interface DownLoadRateListener {
        void onDownRate(long rate);
    }

    private final Handler handler;
    private final DownLoadRateListener listener;
    private long intervalMs = 1000;
    private volatile long fileSize;
    private long lastSize = -1;
    private boolean measuring;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long size = fileSize;
            listener.onDownRate(Math.max(0, size - lastSize));
            lastSize = size;
            handler.postDelayed(this, intervalMs);
        }
    };

    public DownLoadRate(Context context, DownLoadRateListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void setIntervalTime(long sec) {
        intervalMs = Math.max(1, sec) * 1000;
    }

    /** Starts the ticks after delay seconds; a running measure goes on as it is. */
    public void startMeasureRate(long delay) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (measuring) {
                    return;
                }
                measuring = true;
                lastSize = fileSize;
                handler.postDelayed(tick, delay * 1000 + intervalMs);
            }
        });
    }

    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                measuring = false;
                handler.removeCallbacks(tick);
            }
        });
    }

    public void setDownloadedSize(long cumulativeBytes) {
        fileSize = cumulativeBytes;
    }
}
