/*
 * Clears a view's animation as soon as that animation ends, so the view is left in its plain
 * state. Start and repeat events are ignored.
 */
package com.melridex.mbsmap;

import android.view.animation.Animation;
import android.widget.ImageView;

final class ClearAnimationListener implements Animation.AnimationListener {
	private final ImageView view;

	ClearAnimationListener(TileLayer map, ImageView aView) {
		view = aView;
	}

	@Override
	public final void onAnimationEnd(Animation a) {
		view.clearAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation a) {
	}

	@Override
	public final void onAnimationStart(Animation a) {
	}
}
