package com.dramevel.kooclassandroidmediamodule.inter;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Media engine facade. Call create before anything else and destory last; the engines here keep
 * their client only after create.
 */
public interface VideoEngine {
    /**
     * sdk初始化
     *
     * @param context
     * @param videoHandler
     * @throws Exception
     */
	void create(Context context, VideoHandler videoHandler) throws Exception;

    /**
     * 销毁实例
     */
	void destory();

    /**
     * 创建渲染视图
     *
     * @param context
     * @return
     */
	SurfaceView createRendererView(Context context);

    /**
     * 从一对一的本地视频到p2p的远程视频
     *
     * @param surfaceView
     * @param user_id
     * @param frontCamera 是否用前置摄像头
     */
	void setLocalSurface(SurfaceView surfaceView, String user_id, boolean frontCamera);

    /**
     * 从一对一的远程视频到p2p的远程视频
     *
     * @param surfaceView
     * @param user_id
     */
	void setRemoteSurface(SurfaceView surfaceView, String user_id);

    /**
     * 加入频道
     *
     * @param mediaAddress 媒体服务器的地址
     * @param chanId    频道
     * @param userid    用户在频道内的id
     */
	void joinChannel(String mediaAddress, String chanId, String userid);

    /**
     * Pauses media with the host lifecycle; resume undoes it.
     */
    void  pause();

    void resume();

    /**
     * 停止推流
     */
	void stop();

	void switchCamera();

    /**
     * 将远程视频从sdk拉流的房间移除
     *
     * @param uid
     */
	void delRemoteVideo(String uid);

    /**
     * 请求推流
     *
     * @param publish
     */
	void publishstreamrq(boolean publish);

    /**
     * Starts receiving a user's camera; unWatchUserCamera stops it for the same user_id.
     */
    void watchUserCamera(String user_id);

    void unWatchUserCamera(String user_id);

    /**
     * Switches the local microphone and camera on or off independently.
     */
    void  openLocalMedia(boolean open_camera, boolean open_voice);
}
