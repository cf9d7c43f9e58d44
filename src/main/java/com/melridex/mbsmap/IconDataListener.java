/*
 * Callback for the end of an icon set request, carrying a success flag.
 */
package com.melridex.mbsmap;

/**
 * Told by MapController when an icon set request ends. getClassTag names the kind of listener.
 */
interface IconDataListener {
    void onIconDataUpdate(boolean success);

    int getClassTag();
}
