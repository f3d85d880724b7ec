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

import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidmainsdk.activity.login.LoginActivity;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubData;
import stubserver.StubServers;

/**
 * The start command (README): the stand-ins on loopback, the app launched from its launcher as
 * Android starts it, the main looper run until the screen settles; prints the screen it reaches
 * (activity and visible texts) and writes its picture to target/ (drawn by Robolectric's native
 * graphics when -Drobolectric.graphicsMode=NATIVE is given; the suite runs it in the default
 * mode, in the one sandbox all tests share with the stand-ins). The app is the student's or the
 * teacher's as the build's app.user.type made its manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screens end as Android ends them, so the tabs' polls stop before the next test class. */
    @After
    public void endScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Launches the app and follows the screens it opens until it settles; prints and draws the last one. */
    private static Activity launch(String picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screens.add(Robolectric.buildActivity(StartuPageActivity.class, launch).setup());
        Activity screen = screens.get(0).get();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup());
                screen = screens.get(screens.size() - 1).get();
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + picture);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        return screen;
    }

    @Test
    public void aFreshStartShowsTheLoginScreen() throws Exception {
        UserInfoManager.getInstance().clean();
        assertEquals(LoginActivity.class, launch("start-screen.png").getClass());
    }

    @Test
    public void aSessionSavedBeforeARestartOpensTheTabsOfTheAppsUser() throws Exception {
        int userType = SystemUtils.getUserType();
        StubData.User user = StubData.addUser("133" + System.nanoTime() % 100000000, "pw", "Saved User", userType);
        ShellScreensTest.signIn(user, "pw");
        // The process starts anew: the session is read back from where the last one kept it.
        RestClient.init(RuntimeEnvironment.getApplication());
        Activity screen = launch("start-saved-session.png");
        assertEquals(userType == SystemUtils.TEACHER ? TeaTabMainActivity.class : StuTabMainActivity.class, screen.getClass());
    }
}
