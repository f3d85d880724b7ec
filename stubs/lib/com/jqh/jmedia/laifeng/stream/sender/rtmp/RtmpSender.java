package com.jqh.jmedia.laifeng.stream.sender.rtmp;

/**
 * Stand-in for the laifeng RTMP sender: only the listener of its connection states, which
 * CameraLivingHelper reports to.
 */
public class RtmpSender {

    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }
}
