/*
 * Checks that PersistentCookieStore keeps cookies beyond one instance. One store saves a login
 * response's cookie, and a fresh store on the same application returns it for another path on that
 * host. After clear(), a further new store returns none.
 */
package com.dramevel.kooclassandroidcommonmodule.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dramevel.kooclassandroidcommonmodule.net.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void sessionCookiesSurviveANewStoreUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        HttpUrl url = HttpUrl.get("http://127.0.0.1:18080/api/v1/login");
        new PersistentCookieStore(app).saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "session=abc; Max-Age=3600; Path=/")));

        PersistentCookieStore again = new PersistentCookieStore(app);
        assertEquals("abc", again.loadForRequest(HttpUrl.get("http://127.0.0.1:18080/api/v1/user-info")).get(0).value());

        again.clear();
        assertTrue(new PersistentCookieStore(app).loadForRequest(url).isEmpty());
    }
}
