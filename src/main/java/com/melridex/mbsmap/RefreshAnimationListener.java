/*
 * Refreshes the map view's overlays once an animation ends; start and repeat events are ignored,
 * so nothing runs while the animation is in progress.
 */
package com.melridex.mbsmap;

import android.view.animation.Animation;

final class RefreshAnimationListener implements Animation.AnimationListener {
    private MapFloorView mapView;

    RefreshAnimationListener(MapFloorView mapView) {
        this.mapView = mapView;
    }

    public final void onAnimationEnd(Animation a) {
        this.mapView.refreshOverlays();
    }

    public final void onAnimationRepeat(Animation arg0) {
    }

    public final void onAnimationStart(Animation a) {
    }
}
