/*
 * Parses the JSON text's "data" array into RoomBeans, sorts them by RoomBean's own ordering, and
 * wraps each one as an item of type 10004 with the bean under "roombean" for CourseDetailAdapter.
 * Items are appended to the inherited ENTITES list, and that same list is returned.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.detial;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.recycler.DataConverter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.bean.TeacherBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseDetailConverter extends DataConverter {
    @Override
    public ArrayList<MultipleItemEntity> convert() {
        final JSONObject jsonObject = JSON.parseObject(getJsonData());
        final JSONArray dataArray = jsonObject.getJSONArray("data");
        // With no "data" array, ENTITES is returned without new rows.
        if (dataArray == null)
            return ENTITES;
        final int size = dataArray.size();
        List<RoomBean> roomBeanList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            final JSONObject data = dataArray.getJSONObject(i);
            roomBeanList.add(getRoomBean(data));
        }
        // Sorting uses RoomBean's compareTo, so rows appear in that order rather than in JSON
        // order.
        Collections.sort(roomBeanList);
        for (int i = 0; i < roomBeanList.size(); i++) {
            RoomBean roomBean = roomBeanList.get(i);
            ENTITES.add(getEntity(roomBean));
        }
        return ENTITES;
    }

    /**
     * The JSON "room_id" is stored as classId and "class_id" as roomId. The adapter's download
     * lookups by getClassId therefore compare against room_id values. "begin" fills both begin and
     * date.
     */
    private RoomBean getRoomBean(JSONObject data) {
        int state;
        String id, roomId, groupId, className;
        id = data.getString("room_id");
        roomId = data.getString("class_id");
        groupId = data.getString("group_id");
        className = data.getString("room_name");
        // getInteger returns an Integer, so a missing "status" unboxes null and throws
        // NullPointerException.
        state = data.getInteger("status");
        String begin = data.getString("begin");
        String date = data.getString("begin");
        String end = data.getString("end");
        final List<TeacherBean> teacherBeanList = new ArrayList<>();
        JSONArray teacherListJson = data.getJSONArray("teachers");
        // The "teachers" array must be present; without it, teacherListJson is null and size()
        // throws.
        for (int j = 0; j < teacherListJson.size(); j++) {
            JSONObject teacherJson = teacherListJson.getJSONObject(j);
            TeacherBean teacherBean = new TeacherBean();
            Long userId = teacherJson.getLong("account");
            teacherBean.setUserId(userId);
            teacherBean.setName(teacherJson.getString("name"));
            teacherBean.setNick(teacherJson.getString("nick"));
            teacherBeanList.add(teacherBean);
        }

        RoomBean bean = new RoomBean();
        bean.setBegin(begin);
        bean.setDate(date);
        bean.setEnd(end);
        bean.setGroupId(groupId);
        bean.setState(state);
        bean.setRoomName(className);
        bean.setRoomId(roomId);
        bean.setClassId(id);
        bean.setTeacherBeanList(teacherBeanList);

        return bean;
    }

    /**
     * Item type 10004 matches the layout registered in CourseDetailAdapter.
     */
    private MultipleItemEntity getEntity(RoomBean roomBean) {
        final MultipleItemEntity entity = MultipleItemEntity.builder()
                .setItemType(10004)
                .setField("roombean", roomBean)
                .build();
        return entity;
    }
}
