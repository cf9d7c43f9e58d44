package com.melridex.mbsmap;

/**
 * Success gets the update's version. Failure gets the failure message or the version, depending on
 * the path that reported it.
 */
public abstract interface IndoorMapDataListener {
    public abstract void onIndoorMapDataUpdateFailure(String time);

    public abstract void onIndoorMapDataUpdateSucess(String time);
}
