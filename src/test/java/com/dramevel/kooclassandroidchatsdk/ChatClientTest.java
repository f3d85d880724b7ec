/*
 * Robolectric tests of the chat client against the servers that StubServers.start brings up. join
 * wires a ChatClient to a CallbackRecorder proxy and connects it through the student chat server
 * list URL. The local await waits for a callback while running the main looper, which is where the
 * server list is delivered. The tests check a 401 error for a token the server rejects, a direct
 * ChatProtoConnect to the first chat line, and an error for a malformed address.
 */
package com.dramevel.kooclassandroidchatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dramevel.kooclassandroidclassproto.CallbackRecorder;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.xy.classandroidchatproto.ChatProtoConnect;
import com.xy.classandroidchatproto.ChatProtoConnectBuilder;
import com.xy.classandroidchatproto.OnChatProtoMsgListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
// The stand-in chat server's TLS runs on the JDK provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatClientTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Runs once for the class, before any test.
        StubServers.start();
    }

    /**
     * The listener is set before connect, so every callback of the connection reaches the
     * recorder.
     */
    private static ChatClient join(CallbackRecorder recorder, String userId, String name, String token) {
        ChatClient client = new ChatClient();
        client.setOnChatClientListener(recorder.as(OnChatClientListener.class));
        client.connect(userId, name, "koo", token, Api.STU_CHAT_SER_LIST_URL);
        return client;
    }

    /** The next event of the callback; the main looper runs meanwhile (the server list arrives there). */
    private static String await(CallbackRecorder recorder, String callback) throws InterruptedException {
        // Each pass runs the pending main-looper tasks and scans the queue. It removes only the
        // first event that matches and leaves the others in place. Unlike CallbackRecorder.await,
        // it matches only events that have arguments. After 15 seconds it throws AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (String event : recorder.events) {
                if (event.startsWith(callback + " ")) {
                    // The method returns straight after the removal, so the iteration never
                    // continues past the change.
                    recorder.events.remove(event);
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + callback);
    }

    @Test
    public void aTokenTheServerDidNotIssueGivesTheErrorCallback() throws Exception {
        CallbackRecorder eveHears = new CallbackRecorder();
        ChatClient eve = join(eveHears, "99", "Eve", "key|g|1|99|grp|chat1|2");
        assertEquals("onError [401, invalid token]", await(eveHears, "onError"));
        // Releases the client so later tests start without it.
        eve.destory();
    }

    @Test
    public void theConnectionGoesToTheGivenPortAndReportsABadAddress() throws Exception {
        // The host and port are split at the last ':', taken from the first entry of the stub's
        // chat line list.
        String address = StubData.lines(StubData.CHAT_LINES).get(0);
        CallbackRecorder heard = new CallbackRecorder();
        ChatProtoConnect chat = ChatProtoConnectBuilder.newBuilder()
                .ip(address.substring(0, address.lastIndexOf(':')))
                .port(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)))
                .name("Eve").param("key|g|1|99|grp|chat1|2").dev("android")
                .listener(heard.as(OnChatProtoMsgListener.class)).build();
        chat.connect();
        assertEquals("onError [401, invalid token]", heard.await("onError"));
        chat.destory();

        // A stray space in the address.
        chat = ChatProtoConnectBuilder.newBuilder().ip("127.0.0.1 ").port(1)
                .listener(heard.as(OnChatProtoMsgListener.class)).build();
        chat.connect();
        chat.sendChatMsg("hi");
        chat.close();
        // Only the prefix is checked, because the rest of the event carries the exception text.
        assertTrue(heard.await("onError").startsWith("onError [exception, "));
    }
}
