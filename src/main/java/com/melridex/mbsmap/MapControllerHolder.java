/*
 * Holds one MapController, created when this holder class is first initialized.
 */
package com.melridex.mbsmap;

final class MapControllerHolder {
    static final MapController mapController = new MapController();
}
