package com.dramevel.kooclassandroidcommonmodule.utils.timer;

import java.util.TimerTask;

/**
 * A TimerTask that hands each run to its listener, for use with Timer.schedule.
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener mITimerListener;

    public BaseTimerTask(ITimerListener timerListener) {
        this.mITimerListener = timerListener;
    }

    @Override
    public void run() {
        if (mITimerListener != null) {
            mITimerListener.onTimer();
        }
    }
}
