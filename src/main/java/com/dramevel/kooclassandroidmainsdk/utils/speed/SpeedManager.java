/*
 * Runs one shared timer that times a TCP connect to the host in Api.RQS_HOST, once at start and
 * then every PERIOD, and maps each result to one of three levels. start and clean are synchronized
 * around the timer field. start does nothing while a timer exists; clean cancels the timer and
 * drops the listener, so a later start needs setDelayLinstener again to get callbacks. level is
 * reset to -1 on start, so the first measurement after each start always reports a level.
 */
package com.dramevel.kooclassandroidmainsdk.utils.speed;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;
import com.dramevel.kooclassandroidmainsdk.data.Api;

import org.greenrobot.eventbus.EventBus;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Timer;

/**
 * Measures the network delay of a room every 10 s: the time to open a connection to the room
 * server list host (Api.RQS_HOST). Each measurement goes to the listener and as SpeedEvent on the
 * EventBus; when the level turns bad, NedBadEvent is posted once. No answer within 3 s counts as
 * a delay of 3 s.
 */
public class SpeedManager implements ITimerListener {

    public static final int LEVEL_GOOD = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_BAD = 2;

    private static final long PERIOD = 10 * 1000L;
    private static final int TIMEOUT = 3000;

    private static final SpeedManager instance = new SpeedManager();

    /**
     * This is volatile because it is set from the caller's thread and read on the timer thread.
     */
    private volatile OnDelayLinstener delayLinstener;
    private Timer timer;
    /**
     * -1 matches no level, so the next onTimer counts as a change.
     */
    private int level = -1;

    public static SpeedManager getInstance() {
        return instance;
    }

    public SpeedManager setDelayLinstener(OnDelayLinstener delayLinstener) {
        this.delayLinstener = delayLinstener;
        return this;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        level = -1;
        // A daemon timer, so it does not keep the process alive. The first run comes with no
        // delay.
        timer = new Timer("speed", true);
        timer.schedule(new BaseTimerTask(this), 0, PERIOD);
    }

    public synchronized void clean() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        delayLinstener = null;
    }

    @Override
    public void onTimer() {
        double delay = measure();
        // Example: 150 ms is not below 100 but is below 300, so it gives LEVEL_NORMAL. A failed
        // measure returns 3000, which gives LEVEL_BAD.
        int newLevel = delay < 100 ? LEVEL_GOOD : delay < 300 ? LEVEL_NORMAL : LEVEL_BAD;
        // The listener is read once into a local, so a clean on another thread between the two
        // uses cannot turn one of them into a null call.
        OnDelayLinstener listener = delayLinstener;
        if (listener != null) {
            listener.onDelay(delay);
        }
        EventBus.getDefault().post(new SpeedEvent(delay));
        // Only a change is reported, so NedBadEvent fires on entering bad, not on every bad
        // measurement.
        if (newLevel != level) {
            level = newLevel;
            if (listener != null) {
                listener.onLevel(newLevel);
            }
            if (newLevel == LEVEL_BAD) {
                EventBus.getDefault().post(new NedBadEvent());
            }
        }
    }

    private double measure() {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            URI uri = URI.create(Api.RQS_HOST.trim());
            // An explicit port wins. Otherwise https uses 443 and any other scheme uses 80.
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
            // The nanosecond difference divided by 1e6 gives milliseconds with a fraction, e.g.
            // 42,500,000 ns gives 42.5.
            return (System.nanoTime() - start) / 1000000.0;
        } catch (Exception e) {
            KLog.d("speed test failed " + e.getMessage());
            // Any failure, including a connect timeout or an unusable host, returns TIMEOUT, that
            // is 3000 ms.
            return TIMEOUT;
        }
    }
}
