package com.dramevel.kooclassandroidcommonmodule.utils.timer;

/**
 * Called by BaseTimerTask on the Timer's own thread each time the task runs.
 */
public interface ITimerListener {
    void onTimer();
}
