/*
 * Keeps one cookie per name in an insertion-ordered map guarded by the jar's lock. init reloads
 * the saved preference entries through CookieParser. addCookie stores or deletes a cookie by name
 * and mirrors the change into preferences. getCookieHeader writes out the live cookies in map
 * order. init replaces the map, so cookies added before it are dropped.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookies the map server sets, sent back with every later request. Cookies that carry an expiry
 * are kept in the app's preferences once init has run; session cookies live in memory only.
 */
final class CookieJar {
    private static final String PREFS = "mbs_cookies";

    /**
     * Keyed by cookie name. A LinkedHashMap keeps the first arrival's position when a name is
     * replaced, so the header order stays stable.
     */
    private Map<String, CookieParser> store;
    private SharedPreferences prefs;
    /** The application context given to init. */
    Context context;

    /** Null until init has run. */
    synchronized Object cookieStore() {
        return store;
    }

    synchronized void init(Context context) {
        this.context = context;
        store = new LinkedHashMap<String, CookieParser>();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            CookieParser cookie = new CookieParser();
            cookie.parse(String.valueOf(entry.getValue()));
            // Saved entries are in the Set-Cookie form that addCookie writes. Entries with no
            // name, or that have since expired, are not put into the map.
            if (cookie.name != null && !cookie.isExpired(System.currentTimeMillis())) {
                store.put(cookie.name, cookie);
            }
        }
    }

    /** "a=1; b=2" of the cookies still valid, or null when there are none. */
    synchronized String getCookieHeader() {
        if (store == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        StringBuilder header = new StringBuilder();
        // Expired cookies are pruned while the header is built: with a=1 live and b=2 expired, the
        // result is "a=1" and b leaves the map.
        for (Iterator<CookieParser> it = store.values().iterator(); it.hasNext();) {
            CookieParser cookie = it.next();
            if (cookie.isExpired(now)) {
                it.remove();
                continue;
            }
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.name).append('=').append(cookie.value);
        }
        return header.length() == 0 ? null : header.toString();
    }

    synchronized void addCookie(CookieParser cookie) {
        if (cookie == null || cookie.name == null || cookie.name.length() == 0) {
            return;
        }
        // Before init the map is created here and prefs is still null, so these cookies live in
        // memory only.
        if (store == null) {
            store = new LinkedHashMap<String, CookieParser>();
        }
        boolean expired = cookie.isExpired(System.currentTimeMillis());
        // A cookie that arrives already expired, such as one with Max-Age=0, deletes its name.
        if (expired) {
            store.remove(cookie.name);
        } else {
            store.put(cookie.name, cookie);
        }
        if (prefs != null) {
            // Session cookies are removed from preferences too, so init does not reload an older
            // persistent value of that name.
            if (expired || cookie.expires == -1) {
                prefs.edit().remove(cookie.name).apply();
            } else {
                // The remaining lifetime is written as whole seconds of Max-Age, which
                // CookieParser turns back into an expiry when init reads it.
                prefs.edit().putString(cookie.name, cookie.name + "=" + cookie.value + "; Path=" + cookie.path
                        + "; Max-Age=" + (cookie.expires - System.currentTimeMillis()) / 1000L).apply();
            }
        }
    }
}
