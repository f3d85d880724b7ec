/*
 * Tests dual-teacher big classes built on a RoomsTest instance, which supplies the fixtures and
 * helpers. Setup makes the two-student class, then adds a new teacher's lesson and links the class
 * to it as its slave. Tests enter the slave rooms through the real screens and the master room
 * through enterTheMasterRoom. They follow boards, chat, streams, toasts and dialogs as the master
 * teacher comes and goes. Console objects act as extra room-server clients that send and read raw
 * protobuf frames. Teardown releases the consoles before the screens are ended.
 */
package com.dramevel.kooclassandroidmainsdk;

import static com.dramevel.kooclassandroidclassproto.ClassProtoMsgType.*;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.all;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.await;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.page;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.playing;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.say;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.tapText;
import static com.dramevel.kooclassandroidmainsdk.RoomsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidchatsdk.ChatClient;
import com.dramevel.kooclassandroidchatsdk.OnChatClientListener;
import com.dramevel.kooclassandroidclassproto.CallbackRecorder;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.view.chat.BigChatView;
import com.dramevel.kooclassandroidnetlib.proto.IPPort;
import com.dramevel.kooclassandroidnetlib.proto.ProtoConnectBuilder;
import com.dramevel.kooclassandroidnetlib.proto.ProtoConnectClient;
import com.google.protobuf.MessageLite;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import roomusermsg.Roomusermsg;
import stubserver.StubData;

