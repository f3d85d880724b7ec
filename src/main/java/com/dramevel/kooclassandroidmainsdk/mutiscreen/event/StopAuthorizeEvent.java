/*
 * Immutable event carrying one destination id; ChatLiveActivity exits on it without reading the
 * id.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

public class StopAuthorizeEvent {
    private long destId;
    public StopAuthorizeEvent(long destId) {
        this.destId = destId;
    }

    public long getDestId() {
        return destId;
    }



}
