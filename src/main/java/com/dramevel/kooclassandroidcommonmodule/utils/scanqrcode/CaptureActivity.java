/*
 * While the screen is resumed, it polls ScanCamera.frame() every 100 ms on the main thread and
 * tries to decode a code with zxing's MultiFormatReader. The first decoded text is returned as
 * EXTRA_RESULT with RESULT_OK, and the activity finishes. onResume opens the camera before polling
 * starts, and onPause stops polling before closing the camera, so frames are read only while the
 * camera is open.
 */
package com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.camera.ScanCamera;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The capture screen: it reads the camera's frames while in front and decodes each (zxing); the
 * first code read ends it with the text (RESULT_OK). Back ends it without one.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_RESULT = "scan_result";
    private static final long FRAME_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Runnable readFrame = new Runnable() {
        @Override
        public void run() {
            // When there is no frame or no code is found, decode returns null and the loop tries
            // again after FRAME_INTERVAL.
            String text = decode(ScanCamera.frame());
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
                finish();
            } else {
                handler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入镜头中");
        setContentView(hint);
        // Set up front, so leaving by back, or any other way without a code, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScanCamera.open();
        // Posted rather than run directly, so the first frame is read after onResume returns.
        handler.post(readFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(readFrame);
        ScanCamera.close();
    }

    /** The text of the code in the frame, or null. */
    private String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One ARGB int per pixel; for example, a 640x480 frame needs 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // HybridBinarizer turns the luminance into black and white; a frame with no readable
            // code throws NotFoundException, which is returned as null.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // reset clears the reader's state after every frame, whether decoding succeeded or
            // not.
            reader.reset();
        }
    }
}
