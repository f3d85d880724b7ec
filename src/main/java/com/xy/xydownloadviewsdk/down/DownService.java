/*
 * Runs the download queue: AddDownloadEvent appends a class id to waiting, and startNext moves the
 * head to current, reuses that class's DownLoadManager if one exists or otherwise asks
 * ApiUtils.recordquery for its urls and size before creating one. At most one class is current; a
 * pause, failure or finish clears it and calls startNext for the next id. The maps are keyed by
 * class id and shared by event handlers and engine callbacks on different threads, which take the
 * service's monitor before using them. Each state change goes through update, which saves the
 * bean, posts NotifyDownEvent and posts the new count.
 */
package com.xy.xydownloadviewsdk.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.tortavo.androiddownloadsdk.DownLoadManager;
import com.tortavo.androiddownloadsdk.api.ApiUtils;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.ReportDownCountEvent;
import com.xy.xydownloadviewsdk.event.ReqDownCountEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;
import com.xy.xydownloadviewsdk.greendao.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The download service: takes the download events, downloads one class at a time (the others
 * wait in order) with a DownLoadManager per class into Config.filePath + classId, keeps every
 * class's state in the download database and announces each change with NotifyDownEvent and
 * ReportDownCountEvent. A paused or failed class keeps its manager, so a new start resumes it.
 */
public class DownService extends Service {
    /**
     * Least gap between two progress notifications, 500 ms.
     */
    private static final long NOTIFY_INTERVAL_MS = 500;

    /**
     * Managers stay after a pause or failure so a later start resumes; only a finished class's
     * manager is removed.
     */
    private final Map<String, DownLoadManager> managers = new HashMap<>();
    /**
     * Beans of classes added since the service started; onRequestAll answers from the database
     * instead.
     */
    private final Map<String, ClassBean> beans = new HashMap<>();
    private final Map<String, Long> rates = new HashMap<>();
    /**
     * Ids waiting their turn, first in first out; the current id is never in this list.
     */
    private final LinkedList<String> waiting = new LinkedList<>();
    /**
     * Id being looked up or downloaded, or null when nothing runs.
     */
    private String current;
    /**
     * Time of the last NotifyDownEvent, shared by all classes; 0 lets the next progress report
     * through at once.
     */
    private long lastNotify;

    @Override
    public void onCreate() {
        super.onCreate();
        // Rows left downloading or waiting by an earlier process have no manager now, so they go
        // back to 0 before any event can arrive and show as resumable.
        DownloadDBManager.resetUnfinished();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it; onCreate then resets
        // the stale states again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        EventBus.getDefault().unregister(this);
        // current is cleared before the pause so the engine's onPause callback saves the class
        // instead of restarting it.
        String id = current;
        current = null;
        if (id != null) {
            pauseManager(id);
            update(beans.get(id), ClassBean.STATUS_NONE);
        }
        super.onDestroy();
    }

    @Subscribe
    public synchronized void onAddDownload(AddDownloadEvent event) {
        String id = event.getClassId();
        // An id that is already running or queued is not queued twice.
        if (id.equals(current) || waiting.contains(id)) {
            return;
        }
        ClassBean stored = DownloadDBManager.get(id);
        // A finished class is not downloaded again; its stored state is announced so the list
        // shows it done.
        if (stored != null && stored.getStatus() == ClassBean.STATUS_DONE) {
            notifyState(stored);
            return;
        }
        // The new bean keeps the stored progress and total, so a resumed class shows the bytes it
        // already has while names and token come from the event.
        ClassBean bean = new ClassBean(id, event.getClassName(), event.getCourseId(), event.getCourseName(),
                event.getImgUrl(), event.getToken(), ClassBean.STATUS_WAIT,
                stored == null ? 0 : stored.getProgress(), stored == null ? 0 : stored.getTotalSize());
        beans.put(id, bean);
        waiting.addLast(id);
        update(bean, ClassBean.STATUS_WAIT);
        startNext();
    }

