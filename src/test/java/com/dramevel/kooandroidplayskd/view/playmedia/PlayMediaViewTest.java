/*
 * Checks that the in-class media view turns timed start, pause and stop commands into player state
 * and position, and that an audio box can be dragged within its room. Each test builds a 640 by
 * 360 view inside a plain RelativeLayout, gives it a 60000 ms video, and installs a listener that
 * logs its callbacks and returns a 200 ms delay for commands. Time only moves when a test idles
 * the main looper, so every position can be traced exactly from the idled milliseconds.
 */
package com.dramevel.kooandroidplayskd.view.playmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.player.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The in-class media player follows the teacher's commands: start, pause and stop at given times. */
@RunWith(RobolectricTestRunner.class)
public class PlayMediaViewTest {

    private static final String URL = "http://127.0.0.1:18080/media/lesson.mp4";
    /**
     * Filled by the listener in setUp; start and pause commands from the test add nothing here,
     * and a stop is logged with its position.
     */
    private final List<String> events = new ArrayList<>();
    private PlayMediaView view;
    private VideoPlayer player;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout room = new RelativeLayout(activity);
        activity.setContentView(room);
        view = new PlayMediaView(activity);
        room.addView(view, new RelativeLayout.LayoutParams(640, 360));
        view.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String url, String mediaType, long curTime, long totalTs) {
                events.add("start");
            }

            @Override
            public void onPause(String url, String mediaType, long curTime, long totalTs) {
                events.add("pause");
            }

            @Override
            public void onStop(String url, long curTime) {
                events.add("stop " + curTime);
            }

            @Override
            public void onClick() {
            }

            @Override
            public long delayTime() {
                // The delay before a command takes effect: start(3000) plays only after 200 ms of
                // looper time.
                return 200;
            }
        });
        player = view.findViewById(R.id.main_video_player);
        view.setPlayUrl(URL, "video", 60000);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void startsPausesAndStopsAtTheGivenTimes() {
        view.start(3000);
        idle(199);
        // At 199 ms the 200 ms delay has not yet passed.
        assertTrue(player.isIdle());
        idle(1);
        assertTrue(player.isPlaying());
        assertEquals(3000, view.getCurPostion(), 20);

        // pause at 5000: it waits until playback gets there (plus 400 ms)
        view.pause(5000);
        // Playback needs 2000 ms to reach 5000 and then 400 ms more, so it is still playing at
        // 2300 ms and paused by 2400 ms, at 5400.
        idle(2300);
        assertTrue(player.isPlaying());
        idle(100);
        assertTrue(player.isPaused());
        assertEquals(5400, view.getCurPostion(), 20);

        // the stop also drops a pause still waiting for its time
        view.pause(30000);
        view.stop(view.getCurPostion());
        // The stop takes effect after the same 200 ms delay; idling 30000 ms more shows that the
        // pause at 30000 was dropped and never restarted play.
        idle(200);
        assertTrue(player.isIdle());
        assertEquals(View.GONE, view.getVisibility());
        idle(30000);
        assertTrue(player.isIdle());
        assertEquals(View.GONE, view.getVisibility());
        // None of the start, pause or stop commands given to the view reached the listener.
        assertTrue(events.isEmpty());
    }

    @Test
    public void aPauseBeforeAnyStartHoldsThePictureAtItsTime() {
        // nothing plays yet: at 8000 + 400 ms it starts at 8000 and pauses once it plays (a video
        // 100 ms later)
        view.pause(8000);
        // After 8300 ms the 8400 ms mark has not been reached, so the player is still idle; by
        // 8600 ms it has started and paused.
        idle(8300);
        assertTrue(player.isIdle());
        idle(300);
        assertTrue(player.isPaused());
        assertEquals(8100, view.getCurPostion(), 20);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void playingToTheEndReportsTheStop() {
        view.start(58000);
        // 200 ms for the start delay, then 2000 ms takes 58000 up to the 60000 ms end, which is
        // reported exactly once, as a stop at 60000.
        idle(200);
        idle(2000);
        assertEquals("[stop 60000]", events.toString());
    }

    @Test
    public void theAudioBoxDragsOnlyWithinItsRoomWhereverTheRoomSits() {
        View room = (View) view.getParent();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1000, 800);
        params.setMargins(100, 50, 0, 0);
        // The room is 1000 by 800, offset by margins of 100 and 50 in its own parent; the drag
        // limits must come from the room's size and not from where it sits.
        room.setLayoutParams(params);
        view.setPlayUrl(URL, "audio", 60000);
        // Runs the work posted by switching to audio, which installs the drag touch listener.
        idle(0);
        View.OnTouchListener drag = shadowOf(view).getOnTouchListener();
        drag.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A move far past the room's edge is clamped, so the box's right and bottom stop at the
        // room's width and height.
        drag.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
        assertEquals(1000, view.getRight());
        assertEquals(800, view.getBottom());
    }
}
