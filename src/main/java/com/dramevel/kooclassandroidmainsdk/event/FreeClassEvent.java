/*
 * Event carrying one flag, fixed at construction and read through isHasLiving.
 */
package com.dramevel.kooclassandroidmainsdk.event;

public class FreeClassEvent {

    private boolean hasLiving = false;

    public FreeClassEvent(boolean hasLiving) {
        this.hasLiving = hasLiving;
    }

    public boolean isHasLiving() {
        return hasLiving;
    }
}
