/*
 * Checks the common module's helpers against fixed values under Robolectric: date and timestamp
 * strings, Base64, the class-id cipher, MD5 and key decoding, and a dragged view followed by a
 * translate animation on a laid-out view tree.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void datesTurnIntoStampsAndBack() {
        // The default zone is saved here and put back in the finally block, because the expected
        // strings are UTC wall-clock times and setDefault changes the zone for the whole JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // In UTC, one day after the epoch is 24 × 3600 × 1000 = 86400000 ms, and the stamp
            // comes back as a decimal string.
            assertEquals("86400000", DateUtils.dateToStamp("1970-01-02 00:00:00"));
            assertEquals("1970-01-02 00:00:00", DateUtils.stampToDate("86400000"));
            // 125000 ms is 125 s, that is 2 min 5 s, printed as two-digit minutes and two-digit
            // seconds.
            assertEquals("02:05", DateUtils.stampToMS("125000"));
            // An unparseable date gives "0" rather than an exception, and the long variant gives 0
            // for null.
            assertEquals("0", DateUtils.dateToStamp("not a date"));
            assertEquals(0L, DateUtils.dateToStampL(null));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void base64AndTheClassIdCipherRoundTrip() throws Exception {
        // The encoded form ends with a line break, so the expected value carries it; decoding
        // accepts the text without it.
        assertEquals("aGVsbG8=\n", Base64Utils.Base64encode("hello"));
        assertEquals("hello", Base64Utils.Base64decode("aGVsbG8="));

        // The cipher's output is pinned here: encoding "a0" must start with "1", and decoding that
        // result must give "10".
        String encrypted = EncryptUtils.encryptedClassId("a0");
        assertEquals("1", encrypted.substring(0, 1));
        assertEquals("10", EncryptUtils.decodingClassId(encrypted));
        // Short or blank ids are not encoded ids and come back unchanged.
        assertEquals("12345", EncryptUtils.decodingClassId("12345"));

        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtils.string2MD5("hello"));
        // Each byte is shifted by 81 before encoding: 'A' + 81 = 146.
        assertEquals("A", EncryptUtils.decryptByEncryKey("kg=="));
    }

    /**
     * In a parent that sits at (100, 100) in its own parent, a drag stays inside the parent and an
     * animation ends at its offset from where the view was.
     */
    @Test
    public void aDraggedViewStaysInItsParentAndAnAnimatedOneEndsAtItsOffset() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(parent.getContext());
        parent.addView(view);
        // The parent is 200 × 200, and the view spans 40 to 90 horizontally, so it is 50 wide and
        // starts inside the parent.
        parent.layout(100, 100, 300, 300);
        view.layout(40, 0, 90, 50);
        // The instance is dropped, so the drag below only works if constructing it hooks into the
        // view's touch handling.
        new DragUtils(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Moving the finger from x 50 to 0 asks for a shift of −50, which would put the left edge
        // at −10; the edge stops at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 10, 0));
        assertEquals(0, view.getLeft());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, 10, 0));
        // The shift of +500 is cut where the right edge meets the parent's width of 200, which
        // leaves the left edge at 150.
        assertEquals(200, view.getRight());

        // endX and endY are offsets from where the view stands: from left 150 and top 0, it ends
        // at x 180 and y 20.
        new TranslateAnimationUtil.AnimationBuilder().view(view).endX(30).endY(20).durationMillis(100).build().start();
        // One second of main-looper time runs the 100 ms animation to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(180, view.getX(), 0);
        assertEquals(20, view.getY(), 0);
    }

}
