package com.dramevel.kooclassandroidnetlib.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

/**
 * A connection over the reconnecting client that logs in with its login message on every open,
 * beats the heart, sends each request as one frame and hands each received frame to receive, on
 * the network thread.
 */
public abstract class LoginProtoConnect implements ProtoConnectClient.OnProtoConnectClientListener {

    private final ProtoConnectClient client;
    private final int loginType;
    private final MessageLite loginRq;

    protected LoginProtoConnect(String ip, int port, int heartBeatType, int loginType, MessageLite loginRq) {
        this.loginType = loginType;
        this.loginRq = loginRq;
        client = ProtoConnectBuilder.newBuilder()
                .withIp(ip)
                .withPort(port)
                .withHeartBeatPack(new HeartBeatPack(heartBeatType, new byte[0], 0))
                .build();
        client.setOnProtoConnectClientListener(this);
    }

    /** Asynchronous; the login's answer arrives as a received frame. */
    public void connect() {
        client.connect();
    }

    /** Closes for good (no reconnect); calling it again does no harm. */
    public void release() {
        client.release();
    }

    protected void send(int type, MessageLite message) {
        byte[] body = message.toByteArray();
        client.sendData(type, body, body.length);
    }

    /** Parses one received frame and hands it to the listener. */
    protected abstract void receive(int type, byte[] body) throws InvalidProtocolBufferException;

    @Override
    public void onConnectOpen() {
        send(loginType, loginRq);
    }

    @Override
    public void onConnectClose() {
    }

    @Override
    public void onMessageReceive(int type, byte[] body) {
        try {
            receive(type, body);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
