/*
 * Tracks an app-wide flag in preferences that marks an unread temporary class. Marking it read
 * clears the flag and posts a CheckTempClassEvent on the default EventBus; marking it new only
 * sets the flag, without posting.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.event.CheckTempClassEvent;

import org.greenrobot.eventbus.EventBus;

public class CheckNewUtils {
    public static boolean checkNewTemp(){
        return XYPreference.getAppFlag("newtempclass");
    }

    public static void setReadTempClass(){
        XYPreference.setAppFlag("newtempclass",false);
        EventBus.getDefault().post(new CheckTempClassEvent(""));
    }

    public static void setNewTempClass(){
        XYPreference.setAppFlag("newtempclass",true);
    }
}
