/*
 * Checks the board protocol connection against a stub board server that listens on a free port for
 * the whole class. Each Board connects a new user to a named room, records every listener
 * callback, and waits for a successful connect result; every connection made in a test is released
 * afterwards. The test drives one board's connection and checks what the others hear, including
 * the state a board joining later receives.
 */
package com.dramevel.kooclassandroidboardproto;

import static org.junit.Assert.assertEquals;

import com.dramevel.kooclassandroidboardproto.inter.OnBoardProtoMsgListener;
import com.dramevel.kooclassandroidclassproto.CallbackRecorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.BoardServer;

public class BoardProtoConnectTest {

    private static BoardServer server;
    private static String boardLine;
    private final List<BoardProtoConnect> connects = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BoardServer();
        // Port 0 lets the server pick a free port; the returned address is host:port and is split
        // again in Board.
        boardLine = server.start(0).getAddress();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void releaseAll() {
        for (BoardProtoConnect connect : connects) {
            connect.release();
        }
    }

    /** One board's connection and what it hears. */
    private class Board extends CallbackRecorder {
        final BoardProtoConnect connect;

        Board(long userId, int type, String room) throws InterruptedException {
            String[] address = boardLine.split(":");
            // The user id appears in both the name and the params string; the room name is the
            // only part that changes between rooms.
            connect = BoardProtoConnectBuilder.newBuilder().ip(address[0]).port(Integer.parseInt(address[1]))
                    .devType("android|test").name("u" + userId).params("key|g|1|" + userId + "|grp|" + room + "|2")
                    .slave(false).srcType(3).type(type).userId(userId).build();
            connect.setOnBoardProtoMsgListener(as(OnBoardProtoMsgListener.class));
            connects.add(connect);
            connect.connect();
            // Blocks until the server's connect result arrives, so a Board is usable as soon as it
            // is constructed.
            assertEquals("connectResult [0, " + userId + ", ok]", await("connectResult"));
        }
    }

    @Test
    public void aShapeAndAPageChangeReachTheOtherBoardWithTheirIds() throws Exception {
        Board teacher = new Board(6101, 1, "draw");
        Board student = new Board(6102, 0, "draw");
        // The first board in a room hears one board with a page count of one.
        assertEquals("onAddBoard [0000, 1]", student.await("onAddBoard"));

        String line = "{\"id\":\"s1\",\"type\":1,\"points\":[[1,2],[3,4]]}";
        teacher.connect.sendShapeData("0000", "0001", 1, line);
        // The shape JSON reaches the student exactly as it was sent, along with its board and page
        // ids and its type.
        assertEquals("onDrawShape [0000, 0001, 1, " + line + "]", student.await("onDrawShape"));
        teacher.connect.addWhitePage("0000");
        assertEquals("onAddWBPageBC [0000]", student.await("onAddWBPageBC"));
        teacher.connect.showPage("0000", "0002");
        assertEquals("onShowBoardPage [0000, 0002]", student.await("onShowBoardPage"));

        // A later board opens the whiteboard with its pages, on the page shown now.
        Board later = new Board(6103, 0, "draw");
        // The page count is two here, because addWhitePage added a page after the first board
        // opened.
        assertEquals("onAddBoard [0000, 2]", later.await("onAddBoard"));
        assertEquals("onShowBoardPage [0000, 0002]", later.await("onShowBoardPage"));
    }

}
