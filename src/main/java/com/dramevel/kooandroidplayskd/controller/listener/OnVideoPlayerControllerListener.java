package com.dramevel.kooandroidplayskd.controller.listener;

import android.view.View;

import com.dramevel.kooandroidplayskd.bean.SourceBean;
import com.dramevel.kooandroidplayskd.dialog.VideoClarity;

/**
 * What a controller's buttons and gestures ask of its owner. The in-class player has no lock and
 * no full-screen switch, so those two do nothing unless the owner overrides them.
 */
public interface OnVideoPlayerControllerListener {
    void onCenterStart();

    void onBack();

    void onRestartOrPause();

    void onRetry();

    void onNetworkCutting();

    void onHeadsetPlug(boolean isPlug);

    void onAlarmAlert();

    /** progress is per mille of the whole playback. */
    void seekToForAll(int progress);

    void seekToForAll(long time);

    void setSpeed(float speed);

    void setVolume(int volume);

    void switchPlaySource(View view, int position);

    void setSource(SourceBean sourceBean, int position);

    void checkoutClarity(VideoClarity clarity);

    void onUpdateNetSpeedProgress();

    void enterFullScreen();

    boolean exitFullScreen();

    boolean isFullScreen();

    boolean isCanFullScreen();

    void onShare();

    default void onLocked(boolean isLocked) {
    }

    default void onSwitchFull() {
    }
}
