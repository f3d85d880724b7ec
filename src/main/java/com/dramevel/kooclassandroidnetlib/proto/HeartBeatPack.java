/*
 * Holds the frame that ProtoConnectClient sends at each heartbeat: its type, the body array and
 * how many of its bytes to send. The array is stored as given.
 */
package com.dramevel.kooclassandroidnetlib.proto;

public class HeartBeatPack {
    private final int type;
    private final byte[] bytes;
    private final int len;

    public HeartBeatPack(int type, byte[] bytes, int len) {
        this.type = type;
        this.bytes = bytes;
        this.len = len;
    }

    public int getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLen() {
        return len;
    }

}
