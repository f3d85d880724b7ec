package com.xy.classandroidchatproto;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.ChatServer;

public class ChatProtoConnectTest {

    private static ChatServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServer.trustKey();
        server = new ChatServer(0).startAndWait();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static ChatProtoConnect join(String name, String token, final BlockingQueue<String> events) {
        ChatProtoConnect connect = new ChatProtoConnect(server.getLineAddress(), 0, name, token, "android", "koo",
                new OnChatProtoMsgListener() {
                    @Override
                    public void onChatMsg(String name, String msg, String type, String time, String dev, String userid) {
                        events.add("chat " + name + " " + userid + " " + msg);
                    }

                    @Override
                    public void onClose() {
                        events.add("close");
                    }

                    @Override
                    public void onSuccess(String userid) {
                        events.add("login " + userid);
                    }

                    @Override
                    public void onError(String code, String errmsg) {
                        events.add("error " + code);
                    }
                });
        connect.connect();
        return connect;
    }

    @Test
    public void twoUsersOfOneClassLogInAndSeeEachOthersLines() throws Exception {
        BlockingQueue<String> amy = new LinkedBlockingQueue<>();
        BlockingQueue<String> bob = new LinkedBlockingQueue<>();
        ChatProtoConnect a = join("Amy", "k|g|1|101|g1|c9|2", amy);
        ChatProtoConnect b = join("Bob", "k|g|1|102|g1|c9|2", bob);
        assertEquals("login 101", amy.poll(10, TimeUnit.SECONDS));
        assertEquals("login 102", bob.poll(10, TimeUnit.SECONDS));

        a.sendChatMsg("hi bob");
        assertEquals("chat Amy 101 hi bob", bob.poll(5, TimeUnit.SECONDS));
        assertEquals("chat Amy 101 hi bob", amy.poll(5, TimeUnit.SECONDS));
        a.destory();
        b.destory();
    }

    @Test
    public void aTokenWithoutUserOrClassIsRefused() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ChatProtoConnect c = join("Eve", "bad", events);
        assertEquals("error 401", events.poll(10, TimeUnit.SECONDS));
        c.destory();
    }
}
