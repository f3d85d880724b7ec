/*
 * Polls the temporary class list on a Timer and keeps a map of the room IDs already seen. The map
 * is persisted as JSON under the "tempclass" key. On each poll, room IDs not seen before are
 * added; if there are any, the listener gets the full list and the new-class marker is set. IDs no
 * longer listed are removed, and the map is saved only when it changed. Every successful poll also
 * posts a FreeClassEvent. Call start to begin polling and stop to end it.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.event.FreeClassEvent;
import com.dramevel.kooclassandroidmainsdk.fragment.course.temproom.TempClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理临时班的侦测
 */
public class TempClassManager implements ITimerListener {
    private Context context;
    /**
     * Keys are room IDs; values are read flags stored as strings, "0" unread and "1" read,
     * restored from the cached JSON in the constructor.
     */
    private Map<String, Object> tempClassMap;
    private OnTempClassManager onTempClassManager;
    private Timer mTimer;

    public TempClassManager(Context context, OnTempClassManager onTempClassManager) {
        this.context = context;
        this.onTempClassManager = onTempClassManager;
        String cacheData = XYPreference.getCustomAppProfile("tempclass");
        if (cacheData == null || cacheData.equals("")) {
            tempClassMap = new HashMap<String, Object>();
        }
        tempClassMap = JSONObject.parseObject(cacheData);
        if (tempClassMap == null) {
            tempClassMap = new HashMap<String, Object>();
        }
    }

    private void saveData() {
        XYPreference.addCustomAppProfile("tempclass", JSON.toJSONString(tempClassMap));
    }

    public void start() {
        // Stopping first keeps repeated start calls from stacking timers; a cancelled Timer cannot
        // be reused, so a new one is created.
        stop();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        // The first poll runs after 1 second, then one runs every 10 seconds.
        mTimer.schedule(mTimerTask, 1000, 10000);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        reqData();
    }

    private void reqData() {

        new TempClassUtils().getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
            @Override
            public void onResult(List<RoomBean> data) {
                boolean hasnew = false;
                for (RoomBean r : data) {
                    // Rooms already in the map keep their stored flag; only unseen IDs are added
                    // as "0".
                    if (tempClassMap.containsKey(r.getRoomId())) {
                        continue;
                    } else {
                        tempClassMap.put(r.getRoomId(), "0");
                        hasnew = true;
                    }
                }
                // 处理通知小红点
                if (hasnew) {
                    // The listener receives the whole current list, not just the new rooms.
                    onTempClassManager.onHasNewTempClass(data);
                    CheckNewUtils.setNewTempClass();
                }

                // 判断是否需要删除缓存的classID
                List<String> removeList = new ArrayList<String>();
                // Removals are collected first, because removing from the map while iterating its
                // key set would throw ConcurrentModificationException.
                for (String classID : tempClassMap.keySet()) {
                    boolean isListed = false;
                    for (RoomBean r : data) {
                        if (r.getRoomId().equals(classID)) {
                            isListed = true;
                        }
                    }
                    if (!isListed) {
                        removeList.add(classID);
                    }
                }
                // For example, with the map {A, B} and data [B, C], C is added and A is removed,
                // and one save stores {B, C}. With no change at all, nothing is written.
                if (removeList.size() > 0) {
                    // 删除不需要的缓存key
                    for (String classID : removeList) {
                        tempClassMap.remove(classID);
                    }
                    saveData();
                } else {
                    if (hasnew) {
                        saveData();
                    }
                }
                // 检查是否有免费直播课
                checkLivingFreeRoom(data);
            }


            @Override
            public void onCheckNew(String classID) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    private class TempClassVo {
        private String classId;
        private String isRead; // 0 未读   1已读

    }

    public interface OnTempClassManager {
        void onHasNewTempClass(List<RoomBean> data);
    }

    /**
     * 检查是否有免费直播课
     * @param data
     */
    private void checkLivingFreeRoom(List<RoomBean> data){
        boolean isLiveFree = false;
        // Any non-empty list counts as a free live class being available; null or empty posts
        // false.
        if(data!=null && data.size()>0){
            isLiveFree = true;
        }
        EventBus.getDefault().post(new FreeClassEvent(isLiveFree));
    }

    /**
     * 检查是否已读
     * @param classID
     * @return
     */
    private boolean isRead(String classID){
        // Only the string "1" counts as read; a missing ID or "0" returns false.
        if(tempClassMap.containsKey(classID)){
            if("1".equals(tempClassMap.get(classID))){
                return true;
            }
            return false;
        }
        return false;
    }


}
