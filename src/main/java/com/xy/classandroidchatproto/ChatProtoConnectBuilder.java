/*
 * Each setter returns the builder so calls can chain. build() creates a new ChatProtoConnect from
 * whatever was set, passing null for unset strings and listener and 0 for an unset port, and
 * checks none of them.
 */
package com.xy.classandroidchatproto;

public class ChatProtoConnectBuilder {
    private String ip;
    private int port;
    private String name;
    private String param;
    private String dev;
    private String customer;
    private OnChatProtoMsgListener onChatProtoMsgListener;

    public ChatProtoConnectBuilder() {
    }

    public static ChatProtoConnectBuilder newBuilder() {
        return new ChatProtoConnectBuilder();
    }

    public ChatProtoConnectBuilder dev(String dev) {
        this.dev = dev;
        return this;
    }

    public ChatProtoConnectBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ChatProtoConnectBuilder customer(String customer) {
        this.customer = customer;
        return this;
    }

    public ChatProtoConnectBuilder param(String param) {
        this.param = param;
        return this;
    }

    public ChatProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public ChatProtoConnectBuilder port(int port) {
        this.port = port;
        return this;
    }

    public ChatProtoConnectBuilder listener(OnChatProtoMsgListener onChatProtoMsgListener) {
        this.onChatProtoMsgListener = onChatProtoMsgListener;
        return this;
    }

    public ChatProtoConnect build() {
        // The connection is built but not opened; the caller must still call connect() on the
        // result.
        return new ChatProtoConnect(ip, port, name, param, dev, customer, onChatProtoMsgListener);
    }
}
