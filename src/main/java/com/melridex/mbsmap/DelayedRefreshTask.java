/*
 * Runnable that, unless a pinch is in progress, calls MapFloorView.clampPosition with the view's
 * drag flag.
 */
package com.melridex.mbsmap;

final class DelayedRefreshTask implements Runnable {

	private MapFloorView floorView;

	DelayedRefreshTask(MapFloorView controller) {
		floorView = controller;
	}

	@Override
	public final void run() {
		if (!floorView.pinching) {
			MapFloorView.clampPosition(floorView, true, floorView.hasDragged);
		}
	}

}