/**
 * A dual-teacher big class (live type 5): the slave classroom's student and teacher, entered as
 * in RoomsTest, with the master room's teacher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h405dp-land")
public class DualTeacherRoomsTest {

    private final RoomsTest rooms = new RoomsTest();
    private StubData.User masterTeacher;
    private StubData.Lesson master;
    /**
     * Each Console adds itself here in its constructor, so leave can release every connection a
     * test opened.
     */
    private final List<Console> consoles = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // Uses the same servers RoomsTest starts, once for the class.
        RoomsTest.startServers();
    }

    @Before
    public void aSlaveClassroomOfAMasterRoom() {
        rooms.aClassOfTwo();
        // StubData's media lines are static and shared with RoomsTest, so a line is added only
        // when none exist yet.
        if (StubData.MEDIA_LINES.isEmpty()) {
            StubData.addMediaLine("1", "线路一", "rtmp://127.0.0.1:1935/live/", "rtmp://127.0.0.1:1935/live/", true);
        }
        // Uses the 135 prefix plus up to eight nanoTime digits, which keeps it apart from the
        // class users' 136 to 138 numbers; type 1 makes him a teacher.
        masterTeacher = StubData.addUser("135" + System.nanoTime() % 100000000, "m", "Teacher Zhang", 1);
        // The name carries the slave lesson's id, so each test's master lesson is distinct, and it
        // shares the slave lesson's begin and end times so both are in session together.
        master = StubData.addLesson(StubData.addCourse("Physics", masterTeacher), "Optics master " + rooms.lesson.id,
                rooms.lesson.begin, rooms.lesson.end);
        // The master is a plain big class (type 1) and the slave is type 5, linked to it through
        // master.
        master.liveType = 1;
        rooms.lesson.liveType = 5;
        rooms.lesson.master = master;
    }

    @After
    public void leave() throws Exception {
        // Console connections are released first, then the screens are ended.
        for (Console console : consoles) {
            console.client.release();
        }
        rooms.leave();
    }

    private TeaBigLiveMainActivity enterTheMasterRoom() throws Exception {
        // enter finds the class row by rooms.lesson's name, so the field is swapped to the master
        // lesson for the call; finally puts the slave back even if entering fails, for later steps
        // and teardown.
        StubData.Lesson slave = rooms.lesson;
        rooms.lesson = master;
        try {
            return rooms.enter(masterTeacher, TeaBigLiveMainActivity.class);
        } finally {
            rooms.lesson = slave;
        }
    }

    /** A user of a room beside the screens (a console of another program). */
    private static StubData.User pupil() {
        // Uses the 134 prefix, and type 0 makes the user a pupil rather than a teacher.
        return StubData.addUser("134" + System.nanoTime() % 100000000, "p", "Pupil Chen", 0);
    }

    /** Whether the latest dialog holds the text (another may show before it). */
    static boolean dialogShows(String text) {
        // getLatestDialog is null until some dialog has shown, hence the check before reading its
        // window.
        return ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    static void tapDialog(String text) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The text is asserted first, so a different dialog fails the test instead of being
        // accepted by the tap on allow_tv.
        assertTrue(texts(dialog).contains(text));
        dialog.findViewById(R.id.allow_tv).performClick();
    }

    @Test
    public void theSlaveClassroomSeesTheMasterTeachersStrokeAndHearsTheMasterRoomsChatOnlyWhileHeIsIn() throws Exception {
        StuBigLiveMainActivity stu = rooms.enter(rooms.student, StuBigLiveMainActivity.class);
        TeaBigLiveMainActivity tea = rooms.enter(rooms.teacher, TeaBigLiveMainActivity.class);
        TeaBigLiveMainActivity teacher = enterTheMasterRoom();
        View board = teacher.findViewById(R.id.biglive_kooClassBoardSDKView);
        View stuBoard = stu.findViewById(R.id.biglive_masterkooClassBoardSDKView);
        View teaBoard = tea.findViewById(R.id.biglive_masterkooClassBoardSDKView);
        // Waits until both slave screens show the master board and every board holds its page, so
        // the stroke below has somewhere to land.
        await(() -> stuBoard.getVisibility() == View.VISIBLE && teaBoard.getVisibility() == View.VISIBLE
                && page(board) != null && page(stuBoard) != null && page(teaBoard) != null);
        RoomsTest.drawWithPen(board);
        // One pen stroke of three points must arrive as one line of three points on each slave
        // screen's master board.
        await(() -> page(stuBoard).size() == 1 && page(stuBoard).get(0).getPoints().size() == 3
                && page(teaBoard).size() == 1 && page(teaBoard).get(0).getPoints().size() == 3);
        // The student's copy must have the same points as the master teacher's own line.
        assertEquals(page(board).get(0).getPoints(), page(stuBoard).get(0).getPoints());

        // Installed before any chat is sent, because it records only barrage entries added from
        // now on.
        final List<String> barrage = RoomsTest.barrage(stu);
        View list = tea.findViewById(R.id.bigchatView);
        // say resends the line until the condition holds.
        say(teacher.findViewById(R.id.chatEdit_viwe), "light bends", () -> {
            // tapText with an empty text lays the chat list out so its rows are bound and
            // readable, and it clicks only labels that are empty.
            tapText(list, "");
            // The barrage joins nick and line with a full-width colon, and the chat list uses an
            // ASCII colon and a space.
            return barrage.contains("Teacher Zhang：light bends") && texts(list).contains("Teacher Zhang: light bends");
        });

        // Once the master left, a line of the master room (a pupil's there) reaches the slave classroom no more.
        rooms.close(teacher);
        // With the master teacher gone, both slave screens hide their master boards.
        await(() -> stuBoard.getVisibility() == View.GONE && teaBoard.getVisibility() == View.GONE);
        StubData.User pupil = pupil();
        CallbackRecorder pupilHears = new CallbackRecorder();
        ChatClient pupilChat = new ChatClient();
        pupilChat.setOnChatClientListener(pupilHears.as(OnChatClientListener.class));
        // The pupil joins the master lesson's chat with a token issued for that lesson.
        pupilChat.connect(pupil.id, pupil.nick, "koo", StubData.issueToken(pupil, master, 0).token, Api.STU_CHAT_SER_LIST_URL);
        await(() -> pupilHears.lastArgs.containsKey("onLoginRs"));
        pupilChat.sendMsg(1, "is class over");
        // The pupil's own copy of the line shows the chat server took it.
        await(() -> pupilHears.lastArgs.containsKey("onChatMsg"));
        // A further 500 ms lets any relay reach the slave screens before their absence is
        // asserted.
        final long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        pupilChat.destory();
        tapText(list, "");
        assertFalse(barrage.toString().contains("is class over") || texts(list).contains("is class over"));

        // When he comes again, his line reaches them again.
        TeaBigLiveMainActivity again = enterTheMasterRoom();
        // The master boards return on both slave screens when he enters again.
        await(() -> stuBoard.getVisibility() == View.VISIBLE && teaBoard.getVisibility() == View.VISIBLE);
        say(again.findViewById(R.id.chatEdit_viwe), "lenses next", () -> {
            tapText(list, "");
            return barrage.contains("Teacher Zhang：lenses next") && texts(list).contains("Teacher Zhang: lenses next");
        });

        // The student's closed room hears the master room's chat no more.
        rooms.close(stu);
        // The slave teacher's list still gets the line, which shows it was sent.
        say(again.findViewById(R.id.chatEdit_viwe), "prisms", () -> {
            tapText(list, "");
            return texts(list).contains("Teacher Zhang: prisms");
        });
        // The recorder outlives the closed room; after 500 ms more, its barrage must still lack
        // the line.
        final long closed = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > closed);
        assertFalse(barrage.contains("Teacher Zhang：prisms"));
    }

    @Test
    public void theMasterTeachersComingAndGoingAndHisStreamReachTheSlaveClassroomAndEachSideAnswersItsSyncRequest() throws Exception {
        // Both consoles log in before anyone enters, so they see every frame from the start: one
        // on the slave lesson, one on the master lesson.
        Console slaveSide = new Console(pupil(), rooms.lesson);
        Console masterSide = new Console(pupil(), master);
        StuBigLiveMainActivity stu = rooms.enter(rooms.student, StuBigLiveMainActivity.class);
        TeaBigLiveMainActivity tea = rooms.enter(rooms.teacher, TeaBigLiveMainActivity.class);
        View stuMasterBoard = stu.findViewById(R.id.biglive_masterkooClassBoardSDKView);
        TeaBigLiveMainActivity teacher = enterTheMasterRoom();
        // Waits for the student's master board and a dialog holding that text.
        await(() -> stuMasterBoard.getVisibility() == View.VISIBLE && dialogShows("允许全体可见"));
        assertTrue(ShadowToast.showedToast("主教室老师Teacher Zhang进入教室"));
        assertEquals(View.VISIBLE, tea.findViewById(R.id.biglive_masterkooClassBoardSDKView).getVisibility());
        tapDialog("允许全体可见");
        // Tapping the dialog makes the slave side answer the enter sync with result 1, then send a
        // class-type notice with upmedia 0; Console.await drops frames of other types, so the
        // awaits must follow the order the frames arrive in.
        assertEquals(1, Roomusermsg.ResultRs.parseFrom(slaveSide.await(MASTER_TEACHER_ENTER_SYNC_RS)).getResult());
        assertEquals(0, Roomusermsg.ClassTypeNotify.parseFrom(slaveSide.await(CLASS_TYPE_AND_UP_MEDIA_NOTIFY)).getUpmedia());
        // The slave classroom plays the master's stream; its teacher's own going off the air stops none of it.
        await(() -> masterTeacher.id.equals(playing(stu)) && masterTeacher.id.equals(playing(tea)));
        // One more second of real time must leave the student on the master's stream.
        final long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(masterTeacher.id, playing(stu));

        rooms.close(teacher);
        // Closing the master room takes the student off the master's stream.
        await(() -> !masterTeacher.id.equals(playing(stu)));
        await(() -> stuMasterBoard.getVisibility() == View.GONE
                && stu.findViewById(R.id.biglive_kooClassBoardSDKView).getVisibility() == View.VISIBLE
                && ShadowToast.showedToast("主教室老师Teacher Zhang退出教室"));
        await(() -> dialogShows("是否恢复本班独立上课"));
        // The slave teacher is asked whether to go back to teaching alone, and the tap answers.
        tapDialog("是否恢复本班独立上课");
        // The answer goes to the master side as a leave sync with result 1, and the slave side
        // gets upmedia 1.
        assertEquals(1, Roomusermsg.ResultRs.parseFrom(masterSide.await(MASTER_TEACHER_LEAVE_SYNC_RS)).getResult());
        assertEquals(1, Roomusermsg.ClassTypeNotify.parseFrom(slaveSide.await(CLASS_TYPE_AND_UP_MEDIA_NOTIFY)).getUpmedia());
        assertEquals(View.GONE, tea.findViewById(R.id.biglive_masterkooClassBoardSDKView).getVisibility());
        // The student then plays the slave teacher's own stream.
        await(() -> rooms.teacher.id.equals(playing(stu)));
    }

    @Test
    public void aMessageFromTheMasterRoomIsAnsweredByTheSlaveClassroomsWithTheirLines() throws Exception {
        StuBigLiveMainActivity stu = rooms.enter(rooms.student, StuBigLiveMainActivity.class);
        TeaBigLiveMainActivity tea = rooms.enter(rooms.teacher, TeaBigLiveMainActivity.class);
        BigChatView chat = tea.findViewById(R.id.bigchatView);
        // Waits for both boards, the chat view's master line and both slave users in the room
        // server, so both screens can answer.
        await(() -> page(stu.findViewById(R.id.biglive_kooClassBoardSDKView)) != null
                && page(tea.findViewById(R.id.biglive_kooClassBoardSDKView)) != null && chat.getMasterLine() != null
                && StubData.roomServer.userCount(rooms.lesson.id) == 2);
        Console console = new Console(pupil(), master);
        // The connect result shows the console's login has been taken.
        console.await(CONNECT_RESULT);
        // With the master teacher away the teacher has joined no master chat: it answers with its class chat line.
        console.send(ROOM_TRANS_MESSAGE_RQ, Roomusermsg.RoomTransMessage.newBuilder().setTo(Long.parseLong(rooms.lesson.id))
                .setType(1).setMessage("netinfo").build());
        List<String> chatLines = StubData.lines(StubData.CHAT_LINES);
        // Two answers come, one from each slave screen.
        for (int i = 0; i < 2; i++) {
            Roomusermsg.RoomTransMessage answer = Roomusermsg.RoomTransMessage.parseFrom(console.await(ROOM_TRANS_MESSAGE_RS));
            // Each answer carries the console's user id as from, the slave lesson as to, and type
            // 1000.
            assertEquals(console.login.getUserid(), answer.getFrom());
            assertEquals(Long.parseLong(rooms.lesson.id), answer.getTo());
            assertEquals(1000, answer.getType());
            JSONObject lines = JSON.parseObject(answer.getMessage());
            // mainproxy and wbproxy must be the first room and board lines, and chatproxy any
            // configured chat line.
            assertEquals(StubData.lines(StubData.ROOM_LINES).get(0), lines.getString("mainproxy"));
            assertEquals(StubData.lines(StubData.BOARD_LINES).get(0), lines.getString("wbproxy"));
            assertTrue(chatLines.contains(lines.getString("chatproxy")));
        }
    }

    /** Another program's client of the room server (a classroom console): raw frames in and out. */
    private class Console implements ProtoConnectClient.OnProtoConnectClientListener {
        /**
         * Each received frame is stored as a pair: the int type first, then the body bytes.
         */
        final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        final ProtoConnectClient client;
        final Roomusermsg.LoginRq login;

        Console(StubData.User user, StubData.Lesson lesson) {
            // The first room line is read as "host:port".
            String[] line = StubData.lines(StubData.ROOM_LINES).get(0).split(":");
            // The login is built once and sent from onConnectOpen each time the connection opens.
            login = Roomusermsg.LoginRq.newBuilder().setParams(StubData.issueToken(user, lesson, user.userType).token)
                    .setName(user.nick).setDevtype("pc").setSlave(true).setSrctype(1).setType(user.userType)
                    .setUserid(Long.parseLong(user.id)).build();
            client = ProtoConnectBuilder.newBuilder().withIp(line[0]).withPort(Integer.parseInt(line[1])).build();
            client.setOnProtoConnectClientListener(this);
            // Registered before connecting, so teardown releases the client even if the connection
            // never opens.
            consoles.add(this);
            client.connect();
        }

        void send(int type, MessageLite message) {
            byte[] body = message.toByteArray();
            client.sendData(type, body, body.length);
        }

        /** The body of the next frame of this type, skipping the others. */
        byte[] await(int type) throws InterruptedException {
            // One 15 s deadline covers the whole loop. Frames of other types are taken off the
            // queue and lost. Once the deadline passes, poll gets a zero or negative wait and
            // returns null, which ends in the AssertionError.
            long end = System.currentTimeMillis() + 15000;
            Object[] frame;
            while ((frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if ((int) frame[0] == type) {
                    return (byte[]) frame[1];
                }
            }
            throw new AssertionError("no frame " + type);
        }

        @Override
        public void onMessageReceive(int type, byte[] body) {
            // Called on the connection's thread; the blocking queue hands frames to the test
            // thread.
            frames.add(new Object[]{type, body});
        }

        @Override
        public void onConnectOpen() {
            // Logs in on every open, including one after a reconnect.
            send(LOGIN_RQ, login);
        }

        @Override
        public void onConnectClose() {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public IPPort onGetNewAddress() {
            return null;
        }
    }
}
