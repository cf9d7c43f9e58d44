package com.melridex.mbsmap;

/**
 * Both get the tag of the map download that ended: the map name and tile version.
 */
public interface IndoorMapDataListener {
    void onIndoorMapDataUpdateFailure(String tag);

    void onIndoorMapDataUpdateSucess(String tag);
}
