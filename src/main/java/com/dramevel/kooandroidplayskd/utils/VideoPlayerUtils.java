package com.dramevel.kooandroidplayskd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dramevel.kooandroidplayskd.bean.VideoBean;

import java.util.List;

public class VideoPlayerUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The first clip after fromIndex that is not skipped, else fromIndex. */
    public static int getNotSkipPosition(List<VideoBean> videoBeans, int fromIndex) {
        for (int i = fromIndex + 1; i < videoBeans.size(); i++) {
            if (!videoBeans.get(i).isSkip()) {
                return i;
            }
        }
        return fromIndex;
    }

    /** The clip that holds the position over all clips (the last one past the end). */
    public static int getSeekedVideoIndex(List<VideoBean> videoBeans, long position) {
        long end = 0;
        for (int i = 0; i < videoBeans.size(); i++) {
            end += videoBeans.get(i).getDuration();
            if (position < end) {
                return i;
            }
        }
        return videoBeans.size() - 1;
    }
}
