/*
 * Socket callbacks run on the library's own thread, so messages and closes are posted to
 * mainHandler, and onCommand and onSocketClosed then read and change the peer maps and flags on
 * the main thread. Peer connections sit in two maps keyed by the remote user's id: senders carry
 * the local stream to a watcher, and receivers bring in one user's stream, so each user has at
 * most one of each. A remote picture is drawn only when a receiver with a stream and a canvas in
 * remoteCanvases both exist, and bindRemote runs from whichever of the two arrives second. Calls
 * go in this order: connect, openLocalMedia once joined, then publish and watch traffic, and
 * onDestroy last. A socket close clears joined and publishing and disposes every peer, but keeps
 * the canvases and the watched set.
 */
package com.dramevel.kooclassandroidmediamodule.jrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidmediamodule.jrtc.video.JVideoCanvas;
import com.dramevel.kooclassandroidmediamodule.jrtc.video.JVideoSurfaceView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.webrtc.AudioSource;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WebRTC client of the media server. Signalling is JSON over a WebSocket,
 * {"command":C,"message":{...}}:
 * <pre>
 * to the server:   join{channel,userid}  publish  unpublish  watch{userid}  unwatch{userid}
 *                  offer{to,sdp}  answer{to,sdp}
 * from the server: joinRs{code,desc,users}  publishRs{code,desc}  watchRs{code,desc,userid}
 *                  userIn{userid}  userOut{userid}  publish{userid}  unpublish{userid}
 *                  watch{from}  unwatch{from}  offer{from,sdp}  answer{from,sdp}
 * </pre>
 * Once joined, openLocalMedia publishes the camera and microphone. A user is watched by asking
 * the server (watchUserCamera); the server hands the request on to that user once it publishes,
 * whose client then offers a peer connection that carries its stream. Each remote stream is drawn
 * on the canvas set up for its user. Listener calls come on the main thread.
 */
public class JWebRtcClient {

    private static final String TAG = "JWebRtcClient";

    public interface RtcListener {
        void onUserIn(String user_id);

        void onUserOut(String exitUser);

        /** A user's stream flows: one's own once published, another's once its connection is up. */
        void onMediaSuccess(String user_id);

        void onLocalStream(MediaStream localStream);

        /**
         * endPoint is the Peer's serial number, and onRemoveRemoteStream receives the same number
         * when that receiver closes.
         */
        void onAddRemoteStream(MediaStream remoteStream, int endPoint);

        void onRemoveRemoteStream(int endPoint);

        void onStatusChanged(String newStatus);

        /** The server refused to publish one's stream or to watch a user; the argument is that user's id. */
        void onMediaFailure(String user_id);

        void onCallReady(String callId);

        void onConnectSuccess();

        /** The join was refused, the connection could not be made or it dropped. */
        void onConnectError(int error, String desc);
    }

    /** One peer connection: the local stream sent to a watcher, or a user's stream received. */
    private class Peer implements PeerConnection.Observer, SdpObserver {
        final String uid;
        final boolean sending;
        /**
         * Serial numbers start at 1 and rise once for every Peer of this client, senders and
         * receivers alike, and are never reused.
         */
        final int endPoint = ++endPoints;
        PeerConnection pc;
        /**
         * Set only on a receiver once its remote stream arrives; bindRemote and unbindRemote skip
         * the peer while it is null.
         */
        MediaStream stream;

        Peer(String uid, boolean sending) {
            this.uid = uid;
            this.sending = sending;
            // Needs connect to have run first, so that factory and iceServers are set; this Peer
            // observes both the connection and its SDP steps.
            pc = factory.createPeerConnection(iceServers, new MediaConstraints(), this);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            listener.onStatusChanged(newState.name());
            // Only receivers report success here; the local user's success comes from publishRs.
            if (!sending && newState == PeerConnection.IceConnectionState.CONNECTED) {
                listener.onMediaSuccess(uid);
            }
        }

