/*
 * Keeps one list of sessions per "yyyy-MM-dd" day in a single map that both loaders write and
 * getDateRoomList reads. A month load rebuilds every day of that month and overwrites those keys,
 * so a day that lost its sessions turns empty. A one-day load overwrites just that day. Both
 * requests go through get(), which routes the reply to ok, onError or onFailed, and both parse
 * with parseRooms, which TempClassUtils also uses. Loads can finish in any order, and the last
 * reply for a day wins.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.bean.TeacherBean;
import com.dramevel.kooclassandroidmainsdk.bean.XYDate;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.haibin.calendarview.Calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home calendar's sessions. getData asks for a month (Api.USER_LIVE): every day of it is kept
 * (days without sessions as empty lists) and the days with sessions are handed to the calendar as
 * marks. getDateLiveInfo asks for one day (Api.USER_LIVE_INFO) and keeps it. Both end in
 * onSuccess(year, month); getDateRoomList then reads a kept day by XYDate.getDateStr(). A refused
 * request calls onError with the server's message, an unreachable server onFailed; all callbacks
 * come on the main thread.
 */
public class RoomListManager {

    /**
     * Guarded by its own lock: loaders replace whole day lists under it and getDateRoomList copies
     * out under it, so a caller never holds a list the map still keeps.
     */
    private final Map<String, List<RoomBean>> dateRooms = new HashMap<>();
    /**
     * Optional; every callback site checks it for null, and it is read when the reply arrives, so
     * a listener set after a request was sent still gets that reply.
     */
    private OnRoomListManager onRoomListManager;

    public interface OnRoomListManager {
        void onSuccess(int year, int month);

        void onError(String msg);

        void onFailed();

        /**
         * Gets the month's marked days, keyed by each mark's toString(). It is called just before
         * onSuccess on a month load and never on a one-day load.
         */
        void updateHasLiveDatas(Map<String, Calendar> map);
    }

    public void setOnRoomListManager(OnRoomListManager onRoomListManager) {
        this.onRoomListManager = onRoomListManager;
    }

    public void getData(final int year, final int month) {
        get(RestClient.builder().url(Api.USER_LIVE)
                .params("year", year)
                .params("month", month)
                .params("user_type", SystemUtils.getUserType()), new ISuccess() {
            @Override
            public void onSuccess(String response) {
                // clear() drops the current time's fields so only the set date counts, and month -
                // 1 is used because java.util.Calendar months start at 0. For month 4, days is 30
                // and the loop keys "yyyy-04-01" to "yyyy-04-30".
                java.util.Calendar first = java.util.Calendar.getInstance();
                first.clear();
                first.set(year, month - 1, 1);
                int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
                Map<String, List<RoomBean>> monthRooms = new HashMap<>();
                for (int day = 1; day <= days; day++) {
                    monthRooms.put(XYDate.dateStr(year, month, day), new ArrayList<RoomBean>());
                }
                Map<String, Calendar> marks = new HashMap<>();
                for (RoomBean room : parseRooms(response)) {
                    // A session whose date falls outside this month, or is missing, matches no key
                    // and is dropped with no mark.
                    List<RoomBean> day = monthRooms.get(dateOf(room));
                    if (day == null) {
                        continue;
                    }
                    day.add(room);
                    Calendar mark = new Calendar();
                    mark.setYear(year);
                    mark.setMonth(month);
                    // The date matched a "yyyy-MM-dd" key, so with a four-digit year characters
                    // 8-9 are the day: "yyyy-04-07" gives 7.
                    mark.setDay(Integer.parseInt(dateOf(room).substring(8, 10)));
                    mark.setScheme("课");
                    marks.put(mark.toString(), mark);
                }
                for (List<RoomBean> day : monthRooms.values()) {
                    // Orders each day by RoomBean's own compareTo.
                    Collections.sort(day);
                }
                synchronized (dateRooms) {
                    // Overwrites only this month's keys; other months stay as they were.
                    dateRooms.putAll(monthRooms);
                }
                if (onRoomListManager != null) {
                    onRoomListManager.updateHasLiveDatas(marks);
                    onRoomListManager.onSuccess(year, month);
                }
            }
        });
    }

