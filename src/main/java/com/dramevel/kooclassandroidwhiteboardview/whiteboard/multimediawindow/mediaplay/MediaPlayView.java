/*
 * Plays a video in one VideoView that fills the view: set the url with setPlayUrl first, then
 * startPlay.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.multimediawindow.mediaplay;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A board window that plays a video from a url.
 */
public class MediaPlayView extends FrameLayout {
    private final VideoView videoView;

    public MediaPlayView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayUrl(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    public void startPlay(int msec) {
        // The position is in milliseconds; the seek comes before start so playback begins there.
        videoView.seekTo(msec);
        videoView.start();
    }
}