        @Override
        public void onAddStream(MediaStream remoteStream) {
            // Stored before binding, because bindRemote reads the stream from the receivers map;
            // if no canvas exists yet, setupRemoteVideo binds it later.
            stream = remoteStream;
            bindRemote(uid);
            listener.onAddRemoteStream(remoteStream, endPoint);
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            JSONObject message = new JSONObject();
            message.put("to", uid);
            message.put("sdp", sdp.description);
            // A sender creates an offer and a receiver an answer, so the flag picks the command;
            // the description is sent before it is set locally.
            sendCommand(sending ? "offer" : "answer", message);
            pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        /**
         * SDP failures are only logged, and the peer stays in its map until it is closed.
         */
        @Override
        public void onCreateFailure(String error) {
            Log.w(TAG, "sdp " + uid + ": " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.w(TAG, "sdp " + uid + ": " + error);
        }
    }

    /**
     * Posts socket events to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Every user of the channel is watched without being asked for (the peer-to-peer clients). */
    protected boolean watchAll;

    private Context context;
    private RtcListener listener;
    private WebSocketClient socket;
    private PeerConnectionFactory factory;
    private PeerConnectionParameters params;
    /**
     * Never null after connect; a null argument becomes an empty list.
     */
    private List<PeerConnection.IceServer> iceServers;
    private String userId;
    private String channelId;
    /**
     * Set by a joinRs with code 200 and cleared when the socket closes; openLocalMedia does
     * nothing while it is false.
     */
    private boolean joined;
    /**
     * Once set, queued messages and socket closes are ignored.
     */
    private boolean destroyed;
    private int endPoints;

    private JVideoCanvas localCanvas;
    private boolean frontCamera = true;
    private MediaStream localStream;
    private CameraVideoCapturer capturer;
    private VideoSource videoSource;
    private AudioSource audioSource;
    /**
     * True from sending publish until unpublish, a refused publishRs or a socket close; sendStream
     * serves watchers only while it holds.
     */
    private boolean publishing;

    private final Map<String, JVideoCanvas> remoteCanvases = new HashMap<>();
    /** Users this client watches, kept so that a user who publishes later is asked again. */
    private final Set<String> watched = new HashSet<>();
    /**
     * One sending Peer for each watcher of the local stream.
     */
    private final Map<String, Peer> senders = new HashMap<>();
    /**
     * One receiving Peer for each user whose stream arrives.
     */
    private final Map<String, Peer> receivers = new HashMap<>();

    /**
     * @param frontCamera which camera the local stream takes
     */
    public void setupLocalVideo(JVideoCanvas canvas, boolean frontCamera) {
        // Detaches the old canvas so the track stops drawing onto it; if the stream does not exist
        // yet, nothing was attached.
        if (localCanvas != null && localStream != null) {
            localStream.videoTracks.get(0).removeSink(renderer(localCanvas));
        }
        localCanvas = canvas;
        this.frontCamera = frontCamera;
        // Does nothing until the local stream exists; createLocalStream binds the canvas then.
        bindLocal();
    }

    public void setupRemoteVideo(JVideoCanvas canvas) {
        // put returns any earlier canvas for the same uid, which is detached and cleared before
        // the new one is bound.
        JVideoCanvas old = remoteCanvases.put(canvas.uid, canvas);
        if (old != null) {
            unbindRemote(canvas.uid, old);
        }
        bindRemote(canvas.uid);
    }

    /**
     * Only the drawing stops; the receiving connection stays open.
     */
    public void delRemoteVideo(String uid) {
        JVideoCanvas canvas = remoteCanvases.remove(uid);
        if (canvas != null) {
            unbindRemote(uid, canvas);
        }
    }

    public void watchUserCamera(String uid) {
        // Recorded before sending, so a watch that is refused or dropped on a closed socket is
        // sent again when that user publishes.
        watched.add(uid);
        JSONObject message = new JSONObject();
        message.put("userid", uid);
        sendCommand("watch", message);
    }

    public void unWatchUserCamera(String uid) {
        watched.remove(uid);
        JSONObject message = new JSONObject();
        message.put("userid", uid);
        sendCommand("unwatch", message);
        // The local receiver closes at once, without waiting for the server.
        closeReceiver(uid);
    }

    /**
     * Switches the local camera and microphone on or off, and publishes them the first time. Calls
     * before the channel is joined are dropped: callers open their media on onConnectSuccess.
     */
    public void openLocalMedia(boolean video, boolean audio) {
        if (!joined) {
            return;
        }
        // The stream is built once; later calls only switch its tracks on or off.
        if (localStream == null) {
            createLocalStream();
        }
        // Switching a track does not renegotiate, and publishstreamrq sends publish only on the
        // first call, e.g. openLocalMedia(false, true) after publishing just disables the video
        // track.
        localStream.videoTracks.get(0).setEnabled(video);
        localStream.audioTracks.get(0).setEnabled(audio);
        publishstreamrq(true);
    }

    /**
     * Connects to the media server at wsUrl and joins channelId as userId.
     *
     * @param iceServers STUN/TURN servers for the peer connections; null for none
     */
    public void connect(Context context, RtcListener listener, String wsUrl, String userId, String channelId,
                        PeerConnectionParameters params, List<PeerConnection.IceServer> iceServers) {
        this.context = context;
        this.listener = listener;
        this.userId = userId;
        this.channelId = channelId;
        this.params = params;
        this.iceServers = iceServers != null ? iceServers : new ArrayList<PeerConnection.IceServer>();
        // Created once and reused if connect is called again.
        if (factory == null) {
            factory = new PeerConnectionFactory();
        }
        try {
            // The last argument is the connect timeout in milliseconds, here 5 seconds.
            socket = new WebSocketClient(new URI(wsUrl), new Draft_6455(), null, 5 * 1000) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    JSONObject message = new JSONObject();
                    message.put("channel", JWebRtcClient.this.channelId);
                    message.put("userid", JWebRtcClient.this.userId);
                    // The join goes out as soon as the socket opens; the joinRs reply decides
                    // whether joined is set.
                    sendCommand("join", message);
                }

                @Override
                public void onMessage(final String text) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A post can run after onDestroy, so late messages are dropped here.
                            if (!destroyed) {
                                onCommand(JSONObject.parseObject(text));
                            }
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, boolean remote) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSocketClosed(code, reason);
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    // Only logged; the listener hears of closes through onClose.
                    Log.w(TAG, "signalling " + ex);
                }
            };
            socket.connect();
        } catch (Exception e) {
            // A bad URL or a failed start is reported with code -1 through the same path as a
            // closed socket; String.valueOf turns a null message into text.
            onSocketClosed(-1, String.valueOf(e.getMessage()));
        }
    }

    public void publishstreamrq(boolean publish) {
        // Both branches check publishing, so repeated calls send nothing twice; publishing also
        // needs a local stream.
        if (publish && !publishing && localStream != null) {
            publishing = true;
            sendCommand("publish", new JSONObject());
        } else if (!publish && publishing) {
            publishing = false;
            sendCommand("unpublish", new JSONObject());
            // The keys are copied first because closeSender removes entries from the map.
            for (String uid : new ArrayList<>(senders.keySet())) {
                closeSender(uid);
            }
        }
    }

    public void switchCamera() {
        if (capturer != null) {
            capturer.switchCamera(null);
        }
    }

    public void onResume() {
        if (capturer != null) {
            // Restarts capture with the same size and rate, and only after createLocalStream has
            // made the capturer.
            capturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
        }
    }

    public void onPause() {
        if (capturer != null) {
            stopCapture();
        }
    }

    /**
     * Leaves the channel and frees the media; no listener call follows.
     */
    public void onDestroy() {
        // Set first so that callbacks already queued on the main thread do nothing.
        destroyed = true;
        if (socket != null) {
            socket.close();
        }
        // Receivers are disposed here rather than through closeReceiver, so onRemoveRemoteStream
        // is not called; their canvases are cleared.
        for (String uid : new ArrayList<>(receivers.keySet())) {
            Peer peer = receivers.remove(uid);
            JVideoCanvas canvas = remoteCanvases.get(uid);
            if (canvas != null) {
                renderer(canvas).clearImage();
            }
            peer.pc.dispose();
        }
        for (Peer peer : senders.values()) {
            peer.pc.dispose();
        }
        senders.clear();
        // The video and audio sources are made together with the capturer in createLocalStream, so
        // they exist whenever it does.
        if (capturer != null) {
            stopCapture();
            capturer.dispose();
            videoSource.dispose();
            audioSource.dispose();
        }
        if (localStream != null) {
            localStream.dispose();
            if (localCanvas != null) {
                renderer(localCanvas).clearImage();
            }
        }
        if (factory != null) {
            factory.dispose();
        }
    }

    private void onCommand(JSONObject frame) {
        String command = frame.getString("command");
        JSONObject message = frame.getJSONObject("message");
        if ("joinRs".equals(command)) {
            // The code is compared as text, so 200 sent as a number or as a string both pass.
            if (!"200".equals(message.getString("code"))) {
                listener.onConnectError(message.getIntValue("code"), message.getString("desc"));
                return;
            }
            joined = true;
            // Success is reported before the users already in the channel are announced, so
            // onConnectSuccess can open media first; with watchAll, each listed user is then
            // watched through userIn.
            listener.onCallReady(userId);
            listener.onConnectSuccess();
            JSONArray users = message.getJSONArray("users");
            for (int i = 0; i < users.size(); i++) {
                userIn(users.getString(i));
            }
        } else if ("userIn".equals(command)) {
            userIn(message.getString("userid"));
        } else if ("userOut".equals(command)) {
            // A user who leaves loses both directions and its place in watched.
            String uid = message.getString("userid");
            watched.remove(uid);
            closeReceiver(uid);
            closeSender(uid);
            listener.onUserOut(uid);
        } else if ("publishRs".equals(command)) {
            if ("200".equals(message.getString("code"))) {
                listener.onMediaSuccess(userId);
            } else {
                // Clearing the flag lets a later openLocalMedia send publish again.
                publishing = false;
                listener.onMediaFailure(userId);
            }
        } else if ("watchRs".equals(command)) {
            // The server answers a watch only to refuse it (no such user in the channel).
            listener.onMediaFailure(message.getString("userid"));
        } else if ("publish".equals(command)) {
            String uid = message.getString("userid");
            // Only users this client asked for are requested again; adding one already in the set
            // changes nothing.
            if (watched.contains(uid)) {
                watchUserCamera(uid);
            }
        } else if ("unpublish".equals(command)) {
            // The stream stops, but the user stays in watched, so a later publish requests it
            // again.
            closeReceiver(message.getString("userid"));
        } else if ("watch".equals(command)) {
            sendStream(message.getString("from"));
        } else if ("unwatch".equals(command)) {
            closeSender(message.getString("from"));
        } else if ("offer".equals(command)) {
            String from = message.getString("from");
            // An offer replaces any older receiver from the same user, and the peer is put into
            // receivers before its descriptions are set, so bindRemote in onAddStream finds it.
            closeReceiver(from);
            Peer peer = new Peer(from, false);
            receivers.put(from, peer);
            peer.pc.setRemoteDescription(peer, new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp")));
            peer.pc.createAnswer(peer, new MediaConstraints());
        } else if ("answer".equals(command)) {
            Peer peer = senders.get(message.getString("from"));
            // An answer for a sender that has already closed is dropped.
            if (peer != null) {
                peer.pc.setRemoteDescription(peer, new SessionDescription(SessionDescription.Type.ANSWER, message.getString("sdp")));
            }
        }
    }

    private void onSocketClosed(int code, String reason) {
        if (destroyed) {
            return;
        }
        // Resets the state so that a later connect starts unjoined and unpublished; the listener
        // then gets the close code and reason.
        joined = false;
        publishing = false;
        for (String uid : new ArrayList<>(receivers.keySet())) {
            closeReceiver(uid);
        }
        for (String uid : new ArrayList<>(senders.keySet())) {
            closeSender(uid);
        }
        listener.onConnectError(code, reason);
    }

    private void userIn(String uid) {
        listener.onUserIn(uid);
        if (watchAll) {
            watchUserCamera(uid);
        }
    }

    /** A watcher asked for the local stream: offer it a connection that carries it. */
    private void sendStream(String watcher) {
        // A watch that arrives while not publishing is ignored; since publishing also requires
        // localStream, the stream added below exists.
        if (!publishing) {
            return;
        }
        closeSender(watcher);
        Peer peer = new Peer(watcher, true);
        senders.put(watcher, peer);
        // The stream is added before createOffer so that the offer describes it.
        peer.pc.addStream(localStream);
        peer.pc.createOffer(peer, new MediaConstraints());
    }

    private void closeSender(String uid) {
        // remove returns null when there is no sender, so closing twice does nothing.
        Peer peer = senders.remove(uid);
        if (peer != null) {
            peer.pc.dispose();
        }
    }

    private void closeReceiver(String uid) {
        Peer peer = receivers.get(uid);
        if (peer == null) {
            return;
        }
        // The canvas is detached before the peer leaves receivers, because unbindRemote looks the
        // peer up there to find its track.
        JVideoCanvas canvas = remoteCanvases.get(uid);
        if (canvas != null) {
            unbindRemote(uid, canvas);
        }
        receivers.remove(uid);
        peer.pc.dispose();
        listener.onRemoveRemoteStream(peer.endPoint);
    }

    private void createLocalStream() {
        Camera2Enumerator cameras = new Camera2Enumerator(context);
        // The first device is taken whatever way it faces, and any later one that faces as wanted
        // replaces it, e.g. devices back then front with frontCamera false keep back; with true,
        // front wins.
        for (String name : cameras.getDeviceNames()) {
            if (capturer == null || cameras.isFrontFacing(name) == frontCamera) {
                capturer = cameras.createCapturer(name, null);
            }
        }
        videoSource = factory.createVideoSource(capturer);
        audioSource = factory.createAudioSource(new MediaConstraints());
        // Stream and track ids are built from userId.
        localStream = factory.createLocalMediaStream("ARDAMS-" + userId);
        localStream.addTrack(factory.createVideoTrack("ARDAMSv0-" + userId, videoSource));
        localStream.addTrack(factory.createAudioTrack("ARDAMSa0-" + userId, audioSource));
        capturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
        bindLocal();
        // The listener hears of the stream after the local canvas is bound.
        listener.onLocalStream(localStream);
    }

    private void stopCapture() {
        try {
            capturer.stopCapture();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private void bindLocal() {
        if (localCanvas != null && localStream != null) {
            // Only the first video track is drawn.
            localStream.videoTracks.get(0).addSink(renderer(localCanvas));
        }
    }

    private void bindRemote(String uid) {
        Peer peer = receivers.get(uid);
        JVideoCanvas canvas = remoteCanvases.get(uid);
        // All four conditions must hold; called from both setupRemoteVideo and onAddStream, so
        // whichever runs second draws the picture.
        if (peer != null && canvas != null && peer.stream != null && !peer.stream.videoTracks.isEmpty()) {
            peer.stream.videoTracks.get(0).addSink(renderer(canvas));
        }
    }

    private void unbindRemote(String uid, JVideoCanvas canvas) {
        Peer peer = receivers.get(uid);
        if (peer != null && peer.stream != null && !peer.stream.videoTracks.isEmpty()) {
            peer.stream.videoTracks.get(0).removeSink(renderer(canvas));
        }
        // Cleared even when no sink was removed, so no stale frame stays on the canvas.
        renderer(canvas).clearImage();
    }

    private static JVideoSurfaceView renderer(JVideoCanvas canvas) {
        // Each canvas's view must be a JVideoSurfaceView, or this cast throws.
        return (JVideoSurfaceView) canvas.view;
    }

    private void sendCommand(String command, JSONObject message) {
        JSONObject frame = new JSONObject();
        frame.put("command", command);
        frame.put("message", message);
        // Frames are dropped without notice while the socket is missing or not open; nothing is
        // queued.
        if (socket != null && socket.isOpen()) {
            socket.send(frame.toJSONString());
        }
    }
}
