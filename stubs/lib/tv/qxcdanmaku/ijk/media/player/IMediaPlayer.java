package tv.qxcdanmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.qxcdanmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for the maker's player fork: the media player interface the SDK's players drive, with
 * the members they call. IjkMediaPlayer implements it over android.media.MediaPlayer.
 */
public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(IMediaDataSource source);

    void setSurface(Surface surface);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(long msec);

    void reset();

    void release();

    long getCurrentPosition();

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
