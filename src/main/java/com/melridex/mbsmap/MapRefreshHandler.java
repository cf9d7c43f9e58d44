package com.melridex.mbsmap;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MapRefreshHandler extends Handler {

	private MapFloorView floorView;

	MapRefreshHandler(MapFloorView controller) {
		floorView = controller;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		// Refreshes the focused overlay only if it is visible or mid-refresh (zoomLevel not -1),
		// and larger than the view in width or height.
		case 123:
			if (floorView.focusedOverlay != null
					&& ((floorView.focusedOverlay.getVisibility() == View.VISIBLE) || (floorView.focusedOverlay.zoomLevel != -1))
					&& ((floorView.focusedOverlay.getWidth() > floorView.viewWidth) || (floorView.focusedOverlay.getHeight() > floorView.viewHeight))) {
				floorView.renderSequence++;
				floorView.focusedOverlay.zoomLevel++;
				floorView.focusedOverlay.loadTiles();
			}
			break;

		default:
			break;
		}
	}
}
