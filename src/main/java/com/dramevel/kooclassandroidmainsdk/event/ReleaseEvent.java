/*
 * Event carrying one message string, set once and read by getMsg.
 */
package com.dramevel.kooclassandroidmainsdk.event;

public class ReleaseEvent {
    private String mMsg;

    public ReleaseEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
