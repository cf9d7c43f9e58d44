/*
 * Tracks one view's animation on a MapFloorView: zoomLimitReached is set when it starts and
 * cleared when it ends. At the end it shows and fades in a hidden focused overlay and syncs that
 * overlay's zoomLevel to renderSequence. In noOverlap mode, for any view other than floorImage, it
 * then sets zoomLevel to -1, overriding the sync, and turns off the auto callout offset. Last it
 * clears the animation and refreshes the overlays.
 */
package com.melridex.mbsmap;

import android.view.View;
import android.view.animation.Animation;

final class ViewAnimationListener implements Animation.AnimationListener {
   private MapFloorView mapView;
   private final View view;

   ViewAnimationListener(MapFloorView mapFloorView, View view) {
      this.mapView = mapFloorView;
      this.view = view;
   }

   public final void onAnimationEnd(Animation anim) {
      if (this.mapView.focusedOverlay != null && this.mapView.focusedOverlay.getVisibility() != View.VISIBLE) {
         this.mapView.focusedOverlay.setVisibility(View.VISIBLE);
         MapFloorView.fadeIn(this.mapView, this.mapView.focusedOverlay);
      }

      if (this.mapView.focusedOverlay != null && this.mapView.focusedOverlay.zoomLevel != this.mapView.renderSequence.intValue()) {
         this.mapView.focusedOverlay.zoomLevel = this.mapView.renderSequence.intValue();
      }

      if (this.mapView.noOverlap && this.view != this.mapView.floorImage) {
         if (this.mapView.focusedOverlay != null) {
            this.mapView.focusedOverlay.zoomLevel = -1;
         }
         this.mapView.setAutoCalloutOffset(false);
      }

      this.mapView.zoomLimitReached = false;
      if (this.view != null) {
         this.view.clearAnimation();
      }

      this.mapView.refreshOverlays();
   }

   public final void onAnimationRepeat(Animation anim) {
   }

   public final void onAnimationStart(Animation anim) {
      this.mapView.zoomLimitReached = true;
   }
}
