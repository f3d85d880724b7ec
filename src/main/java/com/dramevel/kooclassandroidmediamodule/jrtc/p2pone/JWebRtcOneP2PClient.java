/*
 * Wraps one JWebRtcMoreP2PClient and adapts its listener to a smaller RtcListener. connect
 * forwards user, stream, status and call-ready events unchanged. It turns a media failure into a
 * "FAILED <user>" status and a connect error into a "DISCONNECTED <code> <desc>" status. The
 * started flag is the only state the two share: start sets it and opens local media at once, and
 * each connect success opens it again while the flag is set.
 */
package com.dramevel.kooclassandroidmediamodule.jrtc.p2pone;

import android.content.Context;

import com.dramevel.kooclassandroidmediamodule.jrtc.PeerConnectionParameters;
import com.dramevel.kooclassandroidmediamodule.jrtc.p2pmore.JWebRtcMoreP2PClient;
import com.dramevel.kooclassandroidmediamodule.jrtc.video.JVideoCanvas;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import java.util.List;

/**
 * One-to-one test client: two users of a channel see each other peer to peer. It speaks the
 * signalling of JWebRtcMoreP2PClient; start opens the camera and microphone and publishes them
 * once the channel is joined.
 */
public class JWebRtcOneP2PClient {

    public interface RtcListener {
        void onUserIn(String user_id);

        void onUserOut(String exitUser);

        void onLocalStream(MediaStream localStream);

        void onAddRemoteStream(MediaStream remoteStream, int endPoint);

        void onRemoveRemoteStream(int endPoint);

        void onStatusChanged(String newStatus);

        void onCallReady(String callId);
    }

    /**
     * Created with the wrapper and never replaced; onDestroy passes straight through to it.
     */
    private final JWebRtcMoreP2PClient client = new JWebRtcMoreP2PClient();
    /**
     * Set by start and never cleared here; onConnectSuccess reads it.
     */
    private boolean started;

    public void setupLocalVideo(JVideoCanvas canvas) {
        client.setupLocalVideo(canvas, true);
    }

    public void setupRemoteVideo(JVideoCanvas canvas) {
        client.setupRemoteVideo(canvas);
    }

    public void connect(Context context, final RtcListener listener, String url, String userId, String chanId,
                        PeerConnectionParameters params, List<PeerConnection.IceServer> iceServers) {
        client.connect(context, new JWebRtcMoreP2PClient.RtcListener() {
            @Override
            public void onUserIn(String user_id) {
                listener.onUserIn(user_id);
            }

            @Override
            public void onUserOut(String exitUser) {
                listener.onUserOut(exitUser);
            }

            // Media success is dropped because this RtcListener has no matching method.
            @Override
            public void onMediaSuccess(String user_id) {
            }

            @Override
            public void onLocalStream(MediaStream localStream) {
                listener.onLocalStream(localStream);
            }

            @Override
            public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
                listener.onAddRemoteStream(remoteStream, endPoint);
            }

            @Override
            public void onRemoveRemoteStream(int endPoint) {
                listener.onRemoveRemoteStream(endPoint);
            }

            @Override
            public void onStatusChanged(String newStatus) {
                listener.onStatusChanged(newStatus);
            }

            @Override
            public void onMediaFailure(String user_id) {
                // Reported as a status string, e.g. user u7 gives "FAILED u7".
                listener.onStatusChanged("FAILED " + user_id);
            }

            @Override
            public void onCallReady(String callId) {
                listener.onCallReady(callId);
            }

            @Override
            public void onConnectSuccess() {
                // Only after start has been called. A connect that succeeds before start opens
                // nothing, and start then opens media itself.
                if (started) {
                    client.openLocalMedia(true, true);
                }
            }

            @Override
            public void onConnectError(int error, String desc) {
                // Example: error 3 with desc "timeout" gives "DISCONNECTED 3 timeout".
                listener.onStatusChanged("DISCONNECTED " + error + " " + desc);
            }
        }, url, userId, chanId, params, iceServers);
    }

    /**
     * Opens the camera and microphone and publishes them, now or once the channel is joined. The
     * stream goes out under the user id; the name is not sent.
     */
    public void start(String name) {
        // Set before opening, so any later connect success also opens media.
        started = true;
        client.openLocalMedia(true, true);
    }

    public void onDestroy() {
        client.onDestroy();
    }
}
