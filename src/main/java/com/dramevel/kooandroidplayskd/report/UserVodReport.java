package com.dramevel.kooandroidplayskd.report;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dramevel.kooandroidplayskd.api.ApiUtils;

/**
 * Reports the viewer's playback progress (a fraction of the whole and the position in ms) every
 * REPORT_MS while started; nothing is sent without a token or while the progress is unknown (< 0).
 */
public class UserVodReport {

    public static final long REPORT_MS = 30 * 1000;

    private final String token;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnUserVodReportListener onUserVodReportListener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (token != null && onUserVodReportListener != null) {
                float vodPro = onUserVodReportListener.getVodPro();
                if (vodPro >= 0) {
                    ApiUtils.reportData(token, vodPro, onUserVodReportListener.getTs());
                }
            }
            handler.postDelayed(this, REPORT_MS);
        }
    };

    public interface OnUserVodReportListener {
        float getVodPro();

        long getTs();
    }

    public UserVodReport(Activity activity, String token) {
        this.token = token;
    }

    public void setOnUserVodReportListener(OnUserVodReportListener onUserVodReportListener) {
        this.onUserVodReportListener = onUserVodReportListener;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.postDelayed(report, REPORT_MS);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
