package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the media server's signalling, the peer of the program's JWebRtcClient (see its
 * comment for the commands). It keeps the channels, who is in each and who publishes, and relays
 * join/leave, publish, watch and the peer connections' offers and answers between the clients; no
 * media passes through it. A watch for a user who does not publish yet is dropped: the watcher
 * asks again when told that user publishes.
 *
 * startAll() serves it on a free port, given in the media signalling list (StubData.MG_LINES),
 * and, where the setting points it, at the code's own media address (port 17070). Each port takes
 * ws:// and wss:// alike: a front tells TLS from plain by the first byte.
 */
public class MediaServer extends WebSocketServer {

    public static final int MEDIA_PORT = 17070;

    private static boolean started;

    /** One joined connection: its channel, user id and whether it publishes. */
    private static class Member {
        String channel;
        String userId;
        boolean publish;
    }

    /** Guarded by itself (not by the server, which WebSocketServer.stop holds while closing). */
    private final Map<WebSocket, Member> members = new LinkedHashMap<>();
    private final CountDownLatch bound = new CountDownLatch(1);

    public MediaServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the signalling once. */
    public static synchronized void startAll() throws Exception {
        if (started) {
            return;
        }
        ChatServer.trustKey();
        MediaServer media = new MediaServer(0).startAndWait();
        SSLContext tls = tls();
        StubData.setLines(StubData.MG_LINES, "127.0.0.1:" + media.front(0, tls));
        try {
            media.front(MEDIA_PORT, tls);
        } catch (BindException e) {
            System.err.println("media signalling: 127.0.0.1:" + MEDIA_PORT + " is taken (another run?): " + e);
        }
        started = true;
    }

    public MediaServer startAndWait() throws InterruptedException {
        start();
        bound.await();
        return this;
    }

    public String getLineAddress() {
        return "127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (members) {
            Member member = members.remove(conn);
            if (member != null) {
                broadcast(member, "userOut", body("userid", member.userId));
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (members) {
            command(conn, JSONObject.parseObject(text));
        }
    }

    private void command(WebSocket conn, JSONObject frame) {
        String command = frame.getString("command");
        JSONObject message = frame.getJSONObject("message");
        Member member = members.get(conn);
        if ("join".equals(command)) {
            join(conn, message);
            return;
        }
        if (member == null) {
            return;
        }
        if ("publish".equals(command) || "unpublish".equals(command)) {
            member.publish = "publish".equals(command);
            if (member.publish) {
                JSONObject reply = body("code", "200");
                reply.put("desc", "ok");
                send(conn, "publishRs", reply);
            }
            broadcast(member, command, body("userid", member.userId));
        } else if ("watch".equals(command) || "unwatch".equals(command)) {
            String target = message.getString("userid");
            WebSocket to = find(member.channel, target);
            if (to == null) {
                JSONObject reply = body("code", "404");
                reply.put("desc", "no user " + target + " in the channel");
                reply.put("userid", target);
                send(conn, "watchRs", reply);
            } else if (members.get(to).publish || "unwatch".equals(command)) {
                send(to, command, body("from", member.userId));
            }
        } else if ("offer".equals(command) || "answer".equals(command)) {
            WebSocket to = find(member.channel, message.getString("to"));
            if (to != null) {
                JSONObject relayed = body("from", member.userId);
                relayed.put("sdp", message.getString("sdp"));
                send(to, command, relayed);
            }
        }
    }

    private void join(WebSocket conn, JSONObject message) {
        String channel = message.getString("channel");
        String userId = message.getString("userid");
        if (channel == null || channel.isEmpty() || userId == null || userId.isEmpty()) {
            JSONObject reply = body("code", "400");
            reply.put("desc", "channel and userid are needed");
            send(conn, "joinRs", reply);
            return;
        }
        Member member = new Member();
        member.channel = channel;
        member.userId = userId;
        JSONArray users = new JSONArray();
        for (Member other : members.values()) {
            if (other.channel.equals(channel)) {
                users.add(other.userId);
            }
        }
        members.put(conn, member);
        JSONObject reply = body("code", "200");
        reply.put("desc", "ok");
        reply.put("users", users);
        send(conn, "joinRs", reply);
        broadcast(member, "userIn", body("userid", userId));
    }

    private WebSocket find(String channel, String userId) {
        for (Map.Entry<WebSocket, Member> entry : members.entrySet()) {
            if (entry.getValue().channel.equals(channel) && entry.getValue().userId.equals(userId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** To everyone else in the member's channel. */
    private void broadcast(Member from, String command, JSONObject message) {
        for (Map.Entry<WebSocket, Member> entry : members.entrySet()) {
            if (entry.getValue() != from && entry.getValue().channel.equals(from.channel)) {
                send(entry.getKey(), command, message);
            }
        }
    }

    private static JSONObject body(String key, String value) {
        JSONObject message = new JSONObject();
        message.put(key, value);
        return message;
    }

    private static void send(WebSocket conn, String command, JSONObject message) {
        JSONObject frame = new JSONObject();
        frame.put("command", command);
        frame.put("message", message);
        if (conn.isOpen()) {
            conn.send(frame.toJSONString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    /**
     * The self-signed key of stubs/chat-stub.p12, served by the JDK's own TLS. The JDK's TLS sets
     * up its named groups once, from the first provider of EC parameters; Conscrypt (which
     * Robolectric puts first) cannot give them all, so that set-up is done here without it.
     */
    public static SSLContext tls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ChatServer.KEY_STORE)) {
            keyStore.load(in, ChatServer.KEY_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, ChatServer.KEY_PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        return context;
    }

    /**
     * Listens on the port (0: a free one, returned) and hands each connection on to this server: a
     * TLS one (first byte 0x16, a handshake record) after unwrapping it, a plain one as it is.
     */
    private int front(int port, final SSLContext tls) throws IOException {
        final ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = listener.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                splice(client, tls);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return listener.getLocalPort();
    }

    private void splice(Socket client, SSLContext tls) {
        Socket back = null;
        try {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream());
            int first = in.read();
            if (first < 0) {
                client.close();
                return;
            }
            Socket front = client;
            InputStream frontIn = in;
            if (first == 0x16) {
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client,
                        new ByteArrayInputStream(new byte[]{(byte) first}), true);
                front = ssl;
                frontIn = ssl.getInputStream();
            } else {
                in.unread(first);
            }
            back = new Socket("127.0.0.1", getPort());
            final Socket frontSocket = front;
            final Socket backSocket = back;
            final InputStream fromFront = frontIn;
            daemon(new Runnable() {
                @Override
                public void run() {
                    pump(fromFront, backSocket, frontSocket, backSocket);
                }
            });
            pump(back.getInputStream(), front, frontSocket, backSocket);
        } catch (IOException e) {
            close(client, back);
        }
    }

    private static void pump(InputStream from, Socket to, Socket a, Socket b) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side went away
        }
        close(a, b);
    }

    private static void close(Socket a, Socket b) {
        for (Socket socket : new Socket[]{a, b}) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "media-front");
        thread.setDaemon(true);
        thread.start();
    }
}
