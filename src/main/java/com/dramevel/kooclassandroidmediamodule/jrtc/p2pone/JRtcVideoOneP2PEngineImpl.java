/*
 * Adapts a JWebRtcOneP2PClient to the VideoEngine interface for a one-to-one call. create makes
 * the client, and joinChannel connects it with this object as listener and then starts it. Views
 * from createRendererView are wrapped in JVideoCanvas objects for the local and remote picture. Of
 * the client's events, only user join and leave reach the VideoHandler, and most other VideoEngine
 * calls have no effect here.
 */
package com.dramevel.kooclassandroidmediamodule.jrtc.p2pone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.SurfaceView;

import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.inter.VideoHandler;
import com.dramevel.kooclassandroidmediamodule.jrtc.PeerConnectionParameters;
import com.dramevel.kooclassandroidmediamodule.jrtc.video.JVideoCanvas;
import com.dramevel.kooclassandroidmediamodule.jrtc.video.JVideoSurfaceView;

import org.webrtc.MediaStream;

public class JRtcVideoOneP2PEngineImpl implements VideoEngine, JWebRtcOneP2PClient.RtcListener {

    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final int VIDEO_CALL_SENT = 666;
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String AUDIO_CODEC_OPUS = "opus";



    private VideoHandler videoHandler;
    private Context     context;

    /**
     * Static, so every instance of this class shares one client: create on any instance replaces
     * it for all, and destory on any instance acts on the client made last.
     */
    private static JWebRtcOneP2PClient mRtcEngine;


    @Override
    public void create(Context context, VideoHandler videoHandler) throws Exception {
        this.videoHandler = videoHandler;
        mRtcEngine = new JWebRtcOneP2PClient();
        this.context = context;
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        return new JVideoSurfaceView(context);
    }

    @Override
    public void setLocalSurface(SurfaceView surfaceView, String user_id,boolean frontCamera) {
        // Does nothing before create. frontCamera is ignored because setupLocalVideo takes only
        // the canvas.
        if(null != mRtcEngine){
            ((JVideoSurfaceView)surfaceView).initData(true);
            mRtcEngine.setupLocalVideo(new JVideoCanvas(surfaceView, 2, user_id));
        }
    }

    @Override
    public void setRemoteSurface(SurfaceView surfaceView, String user_id) {
        if(null != mRtcEngine){
            ((JVideoSurfaceView)surfaceView).initData(true);
            mRtcEngine.setupRemoteVideo(new JVideoCanvas(surfaceView, 2, user_id));
        }
    }

    @Override
    public void delRemoteVideo(String uid) {

    }

    @Override
    public void publishstreamrq(boolean publish) {

    }

    @Override
    public void watchUserCamera(String user_id) {

    }

    @Override
    public void unWatchUserCamera(String user_id) {

    }

    @Override
    public void openLocalMedia(boolean open_video, boolean open_audio) {

    }


    @Override
    public void joinChannel(String mediaAddress, String chanId, String userid) {

        Point displaySize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(displaySize);

        PeerConnectionParameters params = new PeerConnectionParameters(
                true, false, displaySize.x, displaySize.y, 30, 1, VIDEO_CODEC_H264, true,
                1, AUDIO_CODEC_OPUS, true);
        mRtcEngine.connect(context,this, "wss://"+mediaAddress+"/chat",userid, chanId,params,null);
        // start runs right after connect, with the user id as the name.
        mRtcEngine.start(userid);
    }

    @Override
    public void onUserIn(String user_id) {
        if(null != videoHandler){
            videoHandler.onUserOnLine(user_id);
        }
    }


    @Override
    public void onUserOut(String exitUser) {
        if(null != videoHandler){
            videoHandler.onUserOffline(exitUser,0);
        }
    }

    /**
     * Stream, status and call-ready events are accepted but not passed on.
     */
    @Override
    public void onLocalStream(MediaStream localStream) {

    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {

    }

    @Override
    public void onRemoveRemoteStream(int endPoint) {

    }

    @Override
    public void onStatusChanged(String newStatus) {

    }


    @Override
    public void onCallReady(String callId) {
    }



    @Override
    public void stop() {

    }

    @Override
    public void switchCamera(){

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destory() {

        // Throws NullPointerException if create has never run on any instance.
        mRtcEngine.onDestroy();
    }
}
