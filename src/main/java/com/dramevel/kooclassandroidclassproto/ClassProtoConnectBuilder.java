/*
 * Collects a room server address and login fields, then makes a ClassProtoConnect whose LoginRq is
 * built from the fields set so far. Setters return the builder for chaining and may be called in
 * any order; unset string fields stay empty and an unset port is 0.
 */
package com.dramevel.kooclassandroidclassproto;

import roomusermsg.Roomusermsg;

/**
 * Builds a ClassProtoConnect: the room server's address and the fields its login sends.
 */
public class ClassProtoConnectBuilder {
    private String ip;
    private int port;
    /**
     * Built anew at each build(), so a later setter call changes only connections built after it.
     */
    private final Roomusermsg.LoginRq.Builder login = Roomusermsg.LoginRq.newBuilder();

    public static ClassProtoConnectBuilder newBuilder() {
        return new ClassProtoConnectBuilder();
    }

    public ClassProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public ClassProtoConnectBuilder port(int port) {
        this.port = port;
        return this;
    }

    /** "android|" and the package or version. */
    public ClassProtoConnectBuilder devType(String devType) {
        login.setDevtype(text(devType));
        return this;
    }

    public ClassProtoConnectBuilder name(String name) {
        login.setName(text(name));
        return this;
    }

    /** The '|' separated class token. */
    public ClassProtoConnectBuilder params(String params) {
        login.setParams(text(params));
        return this;
    }

    public ClassProtoConnectBuilder slave(boolean slave) {
        login.setSlave(slave);
        return this;
    }

    /** 1 a class device, 5 a multi-screen device. */
    public ClassProtoConnectBuilder srcType(int srcType) {
        login.setSrctype(srcType);
        return this;
    }

    /** 0 student, 1 teacher. */
    public ClassProtoConnectBuilder type(int type) {
        login.setType(type);
        return this;
    }

    public ClassProtoConnectBuilder userId(long userId) {
        login.setUserid(userId);
        return this;
    }

    static String text(String value) {
        // Null becomes empty because protobuf string setters reject null; ClassProtoConnect uses
        // this helper too.
        return value == null ? "" : value;
    }

    public ClassProtoConnect build() {
        // ip and port are passed on unchecked.
        return new ClassProtoConnect(ip, port, login.build());
    }
}
