package org.webrtc;

/**
 * Stand-in for a WebRTC camera capturer: one that can switch between the cameras.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
