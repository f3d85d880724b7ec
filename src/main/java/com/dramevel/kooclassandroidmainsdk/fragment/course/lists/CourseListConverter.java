/*
 * Builds course list items of type 10000 from the JSON text's data.classes array, optionally
 * preceded by a fixed free-class entry. Every parsed course is also registered in CourseDatas with
 * its id, name and cover as a side effect. setHasFreeClass must be called before convert for the
 * free entry to appear with the given counts.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.lists;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.recycler.DataConverter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.data.CourseDatas;

import java.util.ArrayList;

public class CourseListConverter extends DataConverter {
    /**
     * Without setHasFreeClass, no free entry is added and its counts stay 0.
     */
    private boolean hasFree = false;
    private int total = 0;
    private int endTotal = 0;

    /**
     * Returns this for chaining. total and endTotal become the free entry's "total" and "end",
     * shown as "end/total".
     */
    public CourseListConverter setHasFreeClass(boolean hasFreeItem, int total, int endTotal) {
        this.hasFree = hasFreeItem;
        this.total = total;
        this.endTotal = endTotal;
        return this;
    }

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        // The free entry is added first, so it heads the list, and it is added even when the JSON
        // text is null or empty.
        if (hasFree) {
            addTempGroup();
        }
        if (getJsonData() == null || "".equals(getJsonData())) {
            return ENTITES;
        } else {
            final JSONObject jsonObject = JSON.parseObject(getJsonData());
            final JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject == null)
                return ENTITES;
            else {
                // Parses the same text a second time to reach data.classes.
                final JSONArray dataArray = JSON.parseObject(getJsonData()).getJSONObject("data")
                        .getJSONArray("classes");
                if (dataArray == null)
                    return ENTITES;
                final int size = dataArray.size();
                for (int i = 0; i < size; i++) {
                    final JSONObject data = dataArray.getJSONObject(i);
                    ENTITES.add(getEntity(data));
                }
                return ENTITES;
            }

        }
    }

    /**
     * The classId "0" is the marker CourseListAdapter checks to show the free-live icon and text.
     */
    private void addTempGroup() {
        final MultipleItemEntity entity = MultipleItemEntity.builder()
                .setItemType(10000)
                .setField("name", "15分钟课堂")
                .setField("classId", "0")
                .setField("imgurl", "")
                .setField("date", "0")
                .setField("end", endTotal)
                .setField("total", total)
                .setField("groupId", "0")
                .build();
        ENTITES.add(entity);

    }


    private MultipleItemEntity getEntity(JSONObject data) {
        final String className = data.getString("class_name");
        final String date = data.getString("date");
        final String classId = data.getString("class_id");
        String classCover = data.getString("class_cover");
        // A missing "end" or "total" unboxes null and throws NullPointerException.
        final int end = data.getInteger("end");
        final int total = data.getInteger("total");
        final String groupId = data.getString("group_id");

        // Registers the course again on every convert run, once for each class in the array.
        CourseDatas.getInstance().addCourse(classId,className,classCover);
        final MultipleItemEntity entity = MultipleItemEntity.builder()
                .setItemType(10000)
                .setField("name", className)
                .setField("classId", classId)
                .setField("imgurl", classCover)
                .setField("date", date)
                .setField("end", end)
                .setField("total", total)
                .setField("groupId", groupId)
                .build();
        return entity;
    }
}
