/*
 * Lets MiniMapView push a new map offset and read the map's current origin.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;

public interface MapViewport
{
	void setOffset(float x, float y);
	PointF getOrigin();
}
