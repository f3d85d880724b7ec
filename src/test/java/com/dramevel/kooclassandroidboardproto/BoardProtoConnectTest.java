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
            connect = BoardProtoConnectBuilder.newBuilder().ip(address[0]).port(Integer.parseInt(address[1]))
                    .devType("android|test").name("u" + userId).params("key|g|1|" + userId + "|grp|" + room + "|2")
                    .slave(false).srcType(3).type(type).userId(userId).build();
            connect.setOnBoardProtoMsgListener(as(OnBoardProtoMsgListener.class));
            connects.add(connect);
            connect.connect();
            assertEquals("connectResult [0, " + userId + ", ok]", await("connectResult"));
        }
    }

    @Test
    public void aShapeAndAPageChangeReachTheOtherBoardWithTheirIds() throws Exception {
        Board teacher = new Board(6101, 1, "draw");
        Board student = new Board(6102, 0, "draw");
        assertEquals("onAddBoard [0000, 1]", student.await("onAddBoard"));

        String line = "{\"id\":\"s1\",\"type\":1,\"points\":[[1,2],[3,4]]}";
        teacher.connect.sendShapeData("0000", "0001", 1, line);
        assertEquals("onDrawShape [0000, 0001, 1, " + line + "]", student.await("onDrawShape"));
        teacher.connect.addWhitePage("0000");
        assertEquals("onAddWBPageBC [0000]", student.await("onAddWBPageBC"));
        teacher.connect.showPage("0000", "0002");
        assertEquals("onShowBoardPage [0000, 0002]", student.await("onShowBoardPage"));

        // A later board opens the whiteboard with its pages, on the page shown now.
        Board later = new Board(6103, 0, "draw");
        assertEquals("onAddBoard [0000, 2]", later.await("onAddBoard"));
        assertEquals("onShowBoardPage [0000, 0002]", later.await("onShowBoardPage"));
    }

    @Test
    public void aPageKeepsItsWholeShapesUntilDeletedOrCleared() throws Exception {
        Board teacher = new Board(6201, 1, "keep");
        teacher.connect.sendShapeData("0000", "0001", 1, "{\"id\":\"a\",\"type\":1,\"width\":2,\"points\":[1,1]}");
        teacher.connect.sendShapeData("0000", "0001", 11, "{\"id\":\"a\",\"type\":11,\"points\":[3,3]}");
        teacher.connect.sendShapeData("0000", "0001", 101, "{\"id\":\"a\",\"type\":101,\"dx\":1,\"dy\":0}");
        teacher.connect.sendShapeData("0000", "0001", 102, "{\"id\":\"a\",\"type\":102,\"scale\":2}");
        teacher.connect.sendShapeData("0000", "0001", 5, "{\"id\":\"b\",\"type\":5}");
        teacher.connect.sendShapeData("0000", "0001", 2, "{\"id\":\"b\",\"type\":2}");
        String kept = "[{\"id\":\"a\",\"type\":1,\"width\":4.0,\"points\":[1.0,0.0,5.0,4.0]}]";
        // Asked on the same connection, so after the shapes above.
        teacher.connect.pageShapesRq("0000", "0001");
        assertEquals("onPageShapesRs [0000, 0001, " + kept + "]", teacher.await("onPageShapesRs"));
        Board student = new Board(6202, 0, "keep");
        student.connect.pageShapesRq("0000", "0001");
        assertEquals("onPageShapesRs [0000, 0001, " + kept + "]", student.await("onPageShapesRs"));

        teacher.connect.pageClearRq("0000", "0001");
        assertEquals("onPageClearRs [0000, 0001, 0]", teacher.await("onPageClearRs"));
        assertEquals("onPageClearBC [0000, 0001]", student.await("onPageClearBC"));
        student.connect.pageShapesRq("0000", "0001");
        assertEquals("onPageShapesRs [0000, 0001, []]", student.await("onPageShapesRs"));
    }

    @Test
    public void aDocumentWindowOpensMovesAndClosesOnEveryBoard() throws Exception {
        Board teacher = new Board(6301, 1, "docs");
        Board student = new Board(6302, 0, "docs");
        server.addDoc("docs", "d1", 3, "http://docs/d1/0001.png", "doc", "Lesson");
        assertEquals("addDoc [d1, 3, http://docs/d1/0001.png, doc, , , Lesson, ]", student.await("addDoc"));

        teacher.connect.docShowRq("d1", "0001", 0, 0, 0, 0.5, 0.5, 0);
        assertEquals("docShowRs [d1, 0]", teacher.await("docShowRs"));
        assertEquals("docShowBC [d1, 0001, 0.0, 0.0, 0.0, 0.5, 0.5, 0]", student.await("docShowBC"));
        teacher.connect.docMove("d1", 0.1, 0.2, 0.5, 0.5);
        assertEquals("docMove [d1, 0.1, 0.2, 0.5, 0.5]", student.await("docMove"));

        Board later = new Board(6303, 0, "docs");
        later.await("addDoc");
        assertEquals("docsShowList [[doc_id: \"d1\"\npage_id: \"0001\"\nx: 0.1\ny: 0.2\nw: 0.5\nh: 0.5\n]]",
                later.await("docsShowList"));
        teacher.connect.docShowRq("d1", "0001", 0, 0, 0, 0.5, 0.5, 1);
        assertEquals("docShowBC [d1, 0001, 0.0, 0.0, 0.0, 0.5, 0.5, 1]", later.await("docShowBC"));
    }
}
