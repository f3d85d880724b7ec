/*
 * Opens a WebSocket chat connection as soon as it is constructed, with every listener callback
 * left empty, so incoming messages and heartbeats are ignored. main only constructs it. The URL
 * passes through HostSetting.url before use, and any exception from building or connecting is
 * printed.
 */
package com.xy.classandroidchatproto;

import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;

public class TestCase implements JWebSocket.OnJWebSocketListener {
    JWebSocket jWebSocket = null;

    public TestCase() {
        try {
            jWebSocket = JWebSocketBuilder.newBuilder()
                    .withUrl(HostSetting.url("ws://10.155.10.7:8080/chat"))
                    .withTimeOut(5 * 1000)
                    .withListener(this)
                    .build();
            jWebSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        new TestCase();
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onHeart() {

    }

    @Override
    public void message(String message) {

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

    }

    @Override
    public void onError(Exception ex) {

    }
}
