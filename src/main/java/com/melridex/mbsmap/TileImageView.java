/*
 * Image view sized from the floor view's content size and zoom rather than from its parent's
 * layout bounds. It can release its bitmap on demand.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

final class TileImageView extends ImageView {
	Bitmap bitmap = null;
	private MapFloorView map;

	public TileImageView(Context context, MapFloorView aMap) {
		super(context);
		map = aMap;
		setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
	}

	protected final void release() {
		clearAnimation();
		// The bitmap is detached from the view before it is recycled, so the view never draws a
		// recycled bitmap.
		this.setImageBitmap(null);
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed) {
			// Content of 1000×800 at zoom 0.5 gives a 500×400 frame, applied only when the layout
			// bounds change.
			int width = (int) (map.contentWidth * map.zoomScale);
			int height = (int) (map.contentHeight * map.zoomScale);
			setFrame(0, 0, width, height);
		}
	}
}
