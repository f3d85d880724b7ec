package com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.camera;

import android.graphics.Bitmap;

/**
 * Stand-in for the device camera of the capture screen: while open, its frame is the picture put
 * before the lens with show() (by a test or the start command); no picture, no frame.
 */
public final class ScanCamera {

    private static Bitmap picture;
    private static boolean open;

    private ScanCamera() {
    }

    /** What the lens sees from now on (null: nothing). */
    public static synchronized void show(Bitmap bitmap) {
        picture = bitmap;
    }

    public static synchronized void open() {
        open = true;
    }

    public static synchronized void close() {
        open = false;
    }

    /** The current frame; null while closed or with nothing before the lens. */
    public static synchronized Bitmap frame() {
        return open ? picture : null;
    }
}
