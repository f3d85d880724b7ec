/*
 * Tests the framed TCP client by acting as its peer with a plain ServerSocket on loopback. As read
 * and written here, a frame is a 4-byte big-endian length that counts the 6-byte header, then a
 * 2-byte type, then the body. Listener callbacks become strings in events, and the tests poll them
 * with timeouts. Further tests cover heartbeats, giving up after the retries run out, and a write
 * to a reset ProtoConnect. tearDown releases the client each test made.
 */
package com.dramevel.kooclassandroidnetlib.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProtoConnectClientTest {

    /**
     * The listener runs off the test thread, and poll waits up to a timeout for the next event.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * This is left null, so onGetNewAddress offers no other address.
     */
    private IPPort nextAddress;
    private ProtoConnectClient client;

    private ProtoConnectClient connect(int port, long heartBeat) {
        client = ProtoConnectBuilder.newBuilder()
                .withIp("127.0.0.1")
                .withPort(port)
                .withHeartBeatPack(new HeartBeatPack(7, "hb".getBytes(StandardCharsets.UTF_8), 2))
                .withHeartBeatDelayTime(heartBeat)
                .withReConnectDelayTime(50)
                .build();
        client.setOnProtoConnectClientListener(new ProtoConnectClient.OnProtoConnectClientListener() {
            @Override
            public void onMessageReceive(int type, byte[] body) {
                events.add("msg " + type + " " + new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onConnectOpen() {
                events.add("open");
            }

            @Override
            public void onConnectClose() {
                events.add("close");
            }

            @Override
            public void onError(Exception e) {
                events.add("error");
            }

            @Override
            public IPPort onGetNewAddress() {
                return nextAddress;
            }
        });
        client.connect();
        return client;
    }

    private static ServerSocket server() throws Exception {
        // Port 0 and loopback give each test its own free local port, with a backlog of 5.
        return new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    private static String readFrame(DataInputStream in) throws Exception {
        int len = in.readInt();
        int type = in.readChar();
        // The length includes the header, so the body is len - 6 bytes: 11 gives 5 bytes.
        byte[] body = new byte[len - 6];
        in.readFully(body);
        return len + " " + type + " " + new String(body, StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.release();
        }
    }

    @Test
    public void framesGoBothWaysWithTheirLengthAndType() throws Exception {
        try (ServerSocket server = server()) {
            connect(server.getLocalPort(), 60_000);
            Socket peer = server.accept();
            assertEquals("open", events.poll(5, TimeUnit.SECONDS));

            // Only len bytes of the array go out, and the header counts them.
            client.sendData(300, "hello-and-more".getBytes(StandardCharsets.UTF_8), 5);
            client.sendData(302, new byte[0], 0);
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // Five of the 14 bytes are sent, so the header reads 6 + 5 = 11 and the body is
            // "hello".
            assertEquals("11 300 hello", readFrame(in));
            // An empty body still makes a 6-byte frame, and the string ends with the space before
            // the empty body.
            assertEquals("6 302 ", readFrame(in));

            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            // The length the peer writes also counts the header: 6 bytes plus the 5 of "world".
            out.writeInt(6 + 5);
            out.writeChar(301);
            out.write("world".getBytes(StandardCharsets.UTF_8));
            out.flush();
            assertEquals("msg 301 world", events.poll(5, TimeUnit.SECONDS));
            peer.close();
        }
    }

    @Test
    public void heartbeatFramesArriveOnTheirDelay() throws Exception {
        try (ServerSocket server = server()) {
            connect(server.getLocalPort(), 100);
            Socket peer = server.accept();
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // With a 100 ms delay, two heartbeats must arrive one after the other on an otherwise
            // idle connection.
            assertEquals("8 7 hb", readFrame(in));
            assertEquals("8 7 hb", readFrame(in));
            peer.close();
        }
    }

    @Test
    public void theListenerHearsTheErrorOnlyWhenRetriesRunOut() throws Exception {
        int port;
        try (ServerSocket closed = server()) {
            port = closed.getLocalPort();
        }
        // With nothing listening on the port, each attempt fails. The count of 2 and the 10 ms
        // delay keep the retries short.
        client = ProtoConnectBuilder.newBuilder().withIp("127.0.0.1").withPort(port)
                .withMaxReConnectCount(2).withReConnectDelayTime(10).build();
        final BlockingQueue<Long> errors = new LinkedBlockingQueue<>();
        // A one-element array lets the anonymous listener count the calls.
        final int[] asked = {0};
        client.setOnProtoConnectClientListener(new ProtoConnectClient.OnProtoConnectClientListener() {
            public void onMessageReceive(int type, byte[] body) { }
            public void onConnectOpen() { }
            public void onConnectClose() { }
            public void onError(Exception e) { errors.add(System.nanoTime()); }
            public IPPort onGetNewAddress() { asked[0]++; return null; }
        });
        client.connect();
        assertTrue(errors.poll(5, TimeUnit.SECONDS) != null);
        // By the time the single error arrives, a new address has been asked for exactly twice,
        // matching the maximum reconnect count.
        assertEquals(2, asked[0]);
    }

    @Test
    public void aWriteToAResetConnectionThrows() throws Exception {
        final CountDownLatch reading = new CountDownLatch(1);
        final CountDownLatch hold = new CountDownLatch(1);
        try (ServerSocket server = server()) {
            // ProtoConnect is used directly, without the client's retries, so a write failure
            // reaches the caller.
            ProtoConnect connect = new ProtoConnect("127.0.0.1", server.getLocalPort());
            connect.setOnConnectListener(new ProtoConnect.OnConnectListener() {
                // Keeps the read loop in its callback, so only the write meets the reset.
                public void onMessageReceive(int type, byte[] body) {
                    reading.countDown();
                    try { hold.await(); } catch (InterruptedException e) { }
                }
                public void onConnectOpen() { }
                public void onConnectClose() { }
                public void onError(Exception e) { }
            });
            connect.connect();
            Socket peer = server.accept();
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            // This header-only frame of length 6 and type 1 brings the read loop into
            // onMessageReceive, where it then stays.
            out.writeInt(6);
            out.writeChar(1);
            out.flush();
            assertTrue(reading.await(5, TimeUnit.SECONDS));
            // A linger of zero makes close send a reset instead of an orderly shutdown.
            peer.setSoLinger(true, 0);
            peer.close();
            Exception failed = null;
            // Early writes can still succeed before the reset is noticed locally, so the test
            // tries up to 100 times, 20 ms apart.
            for (int i = 0; i < 100 && failed == null; i++) {
                try {
                    connect.sendData(2, new byte[1], 1);
                    Thread.sleep(20);
                } catch (Exception e) {
                    failed = e;
                }
            }
            // The read loop is released from its callback before the connection is closed.
            hold.countDown();
            connect.close();
            assertTrue(failed != null);
        }
    }
}
