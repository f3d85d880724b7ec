package com.dramevel.kooclassandroidcommonmodule.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes a screen left in the background with nothing going on: when the screen is in the
 * background and not playing (or its playback has ended, setActivity(false)), onExit is called
 * after EXIT_DELAY_MS unless the screen comes back or plays first.
 */
public class BackgroundMonitor {

    public static final long EXIT_DELAY_MS = 5 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBackgroundMonitorCallback onBackgroundMonitorCallback;
    private boolean isBack;
    private boolean isActive = true;
    private final Runnable exit = new Runnable() {
        @Override
        public void run() {
            if (onBackgroundMonitorCallback != null) {
                onBackgroundMonitorCallback.onExit();
            }
        }
    };

    public interface OnBackgroundMonitorCallback {
        void onExit();
    }

    public BackgroundMonitor(Activity activity) {
    }

    public void setOnBackgroundMonitorCallback(OnBackgroundMonitorCallback onBackgroundMonitorCallback) {
        this.onBackgroundMonitorCallback = onBackgroundMonitorCallback;
    }

    /** Whether anything goes on (false once playback has ended). */
    public void setActivity(boolean isActive) {
        this.isActive = isActive;
        update();
    }

    /** The screen went to the background (isBack) or came back; whether it was playing. */
    public void setBackAndActivity(boolean isBack, boolean isPlaying) {
        this.isBack = isBack;
        this.isActive = isPlaying;
        update();
    }

    public void destory() {
        handler.removeCallbacks(exit);
        onBackgroundMonitorCallback = null;
    }

    private void update() {
        handler.removeCallbacks(exit);
        if (isBack && !isActive) {
            handler.postDelayed(exit, EXIT_DELAY_MS);
        }
    }
}
