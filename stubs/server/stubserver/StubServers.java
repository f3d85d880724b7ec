package stubserver;

import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;

/**
 * Starts every stand-in server once per class loader, on loopback: the HTTP API on the port of the
 * setting (HostSetting.PROPERTY, default 127.0.0.1:18080, set here when unset) and the servers its
 * server lists point at. Tests call start() before the program first reads a host; main() runs
 * the stand-ins on their own for the start command.
 */
public final class StubServers {

    public static final String DEFAULT_HOST = "127.0.0.1:18080";

    private static HttpServer http;

    private StubServers() {
    }

    public static synchronized HttpServer start() throws Exception {
        if (http != null) {
            return http;
        }
        if (!HostSetting.isSet()) {
            System.setProperty(HostSetting.PROPERTY, DEFAULT_HOST);
        }
        String host = System.getProperty(HostSetting.PROPERTY).trim();
        http = new HttpServer(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));

        // server lists:
        ServerListRoutes.register(http);

        // room, board and chat servers:
        StubData.setLines(StubData.ROOM_LINES, (StubData.roomServer = new RoomServer()).start(0).getAddress());
        StubData.setLines(StubData.BOARD_LINES, (StubData.boardServer = new BoardServer()).start(0).getAddress());
        StubData.setLines(StubData.REPLAY_LINES, new RoomServer().start(0).getAddress());
        ChatServer.trustKey();
        StubData.setLines(StubData.CHAT_LINES, new ChatServer(0).startAndWait().getLineAddress());

        // media (signalling):
        MediaServer.startAll();

        // playback:
        PlaybackRoutes.register(http);

        // downloads:
        DownloadRoutes.register(http);

        // accounts, courses, room entry:
        ShellRoutes.register(http);

        // the rooms' services:
        RoomsRoutes.register(http);

        http.start();
        return http;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins on " + System.getProperty(HostSetting.PROPERTY));
        Thread.currentThread().join();
    }
}
