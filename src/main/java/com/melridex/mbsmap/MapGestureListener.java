/*
 * Turns taps on a MapFloorView into map actions. A double tap zooms in about the tapped point; a
 * single tap hit-tests the press position and updates selection, highlights and the callout. Both
 * do nothing while the view's inputLocked flag is set. The work goes through static helpers and
 * fields on MapFloorView, so the view is the only state this class holds.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Iterator;

final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private MapFloorView mapView;

    MapGestureListener(MapFloorView mapFloorView) {
        this.mapView = mapFloorView;
    }

    public final boolean onDoubleTap(MotionEvent me) {
        if (!this.mapView.inputLocked) {
            // Asks MapFloorView for a 1.5x step within its zoom limits; a result of 0 or less
            // means no zoom, and the tap is still consumed.
            float scaleFactor = MapFloorView.clampZoomIn(this.mapView, 1.5f, false);
            if (scaleFactor > 0.0F) {
                PointF center = new PointF(me.getX(0), me.getY(0));
                MapFloorView.zoomViewAt(this.mapView, scaleFactor, center);
            }
        }
        return true;
    }

    public final boolean onSingleTapUp(MotionEvent me) {
        int x;
        int y;
        boolean res;
        if (this.mapView.inputLocked) {
            res = true;
        } else {
            if (me.getPointerCount() == 1 && !MapFloorView.shouldBlockScroll(this.mapView)) {
                // Uses the press position stored in downX/downY, not this up event, minus the
                // content offset to turn screen coordinates into map coordinates.
                x = this.mapView.downX - this.mapView.contentOffsetX;
                y = this.mapView.downY - this.mapView.contentOffsetY;
                switch (this.mapView.hitTest(x, y)) {
                    // Empty area: the current selection moves into previousFeature; a tap with
                    // nothing selected clears previousFeature as well. The parent view must be an
                    // MBSIndoorMapView.
                    case 0:
                        ((MBSIndoorMapView) this.mapView.getParent()).onEmptyAreaTap();
                        this.mapView.clearHighlights();
                        if (this.mapView.mapModel.selectedFeature != null) {
                            this.mapView.mapModel.previousFeature = this.mapView.mapModel.selectedFeature;
                            this.mapView.mapModel.selectedFeature = null;
                        } else if (this.mapView.mapModel.previousFeature != null) {
                            this.mapView.mapModel.previousFeature = null;
                        }
                        return true;
                    // Hit on something that needs no action here; the tap is only consumed.
                    case 1:
                        return true;
                    case 2:
                        switch (this.mapView.mapModel.selectedFeature.pointCount) {
                            case 1:
                                MapFloorView.resetNoOverlap(this.mapView, false);
                                // Old highlights are cleared only when a different feature was
                                // selected before, so tapping the same feature again keeps them.
                                if (this.mapView.mapModel.previousFeature != null && this.mapView.mapModel.previousFeature.featureId != this.mapView.mapModel.selectedFeature.featureId) {
                                    this.mapView.clearHighlights();
                                }
                                this.mapView.highlightPaths.clear();
                                // An unlabeled feature is highlighted by itself; a labeled one
                                // highlights every route polygon with the same label, each added
                                // as the last child.
                                if (this.mapView.mapModel.selectedFeature.label == null || this.mapView.mapModel.selectedFeature.label.length() <= 0) {
                                    MapFloorView.addHighlightView(this.mapView, this.mapView.mapModel.selectedFeature, this.mapView.getChildCount());
                                } else {
                                    Iterator iterator = this.mapView.mapModel.routePolygons.iterator();
                                    while (iterator.hasNext()) {
                                        VectorShape polygon = (VectorShape) iterator.next();
                                        if (polygon.label.equals(this.mapView.mapModel.selectedFeature.label)) {
                                            MapFloorView.addHighlightView(this.mapView, polygon, this.mapView.getChildCount());
                                        }
                                    }
                                }
                                this.mapView.updateCallout();
                                MapFloorView.clampPosition(this.mapView, false, false);
                                break;
                            case 2:
                                this.mapView.selectArea(this.mapView.mapModel.selectedFeature);
                                this.mapView.updateCallout();
                                MapFloorView.clampPosition(this.mapView, false, false);
                                break;
                            case 3:
                                MapFloorView.resetNoOverlap(this.mapView, false);
                                this.mapView.updateCallout();
                                MapFloorView.clampPosition(this.mapView, false, false);
                                break;
                            case 4:
                                MapFloorView.resetNoOverlap(this.mapView, false);
                                this.mapView.updateCallout();
                                MapFloorView.clampPosition(this.mapView, false, false);
                                break;
                            case 5:
                                MapFloorView.resetNoOverlap(this.mapView, false);
                                break;
                            default:
                                break;
                        }
                        return true;
                }
            }

            // Multi-pointer taps, blocked scrolling and other hitTest results end here: the
            // position is clamped and the default handler decides the return value.
            MapFloorView.clampPosition(this.mapView, false, false);

            res = super.onSingleTapUp(me);
        }
        return res;
    }
}
