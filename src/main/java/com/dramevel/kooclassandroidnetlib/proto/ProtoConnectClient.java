/*
 * Wraps ProtoConnect with asynchronous connecting, automatic reconnects and a periodic heartbeat.
 * It registers itself as ProtoConnect's listener, records a status, and passes events on to its
 * own listener. An open resets the retry count and starts the heartbeat timer. An error sleeps,
 * optionally switches to a new address from the listener, and reconnects until the retry limit is
 * reached; after that it reports the error and stops the heartbeat. release() stops any further
 * retries.
 */
package com.dramevel.kooclassandroidnetlib.proto;

import com.dramevel.kooclassandroidnetlib.Log;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;

import java.util.Timer;

public class ProtoConnectClient implements ProtoConnect.OnConnectListener, ITimerListener {

    public interface OnProtoConnectClientListener {
        void onMessageReceive(int type, byte[] body);

        void onConnectOpen();

        void onConnectClose();

        void onError(Exception e);

        /**
         * Asked before each reconnect; null keeps the current address.
         */
        IPPort onGetNewAddress();
    }

    private final String ip;
    private final int port;
    /**
     * Retries allowed after a drop; with 3, the first three errors reconnect and the fourth is
     * reported.
     */
    private final int maxReConnectCount;
    private final HeartBeatPack heartBeatPack;
    private final long heartBeatDelayTime;
    private int reConnectCount = 0;


    private ProtoConnect mProtoConnect;

    private ProtoConnectStatus protoConnectStatus;

    private OnProtoConnectClientListener listener;

    public void setOnProtoConnectClientListener(OnProtoConnectClientListener listener) {
        this.listener = listener;
    }

    private Timer mTimer;
    private final long reConnectDelayTime;
    /**
     * Set only by release() and never reset, so a released client no longer reconnects.
     */
    private boolean isRelease = false;


    public ProtoConnectClient(String ip, int port, int maxReConnectCount, HeartBeatPack heartBeatPack, long heartBeatDelayTime, long reConnectDelayTime) {
        this.ip = ip;
        this.port = port;
        this.maxReConnectCount = maxReConnectCount;
        this.heartBeatPack = heartBeatPack;
        this.heartBeatDelayTime = heartBeatDelayTime;
        this.reConnectDelayTime = reConnectDelayTime;
        reConnectCount = 0;
        mProtoConnect = new ProtoConnect(ip, port);
    }

    /**
     * The listener is set again here because ProtoConnect.close clears it; the socket work runs on
     * the pool, so the outcome arrives only through the callbacks.
     */
    public void connect() {
        Log.log("op connect ");
        mProtoConnect.setOnConnectListener(this);
        protoConnectStatus = ProtoConnectStatus.CONNECTING;
        ConnectThreadPool.executorService.execute(new Runnable() {
            @Override
            public void run() {
                mProtoConnect.connect();
            }
        });
    }


    /**
     * Leaves isRelease unset, so a later connect() keeps its retries.
     */
    public void close() {
        Log.log("op close ");
        mProtoConnect.close();
    }

    public void release() {
        isRelease = true;
        close();
    }

    /**
     * Failures, including sending while not connected, are only printed, so the caller cannot tell
     * whether the data went out.
     */
    public void sendData(int type, byte[] bytes, int len) {
        try {
            Log.log("sendData:" + len);
            mProtoConnect.sendData(type, bytes, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceive(int type, byte[] body) {
        Log.log("onMessageReceive ");

        if (listener != null) {
            listener.onMessageReceive(type, body);
        }
    }


    @Override
    public void onConnectOpen() {
        Log.log("onConnectOpen ");
        // Resetting here gives each new drop the full retry budget again.
        reConnectCount = 0;
        protoConnectStatus = ProtoConnectStatus.CONNECT_OPEN;
        if (listener != null) {
            listener.onConnectOpen();
        }
        startHeartTime();
    }


    @Override

    public void onConnectClose() {
        Log.log("onConnectClose ");
        protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;
        if (listener != null) {
            listener.onConnectClose();
        }
        cleanHeartTime();
    }

    /**
     * Runs on the thread that reported the error and sleeps there for reConnectDelayTime before
     * trying again.
     */
    @Override
    public void onError(Exception e) {
        Log.log("onError " + e.getMessage());
        protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;
        if (reConnectCount < maxReConnectCount && !isRelease) {
            Log.log("reCount " + reConnectCount);
            reConnectCount++;
            try {
                Thread.sleep(reConnectDelayTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            IPPort newAddress = listener != null ? listener.onGetNewAddress() : null;
            if (newAddress != null) {
                // Later sends and heartbeats use the replacement; the ip and port fields still
                // hold the constructor's address.
                mProtoConnect = new ProtoConnect(newAddress.getIp(), newAddress.getPort());
            }
            connect();
        } else {
            if (listener != null) {
                listener.onError(e);
            }
            cleanHeartTime();
        }


    }


    /**
     * Cancels any running timer first so that repeated opens never leave two heartbeats; the first
     * beat comes after one delay, then every heartBeatDelayTime ms.
     */
    private void startHeartTime() {
        //先判断
        if (heartBeatPack == null) return;
        cleanHeartTime();
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, heartBeatDelayTime, heartBeatDelayTime);
    }


    /**
     * A cancelled Timer cannot be rescheduled, which is why startHeartTime creates a new one each
     * time.
     */
    private void cleanHeartTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        // Sends through whichever ProtoConnect is current; a failed send is only printed, and the
        // read loop or connect attempt is left to detect the broken link.
        int type = heartBeatPack.getType();
        byte[] bytes = heartBeatPack.getBytes();
        int len = heartBeatPack.getLen();
        try {
            mProtoConnect.sendData(type, bytes, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
