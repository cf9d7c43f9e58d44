package com.melridex.mbsmap;

final class DrawFloorTask implements Runnable {

	private MBSIndoorMapView mapView;
	private int drawRequestId;

	DrawFloorTask(MBSIndoorMapView mapView) {
		this.mapView = mapView;
		// The request id at construction time; run() compares it with the view's current id to
		// detect newer requests.
		this.drawRequestId = mapView.drawRequestId;
	}

	// Skips the redraw when a newer draw request was made after this task was created
	@Override
	public final void run() {
		if (this.drawRequestId != this.mapView.drawRequestId) {
			return;
		} else {
			this.mapView.kickOffDrawCurrentFloor();
			return;
		}
	}
}
