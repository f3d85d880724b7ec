/*
 * Event carrying an integer type; the home fragment's scan icon posts it with 2.
 */
package com.dramevel.kooclassandroidmainsdk.event;

public class ScanQREvent {

    private int type;

    public ScanQREvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
