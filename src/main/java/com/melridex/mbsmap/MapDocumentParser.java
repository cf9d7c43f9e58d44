/*
 * Fills an MbsMapLayer from an XML map document. parseDocument clears the layer and switches its
 * theme when the root's mode attribute changes. It then turns each item element into a VectorShape
 * and files it into one of the layer's lists by its type attribute, computing bounds and an anchor
 * point for the types that carry them. The parser registers itself as an icon data listener with
 * the MapController held in MapControllerHolder. dirty is raised when a theme change asks for an
 * icon reload or a label's icon is unavailable, and onIconDataUpdate clears it.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class MapDocumentParser implements IconDataListener
{
	/**
	 * True while icons requested by the last parse are pending; read through isDirty and reset
	 * only by onIconDataUpdate.
	 */
	private boolean dirty;
	MbsMapLayer model;

	public MapDocumentParser(MbsMapLayer model)
	{
		this.dirty = false;
		this.model = model;
	}

	/**
	 * Parses five comma-separated numbers (x, y, width, height, angle) with y as the bottom edge,
	 * so top lies height above it; the angle is returned unchanged, in radians. For example,
	 * "10,50,20,30,0" sets left 10, bottom 50, right 30 and top 20, and returns 0. Any field count
	 * other than five returns 0 and leaves out untouched, and a non-numeric field throws
	 * NumberFormatException.
	 */
	private static float parseRectRadians(String ruleString, RectF out) // out will be modified
	{
		float angle = 0.0f;
		if (ruleString == null) return angle;
		String[] strArray = ruleString.split(",");
		if (strArray == null || strArray.length != 5) return angle;
		if (out == null) out = new RectF();
		if (strArray[0] != null) out.left = Float.valueOf(strArray[0]);
		if (strArray[1] != null) out.bottom = (Float.valueOf(strArray[1]));
		if (strArray[2] != null) out.right = out.left + Float.valueOf(strArray[2]);
		if (strArray[3] != null) out.top = out.bottom - Float.valueOf(strArray[3]);
		if (strArray[4] != null) angle = Float.valueOf(strArray[4]);
		return angle;
	}

	/**
	 * Reads the same five fields, but with y as the top edge, so bottom lies height below it, and
	 * converts the angle to truncated whole degrees. For example, "10,20,30,40,0.5" gives left 10,
	 * top 20, right 40 and bottom 60, and 0.5*180/3.14, about 28.66, is returned as 28. The field
	 * count is not checked, so fewer than five fields throws ArrayIndexOutOfBoundsException.
	 */
	private static int parseRectDegrees(String ruleString, RectF out) // out will be modified
	{
		int angle = 0;
		if (ruleString == null) return angle;
		String[] strArray = ruleString.split(",");
		if (strArray == null) return angle;
		if (out == null) out = new RectF();
		if (strArray[0] != null) out.left = (Float.valueOf(strArray[0]));
		if (strArray[1] != null) out.top = (Float.valueOf(strArray[1]));
		if (strArray[2] != null) out.right = out.left + Float.valueOf(strArray[2]);
		if (strArray[3] != null) out.bottom = out.top + Float.valueOf(strArray[3]);
		// fifth value converted from radians to whole degrees
		if (strArray[4] != null) angle = ((int) ((Float.valueOf(strArray[4]) * (180.0f) / 3.14f)));
		return angle;
	}

	final boolean isDirty()
	{
		return this.dirty;
	}

	/**
	 * Returns false for a null document, a missing root, a null layer or any exception while
	 * parsing, including a non-numeric mode or id. Items filed before the exception stay in the
	 * layer.
	 */
	protected final boolean parseDocument(Document document)
	{
		if (document == null) return false;
		MapController instance = MapControllerHolder.mapController;
		// Registered before parsing so that a later icon reload can clear dirty through
		// onIconDataUpdate.
		instance.addIconDataListener(this, true);
		this.model.clearAll();
		try
		{
			Element root = document.getDocumentElement();
			if (root == null) return false;
			if (this.model == null) return false;
			String modeType = root.getAttribute("t");
			if (modeType != null)
			{
				int modeNum = Integer.parseInt(modeType);
				// The theme is reapplied only when the mode changes. Modes 256 and 512 also
				// request an icon reload and mark the parser dirty; any other mode applies the day
				// theme without a reload.
				if (this.model.layerMode != modeNum)
				{
					switch (modeNum)
					{
						case 256:
							this.model.applyDefaultTheme();
							instance.setIconReloadNeeded(true);
							if (instance.isIconReloadNeeded()) { this.dirty = true; }
							break;
						case 512:
							this.model.applyDayTheme();
							instance.setIconReloadNeeded(true);
							if (instance.isIconReloadNeeded()) { this.dirty = true; }
							break;
						default:
							this.model.applyDayTheme();
							break;
					}
					this.model.layerMode = modeNum;
				}
			}
			// These three lists are always created because their branches add to them without a
			// null check; the other lists are created on first use.
			if (this.model.selectedPolygons == null) this.model.selectedPolygons = new ArrayList();
			if (this.model.hoverPolygons == null) this.model.hoverPolygons = new ArrayList();
			if (this.model.labelPolygons == null) this.model.labelPolygons = new ArrayList();
			// Element and attribute names are decoded from StringCodec strings. path_attr is fed
			// to parsePathData, bounds_attr to the rectangle parsers, and alt_bounds_attr is
			// stored in iconUrl.
			String item_tag = StringCodec.decode("dW5pdC");
			String flag_attr = StringCodec.decode("ZmFrZS");
			String path_attr = StringCodec.decode("ZC");
			String bounds_attr = StringCodec.decode("cmVjdC");
			String alt_bounds_attr = StringCodec.decode("bWF4cmVjdA");
			NodeList item_nodes = root.getElementsByTagName(item_tag);
			if (item_nodes != null)
			{
				for (int n = 0; n < item_nodes.getLength(); n++)
				{
					Element item_node = (Element) item_nodes.item(n);
					VectorShape polygon = new VectorShape();
					String id_tag = item_node.getAttribute("id");
					// Items without an id are skipped; every other attribute is read before the
					// type dispatch, whatever the type.
					if (id_tag != null && id_tag.length() > 0)
					{
						polygon.featureId = Long.valueOf(id_tag);
						String type = item_node.getAttribute("type");
						polygon.label = item_node.getAttribute("name");
						polygon.visible = item_node.getAttribute(flag_attr).equals("1");
						polygon.title = item_node.getAttribute("rno");
						polygon.description = item_node.getAttribute("icon");
						polygon.iconUrl = item_node.getAttribute(alt_bounds_attr);
						polygon.parsePathData(item_node.getAttribute(path_attr));
						// Each type is compared with a slice of a MapUtils constant. Only the
						// first matching branch runs, and unmatched types are dropped.
						if (type.equals(MapUtils.constantSlice(0, 3)))
						{
							if (this.model.routePolygons == null) this.model.routePolygons = new ArrayList();
							String bounds_value = item_node.getAttribute(bounds_attr);
							if (bounds_value != null && !bounds_value.equals(""))
							{
								polygon.bounds = new RectF();
								// strokeWidth keeps the parsed angle, in radians, for this type.
								polygon.strokeWidth = parseRectRadians(bounds_value, polygon.bounds);
								float angle = polygon.strokeWidth;
								// The anchor is the rectangle's centre rotated by the angle about
								// the bottom-left corner. At angle 0 it is the centre itself: left
								// 10, right 30, top 20 and bottom 50 give (20, 35).
								float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
								float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
								polygon.anchor = new PointF(anchorX, anchorY);
							}
							polygon.pointCount = 1;
							this.model.routePolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(3, 5)))
						{
							if (this.model.polygons == null) this.model.polygons = new ArrayList();
							this.model.polygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(5, 10)))
						{
							this.model.selectedPolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(10, 15)))
						{
							this.model.hoverPolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(15, 20)))
						{
							String bounds_value = item_node.getAttribute(bounds_attr);
							if (bounds_value != null && !bounds_value.equals(""))
							{
								polygon.bounds = new RectF();
								polygon.strokeWidth = parseRectDegrees(bounds_value, polygon.bounds);
								// The label anchor sits one eighth of the width in from the
								// top-left on both axes. For example, left 10, top 20 and width 30
								// give (13.75, 23.75); this is computed before any enlargement
								// below.
								float anchorX = polygon.bounds.width() / 8.0f;
								float anchorY = polygon.bounds.width() / 8.0f;
								anchorX = polygon.bounds.left + anchorX;
								anchorY = polygon.bounds.top + anchorY;
								polygon.anchor = new PointF(anchorX, anchorY);
								// In mode 256 the label rectangle is enlarged to four times its
								// width and height from the same top-left, so width 30 and height
								// 40 become 120 and 160.
								if (Integer.valueOf(modeType).intValue() == 256)
								{
									polygon.bounds.right = polygon.bounds.left + (polygon.bounds.width() * 4.0f);
									polygon.bounds.bottom = polygon.bounds.top + (polygon.bounds.height() * 4.0f);
								}
								else if (Integer.valueOf(modeType).intValue() != 512
									&& instance.layers.get(polygon.description) == null 
									&& instance.fallbackLayer == null)
								{
									// Outside modes 256 and 512, a label whose icon name has no
									// entry in the controller's layers, with no fallback layer
									// set, marks the parser dirty and reports error code "10".
									this.dirty = true;
									instance.showError("10");
								}
								polygon.pointCount = 2;
								this.model.labelPolygons.add(polygon);
							}
						}
						else if (type.equals(MapUtils.constantSlice(20, 24)))
						{
							if (this.model.highlightPolygons == null) this.model.highlightPolygons = new ArrayList();
							this.model.highlightPolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(28, 31)))
						{
							if (this.model.markerPolygons == null) this.model.markerPolygons = new ArrayList();
							String bounds_value = item_node.getAttribute(bounds_attr);
							if (bounds_value != null && !bounds_value.equals(""))
							{
								polygon.bounds = new RectF();
								// Marker anchors use the same one-eighth offset as labels, but the
								// rectangle is parsed with y as the bottom edge.
								polygon.strokeWidth = parseRectRadians(bounds_value, polygon.bounds);
								float anchorX = polygon.bounds.width() / 8.0f;
								float anchorY = polygon.bounds.width() / 8.0f;
								anchorX = polygon.bounds.left + anchorX;
								anchorY = polygon.bounds.top + anchorY;
								polygon.anchor = new PointF(anchorX, anchorY);
							}
							this.model.markerPolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(31, 36)))
						{
							if (this.model.dashedPolygons == null) this.model.dashedPolygons = new ArrayList();
							polygon.pointCount = 6;
							this.model.dashedPolygons.add(polygon);
						}
						else if (type.equals(MapUtils.constantSlice(44, 50)))
						{
							String bounds_value = item_node.getAttribute(bounds_attr);
							if (bounds_value != null && !bounds_value.equals(""))
							{
								polygon.bounds = new RectF();
								// Only the rectangle's top-left is used here, as the layer origin;
								// the angle is discarded.
								parseRectDegrees(bounds_value, polygon.bounds);
							}
							this.model.origin = new PointF(polygon.bounds.left, polygon.bounds.top);
						}
						else if (this.model.layerMode == 256 || this.model.layerMode == 512)
						{
							if (type.equals(MapUtils.constantSlice(24, 28)))
							{
								String bounds_value = item_node.getAttribute(bounds_attr);
								if (bounds_value != null && !bounds_value.equals(""))
								{
									polygon.bounds = new RectF();
									polygon.strokeWidth = parseRectDegrees(bounds_value, polygon.bounds);
									// This type stores degrees, so the angle is converted back to
									// radians before the same rotation used for routes.
									float angle = (float) Math.toRadians(polygon.strokeWidth);
									float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
									float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
									polygon.anchor = new PointF(anchorX, anchorY);
								}
								if (this.model.cityPolygons == null) this.model.cityPolygons = new ArrayList();
								polygon.pointCount = 3;
								this.model.cityPolygons.add(polygon);
							}
							else if (this.model.layerMode == 256)
							{
								if (type.equals(MapUtils.constantSlice(36, 41)))
								{
									if (this.model.pointPolygons == null) this.model.pointPolygons = new ArrayList();
									String bounds_value = item_node.getAttribute(bounds_attr);
									if (bounds_value != null && !bounds_value.equals(""))
									{
										polygon.bounds = new RectF();
										polygon.strokeWidth = parseRectDegrees(bounds_value, polygon.bounds);
										float angle = (float) Math.toRadians(polygon.strokeWidth);
										float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
										float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
										polygon.anchor = new PointF(anchorX, anchorY);
									}
									polygon.pointCount = 5;
									this.model.pointPolygons.add(polygon);
								}
								else if (type.equals(MapUtils.constantSlice(41, 44)))
								{
									if (this.model.townPolygons == null) this.model.townPolygons = new ArrayList();
									String bounds_value = item_node.getAttribute(bounds_attr);
									if (bounds_value != null && !bounds_value.equals(""))
									{
										polygon.bounds = new RectF();
										// Town, side and circle items parse radians and reuse the
										// route anchor rotation.
										polygon.strokeWidth = parseRectRadians(bounds_value, polygon.bounds);
										float angle = polygon.strokeWidth;
										float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
										float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
										polygon.anchor = new PointF(anchorX, anchorY);
									}
									this.model.townPolygons.add(polygon);
								}
								else if (type.equals(MapUtils.constantSlice(53, 55)))
								{
									if (this.model.sidePolygons == null) this.model.sidePolygons = new ArrayList();
									String bounds_value = item_node.getAttribute(bounds_attr);
									if (bounds_value != null && !bounds_value.equals(""))
									{
										polygon.bounds = new RectF();
										polygon.strokeWidth = parseRectRadians(bounds_value, polygon.bounds);
										float angle = polygon.strokeWidth;
										float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
										float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
										polygon.anchor = new PointF(anchorX, anchorY);
									}
									polygon.pointCount = 4;
									this.model.sidePolygons.add(polygon);
								}
								else if (type.equals(MapUtils.constantSlice(50, 53)))
								{
									if (this.model.circlePolygons == null) this.model.circlePolygons = new ArrayList();
									String bounds_value = item_node.getAttribute(bounds_attr);
									if (bounds_value != null && !bounds_value.equals(""))
									{
										polygon.bounds = new RectF();
										polygon.strokeWidth = parseRectRadians(bounds_value, polygon.bounds);
										float angle = polygon.strokeWidth;
										float anchorX = (float) (polygon.bounds.left + (polygon.bounds.centerX() - polygon.bounds.left) * Math.cos(angle) + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.sin(angle));
										float anchorY = (float) (polygon.bounds.bottom + (polygon.bounds.centerY() - polygon.bounds.bottom) * Math.cos(angle) - (polygon.bounds.centerX() - polygon.bounds.left) * Math.sin(angle));
										polygon.anchor = new PointF(anchorX, anchorY);
									}
									this.model.circlePolygons.add(polygon);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	@Override
	public final void onIconDataUpdate(boolean success)
	{
		// Icon data has arrived, whatever success reports, so the pending state ends.
		this.dirty = false;
	}

	@Override
	public final int getClassTag()
	{
		// Identifies this listener to MapController by a fixed tag.
		return MapConstants.TAG_DOCUMENT_PARSER;
	}
}
