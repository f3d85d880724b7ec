/*
 * Immutable event carrying one user id; ChatLiveActivity exits on it without reading the id.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

public class SourceHostUserOutNotifyEvent {
    private long userId;
    public SourceHostUserOutNotifyEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }



}
