/*
 * Animation listener that detaches the animation from its target view when it ends. Start and
 * repeat need no action.
 */
package com.melridex.mbsmap;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends MapFloorView's fade-in of a re-shown overlay by detaching the animation from its target.
 */
final class FadeAnimationListener implements Animation.AnimationListener {
    private final View target;

    FadeAnimationListener(MapFloorView mapView, View target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        // Detaching the finished animation leaves target drawn with no animation attached.
        target.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }

    @Override
    public final void onAnimationStart(Animation a) {
    }
}
