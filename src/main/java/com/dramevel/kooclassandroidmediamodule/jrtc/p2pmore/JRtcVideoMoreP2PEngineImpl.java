/*
 * Adapts a JWebRtcMoreP2PClient to the VideoEngine interface for calls with several peers. create
 * builds the client and stores the context and VideoHandler. Views from createRendererView are
 * wrapped in JVideoCanvas objects and handed to the client as local or remote video, and
 * joinChannel opens the signalling connection with this object as listener. Join, leave,
 * media-success and connection events from the client are forwarded to the VideoHandler, while
 * lifecycle calls go straight to the client.
 */
package com.dramevel.kooclassandroidmediamodule.jrtc.p2pmore;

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

public class JRtcVideoMoreP2PEngineImpl implements VideoEngine, JWebRtcMoreP2PClient.RtcListener {

    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final int VIDEO_CALL_SENT = 666;
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String AUDIO_CODEC_OPUS = "opus";

    private VideoHandler videoHandler;
    private Context     context;

    /**
     * One client per engine, so two rooms in one process keep their own; each create replaces it.
     */
    private JWebRtcMoreP2PClient mRtcEngine;


    /**
     * Call this first: watchUserCamera, openLocalMedia, pause, resume and destory use the client
     * without a null check. A second call swaps in a new client without destroying the old one.
     */
    @Override
    public void create(Context context, VideoHandler videoHandler) throws Exception {
        this.videoHandler = videoHandler;
        mRtcEngine = new JWebRtcMoreP2PClient();
        this.context = context;
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        return new JVideoSurfaceView(context);
    }

    /**
     * The local view gets initData(true) and remote views get initData(false). The cast means the
     * view must come from createRendererView.
     */
    @Override
    public void setLocalSurface(SurfaceView surfaceView, String user_id,boolean frontCamera) {
        if(null != mRtcEngine){
            ((JVideoSurfaceView)surfaceView).initData(true);
            mRtcEngine.setupLocalVideo(new JVideoCanvas(surfaceView, 2, user_id),frontCamera);
        }
    }

    @Override
    public void setRemoteSurface(SurfaceView surfaceView, String user_id) {
        if(null != mRtcEngine){
            ((JVideoSurfaceView)surfaceView).initData(false);
            mRtcEngine.setupRemoteVideo(new JVideoCanvas(surfaceView, 2, user_id));
        }
    }

    @Override
    public void delRemoteVideo(String uid) {
        if(null!= mRtcEngine){
            mRtcEngine.delRemoteVideo(uid);
        }
    }

    /**
     * Publishing is not driven from here; the request is dropped.
     */
    @Override
    public void publishstreamrq(boolean publish) {

    }

    /**
     * Throws NullPointerException if create has not run yet.
     */
    @Override
    public void watchUserCamera(String user_id) {
        mRtcEngine.watchUserCamera(user_id);
    }

    @Override
    public void unWatchUserCamera(String user_id) {
        mRtcEngine.unWatchUserCamera(user_id);
    }

    @Override
    public void openLocalMedia(boolean open_video, boolean open_audio) {
        mRtcEngine.openLocalMedia(open_video,open_audio);
    }


    @Override
    public void joinChannel(String mediaAddress, String chanId, String userid) {

        Point displaySize = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay().getSize(displaySize);

        // Requests H264 video and opus audio.
        PeerConnectionParameters params = new PeerConnectionParameters(
                true, false, displaySize.x, displaySize.y, 30, 1, VIDEO_CODEC_H264, true,
                1, AUDIO_CODEC_OPUS, true);
        mRtcEngine.connect(context,this, "wss://"+mediaAddress+"/chat",userid, chanId,params,null);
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

    @Override
    public void onMediaSuccess(String user_id) {
        if(null != videoHandler){
            videoHandler.onMediaSuccess(user_id);
        }
    }

    /**
     * These stream, status, failure and call-ready events are accepted but not forwarded.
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
    public void onMediaFailure(String user_id) {

    }

    @Override
    public void onCallReady(String callId) {
    }

    @Override
    public void onConnectSuccess() {
        videoHandler.onConnectSuccess();
    }

    @Override
    public void onConnectError(int error, String desc) {
        videoHandler.onConnectError(error,desc);
    }


    @Override
    public void stop() {

    }

    @Override
    public void switchCamera(){
       if(null != mRtcEngine){
           mRtcEngine.switchCamera();
       }
    }

    @Override
    public void resume() {
        mRtcEngine.onResume();
    }

    @Override
    public void pause() {
        mRtcEngine.onPause();
    }

    @Override
    public void destory() {
        mRtcEngine.onDestroy();
    }
}
