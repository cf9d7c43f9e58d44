package com.melridex.mbsmap;

/**
 * Pan reports deltas; zoom reports the scale and its centre point.
 */
public interface MapGestureCallback {
    void onPan(float dX, float dY);

    void onZoom(float scale, float centerX, float centerY);
}
