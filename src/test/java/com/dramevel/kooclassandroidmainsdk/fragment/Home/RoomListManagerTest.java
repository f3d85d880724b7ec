package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.ShellScreensTest;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.bean.XYDate;
import com.haibin.calendarview.Calendar;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubData;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RoomListManagerTest {

    private static StubData.User student;
    private static StubData.Lesson late;
    private static StubData.Lesson early;
    private static int year;
    private static int month;
    private static int day;

    private final List<String> events = new CopyOnWriteArrayList<>();
    private Map<String, Calendar> marks;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
        student = StubData.addUser("137" + System.nanoTime() % 100000000L, "secret", "Student", 0);
        StubData.Course course = StubData.addCourse("Physics", StubData.addUser("136" + System.nanoTime() % 100000000L, "t", "Teacher", 1), student);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        day = today.get(java.util.Calendar.DAY_OF_MONTH);
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        long midnight = today.getTimeInMillis() - today.get(java.util.Calendar.MINUTE) * 60000L;
        late = StubData.addLesson(course, "Late", midnight + 15 * 3600000L, midnight + 16 * 3600000L);
        early = StubData.addLesson(course, "Early", midnight + 9 * 3600000L, midnight + 10 * 3600000L);
    }

    @Before
    public void signIn() throws Exception {
        ShellScreensTest.signIn(student, "secret");
    }

    private void awaitUntil(List<?> list) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse("no reply", list.isEmpty());
    }

    private RoomListManager manager() {
        RoomListManager manager = new RoomListManager();
        manager.setOnRoomListManager(new RoomListManager.OnRoomListManager() {
            @Override
            public void onSuccess(int y, int m) {
                events.add("success " + y + "-" + m);
            }

            @Override
            public void onError(String msg) {
                events.add("error " + msg);
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void updateHasLiveDatas(Map<String, Calendar> map) {
                marks = map;
            }
        });
        return manager;
    }

    private static List<Integer> types(List<MultipleItemEntity> rows) {
        List<Integer> types = new ArrayList<>();
        for (MultipleItemEntity row : rows) {
            types.add(row.getItemType());
            assertNotNull(((RoomBean) row.getField("roomBean")).getClassId());
        }
        return types;
    }

    @Test
    public void theMonthMarksTheDaysWithClassesAndKeepsEveryDay() throws Exception {
        RoomListManager manager = manager();
        manager.getData(year, month);
        awaitUntil(events);
        assertEquals("success " + year + "-" + month, events.get(0));
        Calendar mark = new Calendar();
        mark.setYear(year);
        mark.setMonth(month);
        mark.setDay(day);
        assertTrue(marks.containsKey(mark.toString()));

        List<RoomBean> today = manager.getDateRoomList(XYDate.dateStr(year, month, day));
        assertEquals(2, today.size());
        assertEquals("Early", today.get(0).getRoomName());
        assertEquals(early.id, today.get(0).getClassId());
        assertEquals("Teacher", today.get(0).getTeacherName("、"));

        int otherDay = day == 1 ? 2 : 1;
        List<RoomBean> empty = manager.getDateRoomList(XYDate.dateStr(year, month, otherDay));
        assertEquals(0, empty.size());
        assertEquals(Arrays.asList(LiveListConverter.TYPE_TOP_SHADOW, LiveListConverter.TYPE_BLANK),
                types(new LiveListConverter().convertToEntiy(empty)));
    }

    @Test
    public void theDayListGivesRowsAndAFailedLoadTheErrorRow() throws Exception {
        RoomListManager manager = manager();
        manager.getDateLiveInfo(year, month, day);
        awaitUntil(events);
        List<RoomBean> rooms = manager.getDateRoomList(XYDate.dateStr(year, month, day));
        assertEquals(late.id, rooms.get(1).getClassId());
        assertEquals(Arrays.asList(LiveListConverter.TYPE_TOP_SHADOW, LiveListConverter.TYPE_ROOM, LiveListConverter.TYPE_ROOM),
                types(new LiveListConverter().convertToEntiy(rooms)));
        assertEquals(Arrays.asList(LiveListConverter.TYPE_ERROR), types(new LiveListConverter().convertToEntiy(null)));
        assertEquals(null, manager.getDateRoomList("1999-01-01"));
    }

    @Test
    public void downloadStatesReachTheSessionRowsOfTheList() throws Exception {
        RoomListManager manager = manager();
        manager.getDateLiveInfo(year, month, day);
        awaitUntil(events);
        List<RoomBean> rooms = manager.getDateRoomList(XYDate.dateStr(year, month, day));
        rooms.get(1).setDownStatus(3);
        LiveListAdapter adapter = new LiveListAdapter(new LiveListConverter().convertToEntiy(rooms));
        List<ClassBean> downloads = new ArrayList<>();
        downloads.add(new ClassBean(early.id, "Early", "c", "course", "", "t", 1, 0, 0));
        adapter.updateStatusByDown(downloads);
        assertEquals(1, rooms.get(0).getDownStatus());
        assertEquals(0, rooms.get(1).getDownStatus());
        adapter.updateStatus(late.id, 4);
        assertEquals(4, rooms.get(1).getDownStatus());
    }
}
