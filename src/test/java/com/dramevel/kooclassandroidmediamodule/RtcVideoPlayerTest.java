package com.dramevel.kooclassandroidmediamodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dramevel.kooclassandroidmediamodule.drag.DragFrameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RtcVideoPlayerTest {

    private static void touch(RtcVideoPlayer tile, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        tile.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDraggedTileReportsWhereItEndsAndATapReportsItsUid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        RtcVideoPlayer tile = new RtcVideoPlayer(activity);
        root.addView(tile);
        tile.setUid("u7");
        tile.setViewSizeNormal();
        final List<String> heard = new ArrayList<>();
        tile.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragMoving(int position) {
            }

            @Override
            public void dragMoveEnd(int position) {
                heard.add("end " + position);
            }

            @Override
            public void dragDown() {
            }

            @Override
            public void onClick(String text) {
                heard.add("click " + text);
            }
        });
        ShadowLooper.idleMainLooper();

        touch(tile, MotionEvent.ACTION_DOWN, 10, 10);
        touch(tile, MotionEvent.ACTION_MOVE, 40, 60);
        touch(tile, MotionEvent.ACTION_MOVE, 60, 110);
        touch(tile, MotionEvent.ACTION_UP, 60, 110);
        touch(tile, MotionEvent.ACTION_DOWN, 20, 20);
        touch(tile, MotionEvent.ACTION_UP, 20, 20);

        assertEquals(Arrays.asList("end 100", "click u7"), heard);
        assertEquals(50, tile.getPosX());
    }
}
