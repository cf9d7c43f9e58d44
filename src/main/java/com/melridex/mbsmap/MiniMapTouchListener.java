/*
 * Drags the minimap's viewport rectangle. A press inside the enlarged viewport area records the
 * start point. Each move then shifts the rectangle within the content bounds and reports the
 * matching map offset to the view's MapViewport listener.
 */
package com.melridex.mbsmap;

import android.view.MotionEvent;
import android.view.View;

final class MiniMapTouchListener implements View.OnTouchListener
{
	private MiniMapView view;

	MiniMapTouchListener(MiniMapView view)
	{
		this.view = view;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		boolean update;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if (MiniMapView.clampRect(this.view.viewportRect).contains(event.getX(), event.getY()))
				{
					this.view.touchStartX = event.getX();
					this.view.touchStartY = event.getY();
				}
				else
				{
					// -1 marks a press outside the viewport, so the moves that follow are
					// rejected.
					this.view.touchStartX = -1.0f;
					this.view.touchStartY = -1.0f;
				}
			break;
			case MotionEvent.ACTION_MOVE:
				if (this.view.touchStartX < 0.0f || this.view.touchStartY < 0.0f) return false;
				float dx = event.getX() - this.view.touchStartX;
				float dy = event.getY() - this.view.touchStartY;
				// The delta is clamped so the rectangle keeps a one-pixel margin inside the
				// content. For example, left 5 with dx -10 becomes dx -4, leaving left at 1.
				if (dx < 0.0f && this.view.viewportRect.left + dx <= 0.0f)
				{
					dx = -this.view.viewportRect.left + 1.0f;
				}
				if (dy < 0.0f && this.view.viewportRect.top + dy <= 0.0f)
				{
					dy = -this.view.viewportRect.top + 1.0f;
				}
				if (dx > 0.0f && this.view.viewportRect.right + dx >= this.view.contentWidth)
				{
					dx = this.view.contentWidth - this.view.viewportRect.right - 1.0f;
				}
				if (dy > 0.0f && this.view.viewportRect.bottom + dy >= this.view.contentHeight)
				{
					dy = this.view.contentHeight - this.view.viewportRect.bottom - 1.0f;
				}
				update = false;
				// Both axes must exceed touchSlop, so a purely horizontal or vertical drag leaves
				// the rectangle and the start point unchanged.
				if (Math.abs(dx) > this.view.touchSlop && Math.abs(dy) > this.view.touchSlop)
				{
					this.view.touchStartX = event.getX();
					this.view.viewportRect.left += dx;
					this.view.viewportRect.right += dx;
					this.view.touchStartY = event.getY();
					this.view.viewportRect.top += dy;
					this.view.viewportRect.bottom += dy;
					update = true;
				}
				if (update && this.view.listener != null)
				{
					// Dividing by scale converts minimap pixels back to a map offset, negated to
					// match the constructor's offsetTo.
					this.view.listener.setOffset(-this.view.viewportRect.left / this.view.scale, -this.view.viewportRect.top / this.view.scale);
					this.view.invalidate();
				}
			break;
		}
		return true;
	}
}
