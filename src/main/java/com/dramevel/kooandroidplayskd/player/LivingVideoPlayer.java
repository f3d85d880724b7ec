/*
 * Each start(url) releases any previous IjkMediaPlayer, builds a fresh one with its listeners and
 * prepares the stream asynchronously. The prepared callback starts playback before telling the
 * listener. The picture surface comes from a TextureView made in the constructor and outlives the
 * players. Whichever of the player and the surface appears second attaches the two, and a
 * destroyed texture detaches them. The url is kept across stop, so start() can reopen the same
 * stream.
 */
package com.dramevel.kooandroidplayskd.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dramevel.kooandroidplayskd.inter.listener.OnLivingVideoPlayerListener;
import com.dramevel.kooandroidplayskd.utils.VideoLogUtil;

import java.io.IOException;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A live stream player view (flv, rtmp, hls): start(url) opens the stream and plays it as soon as
 * it is prepared; start() opens the last stream again; stop() releases it. It reports preparation,
 * the picture size, errors, the first picture and stalls.
 */
public class LivingVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private IjkMediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private OnLivingVideoPlayerListener onLivingVideoPlayerListener;

    public LivingVideoPlayer(Context context) {
        this(context, null);
    }

    public LivingVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnLivingVideoPlayerListener(OnLivingVideoPlayerListener onLivingVideoPlayerListener) {
        this.onLivingVideoPlayerListener = onLivingVideoPlayerListener;
    }

    public void start() {
        if (url != null) {
            start(url);
        }
    }

    public void start(String url) {
        // Releases the running player first, so a repeated call does not leave the earlier player
        // going.
        stop();
        this.url = url;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback starts by itself as soon as preparation ends; the listener hears of it
                // only afterwards.
                mp.start();
                if (onLivingVideoPlayerListener != null) {
                    onLivingVideoPlayerListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                if (onLivingVideoPlayerListener != null) {
                    onLivingVideoPlayerListener.onVideoSizeChanged(width, height);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (onLivingVideoPlayerListener != null) {
                    onLivingVideoPlayerListener.onError(what, extra);
                }
                // Returning true claims the error; nothing here stops or reopens the player, which
                // is left to the listener.
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Without a listener, info events are not consumed and nothing else happens.
                if (onLivingVideoPlayerListener == null) {
                    return false;
                }
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    onLivingVideoPlayerListener.onFirstRender();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    // Buffering start and end fold into one callback: true on start, false on end.
                    onLivingVideoPlayerListener.onStuck(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), null);
            // On a first start the surface may not exist yet; onSurfaceTextureAvailable attaches
            // it later in that case.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // reported by log only: the listener answers errors by opening the stream again
            VideoLogUtil.e("open " + url, e);
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Frees the native player; the next start(url) builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept in a field so each later player made by start(url) can be pointed at it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detaches the player before the texture goes; returning true lets the TextureView release
        // the SurfaceTexture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
