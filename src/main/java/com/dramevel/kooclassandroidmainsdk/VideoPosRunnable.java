package com.dramevel.kooclassandroidmainsdk;

import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;

/**
 * Places one user's video player on the whiteboard area using fractional coordinates.
 */
class VideoPosRunnable implements Runnable {
    final TeaClassMainActivity$21 listener;
    final WbUserVideoPos userVideoPos;

    VideoPosRunnable(TeaClassMainActivity$21 listener, WbUserVideoPos userVideoPos) {
        this.listener = listener;
        this.userVideoPos = userVideoPos;
    }

    @Override
    public void run() {
        RtcVideoPlayer videoPlayer = listener.activity.getRtcVideoPlayer(userVideoPos.getUserId());
        // With no player for this user id, nothing moves and the view is not updated.
        if (videoPlayer ==null) return;

        videoPlayer.setIsTop(false);
        // 相对坐标换算成白板内的像素位置
        int x = listener.activity.wbSize.getX() + (int)(userVideoPos.getX() * listener.activity.wbSize.getW());
        // For example, area x=100, w=800 and position x=0.25, w=0.5 give x=300 and width 400. The
        // casts truncate toward zero.
        int y = listener.activity.wbSize.getY() + (int)(userVideoPos.getY() * listener.activity.wbSize.getH());
        int w = (int)(userVideoPos.getW() * listener.activity.wbSize.getW());
        int h = (int)(userVideoPos.getH() * listener.activity.wbSize.getH());
        videoPlayer.setPos(x,y,w,h);
        listener.activity.updateVideoView();
    }
}
