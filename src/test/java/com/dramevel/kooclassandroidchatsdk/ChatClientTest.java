package com.dramevel.kooclassandroidchatsdk;

import static org.junit.Assert.assertEquals;

import com.dramevel.kooclassandroidclassproto.CallbackRecorder;
import com.dramevel.kooclassandroidmainsdk.data.Api;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
// The stand-in chat server's TLS runs on the JDK provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatClientTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    private static ChatClient join(CallbackRecorder recorder, String userId, String name, String token) {
        ChatClient client = new ChatClient();
        client.setOnChatClientListener(recorder.as(OnChatClientListener.class));
        client.connect(userId, name, "koo", token, Api.STU_CHAT_SER_LIST_URL);
        return client;
    }

    /** The next event of the callback; the main looper runs meanwhile (the server list arrives there). */
    private static String await(CallbackRecorder recorder, String callback) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (String event : recorder.events) {
                if (event.startsWith(callback + " ")) {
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
        eve.destory();
    }
}
