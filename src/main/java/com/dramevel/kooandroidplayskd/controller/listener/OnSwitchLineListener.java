package com.dramevel.kooandroidplayskd.controller.listener;

import com.dramevel.kooandroidplayskd.bean.PlayBackLineBean;

/**
 * A line chosen in the line list, or a playback error that asks for the next line.
 */
public interface OnSwitchLineListener {
    void lineSelectedClick(PlayBackLineBean lineBean);

    void onPlayErrorToSwitch();
}