    @Subscribe
    public synchronized void onPauseDownload(PauseClassIdDownEvent event) {
        String id = event.getClassId();
        // remove returns true only when the id was queued; such a class just drops back to status
        // 0.
        if (waiting.remove(id)) {
            update(beans.get(id), ClassBean.STATUS_NONE);
        } else if (id.equals(current)) {
            // Cleared before pauseManager so ClassListener.onPause and onProgress see the class as
            // no longer current.
            current = null;
            pauseManager(id);
            update(beans.get(id), ClassBean.STATUS_NONE);
            startNext();
        }
    }

    @Subscribe
    public synchronized void onRequestAll(RequestAllDownEvent event) {
        if (current != null) {
            // Progress is saved only every interval while downloading, so the current bean is
            // written first to make the response read its latest bytes.
            DownloadDBManager.save(beans.get(current));
        }
        EventBus.getDefault().post(new ResponseAllDownEvent(DownloadDBManager.getAll()));
    }

    @Subscribe
    public synchronized void onRequestCount(ReqDownCountEvent event) {
        reportCount();
    }

    private void startNext() {
        // The count is still posted here, so after a pause or finish with nothing to start
        // listeners see the new total.
        if (current != null || waiting.isEmpty()) {
            reportCount();
            return;
        }
        final String id = waiting.pollFirst();
        current = id;
        final ClassBean bean = beans.get(id);
        update(bean, ClassBean.STATUS_DOWNING);
        DownLoadManager manager = managers.get(id);
        // A manager kept from a pause or failure resumes without a new record query.
        if (manager != null) {
            manager.startDownload();
            return;
        }
        // The query answers asynchronously; meanwhile the class is current with status 1, and a
        // pause in this gap is handled in startManager.
        ApiUtils.recordquery(bean.getToken(), id, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                // The query's result is read as a map whose "urlList" holds the file urls and
                // "size" the total bytes as a Long.
                Map<String, Object> map = (Map<String, Object>) obj;
                startManager(bean, (List<String>) map.get("urlList"), (Long) map.get("size"));
            }

            @Override
            public void onError(int code, String msg) {
                KLog.d("download " + id + " query failed: " + code + " " + msg);
                fail(id);
            }
        });
    }

    /**
     * Synchronized because it runs from the record query callback, outside the event handlers'
     * lock.
     */
    private synchronized void startManager(ClassBean bean, List<String> urlList, long size) {
        DownloadDataBuilder builder = new DownloadDataBuilder();
        builder.id = bean.getId();
        // Config.filePath ends with a separator, so a root of "dir/" and id "42" give the folder
        // "dir/42".
        builder.filePath = Config.filePath + bean.getId();
        builder.urlList = urlList;
        builder.fileSize = size;
        builder.token = bean.getToken();
        builder.context = getApplicationContext();
        builder.downloadListner = new ClassListener(bean.getId());
        DownLoadManager manager = new DownLoadManager(builder);
        // Registered before the current check so a class paused during the lookup reuses this
        // manager on its next start.
        managers.put(bean.getId(), manager);
        bean.setTotalSize(size);
        if (!bean.getId().equals(current)) {
            // Paused while its files were being looked up.
            DownloadDBManager.save(bean);
            return;
        }
        manager.startDownload();
    }

    private void pauseManager(String id) {
        DownLoadManager manager = managers.get(id);
        if (manager != null) {
            manager.pause();
        }
    }

    private synchronized void fail(String id) {
        // Only the current class frees the slot; an error for a class already paused still marks
        // it failed.
        if (id.equals(current)) {
            current = null;
        }
        update(beans.get(id), ClassBean.STATUS_ERROR);
        startNext();
    }

    /**
     * Every status change goes through here: status set, row saved, state announced, then the
     * count posted.
     */
    private void update(ClassBean bean, int status) {
        bean.setStatus(status);
        DownloadDBManager.save(bean);
        notifyState(bean);
        if (status == ClassBean.STATUS_DOWNING) {
            // The first bytes of a run are announced at once, the later ones every interval.
            lastNotify = 0;
        }
        reportCount();
    }

    private void notifyState(ClassBean bean) {
        lastNotify = System.currentTimeMillis();
        Long rate = rates.get(bean.getId());
        EventBus.getDefault().post(new NotifyDownEvent(bean.getId(), bean.getStatus(), bean.getProgress(),
                bean.getTotalSize(), rate == null ? 0 : rate));
    }

    private void reportCount() {
        // Running count: two ids waiting plus a current one gives 3.
        EventBus.getDefault().post(new ReportDownCountEvent(waiting.size() + (current == null ? 0 : 1)));
    }

    /** The engine's reports for one class, on its download thread. */
    private class ClassListener implements DownloadListner {
        /**
         * Used by onError, which gets a url instead of an id; the other callbacks use their id
         * parameter.
         */
        private final String id;

        ClassListener(String id) {
            this.id = id;
        }

        @Override
        public void onDownloadRate(String id, long rate) {
            // Written under the service's lock because notifyState reads this map from other
            // threads.
            synchronized (DownService.this) {
                rates.put(id, rate);
            }
        }

        @Override
        public void onGetDownLoadKey(OnGetDownloadKey onGetDownloadKey) {
            // The clip urls take no key parameters.
            onGetDownloadKey.OnGetDownloadKeyResult(new HashMap<String, String>());
        }

        @Override
        public void onProgress(String id, long progress) {
            synchronized (DownService.this) {
                // A class that is no longer current was paused while the engine was still working.
                boolean paused = !id.equals(current);
                if (paused) {
                    // Paused between two files: stop the file that started after the pause.
                    pauseManager(id);
                }
                ClassBean bean = beans.get(id);
                // Stale or repeated reports are dropped, so a stored progress of 5000 is never
                // lowered by a later 4800.
                if (progress <= bean.getProgress()) {
                    return;
                }
                bean.setProgress(progress);
                // A paused class shows at once the bytes fetched before its pause.
                if (paused || System.currentTimeMillis() - lastNotify >= NOTIFY_INTERVAL_MS) {
                    // Throttled write and notify: with lastNotify at 1000 ms, a report at 1300 ms
                    // only updates the bean and one at 1500 ms goes out.
                    DownloadDBManager.save(bean);
                    notifyState(bean);
                }
            }
        }

        @Override
        public void onFinished(String id) {
            synchronized (DownService.this) {
                // A finished class needs no manager or rate; a later add of it is refused because
                // it is done.
                managers.remove(id);
                rates.remove(id);
                ClassBean bean = beans.get(id);
                // The total is raised when more bytes arrived than the query reported, then
                // progress set to it so the row shows 100%: size 900 and progress 950 both become
                // 950.
                bean.setTotalSize(Math.max(bean.getTotalSize(), bean.getProgress()));
                bean.setProgress(bean.getTotalSize());
                // The finish may come after the class was paused, in which case current belongs to
                // another class or is null and stays.
                if (id.equals(current)) {
                    current = null;
                }
                update(bean, ClassBean.STATUS_DONE);
                startNext();
            }
        }

        @Override
        public void onPause(String id) {
            synchronized (DownService.this) {
                // A stopped class reports no rate.
                rates.remove(id);
                if (id.equals(current)) {
                    // Started again while it was stopping.
                    managers.get(id).startDownload();
                } else {
                    // Saves the bytes reached when the engine stopped, because onProgress writes
                    // only every interval.
                    DownloadDBManager.save(beans.get(id));
                }
            }
        }

        @Override
        public void onCancel(String id) {
            // A cancel is handled like a pause: the manager stays for a resume.
            onPause(id);
        }

        @Override
        public void onError(String url, Exception e, int errorCode) {
            KLog.d("download " + id + " failed at " + url + ": " + errorCode + " " + e);
            // fail marks the class 2 and frees the slot; its manager stays so a later start
            // resumes.
            fail(id);
        }
    }
}
