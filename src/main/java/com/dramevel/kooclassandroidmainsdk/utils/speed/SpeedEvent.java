package com.dramevel.kooclassandroidmainsdk.utils.speed;

/**
 * Posted on the default EventBus after each delay measurement of SpeedManager.
 */
public class SpeedEvent {
    private final double delay;

    public SpeedEvent(double delay) {
        this.delay = delay;
    }

    /** Milliseconds to reach the server. */
    public double getDelay() {
        return delay;
    }
}
