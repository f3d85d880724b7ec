package com.xy.updaterapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.utils.UpdateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DownloadRoutes;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void theVersionCheckOffersANewerVersionAndNothingForAnOlderOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemUtils.setUserType(SystemUtils.STUDENT);
        int running = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DownloadRoutes.publishVersion(DownloadRoutes.STU_UPDATE, running - 1, "0.9-old", "older");
        int reads = DownloadRoutes.versionReads(DownloadRoutes.STU_UPDATE);
        UpdateUtils.checkVersion(activity);
        long end = System.currentTimeMillis() + 10000;
        while (DownloadRoutes.versionReads(DownloadRoutes.STU_UPDATE) == reads && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        DownloadRoutes.publishVersion(DownloadRoutes.STU_UPDATE, running + 1, "9.9-new", "what is new");
        UpdateUtils.checkVersion(activity);
        end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getShownDialogs().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog offer = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(String.valueOf(Shadows.shadowOf(offer).getTitle()).contains("9.9-new"));
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("what is new"));
        assertTrue(offer.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }
}
