/*
 * Event carrying one message string, set once and read by getMsg.
 */
package com.dramevel.kooclassandroidmainsdk.event;

public class NewsEvent {

    private String mMsg;

    public NewsEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
