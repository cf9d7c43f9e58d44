/*
 * A ViewGroup holding a MapFloorView's bitmap tiles, each TileView placed at its key's column and
 * row times the tile size, scaled by zoomScale over baseScale. loadTiles computes the visible area
 * plus one tile of margin. When more than 15 children exist, it recycles those outside a wider
 * area, then starts a TileLoadTask for zoomLevel. createTileView fills views for delivered
 * bitmaps, reusing removed views from a soft-reference queue of at most 18. Every path that
 * removes a view also drops its key from tiles, though removeTilesOverlappingFeatures drops keys
 * alone.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

final class TileLayer extends ViewGroup {
    static int[] levelOrder = {1, 0, 2};
    private final Rect tileRect;
    private final Rect visibleRect;
    Animation fadeAnimation;
    int tileSize;
    /**
     * Set by createTileView when a bitmap arrives while zoomLevel differs from
     * mapView.renderSequence.
     */
    boolean stale;
    boolean loadStarted;
    /**
     * Keyed by TileKey; the removal paths below keep it in step with the child views.
     */
    protected Map tiles;
    MapFloorView mapView;
    private boolean ready;
    private int gravity;
    private boolean sizeChanged;
    /**
     * Zoom scale the tile bitmaps were made at; children are scaled by zoomScale divided by this.
     */
    protected float baseScale;
    /**
     * Zoom scale at the last layout, which onMeasure sizes the layer from; starts equal to
     * baseScale.
     */
    protected float currentScale;
    /**
     * createTileView accepts a tile only while this equals mapView.renderSequence.
     */
    protected int zoomLevel;
    protected boolean updating;
    protected boolean paused;
    /**
     * Static, so shared by every layer: ids of features whose overlapping tiles
     * removeTilesOverlappingFeatures drops.
     */
    protected static ArrayList featureIds = null;
    /**
     * Created lazily by recycleTilesOutside with capacity 18.
     */
    private ArrayBlockingQueue recycleQueue;

    public TileLayer(Context context, MapFloorView mapView, float scale, int cols, int rows) {
        super(context);
        currentScale = -1F;
        stale = false;
        zoomLevel = 0;
        tileSize = 256;
        visibleRect = new Rect();
        tileRect = new Rect();
        gravity = Gravity.FILL;
        ready = true;
        sizeChanged = false;
        updating = false;
        paused = false;
        loadStarted = false;
        recycleQueue = null;
        tiles = new ConcurrentHashMap();
        this.mapView = mapView;
        baseScale = scale;
        currentScale = baseScale;
    }

    /**
     * Returns null and sets stale for a tile of another zoom level; otherwise fills a reused or
     * new TileView with the bitmap and tags it with key. Any exception inside becomes an
     * IOException.
     */
    final TileView createTileView(TileKey key, Bitmap bitmap) throws IOException {
        // Skip tiles requested for another zoom level
        if (this.zoomLevel != this.mapView.renderSequence.intValue()) {
            stale = true;
            return null;
        } else {
            try {
                TileView tileView;

                // Polls until a live view turns up or the queue empties; if every polled referent
                // was collected, a new view is made.
                if ((recycleQueue != null) && (recycleQueue.size() != 0)) {
                    tileView = (TileView) ((SoftReference) recycleQueue.poll())
                            .get();
                    if (recycleQueue.size() > 0) {
                        while (tileView == null) {
                            tileView = (TileView) ((SoftReference) recycleQueue
                                    .poll()).get();
                            if (recycleQueue.size() <= 0) {
                                break;
                            }
                        }
                    }
                    if (tileView == null) {
                        tileView = new TileView(getContext());
                    }
                } else {
                    tileView = new TileView(getContext());
                }
                tileView.setImageBitmap(bitmap);
                // Also kept in the field so recycleBitmap can release this bitmap later.
                tileView.bitmap = bitmap;
                tileView.setScaleType(ImageView.ScaleType.FIT_START);
                // Layout and recycling read the tile position back from this tag.
                tileView.setTag(key);
                return tileView;
            } catch (Exception e) {
                throw new IOException("Generate new tile map failed !");
            }
        }
    }

    /**
     * Fades the view from transparent to opaque once over 230 ms; fill-after keeps it opaque, and
     * ClearAnimationListener receives the animation's events.
     */
    static void fadeInTile(TileLayer layer, ImageView view) {
        // Fade the tile in
        layer.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
        layer.fadeAnimation.setDuration(230L);
        layer.fadeAnimation.setRepeatCount(0);
        layer.fadeAnimation.setAnimationListener(new ClearAnimationListener(layer, view));
        layer.fadeAnimation.setFillAfter(true);
        view.setAnimation(layer.fadeAnimation);
        layer.fadeAnimation.startNow();
    }

    /** Holds back the fade-in of tiles that arrive until the next load finishes. */
    void pauseLoading() {
        paused = true;
    }

    protected final float scaleDimension(float part) {
        // Converts a fraction of a tile to pixels at baseScale: tileSize 256, part 0.5 and
        // baseScale 2 give 64.
        return tileSize * part / baseScale;
    }

    protected final void removeTilesOverlappingFeatures() {
        final Object keys[] = tiles.keySet().toArray();
        int keyCount = keys.length;
        for (int j = 0; j < keyCount; j++) {

            TileKey key = (TileKey) keys[j];
            // Edges are clipped to the map size at zoomScale, and a tile starting at or past that
            // edge is skipped. Example: tileSize 256, mapWidth 600, zoomScale 1, tileX 2 gives
            // right 768, clipped to 600, kept because 600 > 512.
            int right = tileSize + key.tileX * tileSize;
            int bottom = tileSize + key.tileY * tileSize;

            if (right > mapView.mapModel.mapWidth * mapView.zoomScale) {
                right = (int) (mapView.mapModel.mapWidth * mapView.zoomScale);
                if (right <= key.tileX * tileSize) {
                    continue;
                }
            }
            if (bottom > mapView.mapModel.mapHeight * mapView.zoomScale) {
                bottom = (int) (mapView.mapModel.mapHeight * mapView.zoomScale);
                if (bottom <= key.tileY * tileSize) {
                    continue;
                }
            }

            if ((right < key.tileX * tileSize)
                    || (bottom < key.tileY * tileSize)) {
                continue;
            }
            // Grows the rectangle 5 pixels on every side, so features that only touch the tile
            // also count.
            right += 5;
            bottom += 5;
            final Rect tileRect = new Rect(key.tileX * tileSize - 5,
                    key.tileY * tileSize - 5, right, bottom);
            // Drop the tile if it overlaps any selected feature
            if (featureIds == null || featureIds.isEmpty() || tiles.isEmpty()) {
                break;
            }
            for (Iterator iterator = TileLayer.featureIds.iterator(); iterator
                    .hasNext();) {

                long featureId = ((Long) iterator.next()).longValue();
                VectorShape mapFeature = mapView
                        .findAreaInList(featureId);
                // Ids with no matching feature or no boundsRect are ignored.
                if (mapFeature != null) {
                    if ((mapFeature.boundsRect != null)
                            && (Rect.intersects(mapFeature.boundsRect,
                            tileRect))) {
                        // Only the map entry goes here; the child view stays until recycled or
                        // cleared.
                        tiles.remove(key);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes each child whose rectangle misses rect, or every child when rect is null: its tag
     * becomes (-1, -1), its bitmap is released, and it leaves the layout and the tiles map.
     */
    protected final void recycleTilesOutside(Rect rect) {
        if (recycleQueue == null) {
            recycleQueue = new ArrayBlockingQueue(18);
        }
        // Walks backwards so removing a child does not shift indices still to be visited.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            final TileView tileView = (TileView) getChildAt(i);
            final TileKey key = (TileKey) tileView.getTag();
            if (tileView != null) {
                TileKey tagValue = new TileKey(-1, -1);
                // Uses the child's scaled width but its unscaled view height.
                final Rect rect2 = new Rect(key.tileX * tileSize, key.tileY
                        * tileSize, key.tileX * tileSize
                        + tileView.getScaledWidth(), key.tileY
                        * tileSize + tileView.getHeight());
                if (rect != null) {
                    if (!Rect.intersects(rect, rect2)) {
						// The old key is replaced before the view can be reused.
						tileView.setTag(tagValue);
						tileView.recycleBitmap();
                        removeViewInLayout(tileView);
                        if (tiles.containsKey(key)) {
                            tiles.remove(key);
                        }
                        // Views past 18 are simply dropped; add would throw on a full
                        // ArrayBlockingQueue.
                        if (recycleQueue.size() < 18) {
                            recycleQueue.add(new SoftReference(tileView));
                        }
                    }
                } else {
					tileView.setTag(tagValue);
					tileView.recycleBitmap();
                    removeViewInLayout(tileView);
                    
                    if (tiles.containsKey(key)) {
                        tiles.remove(key);
                    }
                    if (recycleQueue.size() < 18) {
                        recycleQueue.add(new SoftReference(tileView));
                    }
                }
            }
        }
    }

    protected final void loadTiles() {
        loadStarted = true;

        // Negative scroll is clamped to 0.
        float left = Math.max(mapView.getScrollX(), 0);
        float top = Math.max(mapView.getScrollY(), 0);

        // Set the layer width and height
        float layerWidth = mapView.contentWidth * mapView.zoomScale;
        float layerHeight = mapView.contentHeight * mapView.zoomScale;

        // Extends right and down one view plus one tile, capped by the zoomed content. Example:
        // left 100, content 3000 wide, viewWidth 1080, tileSize 256 give min(3100, 1436) = 1436.
        // TileLoadTask receives left, top, bottom, right in that order.
        float right = Math.min(layerWidth + left, mapView.viewWidth
                + left + tileSize);
        float bottom = Math.min(top + layerHeight,
                mapView.viewHeight + top + tileSize);
        // Recycling happens only above 15 children; the area kept is the view grown by one tile
        // each way, starting no lower than 0.
        if (getChildCount() > 15) {
            // Get the screen rect and extend it one tile in all directions
            Rect rect = new Rect(
                    Math.max(0, mapView.getScrollX() - tileSize),
                    Math.max(0, mapView.getScrollY() - tileSize),
                    mapView.getWidth() + mapView.getScrollX()
                            + tileSize,
                    mapView.getHeight() + mapView.getScrollY()
                            + tileSize);

            recycleTilesOutside(rect);
        }

        // Send the requests
        new TileLoadTask(this, left, top, bottom, right)
                .execute(new Integer[]{zoomLevel});
    }

    /**
     * Resets every child except index 0 to scale 1 and removes those then wider than tileSize,
     * freeing their bitmaps and map entries, then requests a new layout.
     */
    protected final void removeOversizedTiles() {
        for (int i = getChildCount() - 1; i > 0; i--) {
            final TileView tileView = (TileView) getChildAt(i);
            tileView.clearAnimation();
            tileView.setScale(1.0F);
            if (tileView.getScaledWidth() > tileSize) {
                removeView(tileView);
				tileView.recycleBitmap();
                final TileKey key = (TileKey) tileView.getTag();
                if ((tiles != null) && (tiles.containsKey(key))) {
                    tiles.remove(key);
                }
            }
        }
        requestLayout();
    }

    protected final void clearTiles() {
        // createTileView accepts a tile only while zoomLevel matches mapView.renderSequence.
        zoomLevel = -1;
        // The count is read first because removeAllViews below empties the children after each
        // bitmap is released.
        final int childCount = getChildCount();
        tiles.clear();
        for (int i = 0; i < childCount; i++) {
            final TileView tileView = (TileView) getChildAt(i);
            tileView.clearAnimation();
            tileView.recycleBitmap();
        }
        removeAllViews();
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected final android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without layout params fill the layer.
        return new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        sizeChanged = true;
        // Example: baseScale 1, zoomScale 1.5 and tileSize 256 give 384-pixel steps, so tile (2,1)
        // goes at (l+768, t+384).
        float newScale = mapView.zoomScale / baseScale;

        float scaledTileSize = tileSize * newScale;

        for (int i = 0; i < count; i++) {
            TileView child = (TileView) getChildAt(i);
            // GONE children keep their previous position and scale.
            if (child.getVisibility() != GONE) {
                final TileKey key = (TileKey) child.getTag();
                child.setScale(newScale);

                int width = child.getScaledWidth();
                int height = child.getScaledHeight();
                int x = (int) (l + key.tileX * scaledTileSize);
                int y = (int) (key.tileY * scaledTileSize + t);

                child.layout(x, y, width + x, height + y);
            }
        }
        // Stored so the next onMeasure sizes the layer for the scale just laid out.
        currentScale = mapView.zoomScale;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // resolveSize fits the zoomed content size to the parent's measure spec.
        int w = this.resolveSize((int) (mapView.contentWidth * currentScale), widthMeasureSpec);
        int h = this.resolveSize((int) (mapView.contentHeight * currentScale), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;
    }

    @Override
    protected final boolean verifyDrawable(Drawable who) {
        // A null drawable is also reported as belonging to this view.
        return super.verifyDrawable(who) || (who == null);
    }
}
