/*
 * Tests the classroom signalling connection against RoomServer instances on free ports. A User is
 * both a CallbackRecorder and one ClassProtoConnect that reports to it. Each connection is kept in
 * connects, so @After releases them all. The tests cover users joining and leaving, a teacher's
 * media and chat controls, shared player and video tile state for users who join later, duplicate
 * logins and kicks, and reconnecting to another server when one stops.
 */
package com.dramevel.kooclassandroidclassproto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidclassproto.inter.OnClassProtoMsgListener;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.RoomServer;

public class ClassProtoConnectTest {

    /**
     * The server is shared by all tests. Each test uses its own room name in the params.
     */
    private static RoomServer server;
    private static String roomLine;
    /**
     * JUnit creates a new instance for each test, so this list holds only the current test's
     * connections.
     */
    private final List<ClassProtoConnect> connects = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RoomServer();
        // start(0) lets the server pick a free port; roomLine is "host:port".
        roomLine = server.start(0).getAddress();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void releaseAll() {
        for (ClassProtoConnect connect : connects) {
            connect.release();
        }
    }

    /** One user's connection and what it hears. */
    private class User extends CallbackRecorder {
        final ClassProtoConnect connect;

        /**
         * The params string is built from the user id and room name, with the other parts fixed.
         */
        User(String line, long userId, int type, String name, String room) {
            this(line, ClassProtoConnectBuilder.newBuilder().devType("android|test").name(name)
                    .params("key|g|1|" + userId + "|grp|" + room + "|2").slave(true).type(type).userId(userId));
        }

        /**
         * The line is split at ':' into host and port, and srcType 1 is set on every builder. The
         * connection is added to connects before connect, so it is released even if a test fails
         * after this point. The listener is set before connect so no callback is missed.
         */
        User(String line, ClassProtoConnectBuilder builder) {
            String[] address = line.split(":");
            connect = builder.ip(address[0]).port(Integer.parseInt(address[1])).srcType(1).build();
            connect.setOnClassProtoMsgListener(as(OnClassProtoMsgListener.class));
            connects.add(connect);
            connect.connect();
        }
    }

    @Test
    public void twoUsersOfOneRoomSeeEachOtherComeInAndGoOut() throws Exception {
        User amy = new User(roomLine, 5101, 0, "Amy", "inout");
        assertEquals("connectResult [0, 5101, ok]", amy.await("connectResult"));
        User bob = new User(roomLine, 5102, 0, "Bob", "inout");
        assertEquals("connectResult [0, 5102, ok]", bob.await("connectResult"));
        // A newcomer hears the existing users in userListNotify. Users already in the room hear
        // userInNotify with the id, type and name.
        assertTrue(bob.await("userListNotify").contains("userid: 5101"));
        assertEquals("userInNotify [5102, 0, Bob]", amy.await("userInNotify"));

        // A release is heard by the others as userOutNotify. Connecting again with the same id is
        // heard as a fresh userInNotify.
        bob.connect.release();
        assertEquals("userOutNotify [5102]", amy.await("userOutNotify"));
        User bobAgain = new User(roomLine, 5102, 0, "Bob", "inout");
        assertEquals("userInNotify [5102, 0, Bob]", amy.await("userInNotify"));
        amy.connect.release();
        assertEquals("userOutNotify [5101]", bobAgain.await("userOutNotify"));
    }

    @Test
    public void aTeachersMediaSwitchAndChatPermissionReachTheStudent() throws Exception {
        User teacher = new User(roomLine, 5201, 1, "Tea", "teach");
        teacher.await("connectResult");
        User student = new User(roomLine, 5202, 0, "Stu", "teach");
        student.await("connectResult");
        teacher.await("userInNotify");

        // Camera on, microphone off: the student is asked, switches and answers.
        teacher.connect.RoomUserMediaMgrRq("5201", "5202", false, true);
        assertEquals("userMediaOpRq [5201, 5202, 0, 1]", student.await("userMediaOpRq"));
        // The student's answer produces two events at the teacher: the broadcast userMediaOpBC and
        // the roomUserMediaMgrRs reply.
        student.connect.roomUserMediaMgrRs("5202", 1, 0);
        assertEquals("userMediaOpBC [5202, 0, 1]", teacher.await("userMediaOpBC"));
        assertEquals("roomUserMediaMgrRs [5201, 5202, 0]", teacher.await("roomUserMediaMgrRs"));

        // The per-user flag arrives as 0, the room-wide flag stays a boolean, and the interactive
        // flag true arrives as 1.
        teacher.connect.userChatMgr("5201", "5202", false);
        assertEquals("userChatMgr [5201, 5202, 0]", student.await("userChatMgr"));
        teacher.connect.chatAllMgr(false);
        assertEquals("chatMgr [false]", student.await("chatMgr"));
        teacher.connect.wbNotifyUserInteractiveRq("5201", "5202", true);
        assertEquals("WbNotifyUserInteractiveRq [5201, 5202, 1]", student.await("WbNotifyUserInteractiveRq"));
    }

