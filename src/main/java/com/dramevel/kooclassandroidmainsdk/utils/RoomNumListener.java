/*
 * Polls the room's user count every ten seconds from construction onward and passes each
 * successful count to the registered listener; errors are ignored. The constructor starts the
 * timer, and polling continues until stop is called.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;

import java.util.Timer;

public class RoomNumListener implements ITimerListener {

    private String token;
    private OnRoomNumListener onRoomNumListener;

    private Timer mTimer;

    public RoomNumListener(String token){
        this.token = token;
        start();
    }

    public void setOnRoomNumListener(OnRoomNumListener onRoomNumListener) {
        this.onRoomNumListener = onRoomNumListener;
    }

    /**
     * The success data is cast to Integer and unboxed for the callback; with no listener set, the
     * count is dropped.
     */
    @Override
    public void onTimer() {
        ApiUtils.getRoomUserNum(token, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                Integer num = (Integer)data;
                if(onRoomNumListener != null){
                    onRoomNumListener.onRoomNum(num);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Cancels any running timer first and builds a new one, since a cancelled java.util.Timer
     * cannot schedule again. The first run comes after 10 000 ms, then one every 10 000 ms.
     */
    public void start(){
        stop();

        if(mTimer == null){
            mTimer = new Timer();
        }
        BaseTimerTask timerTask = new BaseTimerTask(this);
        mTimer.schedule(timerTask,10000,10000);
    }

    public void stop(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnRoomNumListener{
        void onRoomNum(int num);
    }
}
