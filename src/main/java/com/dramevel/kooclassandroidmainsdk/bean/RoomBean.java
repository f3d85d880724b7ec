package com.dramevel.kooclassandroidmainsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One class session. classId is the session's id (the server's room_id), roomId the course it
 * belongs to (class_id). State 1 has a playback, 2 has not started, anything else is live.
 * Download status 0 not downloaded, 1 downloading, 2 failed, 3 done, 4 waiting. Begin and end
 * are "yyyy-MM-dd HH:mm" texts; sessions sort by begin.
 */
public class RoomBean implements Comparable<RoomBean> {
    private String classId;
    private String roomId;
    private String groupId;
    private String roomName;
    private String begin;
    private String end;
    private String date;
    private int state;
    private int roomType;
    private int downStatus;
    private List<TeacherBean> teacherBeanList = new ArrayList<>();

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public void setTeacherBeanList(List<TeacherBean> teacherBeanList) {
        this.teacherBeanList = teacherBeanList;
    }

    /** The teachers' names (their nick when there is no name) joined by the separator. */
    public String getTeacherName(String separator) {
        StringBuilder names = new StringBuilder();
        if (teacherBeanList != null) {
            for (TeacherBean teacher : teacherBeanList) {
                String name = teacher.getName() == null || teacher.getName().isEmpty() ? teacher.getNick() : teacher.getName();
                if (name == null) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(separator);
                }
                names.append(name);
            }
        }
        return names.toString();
    }

    /** "2024-05-03 09:00-10:00": the begin, then the end's time of day. */
    public String getBeginAndEndStr() {
        String b = begin == null ? "" : begin;
        String e = end == null ? "" : end;
        if (b.length() > 16) {
            b = b.substring(0, 16);
        }
        if (e.length() >= 16) {
            e = e.substring(11, 16);
        }
        return b + "-" + e;
    }

    @Override
    public int compareTo(RoomBean o) {
        String a = begin == null ? "" : begin;
        String b = o.begin == null ? "" : o.begin;
        return a.compareTo(b);
    }
}
