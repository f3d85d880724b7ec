/*
 * Places one user's video view from whiteboard-relative fractions. It looks up that user's player,
 * clears its top flag, scales and offsets the fractions by the activity's whiteboard bounds, then
 * refreshes the video views.
 */
package com.dramevel.kooclassandroidmainsdk;

import com.dramevel.kooclassandroidclassproto.bean.WbUserVideoPos;
import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;

class VideoPosRunnable implements Runnable {
    final TeaClassMainActivity activity;
    final WbUserVideoPos userVideoPos;

    VideoPosRunnable(TeaClassMainActivity activity, WbUserVideoPos userVideoPos) {
        this.activity = activity;
        this.userVideoPos = userVideoPos;
    }

    @Override
    public void run() {
        RtcVideoPlayer videoPlayer = activity.getRtcVideoPlayer(userVideoPos.getUserId());
        if (videoPlayer ==null) return;

        videoPlayer.setIsTop(false);
        // 相对坐标换算成白板内的像素位置
        int x = activity.wbSize.getX() + (int)(userVideoPos.getX() * activity.wbSize.getW());
        int y = activity.wbSize.getY() + (int)(userVideoPos.getY() * activity.wbSize.getH());
        int w = (int)(userVideoPos.getW() * activity.wbSize.getW());
        int h = (int)(userVideoPos.getH() * activity.wbSize.getH());
        videoPlayer.setPos(x,y,w,h);
        activity.updateVideoView();
    }
}
