package com.dramevel.kooclassandroidmainsdk.utils.speed;

/**
 * Posted on the default EventBus when SpeedManager's level turns bad (high delay or no answer).
 */
public class NedBadEvent {
}
