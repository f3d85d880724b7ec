package stubserver;

import com.google.protobuf.MessageLite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core of the room and board server stand-ins: the netlib's frames (a 4-byte length that
 * counts the 6-byte header, a 2-byte type, a protobuf body) over TCP on loopback. Each connection
 * has its own reading thread; frames are handled one at a time under the server's lock, so the
 * servers keep plain state.
 */
public abstract class FrameServer {

    /** One client connection and the user it logged in as. */
    public static class Session {
        private final Socket socket;
        private final DataOutputStream out;
        Object user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public synchronized void send(int type, MessageLite message) {
            try {
                byte[] body = message.toByteArray();
                out.writeInt(6 + body.length);
                out.writeChar(type);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private ServerSocket serverSocket;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    /** Binds 127.0.0.1 (port 0: any free port) and starts accepting. */
    public FrameServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** Drops the server: the port closes and every connection with it. */
    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /** The class token's fields ('|' separated; [3] user id, [4] group, [5] class), or null. */
    static String[] token(String params) {
        String[] fields = params.split("\\|", -1);
        return fields.length < 6 || !fields[3].matches("\\d+") || fields[5].isEmpty() ? null : fields;
    }

    protected abstract void onFrame(Session session, int type, byte[] body) throws Exception;

    protected abstract void onClose(Session session);

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Session session = new Session(serverSocket.accept());
                sessions.add(session);
                daemon(() -> read(session));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Session session) {
        try (DataInputStream in = new DataInputStream(session.socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                int type = in.readChar();
                byte[] body = new byte[length - 6];
                in.readFully(body);
                synchronized (this) {
                    try {
                        onFrame(session, type, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            sessions.remove(session);
            session.close();
            synchronized (this) {
                onClose(session);
            }
        }
    }
}
