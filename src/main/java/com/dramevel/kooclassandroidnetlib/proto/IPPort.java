package com.dramevel.kooclassandroidnetlib.proto;

/**
 * A server address: the listener of a reconnecting client hands one back from onGetNewAddress.
 */
public class IPPort {
    private final String ip;
    private final int port;

    public IPPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
