package com.melridex.mbsmap;

/**
 * Both get the tag of the map download that ended: the map name and tile version.
 */
public abstract interface IndoorMapDataListener {
    public abstract void onIndoorMapDataUpdateFailure(String tag);

    public abstract void onIndoorMapDataUpdateSucess(String tag);
}
