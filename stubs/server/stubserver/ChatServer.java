package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the chat server. It speaks the JSON commands of ChatProtoConnect over wss (the
 * self-signed key stubs/chat-stub.p12): UserInfo is answered with LoginRs, ChatMsg is relayed as
 * Chat to everyone of the same class (token field 5), sender included, and HB is taken. Only the
 * tokens that enter-room issued (StubData.TOKENS) log in.
 */
public class ChatServer extends WebSocketServer {

    public static final String KEY_STORE = "stubs/chat-stub.p12";
    public static final String KEY_PASS = "stubpass";

    /** One chat user: the token's user id and class, and the name it logged in with. */
    private static class Member {
        String userId;
        String room;
        String name;
        String dev;
    }

    private final Map<WebSocket, Member> members = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public ChatServer(int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext()));
    }

    /** Makes the JVM's TLS clients trust the stand-in key. */
    public static void trustKey() {
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASS.toCharArray());
        // TLS 1.2: Java-WebSocket 1.4.0's server handshake trips over TLS 1.3 (its selector thread
        // dies on an assertion), after which no client is answered.
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Starts and waits until the port is bound. */
    public ChatServer startAndWait() throws InterruptedException {
        start();
        started.await();
        return this;
    }

    public String getLineAddress() {
        return "127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        members.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject frame = JSONObject.parseObject(message);
        String command = frame.getString("command");
        JSONObject body = frame.getJSONObject("message");
        if ("UserInfo".equals(command)) {
            login(conn, body);
        } else if ("ChatMsg".equals(command)) {
            relay(conn, body.getString("msg"));
        }
    }

    private void login(WebSocket conn, JSONObject body) {
        String param = String.valueOf(body.getString("param"));
        String[] token = param.split("\\|");
        JSONObject reply = new JSONObject();
        if (!StubData.TOKENS.containsKey(param) || token.length < 6) {
            reply.put("code", "401");
            reply.put("desc", "invalid token");
            send(conn, "LoginRs", reply);
            return;
        }
        Member member = new Member();
        member.userId = token[3];
        member.room = token[5];
        member.name = body.getString("name");
        member.dev = body.getString("dev");
        members.put(conn, member);
        reply.put("code", "200");
        reply.put("desc", "ok");
        reply.put("userid", member.userId);
        send(conn, "LoginRs", reply);
    }

    private void relay(WebSocket from, String msg) {
        Member sender = members.get(from);
        if (sender == null) {
            return;
        }
        JSONObject chat = new JSONObject();
        chat.put("msg", msg);
        chat.put("type", "1");
        chat.put("time", String.valueOf(System.currentTimeMillis()));
        chat.put("dev", sender.dev);
        chat.put("name", sender.name);
        chat.put("userid", sender.userId);
        for (Map.Entry<WebSocket, Member> entry : members.entrySet()) {
            if (entry.getValue().room.equals(sender.room) && entry.getKey().isOpen()) {
                send(entry.getKey(), "Chat", chat);
            }
        }
    }

    private static void send(WebSocket conn, String command, JSONObject message) {
        JSONObject frame = new JSONObject();
        frame.put("command", command);
        frame.put("message", message.toJSONString());
        conn.send(frame.toJSONString());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
