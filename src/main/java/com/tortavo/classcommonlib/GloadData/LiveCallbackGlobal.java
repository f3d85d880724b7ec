/*
 * Holds one process-wide LiveCallback through the instance singleton and forwards each call(type,
 * data) to it, doing nothing while none is set or after clean().
 */
package com.tortavo.classcommonlib.GloadData;

public class LiveCallbackGlobal {

    private static LiveCallbackGlobal instance = new LiveCallbackGlobal();
    private LiveCallback liveCallback;

    public static LiveCallbackGlobal getInstance() {
        return instance;
    }

    public void setLiveCallback(LiveCallback liveCallback) {
        this.liveCallback = liveCallback;
    }

    public void clean() {
        liveCallback = null;
    }

    public void call(int type, LiveCallbackData data) {
        // The field is copied to a local so a concurrent clean() between the null check and the
        // callback cannot cause a NullPointerException.
        LiveCallback liveCallback = this.liveCallback;
        if (liveCallback != null) {
            liveCallback.callback(type, data);
        }
    }

}
