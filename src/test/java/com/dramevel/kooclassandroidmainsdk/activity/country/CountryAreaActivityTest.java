package com.dramevel.kooclassandroidmainsdk.activity.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.dramevel.kooclassandroidmainsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountryAreaActivityTest {

    @Test
    public void theChosenAreaComesBackAsItsDiallingCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        CountryAreaActivity picker = Robolectric.buildActivity(CountryAreaActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.country_recycler);
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getChildCount() < 2) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(list.getChildCount() >= 2);
        list.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(852, shadowOf(picker).getResultIntent().getIntExtra(CountryAreaActivity.KEY_CODE, 0));
    }
}
