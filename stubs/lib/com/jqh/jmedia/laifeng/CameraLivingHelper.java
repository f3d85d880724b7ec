/*
 * Keeps the pushing, camera, audio and video state in fields and turns it into sender-listener
 * callbacks and a background colour on the living view, without opening any camera or network
 * connection.
 */
package com.jqh.jmedia.laifeng;

import android.app.Activity;

import com.jqh.jmedia.laifeng.stream.sender.rtmp.RtmpSender;
import com.jqh.jmedia.laifeng.ui.CameraLivingView;

/**
 * Stand-in for the laifeng RTMP camera pusher: no picture is taken or sent. start reports
 * connecting, then connected (or a failed publish without an rtmp:// url); stop reports
 * disconnected. While pushing with video on, the living view shows a solid placeholder colour
 * (one per camera).
 */
public class CameraLivingHelper {

    private static final int FRONT_PLACEHOLDER = 0xFF37474F;
    private static final int BACK_PLACEHOLDER = 0xFF4E342E;

    public static class Builder {
        private CameraLivingView livingView;

        public Builder with(Activity activity) {
            return this;
        }

        public Builder livingView(CameraLivingView livingView) {
            this.livingView = livingView;
            return this;
        }

        public CameraLivingHelper build() {
            return new CameraLivingHelper(livingView);
        }
    }

    private final CameraLivingView livingView;
    private RtmpSender.OnSenderListener senderListener;
    private String livingUrl;
    private boolean frontCamera = true;
    private boolean audioState = true;
    private boolean videoState = true;
    private boolean pushing;

    private CameraLivingHelper(CameraLivingView livingView) {
        this.livingView = livingView;
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
        showPreview();
    }

    public void setSenderListener(RtmpSender.OnSenderListener senderListener) {
        this.senderListener = senderListener;
    }

    public boolean isPushAudio() {
        return pushing && audioState;
    }

    public boolean isPushVideo() {
        return pushing && videoState;
    }

    public void setAudioState(boolean audioState) {
        this.audioState = audioState;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
        showPreview();
    }

    public void setLivingUrl(String livingUrl) {
        this.livingUrl = livingUrl;
    }

    public void start() {
        if (pushing) {
            return;
        }
        if (senderListener != null) {
            senderListener.onConnecting();
        }
        if (livingUrl == null || !livingUrl.startsWith("rtmp://")) {
            if (senderListener != null) {
                senderListener.onPublishFail();
            }
            return;
        }
        pushing = true;
        showPreview();
        if (senderListener != null) {
            senderListener.onConnected();
        }
    }

    public void stop() {
        if (!pushing) {
            return;
        }
        pushing = false;
        showPreview();
        if (senderListener != null) {
            senderListener.onDisConnected();
        }
    }

    public void release() {
        stop();
    }

    private void showPreview() {
        if (livingView == null) {
            return;
        }
        if (pushing && videoState) {
            livingView.setBackgroundColor(frontCamera ? FRONT_PLACEHOLDER : BACK_PLACEHOLDER);
        } else {
            livingView.setBackground(null);
        }
    }
}
