/*
 * Collects connection settings through chained setters that each return the same builder, then
 * hands the current values to a new ProtoConnectClient in build. Repeated build calls make
 * separate clients from whatever values are set at that moment.
 */
package com.dramevel.kooclassandroidnetlib.proto;

public class ProtoConnectBuilder {
    /**
     * Stays null, and port stays 0, unless set; build passes them on unchecked.
     */
    private String ip;
    private int port;
    /**
     * Defaults are 20 reconnect attempts and 3000 ms both between heartbeats and between attempts.
     * ip and port have no defaults, and no heartbeat is sent unless a pack is set.
     */
    private int maxReConnectCount = 20;
    private long heartBeatDelayTime = 3 * 1000;
    private HeartBeatPack heartBeatPack;
    private long reConnectDelayTime = 3 * 1000;


    public static ProtoConnectBuilder newBuilder() {
        return new ProtoConnectBuilder();
    }

    public ProtoConnectBuilder withIp(String ip) {
        this.ip = ip;
        return this;
    }

    public ProtoConnectBuilder withPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * In milliseconds; the client sleeps this long before each reconnect attempt.
     */
    public ProtoConnectBuilder withReConnectDelayTime(long reConnectDelayTime) {
        this.reConnectDelayTime = reConnectDelayTime;
        return this;
    }

    /**
     * Caps retries after errors; the client resets its counter on each successful open.
     */
    public ProtoConnectBuilder withMaxReConnectCount(int maxReConnectCount) {
        this.maxReConnectCount = maxReConnectCount;
        return this;
    }

    public ProtoConnectBuilder withHeartBeatPack(HeartBeatPack heartBeatPack) {
        this.heartBeatPack = heartBeatPack;
        return this;
    }

    /**
     * Milliseconds before the first heartbeat and between later ones.
     */
    public ProtoConnectBuilder withHeartBeatDelayTime(long heartBeatDelayTime) {
        this.heartBeatDelayTime = heartBeatDelayTime;
        return this;
    }

    /**
     * Argument order must match the client constructor, where heartBeatPack sits between the count
     * and the two delays.
     */
    public ProtoConnectClient build() {
        return new ProtoConnectClient(ip, port, maxReConnectCount, heartBeatPack, heartBeatDelayTime, reConnectDelayTime);
    }

}
