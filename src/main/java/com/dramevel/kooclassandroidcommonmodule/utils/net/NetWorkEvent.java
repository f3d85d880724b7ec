package com.dramevel.kooclassandroidcommonmodule.utils.net;

/**
 * Posted on EventBus when the connection changes. netStatus: 1 WiFi, 0 another network, -1 none.
 */
public class NetWorkEvent {

    private final int netStatus;

    public NetWorkEvent(int netStatus) {
        this.netStatus = netStatus;
    }

    public int getNetStatus() {
        return netStatus;
    }
}
