package com.dramevel.kooclassandroidmainsdk.utils.news;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

import java.util.Timer;

/**
 * Polls the user's group messages (Api.GROUP_NEWS) every 10 s, the first time after 1 s. When the
 * newest message id is above the last one read (kept under READ_KEY, see markRead) and above the
 * last one announced, onHasNewMsg is called once for it.
 */
public class NewsManager implements ITimerListener {
    public static final String READ_KEY = "newsReadId";

    private final OnNewsManager onNewsManager;
    private Timer mTimer;
    private long announced;

    public interface OnNewsManager {
        void onHasNewMsg();
    }

    public NewsManager(Activity ctx, OnNewsManager onNewsManager) {
        this.onNewsManager = onNewsManager;
    }

    public void start() {
        stop();
        mTimer = new Timer();
        mTimer.schedule(new BaseTimerTask(this), 1000, 10000);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        RestClient.builder().url(Api.GROUP_NEWS)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (ResponseParse.getCode(response) != 0) {
                            return;
                        }
                        long newest = newestId(response);
                        if (newest > readId() && newest > announced) {
                            announced = newest;
                            if (onNewsManager != null && mTimer != null) {
                                onNewsManager.onHasNewMsg();
                            }
                        }
                    }
                })
                .build()
                .get();
    }

    /** The highest "id" in the reply's "data" array of messages, 0 when there is none. */
    public static long newestId(String response) {
        long newest = 0;
        JSONArray array = JSON.parseObject(response).getJSONArray("data");
        for (int i = 0; array != null && i < array.size(); i++) {
            newest = Math.max(newest, array.getJSONObject(i).getLongValue("id"));
        }
        return newest;
    }

    /** Marks every message up to this id as read. */
    public static void markRead(long id) {
        if (id > readId()) {
            XYPreference.addCustomAppProfile(READ_KEY, String.valueOf(id));
        }
    }

    private static long readId() {
        String read = XYPreference.getCustomAppProfile(READ_KEY);
        try {
            return read == null || read.isEmpty() ? 0 : Long.parseLong(read);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
