/*
 * The init call stores everything in static fields read across the package; getRootDir builds the
 * cache folder from them on demand.
 */
package com.melridex.mbsmap;

import android.content.Context;

import java.io.File;

/**
 * SDK set-up: the application context, the client credentials that buy the access token, and the
 * folder (under the app's cache directory) that holds downloaded pages.
 */
public final class MBSOperations {
    static Context appContext;
    static String clientId;
    static String clientSecret;
    static String rootPath;

    private MBSOperations() {
    }

    public static void initMapCtlWithAppContext(Context context, String clientId, String clientSecret, String rootPath) {
        // The application context is kept when there is one, so a passed activity is not held.
        MBSOperations.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MBSOperations.clientId = clientId;
        MBSOperations.clientSecret = clientSecret;
        MBSOperations.rootPath = rootPath;
    }

    /**
     * Folder for cached pages; relative page names are resolved against it. Before set-up it uses
     * the context MBSActivity gave the cookie jar.
     */
    static File getRootDir() {
        Context context = appContext != null ? appContext : NetworkSession.cookieJar.context;
        // Without any context the JVM temporary folder is used.
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, rootPath != null ? rootPath : MapConstants.APP_NAME);
        // Called on every lookup; an existing folder is kept and the result is not checked.
        dir.mkdirs();
        return dir;
    }
}
