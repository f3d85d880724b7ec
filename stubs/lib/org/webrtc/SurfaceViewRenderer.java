package org.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC's SurfaceView renderer. The stand-in frames carry no picture, only a
 * colour, so each frame shows as a solid fill of the view (its background, on the main thread)
 * and clearImage takes it away.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /** A solid frame looks the same mirrored, so there is nothing to flip. */
    public void setMirror(boolean mirror) {
    }

    @Override
    public void onFrame(final VideoFrame frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(frame.color);
            }
        });
    }

    public void clearImage() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setBackground(null);
            }
        });
    }

    public void release() {
        clearImage();
    }
}
