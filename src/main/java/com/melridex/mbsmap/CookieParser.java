/*
 * Splits a Set-Cookie string on ';' and takes the first name=value pair as the cookie. From the
 * other parts it reads only Path, Max-Age and Expires. isExpired compares the result against a
 * clock value the caller passes in.
 */
package com.melridex.mbsmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One cookie read from a Set-Cookie header value, e.g. "sid=42; Path=/; Max-Age=3600".
 */
final class CookieParser {
    String name;
    String value;
    String path = "/";
    /** Expiry time in milliseconds; -1 for a session cookie. */
    long expires = -1;

    CookieParser() {
    }

    void parse(String header) {
        if (header == null) {
            return;
        }
        String[] parts = header.split(";");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            // Only the first '=' splits, so "a=b=c" gives name a and value "b=c". A part with no
            // '=' becomes a key with an empty value.
            String key = eq < 0 ? part : part.substring(0, eq).trim();
            String val = eq < 0 ? "" : part.substring(eq + 1).trim();
            if (i == 0) {
                name = key;
                value = val;
            } else if (key.equalsIgnoreCase("path")) {
                path = val;
            } else if (key.equalsIgnoreCase("max-age")) {
                try {
                    // For "sid=42; Path=/; Max-Age=3600" this gives now plus 3,600,000 ms.
                    expires = System.currentTimeMillis() + Long.parseLong(val) * 1000L;
                } catch (NumberFormatException e) {
                    // an unreadable age leaves the cookie a session cookie
                }
            } else if (key.equalsIgnoreCase("expires") && expires == -1) {
                // Locale.US lets English day and month names parse whatever the device's language.
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    expires = format.parse(val).getTime();
                } catch (ParseException e) {
                    // as above
                }
            }
        }
    }

    boolean isExpired(long now) {
        // Max-Age=0 sets expires to the parse time, so any later check finds the cookie expired.
        return expires != -1 && expires <= now;
    }
}
