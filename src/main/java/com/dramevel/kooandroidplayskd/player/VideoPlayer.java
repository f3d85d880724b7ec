/*
 * The play state lives in one field. Most changes go through setState, which also passes the state
 * to the controller, so its timer and buttons follow the player; the completion handler and
 * releasePlayer write the field directly. The native player, the TextureView and its Surface are
 * made on demand by openMediaPlayer and dropped by releasePlayer, after which the next start
 * builds them again. start registers this view with VideoPlayerManager, which releases whatever
 * other player was current. A position asked for before preparation waits in skipToPosition until
 * the prepared callback applies it.
 */
package com.dramevel.kooandroidplayskd.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dramevel.kooandroidplayskd.constant.Constant;
import com.dramevel.kooandroidplayskd.controller.VideoPlayerController;
import com.dramevel.kooandroidplayskd.manager.VideoPlayerManager;
import com.dramevel.kooandroidplayskd.utils.VideoLogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.IjkMediaPlayer;
import tv.qxcdanmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * The SDK's video player view: a picture (TextureView) under a controller, over the player fork.
 * setUp names the source; start opens and plays it (from a position with start(long)); the
 * switch methods open another source (the next clip, another line) keeping speed and volume. A
 * local file under an encryption key (setEncryKey, from the class folder's .qxcconfig) is read
 * through the key: the download writes each byte plus the key, the player takes the key off.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private int mode = 1;
    /**
     * Changed only by enterFullScreen and exitFullScreen.
     */
    private int screenMode = Constant.MODE_NORMAL;
    private int state = Constant.STATE_IDLE;
    private IjkMediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private VideoPlayerController controller;
    private String url;
    private Map<String, String> headers;
    private String source;
    /**
     * Position to seek to once the source is prepared; cleared after use and by releasePlayer.
     */
    private long skipToPosition;
    /**
     * Last percent from the buffering callback, handed out by getBufferPercentage.
     */
    private int bufferPercentage;
    /**
     * Reapplied every time a source is opened, so switching sources keeps the speed.
     */
    private float speed = 1.0f;
    /**
     * Used only when the url names an existing local file; see openMediaPlayer and
     * KeyedFileSource.
     */
    private int encryKey;
    /**
     * Chooses sensor landscape over fixed landscape for full screen.
     */
    private boolean openOrientation = true;
    private int videoWidth, videoHeight;
    private OnVideoPlayerListener onVideoPlayerListener;
    private final AudioManager audioManager;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Volume here is the device's music stream volume, not a per-player one, so it carries
        // over every source switch untouched.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public interface OnVideoPlayerListener {
        void onSeekComplete();

        void onMediaInfo(IMediaPlayer mp, int what, int extra);

        void onError(int what, int extra);

        void onCompletion(IMediaPlayer mp);
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener onVideoPlayerListener) {
        this.onVideoPlayerListener = onVideoPlayerListener;
    }

    /**
     * The controller is added last, above the TextureView that openMediaPlayer puts at index 0. It
     * is taken from any former parent first, as a view can have only one parent.
     */
    public void setController(VideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller.getParent() != null) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 111 is the player fork, the only player here; the value is not kept. */
    public void setPlayerType(int playerType) {
    }

    /** 1 video, 2 audio (no picture). */
    public void setMode(int mode) {
        this.mode = mode;
        if (textureView != null) {
            // Only an existing TextureView is updated; one made later reads mode in
            // openMediaPlayer.
            textureView.setVisibility(mode == 2 ? GONE : VISIBLE);
        }
    }

    public void setEncryKey(int encryKey) {
        this.encryKey = encryKey;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** Opens the source set by setUp; only from the idle state. */
    public void start() {
        // Any state but idle is refused; restart and switchPlaySource reopen from the other
        // states.
        if (state != Constant.STATE_IDLE) {
            VideoLogUtil.d("start() only works in the idle state, now " + state);
            return;
        }
        // Releases any other current player before this one opens its source.
        VideoPlayerManager.instance().setCurrentVideoPlayer(this);
        openMediaPlayer();
    }

    public void start(long position) {
        // Stored before starting because the prepared callback does the seek; if start refuses,
        // the position waits for a later open.
        skipToPosition = position;
        start();
    }

    /** Goes on after a pause, or opens the source again after completion or an error. */
    public void restart() {
        // Paused resumes to playing and buffering-paused to buffering-playing.
        if (state == Constant.STATE_PAUSED || state == Constant.STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(state == Constant.STATE_PAUSED ? Constant.STATE_PLAYING : Constant.STATE_BUFFERING_PLAYING);
        } else if (state == Constant.STATE_COMPLETED || state == Constant.STATE_ERROR) {
            // After completion or an error the native player is reset and the same url opened
            // again.
            mediaPlayer.reset();
            openMediaPlayer();
        } else {
            VideoLogUtil.d("restart() does nothing in state " + state);
        }
    }

    public void pause() {
        // Only the two playing states pause, each into its paused twin; any other state is
        // ignored.
        if (state == Constant.STATE_PLAYING || state == Constant.STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(state == Constant.STATE_PLAYING ? Constant.STATE_PAUSED : Constant.STATE_BUFFERING_PAUSED);
        }
    }

    /** Seeks in the open source; before it is prepared the position waits for the start. */
    public void seekTo(long position) {
        // These states have a prepared source to seek in. Idle, preparing and error store the
        // position for the prepared callback instead, e.g. seekTo(60000) while preparing starts
        // playback at one minute.
        if (isPrepared() || isPlaying() || isPaused() || isBufferingPlaying() || isBufferingPaused() || isCompleted()) {
            mediaPlayer.seekTo(position);
        } else {
            skipToPosition = position;
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Opens the source set by setSource at the current position. */
    public void switchSource() {
        // getCurrentPosition gives 0 before preparation, so a switch then starts the new source
        // from its beginning.
        switchPlaySource(source, getCurrentPosition());
    }

    public void switchSource(String url) {
        switchPlaySource(url, 0);
    }

    public void switchPlaySource(String url) {
        switchPlaySource(url, 0);
    }

    public void switchPlaySource(String url, long position) {
        this.url = url;
        skipToPosition = position;
        // With no open player, start() does the opening and also registers with the manager.
        // Otherwise reset returns the native player to its unconfigured state so that a new data
        // source can be set.
        if (mediaPlayer == null || state == Constant.STATE_IDLE) {
            start();
        } else {
            mediaPlayer.reset();
            openMediaPlayer();
        }
    }

    public void releasePlayer() {
        // Frees the native player, the picture and its Surface, forgets the position and buffer
        // and returns to idle, so the next start builds all of them again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        skipToPosition = 0;
        bufferPercentage = 0;
        state = Constant.STATE_IDLE;
        // Stops the controller's timer and clears its display.
        if (controller != null) {
            controller.reset();
        }
    }

    private void openMediaPlayer() {
        // Built once and reused across reopens, since reset keeps the object, so listeners are set
        // only on creation.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            initListeners();
        }
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            textureView.setVisibility(mode == 2 ? GONE : VISIBLE);
            // Index 0 keeps the picture under the controller added by setController.
            addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // Keeps the display awake while a source is open; cleared on completion.
        setKeepScreenOn(true);
        try {
            File file = new File(url);
            // With a nonzero key and a url naming an existing file, bytes go through
            // KeyedFileSource. Anything else, network urls included, is parsed as a Uri and sent
            // with the headers.
            if (encryKey != 0 && file.isFile()) {
                mediaPlayer.setDataSource(new KeyedFileSource(file, encryKey));
            } else {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            }
            // The surface may come later; onSurfaceTextureAvailable attaches it then.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setSpeed(speed);
            mediaPlayer.prepareAsync();
            // Preparing starts the controller's progress timer; the prepared callback moves the
            // state on from here.
            setState(Constant.STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            VideoLogUtil.e("open " + url, e);
            // A failure while opening shows as an error, from which restart can open the source
            // again.
            setState(Constant.STATE_ERROR);
        }
    }

    private void initListeners() {
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The controller sees prepared and then playing in one pass. The saved position is
                // sought after start and then cleared, so a later reopen starts from the beginning
                // unless a new position is set.
                setState(Constant.STATE_PREPARED);
                mp.start();
                if (skipToPosition > 0) {
                    mp.seekTo(skipToPosition);
                    skipToPosition = 0;
                }
                setState(Constant.STATE_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Written directly rather than through setState, so the controller is told only
                // when no OnVideoPlayerListener is set.
                state = Constant.STATE_COMPLETED;
                setKeepScreenOn(false);
                // The owner of a clip list decides what the end of a clip means.
                if (onVideoPlayerListener != null) {
                    onVideoPlayerListener.onCompletion(mp);
                } else if (controller != null) {
                    controller.onPlayStateChanged(state);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The controller is told first and the listener gets the codes after; returning
                // true claims the error.
                setState(Constant.STATE_ERROR);
                if (onVideoPlayerListener != null) {
                    onVideoPlayerListener.onError(what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Buffering keeps the paused or playing side. Paused and buffering-paused
                    // become buffering-paused; any other state, preparing included, becomes
                    // buffering-playing. Buffering end turns each back and leaves other states
                    // alone.
                    boolean paused = state == Constant.STATE_PAUSED || state == Constant.STATE_BUFFERING_PAUSED;
                    setState(paused ? Constant.STATE_BUFFERING_PAUSED : Constant.STATE_BUFFERING_PLAYING);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (state == Constant.STATE_BUFFERING_PLAYING) {
                        setState(Constant.STATE_PLAYING);
                    } else if (state == Constant.STATE_BUFFERING_PAUSED) {
                        setState(Constant.STATE_PAUSED);
                    }
                }
                // Every info event, buffering or not, is passed on after any state change.
                if (onVideoPlayerListener != null) {
                    onVideoPlayerListener.onMediaInfo(mp, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (onVideoPlayerListener != null) {
                    onVideoPlayerListener.onSeekComplete();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Only stored; reads come through getBufferPercentage.
                bufferPercentage = percent;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // Refits at once when the picture size changes mid-stream.
                fitPicture();
            }
        });
    }

    private void setState(int state) {
        this.state = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    /** Keeps the picture's aspect inside this view. */
    private void fitPicture() {
        // Without a picture, a video size or a laid-out view there is nothing to fit;
        // onSizeChanged and the size callback each try again.
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits both sides: a 1920x1080 picture in a 1080x600 view gives
        // min(0.5625, 0.556) = 0.556, so 1066x600, centered.
        float scale = Math.min(getWidth() * 1f / videoWidth, getHeight() * 1f / videoHeight);
        textureView.setLayoutParams(new LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale), Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout params are set after the layout pass that reported the size,
        // not inside it.
        post(new Runnable() {
            @Override
            public void run() {
                fitPicture();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so a player made or reopened later can be pointed at it.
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
        // Detached before the texture goes; returning true lets the TextureView release the
        // SurfaceTexture.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public long getCurrentPosition() {
        // Idle, preparing and error have no position to ask for, so 0; completed still reads the
        // native player.
        return hasPosition() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return hasPosition() ? mediaPlayer.getDuration() : 0;
    }

    private boolean hasPosition() {
        return mediaPlayer != null && state != Constant.STATE_IDLE && state != Constant.STATE_PREPARING
                && state != Constant.STATE_ERROR;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getPlayStatus() {
        return state;
    }

    public long getTcpSpeed() {
        // The native player's measured network speed, or 0 with no player.
        return mediaPlayer != null ? mediaPlayer.getTcpSpeed() : 0;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public boolean isIdle() {
        return state == Constant.STATE_IDLE;
    }

    public boolean isPreparing() {
        return state == Constant.STATE_PREPARING;
    }

    public boolean isPrepared() {
        return state == Constant.STATE_PREPARED;
    }

    public boolean isPlaying() {
        return state == Constant.STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == Constant.STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return state == Constant.STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return state == Constant.STATE_BUFFERING_PAUSED;
    }

    public boolean isError() {
        return state == Constant.STATE_ERROR;
    }

    public boolean isCompleted() {
        return state == Constant.STATE_COMPLETED;
    }

    public boolean isComplete() {
        return isCompleted();
    }

    public boolean isNormal() {
        return screenMode == Constant.MODE_NORMAL;
    }

    public boolean isTinyWindow() {
        return screenMode == Constant.MODE_TINY_WINDOW;
    }

    public boolean isFullScreen() {
        return screenMode == Constant.MODE_FULL_SCREEN;
    }

    /** Full screen: no status bar, no action bar. */
    public void enterFullScreen() {
        Activity activity = getActivity();
        // Does nothing when already in full screen or when no Activity backs this view. Only the
        // window flag and screenMode change here; the layout is untouched.
        if (isFullScreen() || activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenMode = Constant.MODE_FULL_SCREEN;
    }

    public boolean exitFullScreen() {
        Activity activity = getActivity();
        if (!isFullScreen() || activity == null) {
            return false;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenMode = Constant.MODE_NORMAL;
        return true;
    }

    public void onOrientationLandscape() {
        // Sensor landscape lets the picture follow the device between both landscape sides; the
        // fixed value keeps one side.
        setOrientation(openOrientation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void switchToFullScreen() {
        // Window flag first, then orientation; switchPortraitScreen undoes both in the same order.
        enterFullScreen();
        onOrientationLandscape();
    }

    public void switchPortraitScreen() {
        exitFullScreen();
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The full-screen switch of the controller. */
    public void updateSwitchFull() {
        if (isFullScreen()) {
            switchPortraitScreen();
        } else {
            switchToFullScreen();
        }
    }

    /** Whether a full-screen picture follows the sensor between the two landscapes. */
    public void setOpenOrientation(boolean openOrientation) {
        this.openOrientation = openOrientation;
        // In full screen the new choice takes effect at once; otherwise at the next switch.
        if (isFullScreen()) {
            onOrientationLandscape();
        }
    }

    private void setOrientation(int orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // A view's context may be a wrapper, such as a theme wrapper, around the Activity, so base
        // contexts are unwrapped until one is an Activity. When none is found the result is null
        // and the window methods do nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A local file read through its encryption key. */
    static class KeyedFileSource implements IMediaDataSource {
        private final RandomAccessFile file;
        private final int key;

        KeyedFileSource(File file, int key) throws IOException {
            // Opened read-only once; the file stays open until close.
            this.file = new RandomAccessFile(file, "r");
            this.key = key;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            // A read at or past the end reports the end of the stream.
            if (position >= file.length()) {
                return -1;
            }
            file.seek(position);
            int n = file.read(buffer, offset, size);
            // Each stored byte had the key added, and subtracting it wraps in 8 bits: key 3 turns
            // a stored 0x05 into 0x02 and a stored 0x01 into 0xFE. When read returns -1 the loop
            // does not run and -1 is passed on.
            for (int i = 0; i < n; i++) {
                buffer[offset + i] = (byte) (buffer[offset + i] - key);
            }
            return n;
        }

        @Override
        public long getSize() throws IOException {
            // The stored file's size equals the plain media's, since each stored byte maps to
            // exactly one byte.
            return file.length();
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
