/*
 * Passes the app context, client credentials and map service URL straight to the map library's
 * MBSOperations initializer.
 */
package com.brirolia.flyairport.airportmap;

import android.content.Context;

import com.melridex.mbsmap.MBSOperations;

public class MBSPublicOperations {

    public static void initMapCtlWithAppContext(Context c, String clientId, String clientSecret, String mapOnlineUrl) {
        MBSOperations.initMapCtlWithAppContext(c, clientId, clientSecret, mapOnlineUrl);
    }
}
