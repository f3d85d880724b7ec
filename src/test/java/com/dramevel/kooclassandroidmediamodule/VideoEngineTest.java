/*
 * Runs the video engines against stub signalling servers on loopback: type 0 and type 3 engines
 * from VideoEngineFactory, and a one-to-one engine built directly. Each test joins engines through
 * join, which calls create and then joinChannel. It then waits with await for strings that the
 * Heard handler records from the VideoHandler callbacks, turns on media or watches a user, and
 * destroys the engines at the end. Channel names carry System.nanoTime so tests that share the
 * stub servers never meet in one channel.
 */
package com.dramevel.kooclassandroidmediamodule;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.inter.VideoHandler;
import com.dramevel.kooclassandroidmediamodule.jrtc.p2pone.JRtcVideoOneP2PEngineImpl;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.MediaServer;
import stubserver.StubData;
import stubserver.StubServers;

/**
 * The engines the rooms pick (mediaType 0: publish and watch on request over wss; 3: everyone
 * sees everyone, also over wss) against the signalling stand-in of the media signalling list.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

    /** What a room's VideoHandler hears. */
    private static class Heard implements VideoHandler {
        /**
         * Callbacks add to this list while await reads it on the test thread, and a copy-on-write
         * list allows both without locking.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onMediaSuccess(String user_id) {
            events.add("media " + user_id);
        }

        @Override
        public void onMediaFailure(String error_desc) {
            events.add("failure " + error_desc);
        }

        @Override
        public void onConnectSuccess() {
            events.add("connect");
        }

        @Override
        public void onConnectError(int error, String desc) {
            // Only the word is recorded, with the code and description dropped, so a test can wait
            // for any connect error.
            events.add("error");
        }

        @Override
        public void onUserOnLine(String userid) {
            events.add("in " + userid);
        }

        @Override
        public void onUserOffline(String userid, int timeout) {
            events.add("out " + userid);
        }
    }

    private Activity activity;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void setUp() {
        // A bare Activity built fresh for each test is the context the engines and the tile views
        // are given.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The first line of the media signalling list, which the rooms join. */
    private static String mediaAddress() {
        return StubData.lines(StubData.MG_LINES).get(0);
    }

    private VideoEngine join(int mediaType, String address, String channel, String uid, Heard heard) throws Exception {
        // The factory picks the engine class from mediaType, and the shared join does the rest.
        return join(VideoEngineFactory.createVideoEngin(mediaType), address, channel, uid, heard);
    }

    private VideoEngine join(VideoEngine engine, String address, String channel, String uid, Heard heard) throws Exception {
        // The handler is handed over in create, before joinChannel, so the connect and user events
        // of the join reach it.
        engine.create(activity, heard);
        engine.joinChannel(address, channel, uid);
        return engine;
    }

    /** A signalling server of its own that takes TLS only (wss), with the stand-ins' key. */
    private static MediaServer tlsServer() throws Exception {
        // Port 0 lets the system choose a free port, which getLineAddress reports later.
        MediaServer server = new MediaServer(0);
        // The factory wraps every accepted socket in the SSL context from MediaServer.tls(), so a
        // client that does not speak TLS cannot connect.
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(MediaServer.tls()));
        return server.startAndWait();
    }

    private static void await(final Heard heard, final String event) throws InterruptedException {
        // The failure message includes the events heard so far, which shows what arrived instead.
        await(event + " in " + heard.events, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return heard.events.contains(event);
            }
        });
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The loop gives up through assertTrue once 10 seconds pass, and runs the main looper each
        // round so callbacks posted to the main thread are delivered.
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aWatchedUserShowsInTheirTileUntilTheyLeave() throws Exception {
        String channel = "watch-" + System.nanoTime();
        Heard teacher = new Heard();
        Heard student = new Heard();
        // The teacher joins with the type 0 engine and the student with type 3, on the same line
        // and channel.
        VideoEngine relayed = join(0, mediaAddress(), channel, "t2", teacher);
        VideoEngine p2p = join(3, mediaAddress(), channel, "s2", student);
        await(student, "connect");
        // Local media is opened only after the student is connected, and "media s2" confirms it.
        p2p.openLocalMedia(true, true);
        await(student, "media s2");

        // The teacher's room gives the student a tile, as addRemoteVideo does, then watches them.
        await(teacher, "in s2");
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        RtcVideoPlayer tile = new RtcVideoPlayer(activity);
        root.addView(tile);
        tile.setUid("s2");
        // The renderer view goes into the tile and is bound to s2 before watchUserCamera, so the
        // watched stream has a surface to draw on.
        final SurfaceView surface = relayed.createRendererView(activity);
        tile.addSurfaceView(surface);
        relayed.setRemoteSurface(surface, "s2");
        relayed.watchUserCamera("s2");
        await(teacher, "media s2");
        await("the student's frame", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The test takes a ColorDrawable background on the surface as the sign that the
                // student's frame reached it.
                return surface.getBackground() instanceof ColorDrawable;
            }
        });

        // Destroying the student's engine is what should make the teacher hear "out s2" and clear
        // the surface.
        p2p.destory();
        await(teacher, "out s2");
        await("the frame cleared", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return surface.getBackground() == null;
            }
        });
        relayed.destory();
    }

    @Test
    public void aRefusedOrDroppedSignallingConnectionIsAnError() throws Exception {
        // Binding to port 0 and then closing the socket leaves a loopback port with no listener,
        // so the join to it is refused.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String nobody = "127.0.0.1:" + probe.getLocalPort();
        probe.close();
        Heard refused = new Heard();
        VideoEngine relayed = join(0, nobody, "refused-" + System.nanoTime(), "r1", refused);
        await(refused, "error");

        // every engine's signalling goes over TLS
        MediaServer server = tlsServer();
        Heard dropped = new Heard();
        VideoEngine p2p = join(3, server.getLineAddress(), "dropped-" + System.nanoTime(), "d1", dropped);
        await(dropped, "connect");
        // Stopping the server after the connect drops the live connection, which must also come
        // back as "error".
        server.stop();
        await(dropped, "error");
        relayed.destory();
        p2p.destory();
    }

    @Test
    public void theOneToOneEngineJoinsTheGivenServerAndChannel() throws Exception {
        String channel = "one-" + System.nanoTime();
        Heard other = new Heard();
        Heard one = new Heard();
        VideoEngine p2p = join(3, mediaAddress(), channel, "m1", other);
        // The one-to-one engine is built directly instead of through the factory. Each side must
        // see the other come online.
        VideoEngine oneToOne = join(new JRtcVideoOneP2PEngineImpl(), mediaAddress(), channel, "o1", one);
        await(one, "in m1");
        await(other, "in o1");
        oneToOne.destory();
        p2p.destory();
    }
}
