/*
 * One success call and one failure call per floor list load, both keyed by the same tag.
 */
package com.melridex.mbsmap;

/**
 * Told by SingletonFloorManager, on the main thread, when a mall's floor list has loaded or
 * failed; tag is the mall id.
 */
public interface FloorDataUpdatedCallback {
    void onFloorDataUpdateSucess(String tag);

    void onFloorDataUpdateFailure(String tag);
}
