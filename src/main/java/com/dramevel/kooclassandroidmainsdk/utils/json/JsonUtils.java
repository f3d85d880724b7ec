package com.dramevel.kooclassandroidmainsdk.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main SDK's JSON texts: the multi-screen QR code and the stored phone search history.
 */
public class JsonUtils {
    private static final JsonUtils instance = new JsonUtils();

    public static JsonUtils getInstance() {
        return instance;
    }

    /** What a teacher's multi-screen QR code carries. */
    public static class ScanResult {
        public String token;
        public String name;
        public String type;
    }

    /**
     * Reads {"token","name","type"}, either at the top or inside "data" (as in
     * {"command":"authorize","data":{...}}). Text that is not JSON gives empty fields.
     */
    public ScanResult parseScanResult(String contents) {
        ScanResult result = new ScanResult();
        try {
            JSONObject json = JSON.parseObject(contents);
            JSONObject data = json.getJSONObject("data");
            if (data == null) {
                data = json;
            }
            result.token = data.getString("token");
            result.name = data.getString("name");
            result.type = data.getString("type");
        } catch (Exception e) {
            // not a multi-screen code
        }
        return result;
    }

    /** [{"phone","name"}] back to history rows (type 5000, delete icon hidden). */
    public List<MultipleItemEntity> parsePhoneJson(String json) {
        List<MultipleItemEntity> list = new ArrayList<>();
        JSONArray array = JSON.parseArray(json);
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(MultipleItemEntity.builder()
                    .setItemType(5000)
                    .setField("phone", item.getString("phone"))
                    .setField("name", item.getString("name"))
                    .setField("delicon", false)
                    .build());
        }
        return list;
    }

    /** History rows to [{"phone","name"}]. */
    public String toPhoneJson(List<MultipleItemEntity> list) {
        JSONArray array = new JSONArray();
        for (MultipleItemEntity entity : list) {
            JSONObject item = new JSONObject(true);
            item.put("phone", entity.getField("phone"));
            item.put("name", entity.getField("name"));
            array.add(item);
        }
        return array.toJSONString();
    }
}
