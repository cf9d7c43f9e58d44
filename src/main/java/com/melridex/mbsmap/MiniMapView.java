/*
 * Draws a quarter-width overview of the map. setMapData stores scaled copies of the layer's
 * polygons, and onDraw strokes them together with a red viewport rectangle and a black frame. The
 * viewport follows the main map through onPan and onZoom, while MiniMapTouchListener drags it and
 * reports back through MapViewport. The view and its touch listener share viewportRect, scale and
 * the touch start fields.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

public final class MiniMapView extends View implements MapGestureCallback
{
	/**
	 * Minimap pixels per map pixel. For example, mapWidth 800 and scaledMapWidth 1600 give 0.125,
	 * a content width of 200 and a viewport 100 wide.
	 */
	float scale;
	float touchSlop;
	RectF viewportRect;
	private Paint paint;
	float contentWidth;
	float contentHeight;
	private int mapWidth;
	private int mapHeight;
	float touchStartX;
	float touchStartY;
	public MapViewport listener;
	private OnTouchListener touchListener; // touch events
	private ArrayList scaledItems; // scaled copies of the VectorShapes in MbsMapLayer.polygons

	public MiniMapView(Context context, int mapWidth, int mapHeight, float scaledMapWidth, float heightWidthRatio, MapViewport listener)
	{
		super(context);
		this.touchSlop = 0.5f;
		this.viewportRect = null;
		this.paint = null;
		this.contentWidth = 0.0f;
		this.contentHeight = 0.0f;
		this.listener = null;
		this.touchListener = new MiniMapTouchListener(this);
		this.setBackgroundColor(Color.argb(153, 255, 255, 255));
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.scale = this.mapWidth * 0.25f / scaledMapWidth;
		this.contentWidth = this.mapWidth * 0.25f;
		this.contentHeight = this.contentWidth * heightWidthRatio / scaledMapWidth;
		this.viewportRect = new RectF(0.0f, 0.0f, this.mapWidth * this.scale, this.mapHeight * this.scale);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.STROKE);
		if (listener != null)
		{
			this.listener = listener;
			PointF origin = listener.getOrigin();
			// The negated origin, scaled, becomes the viewport's top-left. onPan and onZoom use
			// the same mapping, and the touch listener reverses it.
			this.viewportRect.offsetTo(-origin.x * this.scale, -origin.y * this.scale);
		}
		this.bringToFront();
		this.setOnTouchListener(this.touchListener);
	}

	/**
	 * Returns a copy enlarged to at least 55 pixels per side as a touch target, leaving the input
	 * unchanged. For example, width 15 moves left back by 20 and sets right to left plus 55, with
	 * left floored at 0.
	 */
	static RectF clampRect(RectF r)
	{
		float dv;
		RectF rectF = new RectF(r);
		if (rectF.width() <= 55.0f)
		{
			dv = (55.0f - rectF.width()) / 2.0f;
			rectF.left -= dv;
			if (rectF.left < 0.0f)
			{
				rectF.left = 0.0f;
			}
			rectF.right = rectF.left + 55.0f;
		}
		if (rectF.height() <= 55.0f)
		{
			dv = (55.0f - rectF.height()) / 2.0f;
			rectF.bottom -= dv;
			if (rectF.bottom < 0.0f)
			{
				rectF.bottom = 0.0f;
			}
			rectF.bottom += 55.0f;
		}
		return rectF;
	}

	@Override
	public final void onPan(float x, float y)
	{
		x = -x * this.scale;
		y = -y * this.scale;
		float width = this.viewportRect.right - this.viewportRect.left;
		float height = this.viewportRect.bottom - this.viewportRect.top;
		// The move is applied only when the new top-left lies strictly inside the content with
		// room for the whole viewport; otherwise the rectangle stays where it was.
		if (y < this.contentHeight - height && y > 0.0f && x > 0.0f && x < this.contentWidth - width)
		{
			this.viewportRect.offsetTo(x, y);
			this.invalidate();
		}
	}

	@Override
	public final void onZoom(float offsetX, float offsetY, float scaledMapWidth)
	{
		// Uses the same formula as the constructor, then places the viewport at the negated offset.
		this.scale = this.mapWidth * 0.25f / scaledMapWidth;
		this.viewportRect.left = -offsetX * this.scale;
		this.viewportRect.top = -offsetY * this.scale;
		this.viewportRect.right = this.viewportRect.left + (this.mapWidth * this.scale);
		this.viewportRect.bottom = this.viewportRect.top + (this.mapHeight * this.scale);
		this.invalidate();
	}

	public final void setMapData(MbsMapLayer model)
	{
		// Each call appends new copies to scaledItems without clearing earlier ones, and a layer
		// with no polygons leaves them untouched.
		if (model.polygons == null || model.polygons.size() <= 0) return;
		if (this.scaledItems == null) this.scaledItems = new ArrayList();
		// Scale from layer coordinates to the quarter-width content, applied to each shape's path
		// and to the bounds parsed from its iconUrl.
		float scale = (this.mapWidth * 0.25f) / model.mapWidth;
		for (Object o : model.polygons)
		{
			VectorShape shape = (VectorShape) o;
			VectorShape newShape = new VectorShape(shape);
			newShape.rebuildPath(scale);
			newShape.boundsRect = MapUtils.parseRect(shape.iconUrl, scale);
			this.scaledItems.add(newShape);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setColor(Color.GRAY);
		if (this.scaledItems != null)
		{
			for (Object o : this.scaledItems)
			{
				VectorShape shape = (VectorShape) o;
				canvas.drawPath(shape.path, this.paint);
			}
		}
		this.paint.setColor(Color.RED);
		canvas.drawRect(this.viewportRect, this.paint);
		this.paint.setColor(Color.BLACK);
		canvas.drawRect(0.0f, 0.0f, this.contentWidth - 1.0f, this.contentHeight - 1.0f, this.paint);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Requests the content size and lets resolveSize fit it to the parent's measure specs.
		this.setMeasuredDimension(resolveSize((int) this.contentWidth, widthMeasureSpec), resolveSize((int) this.contentHeight, heightMeasureSpec));
	}
}
