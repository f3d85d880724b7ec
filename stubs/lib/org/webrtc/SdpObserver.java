package org.webrtc;

/**
 * Stand-in for WebRTC's observer of session description creation and setting.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
