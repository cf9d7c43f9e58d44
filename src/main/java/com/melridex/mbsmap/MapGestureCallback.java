package com.melridex.mbsmap;

/**
 * Both report the map's content offset (the screen position of its top-left corner); zoom also
 * reports the map's width at the new zoom.
 */
public interface MapGestureCallback {
    void onPan(float offsetX, float offsetY);

    void onZoom(float offsetX, float offsetY, float scaledMapWidth);
}
