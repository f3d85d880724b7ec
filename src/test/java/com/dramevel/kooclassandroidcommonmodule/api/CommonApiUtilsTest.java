/*
 * Robolectric tests of CommonApiUtils fetching room and media server lists from the stub servers.
 * fetch turns the asynchronous listener into a return value by running the main looper until an
 * answer arrives. Each test edits the stub's StubData lists and restores them in finally, so other
 * tests see the original data. The fetched lists are then handed to LinesManager to check
 * rotation, ordering and stream URL building.
 */
package com.dramevel.kooclassandroidcommonmodule.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.lines.LinesManager;
import com.dramevel.kooclassandroidmainsdk.data.Api;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CommonApiUtilsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** The listener's answer: the success object, or "error code". */
    private static Object fetch(boolean mediaLines, String url) throws InterruptedException {
        // Waits up to 10 seconds, then asserts that exactly one answer arrived: either the success
        // object or the string "error <code>".
        final List<Object> answers = new ArrayList<>();
        CommonApiUtils.ApiUtilsListener listener = new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                answers.add(obj);
            }

            @Override
            public void onError(int code, String msg) {
                answers.add("error " + code);
            }
        };
        // mediaLines chooses the media line request; otherwise the room server list is fetched.
        if (mediaLines) {
            CommonApiUtils.reqTeaMediaLineServerList(url, listener);
        } else {
            CommonApiUtils.reqRoomServerList(url, listener);
        }
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoomServerListIsFetchedParsedAndRotated() throws Exception {
        // A copy of the current lines is kept so finally can put them back.
        List<String> saved = new ArrayList<>(StubData.lines(StubData.ROOM_LINES));
        try {
            StubData.setLines(StubData.ROOM_LINES, "127.0.0.1:17101", "127.0.0.1:17102", "127.0.0.1:17103");
            LinesManager linesManager = new LinesManager();
            linesManager.setLineList((List<Line>) fetch(false, Api.STU_ROOM_SER_LIST_URL));

            // Only the set of lines is compared, so the order the manager hands them out in does
            // not matter. The first line plus two getNextLine calls must cover all three.
            Line first = linesManager.getSerLine();
            assertEquals("127.0.0.1", first.getIp());
            Set<String> seen = new HashSet<>();
            seen.add(first.getIp() + ":" + first.getPort());
            for (int i = 0; i < 2; i++) {
                Line next = linesManager.getNextLine();
                seen.add(next.getIp() + ":" + next.getPort());
            }
            assertEquals(new HashSet<>(Arrays.asList("127.0.0.1:17101", "127.0.0.1:17102", "127.0.0.1:17103")), seen);
            // After the last line the walk starts over.
            assertSame(first, linesManager.getNextLine());

            // Called with no addresses, setLines leaves the list empty, and the fetch then reports
            // error -1.
            StubData.setLines(StubData.ROOM_LINES);
            assertEquals("error -1", fetch(false, Api.TEA_ROOM_SER_LIST_URL));
        } finally {
            StubData.setLines(StubData.ROOM_LINES, saved.toArray(new String[0]));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mediaLinesKeepTheirOrderAndTheSelectedLineBuildsTheStreams() throws Exception {
        // MEDIA_LINES is edited in place, so its entries are copied first and added back in
        // finally.
        List<JSONObject> saved = new ArrayList<>(StubData.MEDIA_LINES);
        try {
            StubData.MEDIA_LINES.clear();
            StubData.addMediaLine("line1", "线路一", "rtmp://127.0.0.1:19351/push/", "rtmp://127.0.0.1:19351/pull/", false);
            StubData.addMediaLine("line2", "线路二", "rtmp://127.0.0.1:19352/push/", "rtmp://127.0.0.1:19352/pull/", true);
            LinesManager linesManager = new LinesManager();
            linesManager.setLineListNoShuffle((List<Line>) fetch(true, Api.TEA_MEDIALINES_CONFIG_URL));

            assertEquals("线路一", linesManager.lineList.get(0).getTitle());
            assertEquals("rtmp://127.0.0.1:19352/push/s1", linesManager.getPushStream("s1"));
            // The switch view moves the selection.
            linesManager.lineList.get(1).setSelect(false);
            linesManager.lineList.get(0).setSelect(true);
            assertEquals("rtmp://127.0.0.1:19351/pull/s1", linesManager.getPullStreamBySreamName("s1"));
        } finally {
            StubData.MEDIA_LINES.clear();
            for (JSONObject line : saved) {
                StubData.MEDIA_LINES.add(line);
            }
        }
    }

}
