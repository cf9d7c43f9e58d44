/*
 * Renders a vector indoor map into Android bitmaps, either as one tile or as the whole map, at a
 * scale clamped between minScale and maxScale. Shapes sit in separate lists by role. Before
 * drawing, updateGeometry rescales their paths and integer bounds to the requested scale and
 * records the map name, version and scale, so a repeat render in the same state skips that work.
 * drawLayers then paints the lists in a fixed order, later lists on top, using the paints that
 * initPaints must create before any render or theme call. A static read/write lock shared by every
 * instance guards rendering, selectFeature tracks the current and previous selection, and download
 * fetches map data through a connection that reports to this layer's callback.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MbsMapLayer
{
	/**
	 * Stroked with a 10-on, 10-off dash, and only when drawLayers runs with prepare set; paths are
	 * rebuilt with the other lists.
	 */
	protected ArrayList dashedPolygons;
	/**
	 * Only the labels of these shapes are drawn, never their paths, and only when prepare is set;
	 * a shape with a null boundsRect is drawn without culling.
	 */
	protected ArrayList markerPolygons;
	/**
	 * Shapes drawn as icons centred on their anchors; updateGeometry gives them square bounds
	 * instead of parsing iconUrl.
	 */
	protected ArrayList labelPolygons;
	protected ArrayList routePolygons;
	/**
	 * Base shapes, filled and stroked first so that every other list lands on top of them.
	 */
	protected ArrayList polygons;
	/**
	 * Filled with circlePaint in a fixed opaque orange that drawLayers sets just before the loop.
	 */
	protected ArrayList highlightPolygons;
	protected ArrayList hoverPolygons;

	/**
	 * Drawn with both highlight paints, above the highlight list and below hover and route shapes.
	 */
	protected ArrayList selectedPolygons;

	/**
	 * Two scales closer than this count as equal in the cache check, so 1.0004 and 1.0 reuse the
	 * same geometry.
	 */
	private static float TOLERANCE = 0.001f;
	/**
	 * Used only in layer modes 256 and 512. Element 0 fixes the shared label size and baseline,
	 * but the drawing loop starts at index 1.
	 */
	protected ArrayList cityPolygons;
	/**
	 * Scratch list, reused across renders, holding icons that match the selected feature so they
	 * can be drawn after the rest; cleared at the start of each icon pass.
	 */
	private ArrayList tempPolygons = null;

	/**
	 * Mode 256 only; each title is drawn at the centre of its bounds, with no shape.
	 */
	protected ArrayList pointPolygons;

	/**
	 * Mode 256 only; drawn with the route paints and labelled like routes.
	 */
	protected ArrayList townPolygons;

	/**
	 * Mode 256 only; filled with the hover paint and titled at the centre.
	 */
	protected ArrayList sidePolygons;

	/**
	 * Mode 256 only; drawn as filled circles whose diameter is the bounds width. Element 0 fixes
	 * the secondary label size.
	 */
	protected ArrayList circlePolygons;
	/**
	 * Created on first use by addOverlay; each added listener is appended, duplicates included.
	 */
	ArrayList overlays = null;

	/**
	 * Together with tileVersion, a render request's IndoorPoi must carry this name as its title,
	 * or the render returns null; also part of the geometry cache key.
	 */
	String mapName = null;
	String tileVersion = null;

	/**
	 * Prefix of the downloaded file path and argument to the download URL; setCacheDir ignores
	 * null.
	 */
	private String cacheDir = null;
	
	/**
	 * Unscaled map size; renders multiply it by the clamped scale to get pixel limits, and
	 * renderRegion refuses a size of zero or less.
	 */
	protected int mapWidth;

	protected int mapHeight;

	/**
	 * Selects which extra lists are drawn and searched: 256 uses city, point, town, side and
	 * circle shapes; 512 only cities; 1 and 32 none of those.
	 */
	int layerMode = 1;

	/**
	 * Both limits clamp every render scale and form the denominator (maxScale - minScale) of the
	 * stroke, label-size and label-scale interpolations.
	 */
	protected float maxScale = 4.3f;
	protected float minScale = 0.4f;
	protected float strokeScale = 1.0f;

	/**
	 * Stroke width runs linearly from the minimum at scale 0 toward the maximum, as computed at
	 * the end of updateGeometry.
	 */
	private float maxStrokeWidth = 4.0f;
	private float minStrokeWidth = 0.5f;

	/**
	 * Range of the icon scale returned by getLabelScale.
	 */
	private float maxLabelScale = 0.9f;
	private float minLabelScale = 0.2f;

	/**
	 * fitTextSize starts between these sizes and gives up below half the minimum.
	 */
	private float maxLabelSize = 18f;
	private float minLabelSize = 5f;

	/**
	 * Padding above and below a rotated label, rounded up, applied only once the map scale exceeds
	 * half of maxScale.
	 */
	private float iconPadding = 5.3f;

	private Paint labelBackgroundPaint;
	private Paint polygonFillPaint;
	private Paint selectedFillPaint;
	private Paint highlightFillPaint;
	private Paint highlightStrokePaint;

	private Paint routeFillPaint;
	private Paint routeStrokePaint;

	private Paint polygonStrokePaint;
	private Paint textPaint;
	private Paint iconPaint;
	private Paint labelTextPaint;
	private Paint circlePaint;

	/**
	 * Label text colour; drawLayers puts it back on labelTextPaint after the circle labels switch
	 * it to white.
	 */
	private int labelColor;

	/**
	 * Colours captured by initPaints so that applyDayTheme can undo applyDefaultTheme.
	 */
	private int defaultFillColor, defaultStrokeColor, defaultTextColor, defaultAccentColor;
	/**
	 * Fitted from the first city shape in updateGeometry and reused for every city label in
	 * drawLayers; showLabels turns off when the text leaves under 0.2 px of spare height.
	 */
	private float labelSize;
	private float labelBaseline;
	private boolean showLabels;
	/**
	 * Same as the city label fields, but fitted from the first circle shape.
	 */
	private float secondaryLabelSize;
	private float secondaryLabelBaseline;
	private boolean showSecondaryLabels;
	
	/**
	 * Static, so one lock covers every layer. Any number of renders can hold the read lock
	 * together, while whoever holds writeLock shuts out renders in all layers.
	 */
	private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock readLock = lock.readLock();
	static final Lock writeLock = lock.writeLock();
	/**
	 * Cache key reused as a plain holder: title keeps the map name, subtitle the tile version and
	 * score the scale of the last geometry rebuild; null forces a rebuild.
	 */
	private IndoorPoi cachedState = null;
	/**
	 * Set while selectFeature searches; a call made during that time returns 0 at once.
	 */
	private boolean selectBusy;
	/**
	 * Handed to every download connection; release unregisters it from the controller and nulls
	 * it.
	 */
	private MapDataUpdateCallback callback = new MapDataUpdateCallback(this);
	/**
	 * Current selection; the icon pass draws icons whose description equals its description last,
	 * and on the label background paint.
	 */
	VectorShape selectedFeature = null;
	/**
	 * Selection that was replaced most recently; kept only when a previous selection existed.
	 */
	VectorShape previousFeature = null;
	boolean initialized = false;
	PointF origin;
	private float density;
	boolean needsRedraw;

	/**
	 * The defaults are multiplied by density first. A positive minscale or maxscale passed here
	 * replaces the scaled value and is used as given, while setMinScale and setMaxScale multiply
	 * their argument by density. A null tileVersion becomes "1".
	 */
	public MbsMapLayer(String mapName,String tileVersion,float density,float minscale,float maxscale,float strokescale)
	{
		// With density 2, for example, maxLabelSize becomes 36 and maxScale becomes 8.6, unless a
		// positive maxscale replaces it.
		this.density=density;
		maxLabelSize*=density;
		minLabelSize*=density;
		maxScale*=density;
		minScale*=density;
		maxLabelScale*=density;
		minLabelScale*=density;
		maxStrokeWidth*=density;
		minStrokeWidth*=density;
		iconPadding*=density;
		if(minscale>0)minScale=minscale;
		if(maxscale>0)maxScale=maxscale;
		if(strokescale>0)strokeScale=strokescale;
		this.mapName = mapName;
		this.tileVersion = tileVersion;
		if(this.tileVersion==null)this.tileVersion="1";
	}
	
	/**
	 * Returns a text size for which the text fits the width of rect, or -1 when rect or text is
	 * null or no size down to half of minLabelSize fits. The start size grows linearly with scale.
	 * With density 1 and scale 2 it is 13 * 2 / 3.9 + 5 ≈ 11.67. The loop then drops it by 1 per
	 * step until the measured width fits. The paint passed in is left at the last size tried.
	 */
	private float fitTextSize(RectF rect, String text, Paint paint, float scale) {
		float size = -1;
		if (rect != null && text != null) {
			if (paint == null) {

				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setTextSize(maxLabelSize);
			}
			float width = rect.width();
			// The range is divided by (maxScale - minScale), but scale is not offset by minScale,
			// so at scale minScale the size is already above minLabelSize.
			size = ((maxLabelSize - minLabelSize) * scale) / (maxScale - minScale) + minLabelSize;
			paint.setTextSize(size);

			float measureSize = paint.measureText(text);

			// Shrinking stops at the first size that fits, or once the size falls below half of
			// minLabelSize, whichever comes first.
			while (size >= minLabelSize/2 && width < measureSize) {

				size -= 1;

				paint.setTextSize(size);

				measureSize = paint.measureText(text);
			}
			
			// Text made only of ASCII letters gets one size smaller; the checks below still use
			// the width measured before this drop.
			if (text.matches("[a-zA-Z]+"))
				size -= 1;
			
			// Still too wide, or shrunk past the floor, means the label is not drawn; -1 tells
			// callers to skip it.
			if (width < measureSize) {
				size = -1;
			} else if (size < minLabelSize/2) {
				size = -1;
			} 
		}
		return size;
	}

	/**
	 * Draws the controller's icon layer named by the feature's description, centred on its anchor.
	 * With cedeCache set the icon is always requested with a true flag. Otherwise, with density 1
	 * and maxScale 4.3, nothing is drawn below scale 4.3 / 8 ≈ 0.54, and the flag is true only
	 * from scale √4.3 ≈ 2.07. The strokeWidth argument takes no part.
	 */
	private void drawIcon(VectorShape feature, float strokeWidth, float scale, float mapScale, Canvas canvas,
			Paint paint, boolean cedeCache) {
		MapController controller = MapControllerHolder.mapController;
		MapLayer layer = null;
		if (cedeCache) {
			layer = controller.getLayer(feature.description, true);
		} else {
			if (mapScale >= this.maxScale / (8 * density)) {
				layer = controller.getLayer(feature.description, mapScale >= Math.sqrt(this.maxScale));
			}
		}

		if (layer != null) {

			// Per-unit factor for drawLayer. For example, bounds width 20, scale 0.5 and
			// layer.size 40 give 0.25. Half of layer.size times that factor is 5, half of the 10
			// px drawn width, and it is subtracted so the anchor ends up in the middle.
			float finalWidth = feature.bounds.width() * scale / layer.size;

			PointF position = new PointF(feature.anchor.x * mapScale - ((layer.size / 2) * finalWidth), feature.anchor.y
					* mapScale - ((layer.size / 2) * finalWidth));

			MapUtils.drawLayer(layer, position, finalWidth, canvas, iconPaint, paint);
		}
	}

	/**
	 * Draws the label fitted into the feature's scaled bounds. The feature's strokeWidth field is
	 * read here as a rotation angle in radians: 0 draws plain centred text, and any other value
	 * draws the text into a bitmap and rotates it. Labels drawn with cedeCache false use a third
	 * of the fitted size.
	 */
	private void drawLabel(VectorShape feature, Canvas canvas, float mapScale, boolean cedeCache) {
		if (feature.label == null || feature.label.length() == 0 || feature.bounds == null)
			return;
		RectF bounds = new RectF(feature.bounds.left * mapScale, feature.bounds.top * mapScale, feature.bounds.right
				* mapScale, feature.bounds.bottom * mapScale);
		Paint paint = new Paint(labelTextPaint);
		float textSize = fitTextSize(bounds, feature.label, paint, mapScale);
		if (!cedeCache){
			// A -1 from fitTextSize stays negative after the division, so the check below still
			// drops it.
			textSize /= 3;
		}
		// Zero or negative covers both a label that does not fit and a size that falls to 0 after
		// the division.
		if (textSize <= 0)
			return;
		paint.setTextSize(textSize);
		String text = feature.label;

		paint.setTextAlign(Align.CENTER);
		FontMetrics metrics = paint.getFontMetrics();

		if (feature.strokeWidth == 0.0f) {
			// Centres the text vertically. With bounds height 40, ascent -12 and descent 3, the
			// spare space is (40 - 15) / 2 = 12.5, so the baseline sits 15.5 px above the bottom.
			float diff = (bounds.height() - (Math.abs(metrics.ascent) + Math.abs(metrics.descent))) / 2.0f;
			float baseline = diff + metrics.descent;

			canvas.drawText(text, bounds.centerX(), bounds.bottom - baseline, paint);
		} else {
			// the label is rotated by the shape's angle, so it is drawn into its own bitmap first
			Rect textBounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), textBounds);
			int labelHeight = textBounds.height();
			// Pads the text box vertically so the rotation does not clip it: ceil(iconPadding) px
			// when zoomed past half of maxScale (6 px at density 1), otherwise 4 px. The box keeps
			// its padded size from here on.
			textBounds.top = textBounds.top - (((mapScale > (this.maxScale / 2))) ? (int) (Math.ceil(this.iconPadding)) : 4);
			textBounds.bottom = textBounds.bottom + (((mapScale > (this.maxScale / 2))) ? (int) (Math.ceil(this.iconPadding)) : 4);
			// Radians to degrees; 0.5 rad gives about 28.6°. The matrix rotates by the negative,
			// i.e. opposite to the stored angle.
			Float angle = (float) (feature.strokeWidth * 180 / Math.PI);
			Matrix m = new Matrix();
			m.setRotate(-angle, (bounds.width() / 2.0f) - (textBounds.width() / 2), textBounds.height());
			Bitmap bitmap = null;
			// Text whose bounds are empty, such as spaces only, produces no bitmap and so draws
			// nothing.
			if (text != null && textBounds != null && !textBounds.isEmpty()) {
				int tempWidth = textBounds.width();
				int tempHeight = textBounds.height();
				bitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
				if (bitmap != null) {
					Canvas cv = new Canvas(bitmap);
					float tempLeft = tempWidth / 2;
					// Horizontal centre of the box, baseline half the text height below the
					// vertical centre; the paint is centre-aligned, so x is the text's midpoint.
					float tempTop = tempHeight / 2 + labelHeight / 2;
					cv.drawText(text, tempLeft, tempTop, paint);
				}
			}
			if (bitmap != null && textBounds.width() > 0 && textBounds.height() > 0) {
				// Creating the bitmap through the matrix yields a rotated copy sized to the
				// rotated content; the unrotated source is recycled at once.
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, textBounds.width(), textBounds.height(), m, true);
				bitmap.recycle();
				if (rotatedBitmap != null) {
					float countX = (bounds.width() / 2.0f);
					float countY = (bounds.height() / 2.0f);
					float xShift = 0;
					float yShift = 0;
					// Both branches turn a point half a box away from the bounds centre by the
					// angle to find the offset from the bounds' bottom-left corner. They differ
					// only in which half-extents they add or subtract; a zero angle never gets
					// here.
					if (feature.strokeWidth < 0) {
						float rotateLeft = countX - (textBounds.width() / 2);
						float rotateTop = countY - (textBounds.height() / 2);
						float rotateRight = countX - (textBounds.width() / 2);
						float rotateBottom = countY + (textBounds.height() / 2);
						xShift = (float) ((rotateLeft * Math.cos(-feature.strokeWidth)) + (rotateTop * Math
								.sin(-feature.strokeWidth)));
						yShift = (float) ((rotateRight * -Math.sin(-feature.strokeWidth)) + (rotateBottom * Math
								.cos(-feature.strokeWidth)));
						canvas.drawBitmap(rotatedBitmap, bounds.left + xShift, bounds.bottom - yShift, paint);
					} else {
						if (feature.strokeWidth > 0) {
							float rotateLeft = countX - (textBounds.width() / 2);
							float rotateTop = countY + (textBounds.height() / 2);
							float rotateRight = countX + (textBounds.width() / 2);
							float rotateBottom = countY + (textBounds.height() / 2);
							xShift = (float) ((rotateLeft * Math.cos(-feature.strokeWidth)) + (rotateTop * Math
									.sin(-feature.strokeWidth)));
							yShift = (float) ((rotateRight * -Math.sin(-feature.strokeWidth)) + (rotateBottom * Math
									.cos(-feature.strokeWidth)));
							canvas.drawBitmap(rotatedBitmap, bounds.left + xShift, bounds.bottom - yShift, paint);
						}
					}
					// The rotated bitmap is freed right after drawing; nothing keeps it.
					rotatedBitmap.recycle();
				}
			}
		}
	}

	/**
	 * Paints every list in order, so later lists land on top. With prepare set, each shape whose
	 * boundsRect misses rect is skipped, and the dashed, marker, layer-mode and icon passes also
	 * run. With prepare unset only the first five lists are drawn, rect is never read, and route
	 * labels shrink to a third of the fitted size. boundsRect values come from updateGeometry, so
	 * it must run first at the same scale.
	 */
	private void drawLayers(boolean prepare, Canvas canvas, Rect rect, float scale) {
		if (this.polygons != null) {
			for (VectorShape feature : (ArrayList<VectorShape>) this.polygons) {
				if (prepare && !Rect.intersects(feature.boundsRect, rect)) {
					continue;
				}
				canvas.drawPath(feature.path, this.polygonFillPaint);
				canvas.drawPath(feature.path, this.polygonStrokePaint);
			}
		}
		if (this.highlightPolygons != null) {
			// circlePaint is shared with the circle shapes, so each pass sets its own colour
			// before use.
			circlePaint.setColor(Color.argb(255, 255, 211, 155));
			for (VectorShape feature : (ArrayList<VectorShape>) this.highlightPolygons) {
				if (prepare && !Rect.intersects(feature.boundsRect, rect)) {
					continue;
				}
				canvas.drawPath(feature.path, this.circlePaint);
			}
		}

		if (this.selectedPolygons != null) {
			for (VectorShape feature : (ArrayList<VectorShape>) this.selectedPolygons) {
				if (prepare && !Rect.intersects(feature.boundsRect, rect)) {
					continue;
				}
				canvas.drawPath(feature.path, this.highlightFillPaint);
				canvas.drawPath(feature.path, this.highlightStrokePaint);
			}
		}

		if (this.hoverPolygons != null) {
			for (VectorShape feature : (ArrayList<VectorShape>) this.hoverPolygons) {
				if (prepare && !Rect.intersects(feature.boundsRect, rect)) {
					continue;
				}
				canvas.drawPath(feature.path, this.selectedFillPaint);
			}

		}

		if (this.routePolygons != null) {
			// labelTextPaint is shared, and an earlier pass may have left another colour on it.
			this.labelTextPaint.setColor(this.labelColor);
			for (VectorShape feature : (ArrayList<VectorShape>) this.routePolygons) {
				if (prepare && !Rect.intersects(feature.boundsRect, rect)) {
					continue;
				}
				canvas.drawPath(feature.path, this.routeFillPaint);
				canvas.drawPath(feature.path, this.routeStrokePaint);
				this.drawLabel(feature, canvas, scale, prepare);
			}

		}

		/** draw dash line */
		if (prepare && this.dashedPolygons != null) {
			// 10 px dashes and 10 px gaps starting 5 px into the pattern; the effect is removed
			// after the loop so that later route strokes come out solid.
			PathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 5);
			this.routeStrokePaint.setPathEffect(effects);
			for (VectorShape feature : (ArrayList<VectorShape>) this.dashedPolygons) {
				canvas.drawPath(feature.path, this.routeStrokePaint);
			}
			this.routeStrokePaint.setPathEffect(null);
		}

		/** then we draw the labels and markers */
		if (prepare && this.markerPolygons != null) {
			this.labelTextPaint.setColor(this.labelColor);
			for (VectorShape feature : (ArrayList<VectorShape>) this.markerPolygons) {
				if (feature.boundsRect != null && (prepare && !Rect.intersects(feature.boundsRect, rect))) {
					continue;
				}
				this.drawLabel(feature, canvas, scale, prepare);
			}
		}

		if (prepare && (this.layerMode == 256
				|| this.layerMode == 512)) {

			if (this.cityPolygons != null && this.cityPolygons.size() > 0)
			{
				this.labelTextPaint.setColor(this.labelColor);
				RectF bounds = new RectF();
				this.labelTextPaint.setTextSize(this.labelSize);
				// Starts at index 1, so the city at index 0 gets its bounds and sets the label
				// size in updateGeometry but is never drawn here.
				for (int i = 1; i < this.cityPolygons.size(); i++) {
					VectorShape feature = (VectorShape) this.cityPolygons.get(i);

					if (Rect.intersects(feature.boundsRect, rect)) {
						bounds.left = feature.bounds.left * scale;
						bounds.top = feature.bounds.top * scale;
						bounds.right = feature.bounds.right * scale;
						bounds.bottom = feature.bounds.bottom * scale;
						// City bounds are outlined as plain rectangles with the route stroke
						// paint, not drawn as paths.
						canvas.drawRect(bounds, this.routeStrokePaint);

						if (this.showLabels) {
							// Every city label shares the size and baseline fitted to the first
							// city.
							canvas.drawText(feature.label, feature.bounds.centerX() * scale, feature.bounds.bottom
									* scale - this.labelBaseline, this.labelTextPaint);
						}
					}
				}
			}
			if (this.layerMode == 256) {
				if (this.pointPolygons != null && this.pointPolygons.size() > 0) {
					// A copy, so this pass keeps the colour and size labelTextPaint has right now.
					Paint pointPaint = new Paint(this.labelTextPaint);
					for (VectorShape feature : (ArrayList<VectorShape>) this.pointPolygons) {
						if (Rect.intersects(feature.boundsRect, rect)) {
							canvas.drawText(feature.title, feature.bounds.centerX()
									* scale, feature.bounds.centerY() * scale, pointPaint);

						}
					}

				}
				if (this.townPolygons != null && this.townPolygons.size() > 0) {
					for (VectorShape feature : (ArrayList<VectorShape>) this.townPolygons) {

						if (Rect.intersects(feature.boundsRect, rect)) {
							canvas.drawPath(feature.path, this.routeFillPaint);
							canvas.drawPath(feature.path, this.routeStrokePaint);
							this.drawLabel(feature, canvas, scale, prepare);
						}
					}

				}
				if (this.sidePolygons != null && this.sidePolygons.size() > 0) {
					Paint sidePaint = new Paint(this.labelTextPaint);
					for (VectorShape feature : (ArrayList<VectorShape>) this.sidePolygons) {

						if (Rect.intersects(feature.boundsRect, rect)) {
							canvas.drawPath(feature.path, this.selectedFillPaint);
							RectF bounds = new RectF(feature.bounds.left * scale, feature.bounds.top
									* scale, feature.bounds.right * scale, feature.bounds.bottom * scale);
							canvas.drawText(feature.title, bounds.centerX(), bounds.centerY(), sidePaint);
						}
					}
				}

				if (this.circlePolygons != null && this.circlePolygons.size() > 0) {
					// Translucent blue circles with white titles at the secondary size; the colour
					// is put back after the loop, but the text size stays at the secondary size
					// until the city pass sets it again.
					this.circlePaint.setColor(Color.argb(204, 55, 172, 226));
					this.labelTextPaint.setColor(Color.WHITE);
					this.labelTextPaint.setTextSize(this.secondaryLabelSize);
					for (VectorShape feature : (ArrayList<VectorShape>) this.circlePolygons) {

						if (Rect.intersects(feature.boundsRect, rect)) {
							RectF bounds = new RectF(feature.bounds.left * scale, feature.bounds.top
									* scale, feature.bounds.right * scale, feature.bounds.bottom * scale);
							canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, this.circlePaint);

							if (this.showSecondaryLabels) {
								canvas.drawText(feature.title, bounds.centerX(), bounds.bottom
										- this.secondaryLabelBaseline, this.labelTextPaint);
							}
						}
						
					}
					this.labelTextPaint.setColor(this.labelColor);
				}

			}
		}

		// Icons come last so they sit above every shape and label.
		if (prepare && this.labelPolygons != null) {
			if (this.tempPolygons == null) {
				this.tempPolygons = new ArrayList();
			}
			this.tempPolygons.clear();
			float markerScale = getLabelScale(scale);
			String uri = null;
			// Only a selection whose pointCount is 2 has its description used to pick icons that
			// are drawn last.
			if (selectedFeature != null && selectedFeature.pointCount == 2) {
				uri = selectedFeature.description;
			}
			// icons of the selected feature are drawn last, on top of the others
			for (VectorShape feature : (ArrayList<VectorShape>) this.labelPolygons) {
				if (Rect.intersects(feature.boundsRect, rect)) {
					if (uri != null && uri.equals(feature.description)) {
						this.tempPolygons.add(feature);
					} else {
						// Icons that are not selected use textPaint and the scale thresholds of
						// drawIcon, so they vanish when zoomed far out.
						drawIcon(feature, -1, markerScale, scale, canvas, this.textPaint, false);
					}
				}
			}
			for (VectorShape feature : (ArrayList<VectorShape>) this.tempPolygons) {
				// Selected icons skip those thresholds and use the label background paint, so they
				// stay visible and on top.
				if (feature != null)
					drawIcon(feature, -1, markerScale, scale, canvas, labelBackgroundPaint, true);
			}
		}
	}

	/**
	 * Skipped when the cached name, version and scale match. Otherwise every non-empty list gets
	 * its path rebuilt at mapScale and its culling rect recomputed, the label sizes are fitted
	 * again and the stroke width is reset. The cache is written only when at least one list had
	 * shapes, so an empty layer rebuilds on every render.
	 */
	private void updateGeometry(float mapScale) {

		// nothing to do while the cached map, version and scale still match
		if (this.cachedState != null && this.cachedState.title != null && this.cachedState.title.equals(this.mapName)
				&& this.cachedState.subtitle != null && this.cachedState.subtitle.equals(this.tileVersion)
				&& Math.abs(this.cachedState.score - mapScale) < TOLERANCE) {
			return;
		}

		boolean dirty = false;
		if (this.polygons != null && this.polygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.polygons) {
				feature.rebuildPath(mapScale);
				// drawLayers culls with boundsRect, so it must be rebuilt at the same scale as the
				// path or culling would use stale pixel bounds.
				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.highlightPolygons != null && this.highlightPolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.highlightPolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.selectedPolygons != null && this.selectedPolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.selectedPolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.hoverPolygons != null && this.hoverPolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.hoverPolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.routePolygons != null && this.routePolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.routePolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.markerPolygons != null && this.markerPolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.markerPolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}
		if (this.dashedPolygons != null && this.dashedPolygons.size() > 0) {
			dirty = true;
			for (VectorShape feature : (ArrayList<VectorShape>) this.dashedPolygons) {
				feature.rebuildPath(mapScale);

				feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
			}
		}

		if (this.labelPolygons != null && this.labelPolygons.size() > 0) {
			dirty = true;
			float markerScale = getLabelScale(mapScale);
			float xOffset = 0f;
			// Every icon gets a square of side 2 * xOffset around its scaled anchor. For example,
			// a first bounds width of 40 and markerScale 0.5 give xOffset 10. An anchor at (100,
			// 50) at scale 2 then gives the rect (190, 90, 210, 110).
			for (VectorShape feature : (ArrayList<VectorShape>) this.labelPolygons) {

				// The half-size comes from the first feature with a non-zero width and is then
				// shared by all icons.
				if (xOffset == 0f) {
					xOffset = (feature.bounds.width() * markerScale) / 2.0f;
				}

				feature.boundsRect = new Rect();
				feature.boundsRect.left = (int) ((feature.anchor.x * mapScale) - xOffset);
				feature.boundsRect.top = (int) ((feature.anchor.y * mapScale) - xOffset);
				feature.boundsRect.right = (int) ((feature.anchor.x * mapScale) + xOffset);
				feature.boundsRect.bottom = (int) ((feature.anchor.y * mapScale) + xOffset);
			}
		}

		if (this.layerMode == 512 || this.layerMode == 256) {
			if (this.cityPolygons != null && this.cityPolygons.size() > 0) {
				dirty = true;
				boolean match = false;
				for (VectorShape feature : (ArrayList<VectorShape>) this.cityPolygons) {
					// Casting to int truncates, so fractional edges move toward zero.
					feature.boundsRect = new Rect((int) (feature.bounds.left * mapScale),
							(int) (feature.bounds.top * mapScale), (int) (feature.bounds.right * mapScale),
							(int) (feature.bounds.bottom * mapScale));
					// Only the first city sizes the shared label; the rest get culling rects only.
					if (!match) {
						match = true;
						RectF bounds = new RectF();
						bounds.left = feature.bounds.left * mapScale;
						bounds.top = feature.bounds.top * mapScale;
						bounds.right = feature.bounds.right * mapScale;
						bounds.bottom = feature.bounds.bottom * mapScale;

						this.labelSize = fitTextSize(bounds, feature.label, this.labelTextPaint, mapScale);

						this.labelTextPaint.setTextSize(this.labelSize);
						FontMetrics metrics = this.labelTextPaint.getFontMetrics();
						float diff = (bounds.height() - (Math.abs(metrics.ascent) + Math.abs(metrics.descent))) / 2.0f;
						this.labelBaseline = diff + metrics.descent;

						// Less than 0.2 px of spare height above and below the fitted text hides
						// every city label.
						if (diff < 0.2f) {
							this.showLabels = false;
						} else {

							this.showLabels = true;
						}

					}
				}
			}

			if (this.layerMode == 256) {
				if (this.pointPolygons != null && this.pointPolygons.size() > 0) {
					dirty = true;
					for (VectorShape feature : (ArrayList<VectorShape>) this.pointPolygons) {
						feature.boundsRect = new Rect((int) (feature.bounds.left * mapScale),
								(int) (feature.bounds.top * mapScale), (int) (feature.bounds.right * mapScale),
								(int) (feature.bounds.bottom * mapScale));
					}
				}
				if (this.townPolygons != null && this.townPolygons.size() > 0) {
					dirty = true;
					for (VectorShape feature : (ArrayList<VectorShape>) this.townPolygons) {
						feature.rebuildPath(mapScale);

						feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
					}
				}
				if(this.sidePolygons != null && this.sidePolygons.size() > 0) {
					dirty = true;
					for (VectorShape feature : (ArrayList<VectorShape>) this.sidePolygons) {
						feature.rebuildPath(mapScale);

						feature.boundsRect = MapUtils.parseRect(feature.iconUrl, mapScale);
					}
				}

				// Same scheme as the cities, writing the secondary label fields instead.
				if (this.circlePolygons != null && this.circlePolygons.size() > 0) {
					dirty = true;
					boolean match = false;
					for (VectorShape feature : (ArrayList<VectorShape>) this.circlePolygons) {
						feature.boundsRect = new Rect((int) (feature.bounds.left * mapScale),
								(int) (feature.bounds.top * mapScale), (int) (feature.bounds.right * mapScale),
								(int) (feature.bounds.bottom * mapScale));
						if (!match) {
							match = true;
							RectF bounds = new RectF();
							bounds.left = feature.bounds.left * mapScale;
							bounds.top = feature.bounds.top * mapScale;
							bounds.right = feature.bounds.right * mapScale;
							bounds.bottom = feature.bounds.bottom * mapScale;

							this.secondaryLabelSize = fitTextSize(bounds, feature.label, this.labelTextPaint, mapScale);
							this.labelTextPaint.setTextSize(this.secondaryLabelSize);
							FontMetrics metrics = this.labelTextPaint.getFontMetrics();
							float diff = (bounds.height() - (Math.abs(metrics.ascent) + Math.abs(metrics.descent))) / 2.0f;
							this.secondaryLabelBaseline = diff + metrics.descent;
							if (diff < 0.2f) {
								this.showSecondaryLabels = false;
							} else {
								this.showSecondaryLabels = true;
							}
						}
					}
				}
			}
		}

		/** calculate the stroke width based on the map scale */
		float strokeWidth = this.minStrokeWidth + ((this.maxStrokeWidth - this.minStrokeWidth) * mapScale)
				/ (this.maxScale - this.minScale);
		// With density 1 at scale 2 the width is 0.5 + 3.5 * 2 / 3.9 ≈ 2.29. The three stroke
		// paints share it, and a cache hit returns before this point, so a change of stroke limits
		// shows only once name, version or scale changes.
		this.polygonStrokePaint.setStrokeWidth(strokeWidth);

		this.highlightStrokePaint.setStrokeWidth(strokeWidth);
		this.routeStrokePaint.setStrokeWidth(strokeWidth);

		// Recording the state only after real rebuilding means a render with nothing loaded never
		// marks the cache as valid.
		if (dirty) {
			if (this.cachedState == null)
				this.cachedState = new IndoorPoi();
			this.cachedState.title = this.mapName;
			this.cachedState.subtitle = this.tileVersion;
			this.cachedState.score = mapScale;
		}
	}

	/**
	 * Linear in scale over the maxScale - minScale span. With density 1 at scale 2 it gives 0.2 +
	 * 0.7 * 2 / 3.9 ≈ 0.56.
	 */
	final float getLabelScale(float scale) {
		return this.minLabelScale + ((this.maxLabelScale - this.minLabelScale) * scale) / (this.maxScale - this.minScale);
	}

	/**
	 * Returns 0 when busy, when the id is zero or negative, or when nothing matches; 1 when the
	 * feature is already selected; 2 when a new feature was selected. The cases fall through, so
	 * mode 256 searches side, point, city, icon and route shapes in that order. Mode 512 starts at
	 * cities, modes 1 and 32 search only icons and routes, and other modes find nothing.
	 */
	protected final int selectFeature(long featureId) {
		if (selectBusy || featureId <= 0)
			return 0;
		selectBusy = true;
		// Reselecting the same id leaves previousFeature unchanged.
		if (selectedFeature != null && selectedFeature.featureId == featureId) {
			selectBusy = false;
			return 1;
		}
		switch (this.layerMode) {
		case 256:
			if (sidePolygons != null) {
				for (VectorShape feature : (ArrayList<VectorShape>) this.sidePolygons) {
					if (feature.featureId == featureId) {
						// previousFeature is overwritten only when something was selected before,
						// so the first selection keeps the old value.
						if (selectedFeature != null)
							previousFeature = selectedFeature;
						selectedFeature = feature;
						selectBusy = false;
						return 2;

					}
				}
			}
			if (pointPolygons != null) {
				for (VectorShape feature : (ArrayList<VectorShape>) this.pointPolygons) {
					if (feature.featureId == featureId) {
						if (selectedFeature != null)
							previousFeature = selectedFeature;
						selectedFeature = feature;
						selectBusy = false;
						return 2;

					}
				}
			}
		case 512:
			if (cityPolygons != null) {
				for (VectorShape feature : (ArrayList<VectorShape>) this.cityPolygons) {
					if (feature.featureId == featureId) {
						if (selectedFeature != null)
							previousFeature = selectedFeature;
						selectedFeature = feature;
						selectBusy = false;
						return 2;

					}
				}
			}
		case 1:
		case 32:
			if (labelPolygons != null) {

				for (VectorShape feature : (ArrayList<VectorShape>) this.labelPolygons) {
					if (feature.featureId == featureId) {
						if (selectedFeature != null)
							previousFeature = selectedFeature;
						selectedFeature = feature;
						selectBusy = false;
						return 2;
					}
				}

			}
			if (routePolygons != null) {

				for (VectorShape feature : (ArrayList<VectorShape>) this.routePolygons) {
					if (feature.featureId == featureId) {
						if (selectedFeature != null)
							previousFeature = selectedFeature;
						selectedFeature = feature;
						selectBusy = false;
						return 2;
					}
				}

			}
		}
		selectBusy = false;
		return 0;
	}

	/**
	 * Renders tile (tileX, tileY) of a grid laid over the scaled map. Edge tiles are cut to the
	 * map and tiles past the edge return null. For example, tileSize 256, mapWidth 1000 and scale
	 * 0.5 give a 500 px wide map: tile 1 spans 256 to 500 and gets a 244 px bitmap, while tile 2
	 * would start at 512 and returns null.
	 */
	protected final synchronized Bitmap renderTile(int tileX, int tileY, int tileSize, float tileScale, IndoorPoi poi) {
		if (tileScale > this.maxScale)
			tileScale = this.maxScale;
		else if (tileScale < this.minScale)
			tileScale = this.minScale;

		// A request for another map name or tile version is refused, so tiles asked for before a
		// version change are not drawn with new data.
		if (poi == null || poi.subtitle == null || poi.title == null || !poi.title.equals(this.mapName)
				|| !poi.subtitle.equals(this.tileVersion)) {
			return null;
		}

		int right = tileX * tileSize + tileSize;
		int bottom = tileY * tileSize + tileSize;
		if (right > (this.mapWidth * tileScale)) {
			right = (int) (this.mapWidth * tileScale);
			if (right <= (tileX * tileSize)) {
				return null;
			}
		}

		if (bottom > (this.mapHeight * tileScale)) {
			bottom = (int) (this.mapHeight * tileScale);
			if (bottom <= (tileY * tileSize)) {
				return null;
			}
		}
		if (right < tileX * tileSize || bottom < tileY * tileSize) {
			return null;
		}

		// Tile rect in scaled map pixels; drawLayers culls shapes against it.
		Rect rect = new Rect((tileX * tileSize), (tileY * tileSize), right, bottom);

		Bitmap bitmap = Bitmap.createBitmap(right - (tileX * tileSize), bottom - (tileY * tileSize),
				Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return null;

		Canvas canvas = new Canvas(bitmap);

		// Shifts map coordinates so the tile's top-left corner lands at the bitmap origin.
		canvas.translate(-(tileX * tileSize), -(tileY * tileSize));
		// The static read lock is shared by all layers. Renders of different layers can run side by
		// side; only holders of writeLock are kept out. A layer renders one tile or region at a time,
		// as renderTile and renderRegion are synchronized.
		MbsMapLayer.readLock.lock();
		try {
			this.updateGeometry(tileScale);
			this.drawLayers(true, canvas, rect, tileScale);
		} finally {
			MbsMapLayer.readLock.unlock();
		}
		return bitmap;
	}

	/**
	 * Returns a displayWidth by displayHeight bitmap holding the icon of the first icon shape
	 * whose controller layer has the given name, drawn at the origin with scale as its size
	 * factor. The selected icon uses the label background paint, others the given paint. A null
	 * name, a scale of zero or less, or no match yields a blank bitmap. labelPolygons must not be
	 * null when name is set and scale is positive.
	 */
	public final Bitmap renderNamedFeature(int displayWidth, int displayHeight, String name, float scale, Paint paint) {
		Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return null;
		MapController controller = MapControllerHolder.mapController;
		MapLayer layer = null;
		Canvas canvas = new Canvas(bitmap);

		if (name != null && scale > 0) {

			for (VectorShape feature : (ArrayList<VectorShape>) this.labelPolygons) {
				layer = controller.getLayer(feature.description);

				if (layer != null && layer.name.equals(name)) {
					layer = MapControllerHolder.mapController.getLayer(feature.description);

					if (layer != null) {

						PointF position = new PointF(0.00f, 0.00f);
						if (selectedFeature != null && selectedFeature.pointCount == 2
								&& selectedFeature.description.equals(feature.description)) {
							MapUtils.drawLayer(layer, position, scale, canvas, this.iconPaint, this.labelBackgroundPaint);
						} else {
							MapUtils.drawLayer(layer, position, scale, canvas, this.iconPaint, paint);
						}
					}
					break;
				}

			}
		}
		return bitmap;
	}

	/**
	 * Renders the whole map at the clamped scale into one bitmap. For example, mapWidth 800 at
	 * scale 1.5 gives 1200 px. With prepare unset, rect is never read and may be null.
	 */
	public final synchronized Bitmap renderRegion(boolean prepare, float scale, IndoorPoi poi, Rect rect) {
		if (scale > this.maxScale)
			scale = this.maxScale;
		else if (scale < this.minScale)
			scale = this.minScale;

		Bitmap bitmap = null;

		if (poi == null || poi.subtitle == null || poi.title == null || !poi.title.equals(this.mapName)
				|| !poi.subtitle.equals(this.tileVersion) || this.mapWidth <= 0 || this.mapHeight <= 0) {
			return null;
		}

		bitmap = Bitmap.createBitmap((int) (this.mapWidth * scale), (int) (this.mapHeight * scale),
				Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return null;
		Canvas canvas = new Canvas(bitmap);
		MbsMapLayer.readLock.lock();
		try {
			this.updateGeometry(scale);
			this.drawLayers(prepare, canvas, rect, scale);
		} finally {
			MbsMapLayer.readLock.unlock();
		}
		return bitmap;
	}

	final Paint getLabelPaint() {
		return this.labelBackgroundPaint;
	}

	protected final String getTileVersion() {
		return this.tileVersion;
	}

	final void release() {
		MapControllerHolder.mapController.removeCallback(callback);
		this.callback = null;
	}

	/**
	 * Unlike the constructor argument, the value here is multiplied by density. Zero or less
	 * restores the default of 0.4 * density, and a cached geometry stays in use until name,
	 * version or scale changes.
	 */
	protected final void setMinScale(float minScale) {
		if (minScale > 0.0f)
			this.minScale = minScale * density;
		else
			this.minScale = 0.4f * density;

	}

	/**
	 * Multiplies by the density passed in, not by the layer's own density field.
	 */
	protected final void setStrokeWidths(float density, float maxStrokeWidth, float minStrokeWidth) {
		this.maxStrokeWidth = maxStrokeWidth * density;
		this.minStrokeWidth = minStrokeWidth * density;
	}

	/**
	 * Must run before any render or theme call, since those use these paints directly. The fill,
	 * stroke and text colours saved here let applyDayTheme restore them. circlePaint and
	 * labelTextPaint get no colour here; drawLayers sets theirs before use.
	 */
	protected final void initPaints(int polygonStrokeColor, int polygonFillColor, int highlightStrokeColor,
			int highlightFillColor, int selectedFillColor, int routeFillColor, int routeStrokeColor, int textFillColor,
			int textStrokeColor, int labelColor, int labelBackgroundColor) {

		this.defaultAccentColor = selectedFillColor;
		this.defaultFillColor = polygonFillColor;
		this.defaultStrokeColor = polygonStrokeColor;
		this.defaultTextColor = textFillColor;
		this.labelColor = labelColor;
		this.polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.polygonFillPaint.setStyle(Paint.Style.FILL);
		this.polygonFillPaint.setColor(polygonFillColor);

		this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.circlePaint.setStyle(Paint.Style.FILL);

		this.polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.polygonStrokePaint.setStyle(Paint.Style.STROKE);
		this.polygonStrokePaint.setColor(polygonStrokeColor);
		this.polygonStrokePaint.setStrokeJoin(Join.BEVEL);

		this.highlightFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.highlightFillPaint.setStyle(Paint.Style.FILL);
		this.highlightFillPaint.setColor(highlightFillColor);

		this.highlightStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.highlightStrokePaint.setStyle(Paint.Style.STROKE);
		this.highlightStrokePaint.setColor(highlightStrokeColor);
		this.highlightStrokePaint.setStrokeJoin(Join.BEVEL);

		this.selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.selectedFillPaint.setStyle(Paint.Style.FILL);
		this.selectedFillPaint.setColor(selectedFillColor);

		this.routeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.routeFillPaint.setStyle(Paint.Style.FILL);
		this.routeFillPaint.setColor(routeFillColor);

		this.routeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.routeStrokePaint.setStyle(Paint.Style.STROKE);
		this.routeStrokePaint.setColor(routeStrokeColor);
		this.routeStrokePaint.setStrokeJoin(Join.BEVEL);

		this.iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.iconPaint.setStyle(Paint.Style.FILL);
		this.iconPaint.setColor(textStrokeColor);
		this.iconPaint.setStrokeJoin(Join.BEVEL);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setColor(textFillColor);

		this.labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.labelBackgroundPaint.setStyle(Paint.Style.FILL);
		this.labelBackgroundPaint.setColor(labelBackgroundColor);

		this.labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.labelTextPaint.setAntiAlias(true);
		this.labelTextPaint.setStyle(Paint.Style.FILL);
		this.labelTextPaint.setStrokeWidth(1.0f);
		this.labelTextPaint.setTextAlign(Align.CENTER);
		this.labelTextPaint.setTypeface(Typeface.DEFAULT);

	}

	protected final void addOverlay(IndoorMapDataListener dataListener) {
		if (this.overlays == null) {
			this.overlays = new ArrayList();
		}

		this.overlays.add(dataListener);
	}

	/**
	 * Null is ignored, so the previous directory stays.
	 */
	protected final void setCacheDir(String dir) {
		if (dir != null)
			this.cacheDir = dir;
	}

	/**
	 * Empties every shape list but keeps the list objects and the selection fields. Dropping
	 * cachedState makes shapes added later get their paths and bounds built on the next render,
	 * even at the same name, version and scale.
	 */
	protected final void clearAll() {
		this.cachedState = null;

		if (this.polygons != null && this.polygons.size() > 0) {
			this.polygons.clear();
		}

		if (this.selectedPolygons != null && this.selectedPolygons.size() > 0) {
			this.selectedPolygons.clear();
		}

		if (this.hoverPolygons != null && this.hoverPolygons.size() > 0) {
			this.hoverPolygons.clear();
		}

		if (this.routePolygons != null && this.routePolygons.size() > 0) {
			this.routePolygons.clear();
		}

		if (this.markerPolygons != null && this.markerPolygons.size() > 0) {
			this.markerPolygons.clear();
		}

		if (this.labelPolygons != null && this.labelPolygons.size() > 0) {
			this.labelPolygons.clear();
		}
		if (this.highlightPolygons != null && this.highlightPolygons.size() > 0) {
			this.highlightPolygons.clear();
		}
		if (this.cityPolygons != null && this.cityPolygons.size() > 0) {
			this.cityPolygons.clear();
		}
		if (this.circlePolygons != null && this.circlePolygons.size() > 0) {
			this.circlePolygons.clear();
		}
		if (this.sidePolygons != null && this.sidePolygons.size() > 0) {
			this.sidePolygons.clear();
		}
		if (this.pointPolygons != null && this.pointPolygons.size() > 0) {
			this.pointPolygons.clear();
		}
		if (this.townPolygons != null && this.townPolygons.size() > 0) {
			this.townPolygons.clear();
		}
		if (this.dashedPolygons != null && this.dashedPolygons.size() > 0) {
			this.dashedPolygons.clear();
		}
	}

	/**
	 * Same rules as setMinScale: the argument is multiplied by density, and zero or less restores
	 * 4.3 * density.
	 */
	protected final void setMaxScale(float maxScale) {
		if (maxScale > 0.0f)
			this.maxScale = maxScale * density;
		else
			this.maxScale = 4.3f * density;

	}

	/**
	 * A changed version also invalidates the geometry cache and makes renders refuse IndoorPoi
	 * requests that carry the old version.
	 */
	protected final void setTileVersion(String tileVersion) {
		if (tileVersion != null) {
			this.tileVersion = tileVersion;
		}
	}

	final void applyDefaultTheme() {

		// Alpha 255 - 102 = 153. The route paints changed here are not among those applyDayTheme
		// restores.
		this.selectedFillPaint.setColor(Color.argb(255 - 102, 224, 213, 205));
		this.routeStrokePaint.setColor(Color.argb(255 - 102, 106, 128, 137));
		this.routeFillPaint.setColor(Color.argb(255 - 102, 115, 206, 231));
		this.polygonFillPaint.setColor(Color.argb(255 - 102, 247, 244, 235));
		this.polygonStrokePaint.setColor(Color.argb(255 - 102, 173, 109, 61));
		this.textPaint.setColor(Color.argb(255, 164, 137, 107));

	}

	/**
	 * Zero or less resets it to 1.
	 */
	protected final void setStrokeScale(float strokeScale) {
		if (strokeScale > 0.0f)
			this.strokeScale = strokeScale;
		else
			this.strokeScale = 1.0f;
	}

	/**
	 * Restores only the four paints whose colours initPaints saved.
	 */
	final void applyDayTheme() {
		this.selectedFillPaint.setColor(this.defaultAccentColor);
		this.polygonFillPaint.setColor(this.defaultFillColor);
		this.polygonStrokePaint.setColor(this.defaultStrokeColor);
		this.textPaint.setColor(this.defaultTextColor);
	}

	protected final void download() {
		// Results are reported to this layer's callback, so download must not be called after
		// release has nulled it.
		MBSConnection connection =new MBSConnection(this.callback);
		connection.setReturnType(MBSConnection.RETURN_FILE);
		// The timeout is 60 * 60 * 24 * 7 = 604800.
		connection.setCacheTimeOut(60*60*24*7);
		connection.setCheckServerTime(true);
		String url=MBSNetDataDownload.getDownloadUrl(this.cacheDir, this.mapName,this.tileVersion);
		// A map name and version such as "mall" and "1" give the tag "mall/1", which also names
		// the file under cacheDir, so each version is stored in its own file.
		String tag=this.mapName+"/"+this.tileVersion;
		connection.setTag(tag);
		connection.setPageFileName(this.cacheDir+"/"+tag);
		connection.asyncGet(url);
	}
}
