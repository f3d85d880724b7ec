package com.dramevel.kooclassandroidchatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dramevel.kooclassandroidclassproto.CallbackRecorder;
import com.dramevel.kooclassandroidmainsdk.data.Api;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        StubServers.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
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
    public void aLineSentByOneClientArrivesAtTheOtherWithItsSender() throws Exception {
        CallbackRecorder amyHears = new CallbackRecorder();
        CallbackRecorder bobHears = new CallbackRecorder();
        ChatClient amy = join(amyHears, "7101", "Amy", "key|g|1|7101|grp|chat1|2");
        ChatClient bob = join(bobHears, "7102", "Bob", "key|g|1|7102|grp|chat1|2");
        assertEquals("onLoginRs [200, ok, 7101]", await(amyHears, "onLoginRs"));
        assertEquals("onLoginRs [200, ok, 7102]", await(bobHears, "onLoginRs"));
        assertEquals(StubData.lines(StubData.CHAT_LINES).get(0), amy.getLine().getAddress());

        amy.sendMsg(1, "{\"content\":\"hi\"}");
        String line = await(bobHears, "onChatMsg");
        assertTrue(line, line.startsWith("onChatMsg [Amy, {\"content\":\"hi\"}, 7101, 1, chat1, "));
        amy.destory();
        bob.destory();
    }

    @Test
    public void aWrongTokenGivesTheErrorCallback() throws Exception {
        CallbackRecorder eveHears = new CallbackRecorder();
        ChatClient eve = join(eveHears, "0", "Eve", "wrong");
        assertEquals("onError [401, invalid token]", await(eveHears, "onError"));
        eve.destory();
    }
}
