/*
 * Drives the recorded-class playback screen end to end under Robolectric, against stub servers
 * holding one student, one teacher and one finished lesson that has a recording. Each test opens
 * the screen the way a home list does, by calling the static launcher from a plain activity and
 * building the intent that activity started. Every new shadow media player replaces the shared
 * media field, so checks always look at the most recent player. Time moves only when a test idles
 * the main looper, and waitFor also sleeps in real time so that network replies from the stub
 * servers can arrive.
 */
package com.dramevel.kooandroidplayskd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.QXCPlayParams;
import com.dramevel.kooandroidplayskd.R;
import com.dramevel.kooandroidplayskd.api.ApiUtils;
import com.dramevel.kooandroidplayskd.player.VideoPlayer;
import com.dramevel.kooandroidplayskd.utils.Connection;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.utils.file.FileUtil;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubData;
import stubserver.StubServers;

/** Recorded-class playback, opened the way the home lists open it. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {

    /**
     * Shared by all tests and filled once in startServers, so every test plays the same lesson as
     * the same student.
     */
    private static StubData.User student;
    private static StubData.Lesson lesson;
    /**
     * Set by the create listener in configure; it always holds the shadow of the last MediaPlayer
     * created, which changes when the screen moves to the next clip or line.
     */
    private ShadowMediaPlayer media;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
        // The eight random digits give a fresh user name on each run.
        student = StubData.addUser("137" + String.format("%08d", new Random().nextInt(100000000)), "secret", "Student", 0);
        StubData.User teacher = StubData.addUser("136" + String.format("%08d", new Random().nextInt(100000000)), "secret", "Teacher", 1);
        long now = System.currentTimeMillis();
        // The lesson runs from two hours ago to one hour ago, so it has already ended and only the
        // recording can be played.
        lesson = StubData.addLesson(StubData.addCourse("History", teacher, student), "Rome", now - 7200000, now - 3600000);
        StubData.addRecord(lesson.id, "Rome recorded", 5, 5);
    }

    @Before
    public void configure() {
        Application app = RuntimeEnvironment.getApplication();
        // Each clip reports a 5000 ms duration with no preparation delay, which is what the
        // clip-change timings in the tests rely on; a test may install its own provider after this
        // one.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                media = shadow;
            }
        });
    }

    /**
     * Polls the condition for up to 10 s of real time. Each round runs due main-looper tasks, then
     * sleeps 20 ms so replies from the stub servers can arrive.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** What the home list's course row does: the enter-room token, then playOnLine. */
    private ActivityController<PlayBackActivity> playOnLine() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlayBackActivity.playOnLine(home, StubData.issueToken(student, lesson, 0).token, student.nick);
        // The launcher only starts an intent; the playback activity is then built from that intent
        // and taken through create, start and resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
    }

    private static String clip(int index) {
        return clip("line1", index);
    }

    private static String clip(String line, int index) {
        return "http://" + System.getProperty(HostSetting.PROPERTY) + "/vod/" + line + "/" + lesson.id + "/" + index + ".mp4";
    }

    /**
     * True only while the latest player is started on exactly this URL, so a stopped player or one
     * from another clip or line does not count.
     */
    private boolean playing(String url) {
        return media != null && media.getState() == ShadowMediaPlayer.State.STARTED
                && media.getDataSource().equals(DataSource.toDataSource(url));
    }

    @Test
    public void onlinePlaybackPlaysTheClipsInTurnAndResumesWhereItWasLeft() throws Exception {
        // Clears any progress saved by earlier tests, so the first opening starts at clip 0.
        XYPreference.addCustomAppProfile(lesson.id + "_play_progress", "");
        ActivityController<PlayBackActivity> first = playOnLine();
        waitFor(() -> playing(clip(0)));
        LinearLayout lines = first.get().findViewById(R.id.pb_line_list);
        assertEquals("线路一", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("线路二", ((TextView) lines.getChildAt(1)).getText().toString());

        // 5000 ms is the full length of clip 0, so playback must have moved on to clip 1.
        idle(5000);
        assertTrue(playing(clip(1)));
        idle(1000);
        first.pause().stop().destroy();
        // 5000 ms of clip 0 plus 1000 ms into clip 1 gives about 6000 ms of saved progress, with
        // 500 ms allowed for drift.
        long saved = Long.parseLong(XYPreference.getCustomAppProfile(lesson.id + "_play_progress"));
        assertEquals(6000, saved, 500);

        ActivityController<PlayBackActivity> second = playOnLine();
        waitFor(() -> playing(clip(0)));
        idle(1200);
        assertTrue(playing(clip(1)));
        // The resume point is the saved total minus the 5000 ms of clip 0, which is about 1000 ms
        // into clip 1.
        assertEquals(saved - 5000, media.getCurrentPositionRaw(), 50);
        second.pause().stop().destroy();
    }

    @Test
    public void aLineThatFailsGivesWayToTheNextAtTheSamePlace() throws Exception {
        // Replaces the provider from configure so that only clip 0 of line1 fails, 2000 ms into
        // playback; any other line keeps playing normally.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
                if (dataSource.equals(DataSource.toDataSource(clip(0)))) {
                    info.scheduleErrorAtOffset(2000, 1, -1004);
                }
                return info;
            }
        });
        ActivityController<PlayBackActivity> playback = playOnLine();
        waitFor(() -> playing(clip(0)));
        idle(2000);
        assertTrue(((VideoPlayer) playback.get().findViewById(R.id.main_video_player)).isError());
        // Within a further 1100 ms the screen must have dropped line1 for line2.
        idle(1100);
        assertTrue(playing(clip("line2", 0)));
        // Line2 picks up near the position where line1 failed: 2000 ms plus the 100 ms idled
        // afterwards, with a wide tolerance for when the switch took place.
        assertEquals(2100, media.getCurrentPositionRaw(), 600);
        playback.pause().stop().destroy();
    }

    @Test
    public void aLineChosenBeforeAnyProgressPlaysFromTheStart() throws Exception {
        ActivityController<PlayBackActivity> playback = playOnLine();
        // the line list is in the controller, which the player takes once the lines have come
        waitFor(() -> playback.get().findViewById(R.id.pb_line_list) != null
                && ((LinearLayout) playback.get().findViewById(R.id.pb_line_list)).getChildCount() == 2);
        ((LinearLayout) playback.get().findViewById(R.id.pb_line_list)).getChildAt(1).performClick();
        // Runs the work the click posted before waiting for the new line.
        idle(1);
        waitFor(() -> playing(clip("line2", 0)));
        playback.pause().stop().destroy();
    }

    @Test
    public void aDownloadedClassPlaysFromItsFilesWithoutTheNetwork() throws Exception {
        long now = System.currentTimeMillis();
        StubData.Lesson downloaded = StubData.addLesson(lesson.course, "Athens", now - 7200000, now - 3600000);
        String classId = downloaded.id;
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/kooclass";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // before the download leaves its media list there is nothing to play, and the screen says so
        PlayBackActivity.playLocal(home, classId, path);
        // With no media list stored yet, the screen shows a toast and is then closed straight
        // away.
        Robolectric.buildActivity(PlayBackActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy();
        assertEquals("没有回放数据", ShadowToast.getTextOfLatestToast());
        // what the download leaves: the media list, the file of each clip under its key, the key
        JSONArray data = new JSONArray();
        JSONObject names = new JSONObject();
        // Each byte of a clip file is shifted by this key, and the same key is stored in the
        // .qxcconfig file below, so the player can only play the file by reversing the shift with
        // that stored key.
        int key = 37;
        for (int i = 0; i < 2; i++) {
            String url = "http://" + System.getProperty(HostSetting.PROPERTY) + "/vod/line1/" + classId + "/" + i + ".mp4";
            JSONObject clip = new JSONObject();
            clip.put("cdn_url", url);
            clip.put("duration", 5);
            data.add(clip);
            // The name map points each clip URL to the file name of its clip inside the class
            // folder.
            names.put(url, String.valueOf(i));
            byte[] bytes = "not a real movie".getBytes("UTF-8");
            for (int b = 0; b < bytes.length; b++) {
                bytes[b] += key;
            }
            new File(path, classId).mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(path + "/" + classId, String.valueOf(i)))) {
                out.write(bytes);
            }
        }
        JSONObject list = new JSONObject();
        list.put("title", "Athens recorded");
        list.put("data", data);
        // The media list and the name map are stored under keys built from the class id.
        XYPreference.addCustomAppProfile(classId + "-mediajson", list.toJSONString());
        XYPreference.addCustomAppProfile(classId + "-mediamap", names.toJSONString());
        HashMap<String, String> keyMap = new HashMap<>();
        keyMap.put("encrykey", String.valueOf(key));
        FileUtil.writeObjToFile(keyMap, path + "/" + classId + "/.qxcconfig");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so playback has to come from the files and the preferences.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        PlayBackActivity.playLocal(home, classId, path);
        ActivityController<PlayBackActivity> local = Robolectric.buildActivity(PlayBackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        VideoPlayer player = local.get().findViewById(R.id.main_video_player);
        idle(100);
        // the clip is read from its file through the key
        assertTrue(player.isPlaying());
        assertTrue(media.getDataSource().equals(DataSource.toDataSource("MediaDataSource")));
        // The title view holds the title followed by further text after two spaces, so only the
        // part before them is compared.
        assertEquals("Athens recorded", ((TextView) local.get().findViewById(R.id.pb_title)).getText().toString().trim().split("  ")[0]);
        // Moves past the 5000 ms of the first clip; the player must still be playing, now on the
        // second clip.
        idle(5000);
        assertTrue(player.isPlaying());
        local.pause().stop().destroy();
    }

    @Test
    public void aSecondLoginOfTheSameUserClosesThePlayback() throws Exception {
        ActivityController<PlayBackActivity> playback = playOnLine();
        waitFor(() -> playing(clip(0)));
        // a device closed before its server list came never logs in
        Connection closed = new Connection(student.nick, StubData.issueToken(student, lesson, 0).token);
        closed.connect();
        closed.close();
        // About 2 s, with real-time sleeps, for the stub server to react to the closed connection;
        // the playback must still be running afterwards.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(playback.get().isFinishing());
        Connection otherDevice = null;
        long end = System.currentTimeMillis() + 10000;
        // Opens a new connection for the same user roughly once a second until the playback closes
        // or 10 s pass, closing the previous one each time so that only one extra connection is
        // open.
        while (!playback.get().isFinishing() && System.currentTimeMillis() < end) {
            if (otherDevice != null) {
                otherDevice.close();
            }
            otherDevice = new Connection(student.nick, StubData.issueToken(student, lesson, 0).token);
            otherDevice.connect();
            for (int i = 0; i < 50 && !playback.get().isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }
        otherDevice.close();
        assertTrue(playback.get().isFinishing());
        assertEquals("您已登录另外一台设备", ShadowToast.getTextOfLatestToast());
        playback.pause().stop().destroy();
    }

    @Test
    public void withoutBackgroundOrMobilePlayItResumesOnReturnAndAsksOnTheMobileNetwork() throws Exception {
        XYPreference.addCustomAppProfile(lesson.id + "_play_progress", "");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches with explicit play parameters instead of a token and name; the booleans are
        // passed as they stand and the test depends on the network prompt they lead to.
        PlayBackActivity.playOnLine(home, new QXCPlayParams("", StubData.issueToken(student, lesson, 0).token, lesson.id,
                student.nick, false, null, null, "#40000000", false, false, false));
        ActivityController<PlayBackActivity> playback = Robolectric.buildActivity(PlayBackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        VideoPlayer player = playback.get().findViewById(R.id.main_video_player);
        waitFor(() -> playing(clip(0)));
        // a first play with no saved progress: once its start task ran, the next play watches the
        // network, which is Robolectric's mobile one
        idle(1200);
        // Pausing the activity pauses the player, and resuming it restarts play.
        playback.pause();
        assertTrue(player.isPaused());
        playback.resume();
        assertTrue(player.isPlaying());
        // Runs the network check that the resumed play posted; the prompt shows and holds the
        // player paused until a button is pressed.
        idle(10);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否允许移动网络播放", ((TextView) ask.findViewById(R.id.confirm_title_tv)).getText().toString());
        assertTrue(ask.isShowing() && player.isPaused());
        // Pressing the left button closes the prompt and play starts again.
        ask.findViewById(R.id.confirm_left_tv).performClick();
        assertFalse(ask.isShowing());
        assertTrue(player.isPlaying());
        playback.pause().stop().destroy();
    }

    @Test
    public void progressIsReportedWhateverTheDecimalSeparator() throws Exception {
        long now = System.currentTimeMillis();
        final StubData.Lesson other = StubData.addLesson(lesson.course, "Sparta", now - 7200000, now - 3600000);
        Locale locale = Locale.getDefault();
        // The German locale writes 0.25 as 0,25, so the report must still reach the server in a
        // form it reads; the old default is restored in the finally block so later tests run in
        // their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ApiUtils.reportData(StubData.issueToken(student, other, 0).token, 0.25f, 3000);
        } finally {
            Locale.setDefault(locale);
        }
        // The stub server keeps reported progress under the student id and the lesson id joined by
        // a bar.
        waitFor(() -> Long.valueOf(3000).equals(StubData.VOD_PROGRESS.get(student.id + "|" + other.id)));
    }
}
