package com.dramevel.kooclassandroidmainsdk.fragment.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.CourseDatas;
import com.dramevel.kooclassandroidmainsdk.fragment.course.detial.CourseDetailConverter;
import com.dramevel.kooclassandroidmainsdk.fragment.course.lists.CourseListConverter;
import com.dramevel.kooclassandroidmainsdk.utils.json.JsonUtils;

import org.junit.Test;

import java.util.List;

public class ShellConvertersTest {

    private static String session(String id, String begin, String status) {
        return "{\"room_id\":\"" + id + "\",\"class_id\":\"c1\",\"group_id\":\"g1\",\"room_name\":\"R" + id
                + "\",\"status\":" + status + ",\"begin\":\"" + begin + "\",\"end\":\"2024-05-03 23:00\","
                + "\"teachers\":[{\"account\":7,\"name\":\"Wang\",\"nick\":\"w\"},{\"account\":8,\"name\":\"\",\"nick\":\"Li\"}]}";
    }

    @Test
    public void sessionsComeSortedByBeginWithTheirIdsAndTeachers() {
        List<MultipleItemEntity> rows = new CourseDetailConverter().setJsonData("{\"code\":0,\"data\":["
                + session("2", "2024-05-03 14:00", "1") + "," + session("1", "2024-05-03 09:00", "2") + "]}").convert();
        RoomBean first = rows.get(0).getField("roombean");
        RoomBean second = rows.get(1).getField("roombean");
        assertEquals("1", first.getClassId());
        assertEquals("c1", first.getRoomId());
        assertEquals(2, first.getState());
        assertEquals("2", second.getClassId());
        assertEquals("Wang、Li", first.getTeacherName("、"));
        assertEquals("2024-05-03 09:00-23:00", first.getBeginAndEndStr());
    }

    @Test
    public void theCourseListLeadsWithTheFreeRowAndRegistersEachCourse() {
        List<MultipleItemEntity> rows = new CourseListConverter().setHasFreeClass(true, 5, 2).setJsonData(
                "{\"code\":0,\"data\":{\"classes\":[{\"class_name\":\"Art\",\"date\":\"\",\"class_id\":\"c9\","
                        + "\"class_cover\":\"http://x/c.png\",\"end\":1,\"total\":4,\"group_id\":\"g9\"}]}}").convert();
        assertEquals("0", rows.get(0).getField("classId"));
        assertEquals(5, (int) rows.get(0).getField("total"));
        assertEquals("c9", rows.get(1).getField("classId"));
        assertEquals("Art", CourseDatas.getInstance().getCourse("c9").getName());
        assertEquals("http://x/c.png", CourseDatas.getInstance().getCourse("c9").getImgUrl());
    }

    @Test
    public void aScanCodeIsReadFlatOrInsideData() {
        JsonUtils.ScanResult flat = JsonUtils.getInstance().parseScanResult("{\"token\":\"t\",\"name\":\"n\",\"type\":\"1\"}");
        assertEquals("t", flat.token);
        assertEquals("1", flat.type);
        JsonUtils.ScanResult wrapped = JsonUtils.getInstance().parseScanResult("{\"command\":\"authorize\",\"data\":{\"token\":\"t2\",\"name\":\"n2\"}}");
        assertEquals("n2", wrapped.name);
        assertNull(JsonUtils.getInstance().parseScanResult("not json").token);
    }
}
