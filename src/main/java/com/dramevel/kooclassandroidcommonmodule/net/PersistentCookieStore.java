/*
 * Keeps okhttp cookies in a map in memory and writes the whole map to SharedPreferences after each
 * change, so the constructor can rebuild it when the process starts again. Each stored entry holds
 * a url made from the cookie's domain and path, a newline, and the cookie's own text. The
 * constructor parses those entries back with okhttp's Cookie.parse. All the public methods are
 * synchronized and share the one map.
 */
package com.dramevel.kooclassandroidcommonmodule.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The session cookies of RestClient, kept in SharedPreferences so a session outlives the process;
 * clear() forgets them all (sign-out).
 */
public class PersistentCookieStore implements CookieJar {

    private static final String PREFS = "rest_cookies";
    private static final String KEY = "cookies";

    private final SharedPreferences prefs;
    /** Keyed by name, domain and path, as a server replaces a cookie. */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored entries come back as a set, so the map's insertion order after a restart does
        // not follow the order the cookies arrived in.
        for (String line : prefs.getStringSet(KEY, new HashSet<String>())) {
            int split = line.indexOf('\n');
            HttpUrl url = HttpUrl.parse(line.substring(0, split));
            // An entry whose url or cookie text does not parse gives null and is left out.
            Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(split + 1));
            if (cookie != null) {
                cookies.put(key(cookie), cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            // A cookie with the same name, domain and path as one already held replaces it.
            cookies.put(key(cookie), cookie);
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Iterating over a copy lets expired cookies be removed during the loop. They leave the
        // map only; the stored set keeps them until the next save().
        for (Cookie cookie : new ArrayList<>(cookies.values())) {
            if (cookie.expiresAt() < now) {
                cookies.remove(key(cookie));
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    public synchronized void clear() {
        cookies.clear();
        save();
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private void save() {
        Set<String> lines = new HashSet<>();
        for (Cookie cookie : cookies.values()) {
            // The newline is the separator that the constructor splits each entry on. apply()
            // below writes asynchronously.
            lines.add("http://" + cookie.domain() + cookie.path() + "\n" + cookie.toString());
        }
        prefs.edit().putStringSet(KEY, lines).apply();
    }
}
