package com.dramevel.kooclassandroidmainsdk.utils.speed;

/**
 * Reports of SpeedManager, on its timer thread: each measured delay in ms, and the level when it
 * changes (SpeedManager.LEVEL_GOOD, LEVEL_NORMAL, LEVEL_BAD).
 */
public interface OnDelayLinstener {
    void onDelay(double delay);

    void onLevel(int level);
}
