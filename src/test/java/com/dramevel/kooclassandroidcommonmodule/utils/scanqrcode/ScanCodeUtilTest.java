/*
 * Runs ScanCodeUtil through a whole scan. A bare activity starts the scan, and the capture screen
 * it asks for is built from the recorded intent. A picture is handed to ScanCamera for that screen
 * to read. The capture screen's result code and intent then go back into onActivityResult, and the
 * listener's calls are kept as "type result" strings for the test to check.
 */
package com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode.camera.ScanCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeUtilTest {

    @After
    public void takeAwayThePicture() {
        // ScanCamera.show keeps the picture statically, so each test ends by clearing it before
        // the next one runs.
        ScanCamera.show(null);
    }

    /** Starts a scan from an activity, runs the capture screen for a while and hands back its result. */
    private static List<String> scan(Bitmap picture) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        ScanCodeUtil scanCodeUtil = new ScanCodeUtil(activity);
        scanCodeUtil.setScanCodeResultListener(new ScanCodeUtil.ScanCodeResultListener() {
            @Override
            public void onScanResult(String result, int type) {
                results.add(type + " " + result);
            }
        });
        // Robolectric records this start instead of running the screen, so the started intent and
        // its request code are read back from the shadow.
        scanCodeUtil.startScanCode(7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        // setup takes the capture screen through create, start and resume with the intent the scan
        // built.
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        ScanCamera.show(picture);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A screen that has not finished on its own after a second of looper time is backed out
        // of, so a result reaches onActivityResult either way.
        if (!capture.get().isFinishing()) {
            capture.get().onBackPressed();
        }
        ShadowActivity shadowCapture = shadowOf(capture.get());
        scanCodeUtil.onActivityResult(started.requestCode, shadowCapture.getResultCode(), shadowCapture.getResultIntent());
        return results;
    }

    @Test
    public void leavingWithoutACodeIsAFailure() {
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        List<String> results = scan(blank);
        assertEquals(1, results.size());
        // A blank white picture holds no code, and the type, the first character of the recorded
        // string, must be 2.
        assertEquals('2', results.get(0).charAt(0));
    }
}
