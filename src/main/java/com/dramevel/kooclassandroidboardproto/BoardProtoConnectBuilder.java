package com.dramevel.kooclassandroidboardproto;

import roomusermsg.Roomusermsg;

/**
 * Builds a BoardProtoConnect: the board server's address and the fields its login sends.
 */
public class BoardProtoConnectBuilder {
    private String ip;
    private int port;
    private final Roomusermsg.LoginRq.Builder login = Roomusermsg.LoginRq.newBuilder();

    public static BoardProtoConnectBuilder newBuilder() {
        return new BoardProtoConnectBuilder();
    }

    public BoardProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public BoardProtoConnectBuilder port(int port) {
        this.port = port;
        return this;
    }

    /** "android|" and the package or version. */
    public BoardProtoConnectBuilder devType(String devType) {
        login.setDevtype(text(devType));
        return this;
    }

    public BoardProtoConnectBuilder name(String name) {
        login.setName(text(name));
        return this;
    }

    /** The '|' separated class token. */
    public BoardProtoConnectBuilder params(String params) {
        login.setParams(text(params));
        return this;
    }

    public BoardProtoConnectBuilder slave(boolean slave) {
        login.setSlave(slave);
        return this;
    }

    /** 3 the student board and a multi-board teacher, 0 a single-board teacher. */
    public BoardProtoConnectBuilder srcType(int srcType) {
        login.setSrctype(srcType);
        return this;
    }

    /** 0 student, 1 teacher. */
    public BoardProtoConnectBuilder type(int type) {
        login.setType(type);
        return this;
    }

    public BoardProtoConnectBuilder userId(long userId) {
        login.setUserid(userId);
        return this;
    }

    static String text(String value) {
        return value == null ? "" : value;
    }

    public BoardProtoConnect build() {
        return new BoardProtoConnect(ip, port, login.build());
    }
}
