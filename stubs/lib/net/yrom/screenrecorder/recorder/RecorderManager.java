package net.yrom.screenrecorder.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Stand-in for the screen recorder module (MediaProjection capture pushed over RTMP).
 * createScreenCapture asks the system for capture consent; when onActivityResult brings it,
 * recording starts (onRecordStart), or a stream error is reported when no rtmp:// address is set.
 * No frames are captured or pushed.
 */
public class RecorderManager {

    private static final int REQUEST_SCREEN_CAPTURE = 0x5C1;

    public interface OnRecorderManagerListener {
        void onRecordStart();

        void onRecordStop();

        void onStreamError();
    }

    public static class RecordRtmpBuilder {
        private Activity activity;
        private String rtmpAddress;

        public RecordRtmpBuilder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public RecordRtmpBuilder rtmpAddress(String rtmpAddress) {
            this.rtmpAddress = rtmpAddress;
            return this;
        }

        public RecorderManager build() {
            RecorderManager manager = new RecorderManager(activity);
            manager.setRtmptAddr(rtmpAddress);
            return manager;
        }
    }

    private final Activity activity;
    private OnRecorderManagerListener listener;
    private String rtmpAddr;
    private boolean recording;

    private RecorderManager(Activity activity) {
        this.activity = activity;
    }

    public void setOnRecorderManagerListener(OnRecorderManagerListener listener) {
        this.listener = listener;
    }

    public void setRtmptAddr(String rtmpAddr) {
        this.rtmpAddr = rtmpAddr;
    }

    public void createScreenCapture() {
        MediaProjectionManager projection = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    /**
     * The consent data is ignored: no MediaProjection is made from it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCREEN_CAPTURE || resultCode != Activity.RESULT_OK || recording) {
            return;
        }
        if (rtmpAddr == null || !rtmpAddr.startsWith("rtmp://")) {
            if (listener != null) {
                listener.onStreamError();
            }
            return;
        }
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stopScreenRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        if (listener != null) {
            listener.onRecordStop();
        }
    }
}
