/*
 * Wraps a Java-WebSocket client, forwarding its open, message, close and error events to one
 * OnJWebSocketListener and running a heartbeat timer while the socket is open. The timer starts
 * after the listener's onOpen has run. It is cancelled on close, on error or by an explicit
 * close(). onTimer relays to the listener's onHeart. Sending is silently skipped unless the client
 * reports the connection open.
 */
package com.xy.classandroidchatproto;

import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * @Title: JWebSocket.java
 * @Description: webSocket 的封装
 */
public class JWebSocket implements ITimerListener {
    /**
     * Checked both when the timer would start and on every tick, so setting it to false
     * mid-connection stops heartbeats without cancelling the timer.
     */
    public boolean isHeart = true;

    private WebSocketClient mClient; // websocket client
    private Timer mTimer; // 心跳计时器

    private OnJWebSocketListener onJWebSocketListener;

    public JWebSocket(String url, int timeout, OnJWebSocketListener onJWebSocketListener) throws URISyntaxException {
        this.onJWebSocketListener = onJWebSocketListener;
        // Draft_6455 selects the standard RFC 6455 handshake, null means no extra headers, and
        // timeout is the connect timeout in milliseconds.
        mClient = new WebSocketClient(new URI(url), new Draft_6455(), null, timeout) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                MLog.d("new chat JWebSocket--- open");
                try {
                    if (JWebSocket.this.onJWebSocketListener != null) {
                        JWebSocket.this.onJWebSocketListener.onOpen();
                    }
                    // Starting the timer after onOpen lets the listener's first command go out
                    // before any heartbeat.
                    startHeartTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(String message) {
                MLog.d("new chat JWebSocket--- message" + message);
                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.message(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                MLog.d("new chat JWebSocket--- onClose" + reason + " " + remote);
                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.onClose(code, reason, remote);
                }
                cleanHeartTime();
            }

            @Override
            public void onError(Exception ex) {
                MLog.d("new chat JWebSocket--- onError " + ex.getMessage());
                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.onError(ex);
                }
                cleanHeartTime();
            }
        };
    }

    // 发送数据
    public void sendData(String data) {
        MLog.d("new chat JWebSocket--- sendData " + data);
        if (mClient != null && mClient.isOpen()) {
            mClient.send(data);
        }
    }

    // 开始连接
    public void connect() {
        if (mClient != null) {
            mClient.connect();
        }
    }

    /**
     * Only detaches the listener; the connection and any heartbeat timer keep running until
     * close().
     */
    public void off() {
        onJWebSocketListener = null;
    }

    // 关闭连接
    public void close() {
        if (mClient != null) {
            mClient.close();
        }
        cleanHeartTime();
    }

    // 开启心跳检测
    private void startHeartTime() {
        if (!isHeart) {
            return;
        }
        // Cancelling first keeps a reopened connection from running two timers; a new Timer is
        // needed each time because a cancelled Timer cannot schedule again.
        cleanHeartTime();
        mTimer = new Timer();
        BaseTimerTask timerTask = new BaseTimerTask(this);
        // The first tick comes 5 s after open and then every 5 s, each on the Timer's own thread
        // rather than the socket thread.
        mTimer.schedule(timerTask, 5 * 1000, 5 * 1000);
    }

    // 清除心跳定时器
    private void cleanHeartTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        try {
            if (!isHeart) {
                return;
            }
            if (onJWebSocketListener != null) {
                onJWebSocketListener.onHeart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnJWebSocketListener {
        //连接成功
        void onOpen();

        //心跳时间 5s
        void onHeart();

        //接收到消息
        void message(String message);

        //关闭连接
        void onClose(int code, String reason, boolean remote);

        //连接错误
        void onError(Exception ex);
    }
}
