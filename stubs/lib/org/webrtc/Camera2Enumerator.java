package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's camera enumerator, the camera being a device: it names a back camera
 * ("0") and a front one ("1"), whose capturers give a solid placeholder frame of the capture size
 * (a colour per camera) to their video source instead of pictures.
 */
public class Camera2Enumerator {

    private static final String BACK = "0";
    private static final String FRONT = "1";

    public Camera2Enumerator(Context context) {
    }

    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName);
    }

    static class Capturer implements CameraVideoCapturer {
        VideoSource source;
        private String camera;
        private int width;
        private int height;
        private boolean capturing;

        Capturer(String camera) {
            this.camera = camera;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            capturing = true;
            frame();
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            camera = FRONT.equals(camera) ? BACK : FRONT;
            frame();
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(FRONT.equals(camera));
            }
        }

        @Override
        public void dispose() {
            capturing = false;
            source = null;
        }

        private void frame() {
            if (capturing && source != null) {
                source.onFrame(new VideoFrame(width, height, VideoFrame.colorOf("camera " + camera)));
            }
        }
    }
}