    public void getDateLiveInfo(final int year, final int month, final int day) {
        get(RestClient.builder().url(Api.USER_LIVE_INFO)
                .params("year", year)
                .params("month", month)
                .params("day", day)
                .params("user_type", SystemUtils.getUserType()), new ISuccess() {
            @Override
            public void onSuccess(String response) {
                List<RoomBean> rooms = parseRooms(response);
                Collections.sort(rooms);
                synchronized (dateRooms) {
                    // Kept even when empty, so getDateRoomList then gives an empty list rather
                    // than null for this day.
                    dateRooms.put(XYDate.dateStr(year, month, day), rooms);
                }
                if (onRoomListManager != null) {
                    // Reports only the year and month; the day asked for is not passed back.
                    onRoomListManager.onSuccess(year, month);
                }
            }
        });
    }

    /** The kept sessions of a "yyyy-MM-dd" day, or null when that day was never loaded. */
    public List<RoomBean> getDateRoomList(String dateStr) {
        synchronized (dateRooms) {
            List<RoomBean> rooms = dateRooms.get(dateStr);
            // A copy, so the caller may change or sort it without touching the kept list.
            return rooms == null ? null : new ArrayList<>(rooms);
        }
    }

    /** Sends the request; a reply of code 0 goes to ok, another to onError. */
    private void get(RestClient.RestClientBuilder request, final ISuccess ok) {
        request.success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A reply with a non-zero code never reaches ok. The HTTP error path below
                        // drops its code and passes on only the message.
                        if (ResponseParse.getCode(response) != 0) {
                            error(ResponseParse.getMsg(response));
                        } else {
                            ok.onSuccess(response);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        error(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        failed();
                    }
                })
                .build()
                .get();
    }

    private void error(String msg) {
        if (onRoomListManager != null) {
            onRoomListManager.onError(msg);
        }
    }

    private void failed() {
        if (onRoomListManager != null) {
            onRoomListManager.onFailed();
        }
    }

    private static String dateOf(RoomBean room) {
        // A null begin gives "", which matches no day key; a "yyyy-MM-dd HH:mm" text is cut to its
        // first ten characters.
        String date = room.getDate() == null ? "" : room.getDate();
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    /** The reply's "data" array of sessions, in the shape CourseDetailConverter reads, plus room_type. */
    public static List<RoomBean> parseRooms(String response) {
        List<RoomBean> rooms = new ArrayList<>();
        // A reply with no "data" array gives an empty list. An absent status or room_type reads as
        // 0, which LiveListConverter shows as an ordinary room row.
        JSONArray array = JSON.parseObject(response).getJSONArray("data");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject data = array.getJSONObject(i);
            RoomBean bean = new RoomBean();
            // classId is filled from room_id and roomId from class_id; callers read them back
            // under the bean's names.
            bean.setClassId(data.getString("room_id"));
            bean.setRoomId(data.getString("class_id"));
            bean.setGroupId(data.getString("group_id"));
            bean.setRoomName(data.getString("room_name"));
            bean.setState(data.getIntValue("status"));
            bean.setRoomType(data.getIntValue("room_type"));
            bean.setBegin(data.getString("begin"));
            // begin fills both begin and date; dateOf trims the date to its day.
            bean.setDate(data.getString("begin"));
            bean.setEnd(data.getString("end"));
            List<TeacherBean> teachers = new ArrayList<>();
            JSONArray teacherArray = data.getJSONArray("teachers");
            for (int j = 0; teacherArray != null && j < teacherArray.size(); j++) {
                JSONObject teacherJson = teacherArray.getJSONObject(j);
                TeacherBean teacher = new TeacherBean();
                teacher.setUserId(teacherJson.getLong("account"));
                teacher.setName(teacherJson.getString("name"));
                teacher.setNick(teacherJson.getString("nick"));
                teachers.add(teacher);
            }
            bean.setTeacherBeanList(teachers);
            rooms.add(bean);
        }
        return rooms;
    }
}
