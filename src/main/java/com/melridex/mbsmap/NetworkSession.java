/*
 * Static home of one CookieJar shared by the whole process; the private constructor blocks
 * instances.
 */
package com.melridex.mbsmap;

/**
 * Holds the cookie jar shared by every request the SDK makes.
 */
final class NetworkSession {
    static final CookieJar cookieJar = new CookieJar();

    private NetworkSession() {
    }
}