    @Test
    public void theSharedPlayerAndTilesReachTheOthersAndLaterComers() throws Exception {
        User teacher = new User(roomLine, 5301, 1, "Tea", "player");
        teacher.await("connectResult");
        User student = new User(roomLine, 5302, 0, "Stu", "player");
        student.await("connectResult");

        // Sent as (url, type), heard as (type, url); pause puts the position second.
        teacher.connect.mediaPlayStart("http://m/1.mp4", "video", 5, 60);
        assertEquals("mediaPlayStart [video, http://m/1.mp4, 5, 60]", student.await("mediaPlayStart"));
        teacher.connect.mediaPlayPause("http://m/1.mp4", 9, "video", 60);
        assertEquals("mediaPlayPause [video, http://m/1.mp4, 9, 60]", student.await("mediaPlayPause"));
        // The event string holds only the bean's toString, so the fields are read from the object
        // kept in lastArgs.
        teacher.connect.WbPosMediaUserRq("5301", "5302", 0.5, 0.25, 0.2, 0.1);
        student.await("wbUserVideoPosBC");
        WbUserVideoPos moved = (WbUserVideoPos) student.lastArgs.get("wbUserVideoPosBC")[0];
        assertEquals("5302 0.5 0.25 0.2 0.1", moved.getUserId() + " " + moved.getX() + " " + moved.getY() + " " + moved.getW() + " " + moved.getH());
        teacher.connect.MgrTopPosMediaUserIndexRq(Arrays.asList("5301"));
        assertEquals("mgrTopPosMediaUserIndexRs [0]", teacher.await("mgrTopPosMediaUserIndexRs"));

        // A latecomer receives the tile order, every tile position and the last player state. That
        // state is the pause at position 9, not the earlier start.
        User later = new User(roomLine, 5303, 0, "Sue", "player");
        later.await("topUserVideosIndex");
        later.await("wbUserVideoPosAll");
        assertEquals("mediaPlayPause [video, http://m/1.mp4, 9, 60]", later.await("mediaPlayPause"));
        teacher.connect.mediaPlayStop("http://m/1.mp4", 12);
        assertEquals("mediaPlayStop [http://m/1.mp4, 12]", later.await("mediaPlayStop"));
    }

    @Test
    public void aSecondLoginIsKickedOutAndATeachersKickReachesTheStudent() throws Exception {
        User first = new User(roomLine, 5401, 0, "Amy", "rules");
        first.await("connectResult");
        // The same user id logs in twice: the second connection succeeds and the first gets
        // duplicateLoginKickout, which has no arguments and so matches by its bare name.
        User second = new User(roomLine, 5401, 0, "Amy", "rules");
        assertEquals("connectResult [0, 5401, ok]", second.await("connectResult"));
        assertEquals("duplicateLoginKickout", first.await("duplicateLoginKickout"));

        User teacher = new User(roomLine, 5402, 1, "Tea", "rules");
        teacher.await("connectResult");
        // The kick for 5401 reaches the second connection, because the first was already put out.
        teacher.connect.kickoutUserRq("5402", "5401");
        assertEquals("KickoutUserRq [5402, 5401]", second.await("KickoutUserRq"));
        assertEquals("kickoutUserRs [0, 5402, 5401]", teacher.await("kickoutUserRs"));
    }

    @Test
    public void aDroppedServerMakesTheClientReconnectToTheNextAddress() throws Exception {
        // Two separate servers, each on its own free port.
        RoomServer first = new RoomServer();
        first.start(0);
        RoomServer second = new RoomServer();
        second.start(0);
        User amy = new User(first.getAddress(), 5501, 0, "Amy", "drop");
        amy.await("connectResult");
        // Set before the first server stops, so the onGetNewAddress callback answers with the
        // second server's address.
        amy.nextAddress = new IPPort("127.0.0.1", second.getPort());

        first.stop();
        amy.await("onGetNewAddress");
        assertEquals("connectResult [0, 5501, ok]", amy.await("connectResult"));
        User bob = new User(second.getAddress(), 5502, 0, "Bob", "drop");
        // Bob, on the second server, seeing 5501 in the user list confirms that Amy moved there.
        assertTrue(bob.await("userListNotify").contains("userid: 5501"));
        second.stop();
    }
}
