/*
 * Renders the map tiles a region still lacks on a background thread and adds them to the TileLayer
 * on the UI thread. loadTiles covers three areas in turn: a block around the start tile ordered by
 * TileLayer.levelOrder, then the columns right of that block, then the rows below it. A tile is
 * rendered only when the layer's tiles map holds no live soft reference for its key. Before every
 * render, a change in renderSequence marks the layer stale and ends the pass, and so does reaching
 * the zoom limit (without marking it stale). onProgressUpdate sizes, adds, fades in and registers
 * each tile, and onPostExecute resets the layer's loading flags.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Random;

final class TileLoadTask extends AsyncTask {
	private TileLayer mapView;
	/**
	 * Region bounds in the same units as tileSize, fixed at construction. The constructor takes
	 * bottom before right.
	 */
	private final float left;
	private final float top;
	private final float bottom;
	private final float right;

	TileLoadTask(TileLayer layer, float left, float top, float bottom, float right) {
		this.mapView = layer;
		this.left = left;
		this.top = top;
		this.bottom = bottom;
		this.right = right;
	}

	private Void loadTiles(Integer... sequenceNo) {
		// The render sequence captured when the task started. A different current value in the map
		// view means this pass is out of date.
		int renderSeq = sequenceNo[0];
		// Start tile indexes use floor. For example, left 600 with tileSize 256 gives column 2.
		int startTileX = (int) Math.floor(left / mapView.tileSize);
		int startTileY = (int) Math.floor(top / mapView.tileSize);
		// Load the tiles around the start position first; the third row or
		// column is skipped when it lies beyond the bounds.
		int yd = 0;
		int xd = 0;
		for (int y = 0; y < TileLayer.levelOrder.length; y++) {
			// 2*tileSize is compared with bottom itself. For example, tileSize 256 and bottom 400
			// skip the third row (512 >= 400) and set yd to 1, which shrinks the block the later
			// loops treat as covered.
			if (y == 2 && (y * mapView.tileSize) >= bottom) {
				yd++;
				continue;
			}
			for (int x = 0; x < TileLayer.levelOrder.length; x++) {
				if (x == 2 && (x * mapView.tileSize) >= right) {
					xd = 1;
					continue;
				}
				TileKey key = new TileKey(TileLayer.levelOrder[x] + startTileX, TileLayer.levelOrder[y] + startTileY);
				// 判断该segment是否需要加载
				// Create tile if not already created.
				if (mapView.tiles != null) {
					@SuppressWarnings("unchecked")
					SoftReference<TileView> ref = (SoftReference<TileView>) mapView.tiles.get(key);
					// A key is rendered when it is absent, maps to null, or its soft reference has
					// been cleared by the garbage collector, so tiles dropped under memory
					// pressure are drawn again.
					if (!mapView.tiles.containsKey(key) || ref == null || ref.get() == null) {
						try {
							// Checked before each render so a pass overtaken by a newer request
							// stops at once. onPostExecute reads the stale flag.
							if (renderSeq != mapView.mapView.renderSequence) {
								mapView.stale = true;
								return null;
							}
							if (mapView.mapView.zoomLimitReached) {
								return null;
							}
							Bitmap img = mapView.mapView.mapModel.renderTile(key.tileX, key.tileY, mapView.tileSize, mapView.mapView.zoomScale, mapView.mapView.viewport);
							if (img != null) {
								// Tiles are handed to onProgressUpdate because views may only be
								// added to the layer on the UI thread.
								publishProgress(new TileView[] { mapView.createTileView(key, img) });
							}
						} catch (IOException e) {

						} 
					}
				}
			}
		}
		// Bottom and right edges of the block handled above. With top 0, tileSize 256, a
		// three-entry levelOrder and yd 1, maxYPos is 512.
		float maxYPos = top + (mapView.tileSize * (TileLayer.levelOrder.length - yd));
		float maxXPos = left + (mapView.tileSize * (TileLayer.levelOrder.length - xd));
		for (float y = top; y < maxYPos; y += mapView.tileSize) {
			int startPointY = (int) Math.floor(y / mapView.tileSize);
			// Covers the columns from maxXPos to right, inclusive, for the rows of the block.
			for (float x = maxXPos; x <= right; x += mapView.tileSize) {
				int startPointX = (int) Math.floor(x / mapView.tileSize);
				TileKey key = new TileKey(startPointX, startPointY);
				@SuppressWarnings("unchecked")
				SoftReference<TileView> ref = (SoftReference<TileView>) mapView.tiles.get(key);
				if (!mapView.tiles.containsKey(key) || ref == null || ref.get() == null) {
					try {
						if (renderSeq != mapView.mapView.renderSequence) {
							mapView.stale = true;
							return null;
						}
						if (mapView.mapView.zoomLimitReached) {
							return null;
						}
						Bitmap img = mapView.mapView.mapModel.renderTile(key.tileX, key.tileY, mapView.tileSize, mapView.mapView.zoomScale, mapView.mapView.viewport);
						if (img != null) {
							publishProgress(new TileView[] { mapView.createTileView(key, img) });
						}
					} catch (IOException e) {

					} 
				}
			}
		}
		// Covers the remaining rows from maxYPos to bottom, each across the full width from left.
		for (float y = maxYPos; y <= bottom; y += mapView.tileSize) {
			int startPointY = (int) Math.floor(y / mapView.tileSize);
			for (float x = left; x <= right; x += mapView.tileSize) {
				int startPointX = (int) Math.floor(x / mapView.tileSize);
				TileKey key = new TileKey(startPointX, startPointY);
				@SuppressWarnings("unchecked")
				SoftReference<TileView> ref = (SoftReference<TileView>) mapView.tiles.get(key);
				if (!mapView.tiles.containsKey(key) || ref == null || ref.get() == null) {
					try {
						if (renderSeq != mapView.mapView.renderSequence) {
							mapView.stale = true;
							return null;
						}
						if (mapView.mapView.zoomLimitReached) {
							return null;
						}
						Bitmap img = mapView.mapView.mapModel.renderTile(key.tileX, key.tileY, mapView.tileSize, mapView.mapView.zoomScale, mapView.mapView.viewport);
						if (img != null) {
							publishProgress(new TileView[] { mapView.createTileView(key, img) });
						}
					} catch (IOException e) {

					} 
				}
			}
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... values) {
		return loadTiles((Integer[]) values);
	}

	@Override
	protected final void onPostExecute(Object result) {
		mapView.paused = false;
		mapView.loadStarted = false;
		mapView.currentScale = mapView.mapView.zoomScale;
		// A clean finish sets updating. A stale finish only clears stale when no update is
		// running.
		if (!mapView.stale && !mapView.updating) {
			mapView.updating = true;
		} else if (mapView.stale && !mapView.updating) {
			mapView.stale = false;
		}
		mapView.loadStarted = false;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		TileView[] tiles = (TileView[]) values;
		for (TileView view : tiles) {
			if (view != null) {
				float scaledTileSize = mapView.scaleDimension(mapView.mapView.zoomScale);
				TileKey key = (TileKey) view.getTag();
				view.setId(new Random().nextInt());
				FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Tiles on the right or bottom edge are cut to the content left over. For example,
				// content width 1000 at zoom 1, a scaled tile of 256 and tileX 3 give min(256,
				// 1000 - 768) = 232.
				int width = (int) Math.min(scaledTileSize, (int) (mapView.mapView.contentWidth * mapView.mapView.zoomScale) - (key.tileX * scaledTileSize));
				int height = (int) Math.min(scaledTileSize, (int) (mapView.mapView.contentHeight * mapView.mapView.zoomScale - (key.tileY * scaledTileSize)));
				view.setBaseWidth(width);
				view.setBaseHeight(height);
				mapView.addView(view, l);
				// Fades in only on a visible, unpaused layer. Otherwise the tile appears at once.
				if (!mapView.paused && mapView.getVisibility() == View.VISIBLE) {
					TileLayer.fadeInTile(mapView, view);
				}
				// Registered after being added, so loadTiles skips this key while the soft
				// reference stays alive.
				mapView.tiles.put(key, new SoftReference<TileView>(view));
			}
		}
	}
}
