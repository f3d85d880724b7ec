package com.dramevel.kooclassandroidmainsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dramevel.kooclassandroidmainsdk.activity.login.LoginActivity;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubserver.StubServers;

/**
 * The start command (README): the stand-ins on loopback, the app launched from its launcher as
 * Android starts it, the main looper run until the screen settles; prints the screen it reaches
 * (activity and visible texts) and writes its picture to target/start-screen.png (drawn by
 * Robolectric's native graphics when -Drobolectric.graphicsMode=NATIVE is given; the suite runs
 * it in the default mode, in the one sandbox all tests share with the stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void aFreshStartShowsTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoManager.getInstance().clean();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(StartuPageActivity.class, launch).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                end = System.currentTimeMillis() + 1000;
            }
            Thread.sleep(20);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        for (TextView text : RoomsTest.all(root, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                texts.append("\n  ").append(text.getText());
            }
        }
        System.out.println("Screen: " + screen.getClass().getName() + texts);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        assertEquals(LoginActivity.class, screen.getClass());
    }
}
