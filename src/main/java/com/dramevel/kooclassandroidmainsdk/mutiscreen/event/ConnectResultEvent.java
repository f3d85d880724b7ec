/*
 * Immutable event carrying a connection result code, a proxy id and a description text, all set in
 * the constructor and read only through getters.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

public class ConnectResultEvent {

    private long result;
    private long proxyId;
    private String describe;

    public ConnectResultEvent(long result, long proxyId, String describe) {
        this.result = result;
        this.proxyId = proxyId;
        this.describe = describe;
    }

    public long getResult() {
        return result;
    }

    public long getProxyId() {
        return proxyId;
    }

    public String getDescribe() {
        return describe;
    }



}
