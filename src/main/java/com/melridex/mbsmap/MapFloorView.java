/*
 * Displays one floor plan as a pannable, zoomable view. A base bitmap in floorImage is covered by
 * a TileLayer built at the current scale (focusedOverlay), and the layer it replaces can stay on
 * as previousOverlay. Position lives in contentOffsetX/contentOffsetY, the negation of the view's
 * scroll position, and zoomScale turns floor units into view pixels. applyZoom changes both around
 * a pivot, and clampContentPosition pulls them back into range and can build a fresh overlay.
 * Touches pan, fling or pinch, hitTest stores the touched area in mapModel, and updateCallout,
 * highlightSelected and selectArea place and reveal the pin, callout and highlights;
 * renderSnapshot paints these into a separate bitmap.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Pair;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MapFloorView extends ViewGroup implements MapViewport {
   /**
    * Passed to mapModel.renderRegion whenever the base bitmap or the snapshot is rendered; its
    * title and subtitle are copied from the model in the constructor and again in loadFloor.
    */
   IndoorPoi viewport;
   TileImageView floorImage;
   /**
    * Tile layer built by showOverlay at the current scale, clamped into minScale..maxScale; null
    * until the first showOverlay and again after resetState.
    */
   TileLayer focusedOverlay;
   /**
    * Earlier tile layer that showOverlay keeps when the focused one has its updating flag set;
    * applyZoom, resetState and the snap-back to minScale remove it.
    */
   private TileLayer previousOverlay;
   /**
    * Added to maxScale while a touch gesture zooms, so a pinch can go past the limit; ACTION_UP
    * then animates the scale back down to maxScale.
    */
   private float maxZoomOvershoot;
   /**
    * Subtracted from minScale while a touch gesture zooms; ACTION_UP snaps a scale left below
    * minScale back up to it.
    */
   private float minZoomOvershoot;
   /**
    * After density scaling, a pinch move whose previous finger span is below this many pixels is
    * not applied; the span is still recorded for the next move.
    */
   private float pinchThreshold;
   /**
    * Pixels (4 dp once scaled) a finger must move before onInterceptTouchEvent starts a drag or a
    * pan step moves the view; also the tolerance for a two-finger tap.
    */
   private float touchSlop;
   /**
    * Minimum gap in milliseconds between scrolls started by animateScrollBy; the constructor
    * multiplies it by density like the pixel values.
    */
   private int scrollDebounceMs;
   /**
    * Margin around minScale and maxScale inside which applyZoom treats the scale as sitting at a
    * limit and changes the parent's zoom buttons.
    */
   private float edgeTolerance;
   /**
    * Sum of the absolute x and y release velocities, in pixels per second, above which a pan ends
    * in a fling.
    */
   private int flingThreshold;
   /**
    * Upper bound handed to VelocityTracker.computeCurrentVelocity, so no fling starts faster than
    * this in either axis.
    */
   private int maxFlingVelocity;
   /**
    * Vertical nudge added to the callout's top edge; rounded up after density scaling, and
    * overwritten with 12 by onLayout while autoCalloutOffset is set.
    */
   private float calloutOffsetY;
   /**
    * Wall-clock time the second finger went down; a second-finger lift within 900 ms of it counts
    * as a two-finger tap.
    */
   private long lastPinchTime;
   /**
    * Largest factor one pinch move may apply, so a single move can enlarge the scale by at most 66
    * percent.
    */
   private float maxScaleRatio;
   /**
    * Smallest factor one pinch move may apply, so a single move can shrink the scale by at most 34
    * percent.
    */
   private float minScaleRatio;
   /**
    * Tolerance for scale comparisons; clampScale reports a factor this close to 1 as no change.
    */
   float scaleEpsilon;
   /**
    * 0 when idle, 1 while one finger pans, 2 while two fingers pinch; set on down and pointer-down
    * and back to 0 on up.
    */
   private int touchState;
   boolean hasDragged;
   /**
    * Re-entry guard for showOverlay, held while a new layer is built and added.
    */
   private boolean overlayBusy;
   protected boolean overlayReady;
   /**
    * Midpoint of the two fingers during the current pinch move; the pivot handed to applyZoom.
    */
   private PointF pinchCenter;
   /**
    * Midpoint when the second finger went down, compared with the midpoint at lift to spot a
    * two-finger tap.
    */
   private PointF pinchStartPoint;
   /**
    * Finger distance at the previous pinch event; 0 marks that no usable previous span exists,
    * which blocks the next pinch step.
    */
   private float lastPinchSpan;
   /**
    * Set while two fingers are down; onScrollChanged posts no overlay refresh while it is set.
    */
   boolean pinching;
   /**
    * Set by applyZoom when a zoom pushes further past a limit the scale already sits at; a
    * two-finger lift then skips its tap and span reset.
    */
   boolean zoomLimitReached;
   private int scrollDurationMs;
   /**
    * While set, onTouchEvent declines every event and clampContentPosition returns at once.
    */
   boolean inputLocked;
   /**
    * Whether onInterceptTouchEvent takes the gesture away from the child views.
    */
   private boolean dragging;
   /**
    * Set when a down lands inside the visible callout, letting moves that stay on it reach the
    * callout instead of panning the map.
    */
   private boolean calloutPressed;
   /**
    * View x of the floor's left edge; the view scrolls to the negation, so 0 puts the floor's left
    * edge at the view's left edge and a positive value leaves a gap to its left.
    */
   int contentOffsetX;
   /**
    * View y of the floor's top edge, kept in the same way as contentOffsetX.
    */
   int contentOffsetY;
   private int reservedX;
   private int reservedY;
   /**
    * Unscaled floor width; multiplied by zoomScale wherever the on-screen size is needed.
    */
   int contentWidth;
   int contentHeight;
   /**
    * Current view pixels per floor unit; changed by applyZoom.
    */
   float zoomScale;
   /**
    * Scale taken when the floor is set up; refreshAfterScroll compares the focused overlay's own
    * baseScale against it.
    */
   float baseScale;
   /**
    * Set when a pinch step returns true from applyZoom; on release it is passed to
    * clampContentPosition as the flag that decides whether a new overlay is shown, then cleared.
    */
   private boolean recenterPending;
   /**
    * Last touch x in view coordinates, updated on down and on each single-finger move.
    */
   int downX;
   int downY;
   /**
    * Re-entry flag for hitTest, findAreaById and findAreaInList: cleared while one of them walks a
    * polygon list, and a call that finds it clear returns no result.
    */
   private boolean hitTestReady;
   /**
    * Distance from the selected anchor to the callout's left edge in view pixels, set by
    * updateCallout and read by onLayout and renderSnapshot.
    */
   private int calloutLeftOffset;
   /**
    * Anchor x minus the callout's right edge, so it is negative when the callout extends right of
    * the anchor.
    */
   private int calloutRightOffset;
   /**
    * Floor-unit y of the selected area's anchor, stored by updateCallout so onLayout can re-place
    * the pin and callout at any zoom.
    */
   private float selectedY;
   private float selectedX;
   public MapGestureCallback scrollListener;
   private TextView titleView;
   /**
    * Counter raised on overlay rebuilds and on zooms clear of the limits; showOverlay stamps each
    * new layer's zoomLevel with it.
    */
   Integer renderSequence;
   /**
    * Highlight LabelViews keyed by feature id; null after releaseViews.
    */
   private Map calloutViews;
   private boolean pendingFlag;
   /**
    * Result of collectOverlapping: true when no area sharing the selected description has its
    * anchor strictly inside the visible rect; while true, onScrollChanged posts no overlay
    * refresh.
    */
   boolean noOverlap;
   /**
    * When true, onLayout forces calloutOffsetY to 12 pixels each time the callout and pin are laid
    * out.
    */
   private boolean autoCalloutOffset;
   /**
    * densityDpi divided by 160, the factor applied to the pixel thresholds.
    */
   private float density;
   /**
    * Receives message 123 after scrolling pauses, from onScrollChanged and refreshAfterScroll.
    */
   Handler scrollHandler;
   private Animation scaleAnimation;
   /**
    * Highlight outlines built at the snapshot's scale; renderSnapshot draws them over the floor
    * bitmap.
    */
   List highlightPaths;
   /**
    * Upper zoom limit, copied from mapModel by syncScaleFromModel.
    */
   float maxScale;
   private float minScale;
   /**
    * View size given to the constructor; it stays 0 when the constructor was given a zero size.
    */
   int viewWidth;
   int viewHeight;
   MbsMapLayer mapModel;
   /**
    * Floor size read from FloorInfo in the constructor and loadFloor, and copied into mapModel.
    */
   private int floorWidth;
   private int floorHeight;
   /**
    * Pin size and callout height are shared by all instances and filled in by updateCallout; 0
    * means not yet measured.
    */
   private static int pinHalfWidth;
   private static int pinHeight;
   private static int labelHeight;
   protected FocusableImageView pinView;
   protected View calloutView;
   /**
    * Drives animated scrolls and flings; computeScroll copies its position into the view.
    */
   private Scroller scroller;
   private VelocityTracker velocityTracker;
   /**
    * Raw screen coordinates at which the view was last moved during a pan.
    */
   private int lastRawX;
   private int lastRawY;
   /**
    * Raw touch position minus content offset at the down, so each move sets the offset to raw
    * position minus this and the floor stays under the finger.
    */
   private int dragOffsetX;
   private int dragOffsetY;
   /**
    * Time animateScrollBy last ran or a fling was aborted, used for its debounce.
    */
   private long lastScrollTime;
   Animation fadeAnimation;
   private GestureDetector gestureDetector;

   /**
    * Density-scales the pixel thresholds, adopts the model's scale limits and copies the floor
    * size from info into both this view and the model. Only when viewW and viewH are both nonzero
    * does it render the base bitmap, center it, create the gesture detector and zoom to the
    * starting scale; without them gestureDetector stays null. The title view is added last in
    * either case.
    */
   public MapFloorView(Context context, MbsMapLayer mapModel, FloorInfo info, int viewW, int viewH) {
      super(context);
      this.viewport = new IndoorPoi();
      this.maxZoomOvershoot = 4.0F;
      this.minZoomOvershoot = 0.2F;
      this.pinchThreshold = 45.0F;
      this.touchSlop = 4.0F;
      this.scrollDebounceMs = 150;
      this.edgeTolerance = 0.01F;
      this.flingThreshold = 70;
      this.maxFlingVelocity = 600;
      this.calloutOffsetY = 1.0F;
      this.lastPinchTime = 0L;
      this.maxScaleRatio = 1.66F;
      this.minScaleRatio = 0.66F;
      this.scaleEpsilon = 0.01F;
      this.touchState = 0;
      this.hasDragged = false;
      this.overlayBusy = false;
      this.overlayReady = false;
      this.pinchCenter = new PointF();
      this.pinchStartPoint = new PointF();
      this.lastPinchSpan = 1.0F;
      this.pinching = false;
      this.zoomLimitReached = false;
      this.scrollDurationMs = 350;
      this.inputLocked = false;
      this.dragging = false;
      this.calloutPressed = false;
      this.contentOffsetX = 0;
      this.contentOffsetY = 0;
      this.reservedX = 0;
      this.reservedY = 0;
      this.contentWidth = 0;
      this.contentHeight = 0;
      this.zoomScale = 1.0F;
      this.baseScale = 1.0F;
      this.recenterPending = false;
      this.downX = 0;
      this.downY = 0;
      this.hitTestReady = true;
      this.calloutLeftOffset = 0;
      this.calloutRightOffset = 0;
      this.selectedY = 0.0F;
      this.selectedX = 0.0F;
      this.scrollListener = null;
      this.titleView = null;
      this.renderSequence = Integer.valueOf(0);
      this.calloutViews = null;
      this.pendingFlag = false;
      this.noOverlap = false;
      this.autoCalloutOffset = true;
      this.density = 1.0F;
      this.scrollHandler = new MapRefreshHandler(this);
      this.scaleAnimation = null;
      this.highlightPaths = new ArrayList();
      this.velocityTracker = null;
      this.lastScrollTime = 0L;
      // Example: 320 dpi gives 2.0, so touchSlop 4 becomes 8 px, flingThreshold 70 becomes 140 and
      // scrollDebounceMs 150 becomes 300.
      this.density = (float)this.getResources().getDisplayMetrics().densityDpi / 160.0F;
      this.pinchThreshold *= this.density;
      this.touchSlop *= this.density;
      this.scrollDebounceMs = (int)((float)this.scrollDebounceMs * this.density);
      this.edgeTolerance *= this.density;
      this.flingThreshold = (int)((float)this.flingThreshold * this.density);
      this.maxFlingVelocity = (int)((float)this.maxFlingVelocity * this.density);
      this.calloutOffsetY *= this.density;
      // Rounding up keeps the nudge a whole pixel: at density 1.5 the value 1.5 becomes 2.
      this.calloutOffsetY = (float)Math.ceil((double)this.calloutOffsetY);
      this.scroller = new Scroller(this.getContext());
      this.mapModel = mapModel;
      this.viewport.title = this.mapModel.mapName;
      this.viewport.subtitle = this.mapModel.tileVersion;
      // Must run before zoomAroundCenter below, since applyZoom compares against maxScale and
      // minScale.
      this.syncScaleFromModel();
      this.floorWidth = Integer.valueOf(info.mCX).intValue();
      this.floorHeight = Integer.valueOf(info.mCY).intValue();
      // The model keeps the floor size too; applyZoom reports mapModel.mapWidth times zoomScale to
      // the listener.
      mapModel.mapWidth = this.floorWidth;
      mapModel.mapHeight = this.floorHeight;
      this.floorImage = new TileImageView(this.getContext(), this);
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      this.addView(this.floorImage, layoutParams);
      this.recenterPending = false;
      if(viewW != 0 && viewH != 0) {
         this.viewWidth = viewW;
         this.viewHeight = viewH;
         // Scale that fits the floor width into the view without enlarging it: a 2000-wide floor
         // in a 1000-wide view gives 0.5, an 800-wide one gives 1.0.
         float floorFit = (float)(this.floorWidth > this.viewWidth?this.viewWidth:this.floorWidth) / (float)this.floorWidth;
         this.setPadding(0, 0, 0, 0);
         // The model's minScale wins when it is larger than the fit, so the view never opens below
         // the limit.
         this.zoomScale = Math.max(floorFit, mapModel.minScale);
         this.baseScale = this.zoomScale;
         // Starting factor is the model's strokeScale, raised to zoomScale: with zoomScale 0.5 and
         // strokeScale 0.3 it is 0.5. zoomAroundCenter treats it as a multiplier of zoomScale.
         float startScale = mapModel.strokeScale;
         if(startScale < this.zoomScale) {
            startScale = this.zoomScale;
         }

         this.contentWidth = this.floorWidth;
         this.contentHeight = this.floorHeight;
         if(this.floorImage != null) {
            // The base bitmap is rendered at the fit scale, not zoomScale; onLayout stretches
            // floorImage to the scaled content size.
            Bitmap mapBitmap = mapModel.renderRegion(false, floorFit, this.viewport, null);
            this.floorImage.setImageBitmap(mapBitmap);
            this.floorImage.bitmap = mapBitmap;
            this.floorImage.setVisibility(View.VISIBLE);
         }

         // Positioning comes first so the zoom below pivots around the view center of an already
         // placed floor.
         this.centerContent();
         this.gestureDetector = new GestureDetector(new MapGestureListener(this));
         this.zoomAroundCenter(startScale);
         this.overlayReady = true;
      }

      // The title view is added after floorImage and brought to the front so it draws above the
      // floor; onLayout puts it just below the floor.
      this.titleView = new TextView(this.getContext());
      this.titleView.setText(MapConstants.COPYRIGHT_TEXT);
      this.titleView.setTextSize(11.0F);
      this.titleView.setGravity(Gravity.CENTER);
      this.addView(this.titleView);
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.bringToFront();
      this.calloutViews = new HashMap();
   }

   /**
    * Turns a requested factor into one that keeps zoomScale within limits, or returns -1 when the
    * result is within scaleEpsilon of 1; callers act only on a positive result. Touch gestures
    * first cap the factor to 0.66..1.66 and widen the limits by the overshoot margins. Example,
    * not via touch, maxScale 3: at zoomScale 2 a factor of 1.5 reaches exactly 3 and is kept; at
    * zoomScale 2.5 it becomes 3 / 2.5 = 1.2; at zoomScale 3 it becomes 1 and -1 is returned.
    */
   private float clampScale(float scaleDelta, boolean viaTouchGesture) {
      float limitMax = this.maxScale;
      float limitMin = this.minScale;
      if(viaTouchGesture) {
         if(scaleDelta > this.maxScaleRatio) {
            scaleDelta = this.maxScaleRatio;
         }

         if(scaleDelta < this.minScaleRatio) {
            scaleDelta = this.minScaleRatio;
         }

         limitMax = this.maxScale + this.maxZoomOvershoot;
         limitMin = this.minScale - this.minZoomOvershoot;
      }

      if(scaleDelta > 1.0F) {
         if(this.zoomScale * scaleDelta > limitMax) {
            scaleDelta = limitMax / this.zoomScale;
         }
      } else if(scaleDelta < 1.0F && this.zoomScale * scaleDelta < limitMin) {
         scaleDelta = limitMin / this.zoomScale;
      }

      return Math.abs(scaleDelta - 1.0F) <= this.scaleEpsilon?-1.0F:scaleDelta;
   }

   /**
    * Distance between the first two pointers; both callers check that exactly two pointers are
    * down.
    */
   private static float pointerSpan(MotionEvent event) {
      float deltaX = event.getX(0) - event.getX(1);
      float deltaY = event.getY(0) - event.getY(1);
      return FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
   }

   /**
    * Half the shape's bounds width, scaled by the model's label scale at the current zoom;
    * selectArea uses it as a margin when bringing an area into view.
    */
   private float scaledHalfWidth(VectorShape shape) {
      return this.mapModel.getLabelScale(this.zoomScale) * shape.bounds.width() / 2.0F;
   }

   /**
    * Measures the view with unspecified specs, so its measured size is its preferred size, and
    * returns its drawing cache for renderSnapshot to paint.
    */
   private static Bitmap captureView(View sourceView) {
      int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      sourceView.measure(wSpec, hSpec);
      sourceView.buildDrawingCache();
      return sourceView.getDrawingCache();
   }

   /**
    * Among shapes whose description equals the selected feature's, finds the anchor closest to
    * targetPoint, with anchors scaled into view pixels, and returns the distance with that point.
    * With no match it returns distance 0 and point (0,0). Requires mapModel.selectedFeature to be
    * non-null.
    */
   private Pair findNearestPoint(PointF targetPoint, List shapes) {
      PointF bestCoord = new PointF(0.0F, 0.0F);
      double bestDist = 0.0D;
      Iterator shapeIterator = shapes.iterator();

      while(true) {
         VectorShape shape;
         double dist;
         float pointX;
         float pointY;
         do {
            do {
               if(!shapeIterator.hasNext()) {
                  return Pair.create(Double.valueOf(bestDist), bestCoord);
               }

               shape = (VectorShape)shapeIterator.next();
            } while(!shape.description.equals(this.mapModel.selectedFeature.description));

            pointX = this.zoomScale * shape.anchor.x;
            pointY = shape.anchor.y * this.zoomScale;
            dist = Math.sqrt(Math.pow((double)(targetPoint.x - pointX), 2.0D) + Math.pow((double)(targetPoint.y - pointY), 2.0D));
         } while(!(bestDist != 0.0D && dist < bestDist || bestDist == 0.0D));

         bestDist = dist;
         bestCoord.x = pointX;
         bestCoord.y = pointY;
      }
   }

   /**
    * With a factor above 1 and a model origin, zooms by the factor around the view center and
    * animates one layer from 1/factor up to full size, so it grows from its old size. Otherwise a
    * floor more than twice as wide as tall is zoomed by 2 with the same animation from 0.5, and
    * any other floor only gets a fresh overlay. The animated layer is the visible focused overlay,
    * else the visible previous one, else floorImage.
    */
   private void zoomAroundCenter(float zoomFactor) {
      if(zoomFactor <= 1.0F || this.mapModel.origin == null) {
         // The shift doubles the height: a 1000 by 400 floor qualifies because 800 < 1000, a 1000
         // by 600 floor does not.
         if((this.floorHeight << 1) < this.floorWidth) {
            float pivotX1 = (float)this.viewWidth / 2.0F;
            float pivotY1 = (float)this.viewHeight / 2.0F;
            PointF viewCenter1 = new PointF(pivotX1, pivotY1);
            this.applyZoom(2.0F, this.zoomScale, viewCenter1);
            if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
               // Layers are laid out at (0,0) in scrolled content space, so the pivot adds the
               // scroll to the view center to land on the same spot.
               this.animateScaleView(this.focusedOverlay, 0.5F, 1.0F, viewCenter1.x + (float)this.getScrollX(), viewCenter1.y + (float)this.getScrollY());
            } else if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
               this.animateScaleView(this.previousOverlay, 0.5F, 1.0F, viewCenter1.x + (float)this.getScrollX(), viewCenter1.y + (float)this.getScrollY());
            } else {
               this.animateScaleView(this.floorImage, 0.5F, 1.0F, viewCenter1.x + (float)this.getScrollX(), viewCenter1.y + (float)this.getScrollY());
            }
         } else {
            this.showOverlay();
         }
      } else {
         float pivotX = (float)this.viewWidth / 2.0F;
         float pivotY = (float)this.viewHeight / 2.0F;
         PointF viewCenter = new PointF(pivotX, pivotY);
         this.applyZoom(zoomFactor, this.zoomScale, viewCenter);
         if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
            this.animateScaleView(this.focusedOverlay, 1.0F / zoomFactor, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
         } else if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
            this.animateScaleView(this.previousOverlay, 1.0F / zoomFactor, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
         } else {
            this.animateScaleView(this.floorImage, 1.0F / zoomFactor, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
         }
      }

   }

   /**
    * Runs a 500 ms scale-up of a highlight view from overlayScaleFrom to full size, kept at the
    * end by setFillAfter; nothing happens while no highlights exist or targetView is null.
    */
   private void animateScaleOverlay(float overlayScaleFrom, float scaleTo, float pivotX, float pivotY, View targetView) {
      if(this.calloutViews != null && !this.calloutViews.isEmpty()) {
         if(targetView != null) {
            this.scaleAnimation = new ScaleAnimation(overlayScaleFrom, 1.0F, overlayScaleFrom, 1.0F, pivotX, pivotY);
            this.scaleAnimation.setDuration(500L);
            this.scaleAnimation.setAnimationListener(new RefreshAnimationListener(this));
            this.scaleAnimation.setFillAfter(true);
            targetView.setAnimation(this.scaleAnimation);
            this.scaleAnimation.startNow();
         }

      }
   }

   /**
    * Applies the factor around the pivot and then clamps, passing true so a new overlay is built
    * at the new scale.
    */
   private void zoomAt(float scaleFactor, PointF pivot) {
      this.applyZoom(scaleFactor, this.zoomScale, pivot);
      this.clampContentPosition(true);
   }

   /**
    * Stores the midpoint of the first two pointers in target, reusing the caller's object.
    */
   private static void setMidpoint(PointF target, MotionEvent motionEvent) {
      float midX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0F;
      float midY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0F;
      target.set(midX, midY);
   }

   /**
    * Starts a 500 ms scale-up of targetView from overlayScaleFrom to full size around the pivot,
    * kept at the end by setFillAfter; the listener receives the view.
    */
   private void animateScaleView(View targetView, float overlayScaleFrom, float scaleTo, float pivotX, float pivotY) {
      if(targetView != null) {
         this.scaleAnimation = new ScaleAnimation(overlayScaleFrom, 1.0F, overlayScaleFrom, 1.0F, pivotX, pivotY);
         this.scaleAnimation.setDuration(500L);
         this.scaleAnimation.setAnimationListener(new ViewAnimationListener(this, targetView));
         this.scaleAnimation.setFillAfter(true);
         if(targetView != null) {
            targetView.setAnimation(this.scaleAnimation);
         }

         this.scaleAnimation.startNow();
      }

   }

   /**
    * Parses the shape's iconUrl into a scaled rect with MapUtils.parseRect and does nothing when
    * that fails. Otherwise it stores an outline for the snapshot and adds a LabelView drawing the
    * outline at the current zoom, keyed by featureId, at child position insertIndex. calloutViews
    * must be non-null.
    */
   private void addHighlight(VectorShape shape, int insertIndex) {
      Rect clipRect = new Rect();
      Rect scaledRect = MapUtils.parseRect(shape.iconUrl, this.zoomScale);
      if(scaledRect != null) {
         // Same scale rule as renderSnapshot's renderScale, so stored paths line up with the
         // snapshot's pin coordinates.
         float highlightScale = 1.0F;
         if(this.mapModel.minScale > 1.0F) {
            highlightScale = this.mapModel.minScale;
         }

         this.highlightPaths.add(shape.buildPath(highlightScale));
         LabelView labelView = new LabelView(this.getContext());
         // The offsets are the negated rect corner, so the path draws in the label view's own
         // coordinates once onLayout places the view at that rect.
         labelView.setShape(shape.buildPath(this.zoomScale), this.mapModel.getLabelPaint(), -scaledRect.left, -scaledRect.top);
         this.calloutViews.put(shape.featureId, labelView);
         this.addView(labelView, insertIndex);
      }
   }

   /**
    * Stops the layer's animation, hides it, releases its tiles and detaches it; a null layer is
    * ignored.
    */
   private void removeOverlay(TileLayer overlay) {
      if(overlay != null) {
         overlay.clearAnimation();
         overlay.setVisibility(View.GONE);
         overlay.clearTiles();
         this.removeView(overlay);
      }
   }

   /**
    * Sets zoomScale to prevScale times delta while keeping the floor point under pivot fixed,
    * scrolls to match and informs the listener. It returns true only when prevScale was more than
    * edgeTolerance clear of both limits. Then the render sequence advances, overlays without the
    * updating flag are hidden or removed, and the parent's zoom buttons change. Near a limit none
    * of that happens, and zoomLimitReached is set if the zoom pushes further out, but the zoom
    * itself is applied either way.
    */
   private boolean applyZoom(float delta, float prevScale, PointF pivot) {
      boolean overlayUpdating = false;
      boolean needsRefresh = false;
      if(prevScale >= this.maxScale - this.edgeTolerance || prevScale <= this.minScale + this.edgeTolerance) {
         // A push further past a limit already reached hides the focused layer unless it is
         // mid-update and has not started loading.
         if(prevScale <= this.minScale && delta < 1.0F || prevScale >= this.maxScale && delta > 1.0F) {
            if(this.focusedOverlay != null && (!this.focusedOverlay.updating || this.focusedOverlay.loadStarted)) {
               this.focusedOverlay.setVisibility(View.GONE);
            }

            this.zoomLimitReached = true;
         }
      } else {
         this.renderSequence = Integer.valueOf(this.renderSequence.intValue() + 1);
         if(this.focusedOverlay != null) {
            if(this.focusedOverlay.updating) {
               overlayUpdating = true;
            } else {
               this.focusedOverlay.setVisibility(View.GONE);
            }
         }

         // When the focused layer is mid-update the previous one is dropped outright; otherwise
         // the previous one is dropped only if it is not updating itself.
         if(overlayUpdating) {
            this.removeOverlay(this.previousOverlay);
            this.previousOverlay = null;
         } else if(this.previousOverlay != null && !this.previousOverlay.updating) {
            this.removeOverlay(this.previousOverlay);
            this.previousOverlay = null;
         }

         this.zoomLimitReached = false;
         needsRefresh = true;
      }

      PointF floorPoint = new PointF();
      PointF floorOffset = new PointF();
      floorPoint.x = pivot.x;
      floorPoint.y = pivot.y;
      int offsetX = this.contentOffsetX;
      int offsetY = this.contentOffsetY;
      // Example: pivot x 500, contentOffsetX -100, prevScale 2 gives floor x 300; with delta 1.5
      // the new scale is 3 and the new offset 500 - 900 = -400, so floor x 300 still sits at view
      // x 500.
      floorOffset.x = (floorPoint.x - (float)offsetX) / prevScale;
      floorOffset.y = (floorPoint.y - (float)offsetY) / prevScale;
      this.zoomScale = prevScale * delta;
      // The int cast truncates, so the offset can drift by under a pixel per zoom step.
      this.contentOffsetX = (int)(floorPoint.x - floorOffset.x * this.zoomScale);
      this.contentOffsetY = (int)(floorPoint.y - floorOffset.y * this.zoomScale);
      this.scrollTo(-this.contentOffsetX, -this.contentOffsetY);
      this.requestLayout();
      if(this.scrollListener != null) {
         // The last argument is the scaled floor width in pixels.
         this.scrollListener.onZoom((float)this.contentOffsetX, (float)this.contentOffsetY, (float)this.mapModel.mapWidth * this.zoomScale);
      }

      if(needsRefresh) {
         // Button updates need the parent to be an MBSIndoorMapView and happen only for zooms that
         // returned true.
         MBSIndoorMapView parentView = (MBSIndoorMapView)this.getParent();
         if(parentView != null) {
            if(delta > 1.0F) {
               parentView.setZoomOutEnabled(true);
               // After zooming in, zoom-out is enabled and zoom-in is disabled once the scale is
               // within edgeTolerance of maxScale; the else branch mirrors this for zooming out.
               if(this.zoomScale > this.maxScale - this.edgeTolerance) {
                  parentView.setZoomInEnabled(false);
               }
            } else {
               parentView.setZoomInEnabled(true);
               if(this.zoomScale < this.minScale + this.edgeTolerance) {
                  parentView.setZoomOutEnabled(false);
               }
            }
         }
      }

      return needsRefresh;
   }

   /**
    * Tests a point in floor units against a shape. With outline vertices it uses even-odd ray
    * casting. Without them, a non-empty iconUrl is read as four comma-separated numbers left, top,
    * right and bottom, grown by 8 on each side. Failing that the bounds rect is used, and with no
    * bounds the result is false. An iconUrl with fewer than four parts throws
    * ArrayIndexOutOfBoundsException and a non-numeric part NumberFormatException.
    */
   private static boolean containsPoint(VectorShape shape, float pointX, float pointY) {
      boolean result = false;
      int vertexCount = shape.xCoords.size();

      RectF hitArea;
      decided: {
         boolean isInside;
         noShape: {
            if(vertexCount > 0) {
               // even-odd ray casting over the outline vertices
               int lastVertex = vertexCount - 1;
               isInside = false;

               for(int i = 0; i < vertexCount; ++i) {
                  // An edge counts when one end is strictly below pointY and the other at or above
                  // it, so a vertex on the line is counted once. The crossing x is found by linear
                  // interpolation and flips the state when it lies left of the point. Example: for
                  // the square (0,0) to (10,10) and point (5,5), only the left edge crosses left
                  // of x 5, giving one flip, so the point is inside.
                  if((((Float)shape.yCoords.get(i)).floatValue() < pointY && ((Float)shape.yCoords.get(lastVertex)).floatValue() >= pointY || ((Float)shape.yCoords.get(lastVertex)).floatValue() < pointY && ((Float)shape.yCoords.get(i)).floatValue() >= pointY) && ((Float)shape.xCoords.get(i)).floatValue() + (pointY - ((Float)shape.yCoords.get(i)).floatValue()) / (((Float)shape.yCoords.get(lastVertex)).floatValue() - ((Float)shape.yCoords.get(i)).floatValue()) * (((Float)shape.xCoords.get(lastVertex)).floatValue() - ((Float)shape.xCoords.get(i)).floatValue()) < pointX) {
                     isInside = !isInside;
                  }

                  // lastVertex trails i, so the first pass pairs vertex 0 with the final vertex
                  // and closes the outline.
                  lastVertex = i;
               }

               result = isInside;
               break decided;
            }

            if(shape.iconUrl != null && shape.iconUrl.length() > 0) {
               String iconUrl = shape.iconUrl;
               hitArea = null;
               if(iconUrl != null && iconUrl.length() > 0) {
                  hitArea = new RectF();
                  if(iconUrl != null) {
                     String[] coordParts = iconUrl.split(",");
                     hitArea.left = Float.valueOf(coordParts[0].trim()).floatValue() * 1.0F - 8.0F;
                     hitArea.top = Float.valueOf(coordParts[1].trim()).floatValue() * 1.0F - 8.0F;
                     hitArea.right = Float.valueOf(coordParts[2].trim()).floatValue() * 1.0F + 8.0F;
                     hitArea.bottom = Float.valueOf(coordParts[3].trim()).floatValue() * 1.0F + 8.0F;
                  }
               }

               isInside = hitArea.contains(pointX, pointY);
            } else {
               if(shape.bounds == null) {
                  break noShape;
               }

               isInside = shape.bounds.contains(pointX, pointY);
            }

            result = isInside;
            break decided;
         }

         result = false;
      }

      return result;
   }

   /**
    * Sets noOverlap and returns it: true unless an area sharing the shape's description has its
    * scaled anchor strictly inside viewRect, given in scrolled content pixels. Ids of those areas,
    * and of the previous feature's areas when that feature has pointCount 2, are appended to the
    * static TileLayer.featureIds list, which refreshOverlays empties. Repeated calls append
    * duplicates until then.
    */
   private boolean collectOverlapping(VectorShape shape, Rect viewRect) {
      this.noOverlap = true;
      boolean includePrevious = false;
      if(this.mapModel.previousFeature != null && this.mapModel.previousFeature.pointCount == 2) {
         includePrevious = true;
      }

      Iterator polygonIterator = this.mapModel.labelPolygons.iterator();

      while(polygonIterator.hasNext()) {
         VectorShape polygon = (VectorShape)polygonIterator.next();
         // Skips polygons matching neither the shape's description nor, when included, the
         // previous feature's.
         if(!polygon.description.equals(shape.description) && (!includePrevious || !polygon.description.equals(this.mapModel.previousFeature.description))) {
            continue;
         }

         if(TileLayer.featureIds == null) {
            TileLayer.featureIds = new ArrayList();
         }

         TileLayer.featureIds.add(Long.valueOf(polygon.featureId));
         // Only areas matching the shape itself can clear noOverlap; the previous feature's areas
         // are collected but never tested.
         if(polygon.description.equals(shape.description) && this.noOverlap && (float)viewRect.left < polygon.anchor.x * this.zoomScale && (float)viewRect.right > polygon.anchor.x * this.zoomScale && (float)viewRect.top < polygon.anchor.y * this.zoomScale && (float)viewRect.bottom > polygon.anchor.y * this.zoomScale) {
            this.noOverlap = false;
         }
      }

      return this.noOverlap;
   }

   /**
    * Returns false without doing anything while input is locked. For each axis, a floor smaller
    * than the view is centered; otherwise a gap at the leading edge is closed and a scroll past
    * the trailing edge is pulled back. Any change scrolls through animateScrollBy and is reported,
    * and the return value tells whether one was needed. renderOverlays asks for a new overlay
    * whether or not anything moved.
    */
   private boolean clampContentPosition(boolean renderOverlays) {
      if(this.inputLocked) {
         return false;
      } else {
         boolean clamped = true;
         boolean needsClamp = false;
         int newOffsetY;
         int newOffsetX;
         // Vertically the floor plus a 30 pixel band must fit before it is centered, though the
         // centering itself ignores the band.
         if((float)this.contentHeight * this.zoomScale + 30.0F < (float)this.viewHeight) {
            newOffsetY = (int)(((float)this.viewHeight - (float)this.contentHeight * this.zoomScale) / 2.0F);
            if(this.contentOffsetY != newOffsetY) {
               this.contentOffsetY = newOffsetY;
               needsClamp = true;
            }
         } else if(this.contentOffsetY > 0) {
            if(this.calloutView.getVisibility() == View.VISIBLE) {
               // With the callout showing, the top stops where the callout's top edge meets the
               // view's top: a callout top at content y -40 gives offset 40, and one at or below 0
               // gives offset 0.
               this.contentOffsetY = -Math.min(0, (int)(this.selectedY * this.zoomScale - (float)labelHeight - (float)pinHeight + this.calloutOffsetY));
            } else {
               this.contentOffsetY = 0;
            }

            needsClamp = true;
         } else if((float)this.contentOffsetY < (float)(this.viewHeight - 30) - (float)this.contentHeight * this.zoomScale) {
            // The bottom stops 30 pixels above the view's bottom, the strip where onLayout puts
            // the title. Example: view height 800 and scaled floor 1000 give a limit of -230, so
            // an offset of -300 becomes -230.
            this.contentOffsetY = (int)((float)(this.viewHeight - 30) - (float)this.contentHeight * this.zoomScale);
            needsClamp = true;
         }

         if((float)this.contentWidth * this.zoomScale < (float)this.viewWidth) {
            newOffsetX = (int)(((float)this.viewWidth - (float)this.contentWidth * this.zoomScale) / 2.0F);
            if(this.contentOffsetX != newOffsetX) {
               this.contentOffsetX = newOffsetX;
               needsClamp = true;
            }
         } else if(this.contentOffsetX > 0) {
            this.contentOffsetX = 0;
            needsClamp = true;
         } else if((float)this.contentOffsetX < (float)this.viewWidth - (float)this.contentWidth * this.zoomScale) {
            this.contentOffsetX = (int)((float)this.viewWidth - (float)this.contentWidth * this.zoomScale);
            needsClamp = true;
         }

         if(needsClamp) {
            // Scroll distances are relative to the current scroll, since the scroll must end at
            // the negated offsets.
            int deltaX = -this.contentOffsetX - this.getScrollX();
            int deltaY = -this.contentOffsetY - this.getScrollY();
            this.animateScrollBy(deltaX, deltaY);
            if(this.scrollListener != null) {
               this.scrollListener.onPan(this.contentOffsetX, this.contentOffsetY);
            }
         } else {
            clamped = false;
         }

         if(renderOverlays) {
            this.showOverlay();
         }

         if(this.scrollListener != null) {
            this.scrollListener.onPan(this.contentOffsetX, this.contentOffsetY);
         }

         return clamped;
      }
   }

   /**
    * Returns the factor for a 1.5 times zoom step under the non-touch limits, or -1 when no step
    * is possible; the passed factor and flag do not change it.
    */
   static float clampZoomIn(MapFloorView view, float scaleDelta, boolean viaTouchGesture) {
      return view.clampScale(1.5F, false);
   }

   /**
    * Static bridge to zoomAt, so the pivot's floor point stays put and the position is clamped
    * afterwards.
    */
   static void zoomViewAt(MapFloorView view, float scaleFactor, PointF pivot) {
      view.zoomAt(scaleFactor, pivot);
   }

   /**
    * Fades target from transparent to opaque over 230 ms and keeps it opaque afterwards; the
    * animation is also kept in view.fadeAnimation.
    */
   static void fadeIn(MapFloorView view, View target) {
      view.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
      view.fadeAnimation.setDuration(230L);
      view.fadeAnimation.setRepeatCount(0);
      view.fadeAnimation.setAnimationListener(new FadeAnimationListener(view, target));
      view.fadeAnimation.setFillAfter(true);
      target.setAnimation(view.fadeAnimation);
      view.fadeAnimation.startNow();
   }

   static void addHighlightView(MapFloorView view, VectorShape shape, int insertIndex) {
      view.addHighlight(shape, insertIndex);
   }

   /**
    * Clears view.noOverlap; the flag argument does not change the result.
    */
   static void resetNoOverlap(MapFloorView view, boolean flag) {
      view.noOverlap = false;
   }

   /**
    * Static bridge to clampContentPosition, returning whether the position had to change.
    */
   static boolean clampPosition(MapFloorView view, boolean renderOverlays, boolean unused) {
      return view.clampContentPosition(renderOverlays);
   }

   /**
    * When the focused overlay is mid-update and still current (zoomLevel not -1), one at maxScale
    * gets its loading paused, message 123 is posted in 90 ms and the position is clamped without a
    * new overlay. One whose scale is at or below this view's baseScale is clamped with a new
    * overlay and the method returns. Any other case, including no overlay, runs DelayedRefreshTask
    * after 200 ms on a Handler bound to the calling thread's Looper.
    */
   static void refreshAfterScroll(MapFloorView view) {
      boolean postLater = true;
      if(view.focusedOverlay != null && view.focusedOverlay.zoomLevel != -1 && view.focusedOverlay.updating) {
         if(Math.abs(view.focusedOverlay.baseScale - view.maxScale) <= view.scaleEpsilon) {
            Message message = Message.obtain();
            message.what = 123;
            view.scrollHandler.sendMessageDelayed(message, 90L);
            view.focusedOverlay.pauseLoading();
            postLater = false;
         } else if(view.focusedOverlay != null && view.focusedOverlay.baseScale <= view.baseScale) {
            view.clampContentPosition(true);
            return;
         }
      }

      if(!postLater) {
         view.clampContentPosition(false);
      } else {
         new Handler().postDelayed(new DelayedRefreshTask(view), 200L);
      }
   }

   /**
    * Returns false for every view.
    */
   static boolean shouldBlockScroll(MapFloorView view) {
      return false;
   }

   /**
    * Zooms by up to 1.5 times around the view center when clampScale allows a step. Returns false
    * once zoomScale is within scaleEpsilon of maxScale, else true: at zoomScale 2 and maxScale 3
    * the step reaches 3 and false is returned.
    */
   protected final boolean zoomInIfNeeded() {
      boolean zoomChanged = true;
      float scaleDelta = this.clampScale(1.5F, false);
      if(scaleDelta > 0.0F) {
         // Integer halves, so an odd width puts the pivot half a pixel left of center.
         PointF center = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
         this.zoomAt(scaleDelta, center);
      }

      if(Math.abs(this.maxScale - this.zoomScale) <= this.scaleEpsilon) {
         zoomChanged = false;
      }

      return zoomChanged;
   }

   /**
    * Replaces the shown floor: clears overlays and highlights, takes the new size from info,
    * recomputes the fit and start scales, resets the offsets to 0 and renders a new base bitmap
    * before centering and zooming. Returns false when renderRegion returns null; the floor is
    * still centered and zoomed then. viewWidth must already be set for the fit scale to mean
    * anything.
    */
   protected final boolean loadFloor(FloorInfo info) {
      this.resetState();
      this.viewport.title = this.mapModel.mapName;
      this.viewport.subtitle = this.mapModel.tileVersion;
      boolean loaded = true;
      this.floorWidth = Integer.valueOf(info.mCX).intValue();
      this.floorHeight = Integer.valueOf(info.mCY).intValue();
      this.mapModel.mapWidth = this.floorWidth;
      this.mapModel.mapHeight = this.floorHeight;
      float floorFitScale = (float)(this.floorWidth > this.viewWidth?this.viewWidth:this.floorWidth) / (float)this.floorWidth;
      this.zoomScale = floorFitScale;
      // Here baseScale is the plain fit scale, set before zoomScale is raised to the model's
      // minScale.
      this.baseScale = this.zoomScale;
      this.zoomScale = Math.max(floorFitScale, this.mapModel.minScale);
      float startScale = this.mapModel.strokeScale;
      if(startScale < this.zoomScale) {
         startScale = this.zoomScale;
      }

      this.contentWidth = this.floorWidth;
      this.contentHeight = this.floorHeight;
      this.contentOffsetX = 0;
      this.contentOffsetY = 0;
      this.recenterPending = false;
      Bitmap mapImage = this.mapModel.renderRegion(false, floorFitScale, this.viewport, null);
      if(mapImage != null) {
         this.floorImage.setImageBitmap(mapImage);
         this.floorImage.bitmap = mapImage;
         this.floorImage.setVisibility(View.VISIBLE);
      } else {
         loaded = false;
      }

      this.centerContent();
      this.zoomAroundCenter(startScale);
      return loaded;
   }

   /**
    * Finds the route polygon with the given id. It returns null when another search holds
    * hitTestReady, when the model or its list is null, or when no id matches. The flag is restored
    * on every path through the guarded block.
    */
   protected final VectorShape findAreaById(long featureId) {
      VectorShape found = null;
      if(this.hitTestReady) {
         this.hitTestReady = false;
         if(this.mapModel != null && this.mapModel.routePolygons != null) {
            Iterator polygonIterator = this.mapModel.routePolygons.iterator();

            while(polygonIterator.hasNext()) {
               VectorShape polygon = (VectorShape)polygonIterator.next();
               if(polygon.featureId == featureId) {
                  this.hitTestReady = true;
                  found = polygon;
                  break;
               }
            }
         }

         this.hitTestReady = true;
      }

      return found;
   }

   /**
    * The zoom paths compare against these copies, so a change to the model's limits takes effect
    * here only after this runs.
    */
   final void syncScaleFromModel() {
      this.maxScale = this.mapModel.maxScale;
      this.minScale = this.mapModel.minScale;
   }

   @Override
   public final void setOffset(float x, float y) {
      this.contentOffsetX = (int)x;
      this.contentOffsetY = (int)y;
      this.scrollTo(-this.contentOffsetX, -this.contentOffsetY);
   }

   /**
    * Highlights the selected area: one with a non-empty label brings in every route polygon that
    * has the same label, otherwise only the selection itself. Stored paths are cleared first;
    * existing highlight views are not touched. routePolygons and each polygon's label must be
    * non-null on the label path.
    */
   public final void highlightSelected(int insertIndex) {
      VectorShape selectedPolygon = this.mapModel.selectedFeature;
      if(selectedPolygon != null) {
         this.highlightPaths.clear();
         Iterator polygonIterator;
         if(selectedPolygon.label != null && selectedPolygon.label.length() > 0) {
            polygonIterator = this.mapModel.routePolygons.iterator();

            while(polygonIterator.hasNext()) {
               VectorShape polygon = (VectorShape)polygonIterator.next();
               if(polygon.label.equals(selectedPolygon.label)) {
                  this.addHighlight(polygon, insertIndex);
               }
            }
         } else {
            this.addHighlight(selectedPolygon, insertIndex);
         }
      }

   }

   /**
    * Starts a scrollDurationMs (350 ms) Scroller animation by the given distances unless the last
    * one began within scrollDebounceMs. The time is stamped even when skipped, so calls spaced
    * closer than the window keep being dropped. Positive distances move the content left or up.
    */
   protected final void animateScrollBy(int offsetX, int offsetY) {
      long elapsed = AnimationUtils.currentAnimationTimeMillis();
      if(elapsed - this.lastScrollTime > (long)this.scrollDebounceMs) {
         this.scroller.startScroll(this.getScrollX(), this.getScrollY(), offsetX, offsetY, this.scrollDurationMs);
         this.invalidate();
      }

      this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
   }

   /**
    * Selects shape and checks whether an area with its description has its anchor in view. If none
    * does, it zooms out toward the nearest one, tells the parent, and in layer mode 256 also
    * scrolls toward it. If one does, the focused overlay is paused and reloaded, so focusedOverlay
    * must exist then. Highlights are cleared at the end either way. The parent must be an
    * MBSIndoorMapView.
    */
   final void selectArea(VectorShape shape) {
      if(shape != null) {
         this.mapModel.selectedFeature = shape;
         Rect r = new Rect();
         r.left = this.getScrollX();
         r.right = this.getWidth() + r.left;
         r.top = this.getScrollY();
         r.bottom = this.getHeight() + r.top;
         this.collectOverlapping(shape, r);
         if(this.noOverlap) {
            // no area with this description is in view: zoom and scroll towards the nearest one
            float centerX = (float)(this.getWidth() / 2);
            float centerY = (float)(this.getHeight() / 2);
            // The search starts from the view center in scrolled content pixels, the same space
            // the scaled anchors use.
            Pair nearest = this.findNearestPoint(new PointF((float)r.left + centerX, (float)r.top + centerY), this.mapModel.labelPolygons);
            float halfWidth = this.scaledHalfWidth(shape);
            Double nearestDist = (Double)nearest.first;
            // Leaves room for half the area plus 20 pixels: half width 30 at distance 500 gives 1
            // - 50 / 500 = 0.9.
            float marginScale = 1.0F - (halfWidth + 20.0F) / nearestDist.floatValue();
            // Cosine of the angle from the view center to the target: horizontal distance over
            // straight distance.
            double horizontalRatio = ((float)r.left + centerX > ((PointF)nearest.second).x?(double)((float)r.left + centerX - ((PointF)nearest.second).x):(double)(((PointF)nearest.second).x - ((float)r.left + centerX))) / nearestDist.doubleValue();
            // Where the ray toward the target leaves the view, divided by the target's distance.
            // The ray leaves through a side when its cosine beats the corner direction's, else
            // through the top or bottom. Example: center (500, 400) and a target 1000 px straight
            // right give cosine 1, above 500 / 640 ≈ 0.78, so the edge lies 500 away and fitScale
            // is 0.5.
            float fitScale = (float)((horizontalRatio > (double)centerX / Math.sqrt(Math.pow((double)centerX, 2.0D) + Math.pow((double)centerY, 2.0D))?(double)centerX / horizontalRatio:(double)centerY / Math.sqrt(1.0D - Math.pow(horizontalRatio, 2.0D))) / nearestDist.doubleValue());
            // A fit of 1 or more means the target already lies within the view's reach, so no zoom
            // is done.
            if(!(fitScale >= 1.0F)) {
               PointF viewCenter = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
               float prevScale = this.zoomScale;
               float targetFactor = fitScale * marginScale;
               // The factor is floored so the scale cannot go below minScale: at zoomScale 1,
               // minScale 0.6 and a factor of 0.45 it becomes 0.6.
               this.applyZoom(this.zoomScale * targetFactor < this.minScale?this.minScale / this.zoomScale:targetFactor, this.zoomScale, viewCenter);
               if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
                  // Each layer starts at the old scale relative to the new one, so it shrinks into
                  // place.
                  this.animateScaleView(this.focusedOverlay, prevScale / this.zoomScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               } else if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
                  this.animateScaleView(this.previousOverlay, prevScale / this.zoomScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               }

               this.animateScaleView(this.floorImage, prevScale / this.zoomScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
            }

            ((MBSIndoorMapView)this.getParent()).onAreaSelected();
            // Mode 256 checks again after the zoom and, if the target is still out of view,
            // scrolls just far enough to show it.
            if(this.mapModel.layerMode == 256) {
               r.left = this.getScrollX();
               r.right = this.getWidth() + r.left;
               r.top = this.getScrollY();
               r.bottom = this.getHeight() + r.top;
               this.collectOverlapping(shape, r);
               if(this.noOverlap && shape != null && r != null) {
                  float halfViewW = (float)(this.getWidth() / 2);
                  float halfViewH = (float)(this.getHeight() / 2);
                  Pair target = this.findNearestPoint(new PointF((float)r.left + halfViewW, (float)r.top + halfViewH), this.mapModel.labelPolygons);
                  float targetHalfWidth = this.scaledHalfWidth(shape);
                  Double targetDist = (Double)target.first;
                  boolean targetLeft = true;
                  double distX;
                  if((float)r.left + halfViewW > ((PointF)target.second).x) {
                     distX = (double)((float)r.left + halfViewW - ((PointF)target.second).x);
                  } else {
                     distX = (double)(((PointF)target.second).x - ((float)r.left + halfViewW));
                     targetLeft = false;
                  }

                  // True when the target is level with or above the view center.
                  boolean targetAbove = !((float)r.top + halfViewH < ((PointF)target.second).y);
                  double ratio = distX / targetDist.doubleValue();
                  // Vertical distance to the target by Pythagoras from the straight and horizontal
                  // distances.
                  double distY = Math.sqrt(Math.pow(targetDist.doubleValue(), 2.0D) - Math.pow(distX, 2.0D));
                  double visibleX;
                  double visibleY;
                  // visibleX and visibleY are the horizontal and vertical parts of the ray from
                  // the center to the view border, found as for fitScale above.
                  if(ratio > (double)halfViewW / Math.sqrt(Math.pow((double)halfViewW, 2.0D) + Math.pow((double)halfViewH, 2.0D))) {
                     visibleX = (double)halfViewW;
                     visibleY = Math.sqrt(Math.pow(visibleX / ratio, 2.0D) - Math.pow(visibleX, 2.0D));
                  } else {
                     visibleX = (double)halfViewH / Math.sqrt(1.0D - Math.pow(ratio, 2.0D)) * ratio;
                     visibleY = (double)halfViewH;
                  }

                  int shiftY = 0;
                  int shiftX;
                  if(visibleX < distX) {
                     // Scroll by the part of the distance beyond the border plus half the area's
                     // scaled width; the vertical shift adds 50 more pixels.
                     shiftX = (int)(distX - visibleX + (double)targetHalfWidth);
                  } else {
                     shiftX = 0;
                  }

                  if(visibleY < distY) {
                     shiftY = (int)(distY - visibleY + (double)targetHalfWidth) + 50;
                  }

                  // Negative distances move the view toward a target on the left or above.
                  this.animateScrollBy(targetLeft?-shiftX:shiftX, targetAbove?-shiftY:shiftY);
               }
            }
         } else {
            // Visible case: the overlay's zoomLevel is raised, its loading paused, tiles under the
            // collected features dropped and the tiles loaded again.
            this.renderSequence = Integer.valueOf(this.renderSequence.intValue() + 1);
            ++this.focusedOverlay.zoomLevel;
            this.focusedOverlay.paused = true;
            this.focusedOverlay.removeTilesOverlappingFeatures();

            this.focusedOverlay.loadTiles();
         }

         // Removes the highlight views and stored paths, including those highlightSelected added.
         this.clearHighlights();
      }

   }

   final void setInputLocked(boolean locked) {
      this.inputLocked = locked;
   }

   /**
    * Zooms by up to 0.67 times around the view center when clampScale allows. Returns false once
    * zoomScale is within scaleEpsilon of minScale, else true.
    */
   protected final boolean zoomOutIfNeeded() {
      boolean zoomChanged = true;
      float scaleDelta = this.clampScale(0.67F, false);
      if(scaleDelta > 0.0F) {
         PointF center = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
         this.zoomAt(scaleDelta, center);
      }

      if(Math.abs(this.minScale - this.zoomScale) <= this.scaleEpsilon) {
         zoomChanged = false;
      }

      return zoomChanged;
   }

   /**
    * Finds the label polygon with the given id, with the same hitTestReady guard as findAreaById;
    * labelPolygons must be non-null.
    */
   protected final VectorShape findAreaInList(long featureId) {
      if(this.hitTestReady) {
         this.hitTestReady = false;
         Iterator polygonIterator = this.mapModel.labelPolygons.iterator();

         while(polygonIterator.hasNext()) {
            VectorShape polygon = (VectorShape)polygonIterator.next();
            if(polygon.featureId == featureId) {
               this.hitTestReady = true;
               return polygon;
            }
         }

         this.hitTestReady = true;
         return null;
      } else {
         return null;
      }
   }

   /**
    * Ends the current floor. refreshOverlays runs while focusedOverlay is still attached and
    * empties the shared feature list. Then highlights and both overlays are removed, overlayReady
    * is cleared and the floor image released.
    */
   protected final void resetState() {
      this.refreshOverlays();
      this.clearHighlights();
      this.overlayReady = false;
      this.clearAnimation();
      this.removeOverlay(this.previousOverlay);
      this.previousOverlay = null;
      this.removeOverlay(this.focusedOverlay);
      this.focusedOverlay = null;
      if(this.floorImage != null) {
         this.floorImage.release();
         this.floorImage.invalidate();
      }

   }

   /**
    * When true, onLayout sets calloutOffsetY to 12 pixels, not density-scaled, each time it lays
    * out the callout and pin.
    */
   public final void setAutoCalloutOffset(boolean autoOffset) {
      this.autoCalloutOffset = autoOffset;
   }

   /**
    * Keys are copied to an array before the views are removed; removeViewInLayout does not request
    * a new layout. Both the map and the stored paths end up empty, and after releaseViews has
    * nulled the map this does nothing.
    */
   final void clearHighlights() {
      if(this.calloutViews != null) {
         Object[] keys = this.calloutViews.keySet().toArray();

         for(int i = 0; i < keys.length; ++i) {
            Object key = keys[i];
            ((LabelView)this.calloutViews.get(key)).clearAnimation();
            this.removeViewInLayout((View)this.calloutViews.get(key));
         }

         this.calloutViews.clear();
         this.highlightPaths.clear();
      }

   }

   @Override
   public final void computeScroll() {
      if(this.scroller.computeScrollOffset()) {
         int currentX = this.scroller.getCurrX();
         int currentY = this.scroller.getCurrY();
         this.scrollTo(currentX, currentY);
         this.contentOffsetX = -currentX;
         this.contentOffsetY = -currentY;
         if(currentX == 0 && currentY == 0) {
            this.clampContentPosition(this.recenterPending);
         }

         // Requests the next frame, so computeScroll keeps running until the Scroller reports it
         // is done.
         this.postInvalidate();
      }
   }

   /**
    * Places the callout centered above the selected anchor with the pin below it, pulling it back
    * when it would leave the view. It stores the anchor and edge offsets that onLayout uses, shows
    * both views and scrolls by the remaining overflow. The pin and callout sizes are cached in the
    * static fields when first measured. It does nothing without a selection or while the parent's
    * isCalloutEnabled returns false.
    */
   protected final void updateCallout() {
      if(this.mapModel != null && this.mapModel.selectedFeature != null) {
         MBSIndoorMapView parentView = (MBSIndoorMapView)this.getParent();
         if(parentView.isCalloutEnabled()) {
            int prevLabelHeight = labelHeight;
            int pinWidth = pinHalfWidth << 1;
            int currentPinHeight = pinHeight;
            float anchorX = this.mapModel.selectedFeature.anchor.x * this.zoomScale;
            float anchorY = this.mapModel.selectedFeature.anchor.y * this.zoomScale;
            this.calloutView.measure(0, prevLabelHeight);
            this.pinView.measure(pinWidth, currentPinHeight);
            if(pinHeight == 0) {
               currentPinHeight = this.pinView.getMeasuredHeight();
               pinHeight = currentPinHeight;
            }

            if(pinHalfWidth == 0) {
               pinHalfWidth = this.pinView.getMeasuredWidth() / 2;
               pinWidth = pinHalfWidth << 1;
            }

            int calloutWidth = this.calloutView.getMeasuredWidth();
            int calloutHeight = this.calloutView.getMeasuredHeight();
            labelHeight = calloutHeight;
            // Example: anchor x 300 and callout width 200 give left 200; anchor y 500, callout
            // height 60 and pin height 40 give top 500 - 60 - 40 + 10 = 410.
            int bodyLeft = (int)(anchorX - (float)(calloutWidth / 2));
            int bodyTop = (int)(anchorY - (float)calloutHeight - (float)currentPinHeight + 10.0F);
            int bodyRight = bodyLeft + calloutWidth;
            int shiftX;
            // contentOffsetX plus a content x gives the on-screen x, so a negative sum means the
            // callout starts off the left edge.
            if(this.contentOffsetX + bodyLeft < 0) {
               int menuWidth;
               if(parentView.mBtnShareToWeChat != null) {
                  // menuWidth is the measured width of a button in the parent, or 0 when it is
                  // null.
                  menuWidth = parentView.mBtnShareToWeChat.getMeasuredWidth();
               } else {
                  menuWidth = 0;
               }

               // Moves the callout so its left edge sits half the pin width, plus menuWidth and 20
               // pixels, left of the anchor.
               bodyLeft = (int)(anchorX - (float)(pinWidth / 2) - (float)(menuWidth + 20));
               if(this.contentOffsetX + bodyLeft < 0) {
                  // Still off screen: the negative overflow becomes a scroll to the left.
                  // Otherwise the callout's left edge is pinned to the view's left edge.
                  shiftX = this.contentOffsetX + bodyLeft;
               } else {
                  bodyLeft = -this.contentOffsetX;
                  shiftX = 0;
               }

               bodyRight = bodyLeft + calloutWidth;
            } else if(this.contentOffsetX + bodyRight > this.viewWidth) {
               // Right overflow: the callout's right edge goes half the pin width plus 20 pixels
               // right of the anchor, and any part still beyond the view width becomes a scroll to
               // the right.
               bodyRight = (int)((float)(pinWidth / 2) + anchorX + 20.0F);
               shiftX = this.contentOffsetX + bodyRight > this.viewWidth?this.contentOffsetX + bodyRight - this.viewWidth:0;
               bodyLeft = bodyRight - calloutWidth;
            } else {
               shiftX = 0;
            }

            int shiftY;
            // An anchor below the view bottom scrolls down by the excess; a callout top above the
            // view top scrolls up.
            if((float)this.contentOffsetY + anchorY > (float)this.viewHeight) {
               shiftY = (int)((float)this.contentOffsetY + anchorY - (float)this.viewHeight);
            } else if(this.contentOffsetY + bodyTop < 0) {
               shiftY = this.contentOffsetY + bodyTop;
            } else {
               shiftY = 0;
            }

            this.selectedX = this.mapModel.selectedFeature.anchor.x;
            this.selectedY = this.mapModel.selectedFeature.anchor.y;
            this.calloutLeftOffset = (int)(anchorX - (float)bodyLeft);
            // Example: anchor x 300 with edges 200 and 400 gives 100 and -100, so onLayout
            // rebuilds the edges as anchor minus 100 (and 1 more) and anchor plus 100 at any zoom.
            this.calloutRightOffset = (int)(anchorX - (float)bodyRight);
            // The pin goes above the callout and both above the layers; showOverlay inserts new
            // layers two children lower while the callout shows.
            this.calloutView.bringToFront();
            this.pinView.bringToFront();
            this.calloutView.setVisibility(View.VISIBLE);
            this.pinView.setVisibility(View.VISIBLE);
            this.requestLayout();
            if(shiftX != 0 || shiftY != 0) {
               this.animateScrollBy(shiftX, shiftY);
            }
         }

      }
   }

   /**
    * Detaches the callout, pin and highlight views and frees the floor image and overlay tiles;
    * the overlays stay attached. calloutViews is left null.
    */
   protected final void releaseViews() {
      this.clearHighlights();
      this.calloutViews = null;
      if(this.calloutView != null) {
         this.removeViewInLayout(this.calloutView);
         this.calloutView = null;
      }

      if(this.pinView != null) {
         this.removeViewInLayout(this.pinView);
         this.pinView = null;
      }

      if(this.floorImage != null) {
         this.floorImage.release();
      }

      if(this.previousOverlay != null) {
         this.previousOverlay.clearTiles();
      }

      if(this.focusedOverlay != null) {
         this.focusedOverlay.clearTiles();
      }

   }

   /**
    * With strokeScale above 1 and a model origin, the origin is put at the view center. Otherwise
    * only axes smaller than the view are centered, the vertical one counting a 30 pixel band;
    * larger axes keep their current offset. Example: view height 800 and scaled floor 500 give
    * (800 - 530) / 2 = 135.
    */
   private void centerContent() {
      if(this.mapModel.strokeScale > 1.0F && this.mapModel.origin != null) {
         PointF canvasCenter = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
         PointF anchorCoord = this.mapModel.origin;
         this.contentOffsetX = (int)(canvasCenter.x - anchorCoord.x * this.zoomScale);
         this.contentOffsetY = (int)(canvasCenter.y - anchorCoord.y * this.zoomScale);
         this.scrollTo(-this.contentOffsetX, -this.contentOffsetY);
         if(this.scrollListener != null) {
            this.scrollListener.onPan(this.contentOffsetX, this.contentOffsetY);
         }
      } else {
         if((float)this.contentHeight * this.zoomScale + 30.0F < (float)this.viewHeight) {
            this.contentOffsetY = (int)(((float)this.viewHeight - ((float)this.contentHeight * this.zoomScale + 30.0F)) / 2.0F);
         }

         if((float)this.contentWidth * this.zoomScale < (float)this.viewWidth) {
            this.contentOffsetX = (int)(((float)this.viewWidth - (float)this.contentWidth * this.zoomScale) / 2.0F);
         }

         this.scrollTo(-this.contentOffsetX, -this.contentOffsetY);
         if(this.scrollListener != null) {
            this.scrollListener.onPan(this.contentOffsetX, this.contentOffsetY);
         }
      }

   }

   /**
    * Replaces the focused layer with one built at the current scale. A layer still updating
    * becomes previousOverlay; one that is not gets zoomLevel -1 and is removed. Tiles of the kept
    * layer outside the visible area grown by 256 pixels are recycled. The new layer is stamped
    * with the render sequence, inserted below the callout, pin and highlight views, and starts
    * loading its tiles.
    */
   private void showOverlay() {
      if(!this.overlayBusy) {
         this.overlayBusy = true;
         if(this.focusedOverlay != null && this.focusedOverlay.updating) {
            this.removeOverlay(this.previousOverlay);
            this.previousOverlay = this.focusedOverlay;
            // Example: scroll (100, 50) in a 1000 by 800 view keeps 0 to 1356 across and 0 to 1106
            // down, since the left and top are floored at 0.
            Rect keepRect = new Rect(Math.max(0, this.getScrollX() - 256), Math.max(0, this.getScrollY() - 256), this.getWidth() + this.getScrollX() + 256, this.getHeight() + this.getScrollY() + 256);
            this.previousOverlay.recycleTilesOutside(keepRect);
         } else if(this.focusedOverlay != null) {
            // A zoomLevel of -1 marks the layer as discarded; refreshAfterScroll skips layers
            // marked so.
            this.focusedOverlay.zoomLevel = -1;
            this.removeOverlay(this.focusedOverlay);
            this.focusedOverlay = null;
            if(this.previousOverlay != null) {
               Rect recycleRect = new Rect(Math.max(0, this.getScrollX() - 256), Math.max(0, this.getScrollY() - 256), this.getWidth() + this.getScrollX() + 256, this.getHeight() + this.getScrollY() + 256);
               this.previousOverlay.recycleTilesOutside(recycleRect);
            }
         }

         float overlayScale = this.zoomScale;
         // The build scale is clamped so a pinch overshoot does not produce tiles outside the
         // limits.
         if(this.zoomScale > this.maxScale) {
            overlayScale = this.maxScale;
         } else if(this.zoomScale < this.minScale) {
            overlayScale = this.minScale;
         }

         this.focusedOverlay = new TileLayer(this.getContext(), this, overlayScale, (int)((float)this.contentWidth * overlayScale), (int)((float)this.contentHeight * overlayScale));
         this.renderSequence = Integer.valueOf(this.renderSequence.intValue() + 1);
         this.focusedOverlay.zoomLevel = this.renderSequence.intValue();
         LayoutParams zoomLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
         this.focusedOverlay.setLayoutParams(zoomLayout);
         // Starts at the top of the child list and steps down past the callout and pin while they
         // show, then past the highlight views when the selection's highlight is visible.
         int insertPos = this.getChildCount();
         if(this.calloutView != null && this.calloutView.getVisibility() == View.VISIBLE) {
            insertPos -= 2;
         }

         VectorShape selectedFeature = this.mapModel.selectedFeature;
         if(this.calloutViews != null && !this.calloutViews.isEmpty() && selectedFeature != null && this.calloutViews.get(Long.valueOf(selectedFeature.featureId)) != null && ((LabelView)this.calloutViews.get(Long.valueOf(selectedFeature.featureId))).getVisibility() == View.VISIBLE) {
            insertPos -= this.calloutViews.size();
         }

         this.addView(this.focusedOverlay, insertPos, zoomLayout);

         this.focusedOverlay.loadTiles();

         this.overlayBusy = false;
      }

   }

   /**
    * Moves the focused layer to a new zoomLevel, unpauses it, drops tiles under the collected
    * features and reloads them. The shared feature id list is then emptied so the next
    * collectOverlapping starts fresh.
    */
   final void refreshOverlays() {
      this.renderSequence = Integer.valueOf(this.renderSequence.intValue() + 1);
      if(this.focusedOverlay != null) {
         ++this.focusedOverlay.zoomLevel;
         this.focusedOverlay.paused = false;
         this.focusedOverlay.removeTilesOverlappingFeatures();

         this.focusedOverlay.loadTiles();
      }

      if(TileLayer.featureIds != null && !TileLayer.featureIds.isEmpty()) {
         TileLayer.featureIds.clear();
      }

   }

   /**
    * Looks for an area under a touch given in scrolled content pixels. It returns 1 when the
    * touched area is already selected and 2 when another area is hit; in both cases the old
    * selection becomes previousFeature and the hit becomes the selection. It returns 0 on a miss,
    * when another search holds hitTestReady, or when a coordinate is not above 0.
    */
   protected final int hitTest(float localX, float localY) {
      float touchMargin = 0.0F;
      int result = 2;
      if(!this.hitTestReady) {
         result = 0;
      } else if(localX > 0.0F && localY > 0.0F) {
         this.hitTestReady = false;
         // Polygon outlines are tested in floor units; label boxes further down are tested in
         // content pixels.
         float mapX = localX / this.zoomScale;
         float mapY = localY / this.zoomScale;
         Iterator polygonIterator;
         VectorShape polygon;
         search: {
            cityLookup: {
               // Search order by layer mode: 256 tries side polygons, then city, label and route
               // polygons; 512 starts at city polygons; 1 and 32 start at label polygons; any
               // other mode searches nothing and returns 0.
               switch(this.mapModel.layerMode) {
               case 1:
               case 32:
                  break cityLookup;
               case 256:
                  if(this.mapModel.sidePolygons != null) {
                     polygonIterator = this.mapModel.sidePolygons.iterator();

                     while(polygonIterator.hasNext()) {
                        polygon = (VectorShape)polygonIterator.next();
                        if(containsPoint(polygon, mapX, mapY)) {
                           if(this.mapModel.selectedFeature != null && this.mapModel.selectedFeature.featureId == polygon.featureId) {
                              result = 1;
                           }

                           if(this.mapModel.selectedFeature != null) {
                              this.mapModel.previousFeature = this.mapModel.selectedFeature;
                           }

                           this.mapModel.selectedFeature = polygon;
                           this.hitTestReady = true;
                           return result;
                        }
                     }
                  }
                  break;
               case 512:
                  break;
               default:
                  break search;
               }

               if(this.mapModel.cityPolygons != null) {
                  polygonIterator = this.mapModel.cityPolygons.iterator();

                  while(polygonIterator.hasNext()) {
                     polygon = (VectorShape)polygonIterator.next();
                     if(containsPoint(polygon, mapX, mapY)) {
                        if(this.mapModel.selectedFeature != null && this.mapModel.selectedFeature.featureId == polygon.featureId) {
                           result = 1;
                        }

                        if(this.mapModel.selectedFeature != null) {
                           this.mapModel.previousFeature = this.mapModel.selectedFeature;
                        }

                        this.mapModel.selectedFeature = polygon;
                        this.hitTestReady = true;
                        return result;
                     }
                  }
               }
            }

            if(this.mapModel.labelPolygons != null) {
               // At a label scale of 0.3 or less, label boxes get a 5 pixel margin on each side.
               if(this.mapModel.getLabelScale(this.zoomScale) <= 0.3F) {
                  touchMargin = 5.0F;
               }

               polygonIterator = this.mapModel.labelPolygons.iterator();

               while(polygonIterator.hasNext()) {
                  polygon = (VectorShape)polygonIterator.next();
                  if(polygon.boundsRect != null) {
                     RectF touchArea = new RectF();
                     touchArea.left = polygon.boundsRect.left - touchMargin;
                     touchArea.right = polygon.boundsRect.right + touchMargin;
                     touchArea.top = polygon.boundsRect.top - touchMargin;
                     touchArea.bottom = polygon.boundsRect.bottom + touchMargin;
                     if(touchArea.contains(localX, localY)) {
                        if(this.mapModel.selectedFeature != null && this.mapModel.selectedFeature.featureId == polygon.featureId) {
                           result = 1;
                        }

                        if(this.mapModel.selectedFeature != null) {
                           this.mapModel.previousFeature = this.mapModel.selectedFeature;
                        }

                        this.mapModel.selectedFeature = polygon;
                        this.hitTestReady = true;
                        return result;
                     }
                  }
               }
            }

            if(this.mapModel.routePolygons != null) {
               polygonIterator = this.mapModel.routePolygons.iterator();

               while(polygonIterator.hasNext()) {
                  polygon = (VectorShape)polygonIterator.next();
                  if(containsPoint(polygon, mapX, mapY)) {
                     if(this.mapModel.selectedFeature != null && this.mapModel.selectedFeature.featureId == polygon.featureId) {
                        result = 1;
                     }

                     if(this.mapModel.selectedFeature != null) {
                        this.mapModel.previousFeature = this.mapModel.selectedFeature;
                     }

                     this.mapModel.selectedFeature = polygon;
                     this.hitTestReady = true;
                     return result;
                  }
               }
            }
         }

         this.hitTestReady = true;
         result = 0;
      } else {
         result = 0;
      }

      return result;
   }

   /**
    * Paints the whole floor at scale 1 onto a white ARGB_4444 bitmap, widened at the top, left and
    * right so a callout reaching past the floor fits, and with the title's height added below.
    * Highlight paths, the visible pin and callout, the centered title and the parent's north
    * arrow, top left, are drawn over it. calloutView, pinView and titleView must be non-null and
    * the parent an MBSIndoorMapView.
    */
   public final Bitmap renderSnapshot() {
      int top = 0;
      int left = 0;
      int calloutH = this.calloutView.getMeasuredHeight();
      int calloutW = this.calloutView.getMeasuredWidth();
      int pinH = this.pinView.getMeasuredHeight();
      float renderScale = 1.0F;
      if(this.mapModel.minScale > 1.0F) {
         renderScale = this.mapModel.minScale;
      }

      // The pin position uses the same scale as the stored highlight paths: the model's minScale
      // when above 1, else 1.
      int pinX = (int)(this.selectedX * renderScale);
      int pinY = (int)(renderScale * this.selectedY);
      int snapW = this.floorWidth;
      int snapH = this.floorHeight;
      int titleH = this.titleView.getMeasuredHeight();
      int verticalGap = calloutH + pinH;
      int calloutX = pinX - this.calloutLeftOffset;
      int calloutY = (int)((float)(pinY - (labelHeight + pinHeight)) + this.calloutOffsetY);
      // Margin above the floor when the pin sits too close to the top: callout height 60 plus pin
      // height 40 with the pin at y 70 gives 30.
      if(pinY < verticalGap) {
         top = verticalGap - pinY;
      }

      if(calloutX < 0) {
         left = 0 - calloutX;
      }

      int right = 0;
      if(snapW < calloutX + calloutW) {
         right = calloutX + calloutW - snapW;
      }

      Bitmap snapshot = Bitmap.createBitmap(right + (snapW + left), snapH + top + titleH, Bitmap.Config.ARGB_4444);
      Canvas canvas = new Canvas(snapshot);
      canvas.drawColor(Color.WHITE);
      Rect viewportRect = new Rect(0, 0, snapW, snapH);
      // Highlight outlines are painted straight into the bitmap renderRegion returns.
      Bitmap mapBitmap = this.mapModel.renderRegion(true, 1.0F, this.viewport, viewportRect);
      if(mapBitmap != null && this.highlightPaths.size() > 0) {
         Canvas mapCanvas = new Canvas(mapBitmap);
         Iterator pathIterator = this.highlightPaths.iterator();

         while(pathIterator.hasNext()) {
            Path highlightPath = (Path)pathIterator.next();
            mapCanvas.drawPath(highlightPath, this.mapModel.getLabelPaint());
         }
      }

      if(mapBitmap != null) {
         canvas.drawBitmap(mapBitmap, (float)left, (float)top, null);
      }

      if(this.pinView != null && this.pinView.getVisibility() == View.VISIBLE) {
         Bitmap pinBitmap = captureView(this.pinView);
         canvas.drawBitmap(pinBitmap, (float)(pinX - this.pinView.getMeasuredWidth() / 2 + left), (float)(pinY - this.pinView.getMeasuredHeight() + top), null);
      }

      if(this.calloutView != null && this.calloutView.getVisibility() == View.VISIBLE) {
         Bitmap calloutBitmap = captureView(this.calloutView);
         canvas.drawBitmap(calloutBitmap, (float)(calloutX + left), (float)(calloutY + top), null);
      }

      if(this.titleView != null) {
         Bitmap titleBitmap = captureView(this.titleView);
         canvas.drawBitmap(titleBitmap, (float)(left + (snapW - this.titleView.getMeasuredWidth()) / 2), (float)(snapshot.getHeight() - this.titleView.getMeasuredHeight()), null);
      }

      MBSIndoorMapView parentView = (MBSIndoorMapView)this.getParent();
      if(parentView.mNorthArrowView != null) {
         Bitmap arrowBitmap = captureView(parentView.mNorthArrowView);
         canvas.drawBitmap(arrowBitmap, 0.0F, 0.0F, null);
      }

      return snapshot;
   }

   @Override
   public final PointF getOrigin() {
      PointF origin = new PointF();
      origin.x = (float)this.contentOffsetX;
      origin.y = (float)this.contentOffsetY;
      return origin;
   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      int scaledWidth = (int)((float)this.contentWidth * this.zoomScale);
      int scaledHeight = (int)((float)this.contentHeight * this.zoomScale);
      if(this.floorImage != null && this.floorImage.getVisibility() == View.VISIBLE) {
         this.floorImage.measure(scaledWidth, scaledHeight);
         this.floorImage.layout(0, 0, scaledWidth, scaledHeight);
      }

      if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
         this.previousOverlay.measure(scaledWidth, scaledHeight);
         this.previousOverlay.layout(0, 0, scaledWidth, scaledHeight);
      }

      if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
         this.focusedOverlay.measure(scaledWidth, scaledHeight);
         this.focusedOverlay.layout(0, 0, scaledWidth, scaledHeight);
      }

      if(this.titleView != null) {
         // The title's measured height grows with zoomScale, plus 3 dp.
         this.titleView.measure(scaledWidth, (int)((float)this.titleView.getMeasuredHeight() * this.zoomScale) + (int)(3.0F * this.density));
         int titleWidth = this.titleView.getMeasuredWidth();
         int titleLeft = (scaledWidth - titleWidth) / 2;
         int titleRight = (scaledWidth + titleWidth) / 2;
         int titleBottom = this.titleView.getMeasuredHeight() + scaledHeight;
         this.titleView.layout(titleLeft, scaledHeight, titleRight, titleBottom);
      }

      if(this.calloutView != null && this.calloutView.getVisibility() == View.VISIBLE && this.pinView != null && this.pinView.getVisibility() == View.VISIBLE) {
         if(this.autoCalloutOffset) {
            this.calloutOffsetY = 12.0F;
         }

         // Rounding the anchor up and subtracting the stored offsets rebuilds the edges
         // updateCallout chose; the extra 1 on the left widens the box by a pixel.
         int calloutLeft = (int)(Math.ceil((double)(this.selectedX * this.zoomScale)) - 1.0D - (double)this.calloutLeftOffset);
         int calloutRight = (int)(Math.ceil((double)(this.selectedX * this.zoomScale)) - (double)this.calloutRightOffset);
         int calloutTop = (int)(this.selectedY * this.zoomScale - (float)labelHeight - (float)pinHeight + this.calloutOffsetY);
         this.calloutView.layout(calloutLeft, calloutTop, calloutRight, labelHeight + calloutTop);
         int pinLeft = (int)(this.selectedX * this.zoomScale - (float)pinHalfWidth);
         int pinTop = (int)(this.selectedY * this.zoomScale - (float)pinHeight);
         int pinRight = (int)(this.selectedX * this.zoomScale + (float)pinHalfWidth);
         int pinBottom = (int)(this.selectedY * this.zoomScale);
         this.pinView.layout(pinLeft, pinTop, pinRight, pinBottom);
      }

      // calloutViews must be non-null here, so a layout pass after releaseViews cannot run.
      Iterator keyIterator = this.calloutViews.keySet().iterator();

      while(keyIterator.hasNext()) {
         Long featureId = (Long)keyIterator.next();
         // findAreaById returns null while a search holds hitTestReady, and such views keep their
         // old layout for this pass.
         VectorShape area = this.findAreaById(featureId.longValue());
         if(area != null) {
            Rect areaRect = MapUtils.parseRect(area.iconUrl, this.zoomScale);
            if(areaRect != null) {
               LabelView labelView = (LabelView)this.calloutViews.get(featureId);
               if(labelView != null && labelView.getVisibility() == View.VISIBLE) {
                  labelView.setShape(area.buildPath(this.zoomScale), this.mapModel.getLabelPaint(), -areaRect.left, -areaRect.top);
                  labelView.layout(areaRect.left, areaRect.top, areaRect.right, areaRect.bottom);
               }
            }
         }
      }

   }

   @Override
   protected final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
      super.onScrollChanged(left, top, oldLeft, oldTop);
      Message refreshMsg = Message.obtain();
      refreshMsg.what = 123;
      if(!this.pinching && this.focusedOverlay != null && !this.noOverlap) {
         if(this.scrollHandler.hasMessages(123)) {
            this.scrollHandler.removeMessages(123);
         }

         this.scrollHandler.sendMessageDelayed(refreshMsg, 90L);
      }

   }

   /**
    * A down during a running fling is taken at once.
    * Moves beyond touchSlop are intercepted, except while a press that began on the callout stays
    * inside it or the parent reports the callout active.
    */
   @Override
   public final boolean onInterceptTouchEvent(MotionEvent event) {
      boolean intercept = true;
      int action = event.getAction();
      // Once a drag has started, later moves are taken at once without checking again.
      if(action == MotionEvent.ACTION_MOVE && this.dragging) {
         return intercept;
      } else {
         float touchY = event.getY();
         float touchX = event.getX();
         switch(action) {
         case MotionEvent.ACTION_DOWN:
            this.downY = (int)touchY;
            this.downX = (int)touchX;
            this.dragging = !this.scroller.isFinished();
            if(this.calloutView.getVisibility() == View.VISIBLE) {
               Rect calloutRect = new Rect();
               this.calloutView.getGlobalVisibleRect(calloutRect);
               if(calloutRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                  this.calloutPressed = true;
               }
            }

            ((MBSIndoorMapView)this.getParent()).onMapTouched();
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            this.calloutPressed = false;
            this.dragging = false;
            break;
         case MotionEvent.ACTION_MOVE:
            // Slop is measured from downX/downY, which onTouchEvent also moves during a pan.
            int deltaY = (int)Math.abs(touchY - (float)this.downY);
            int deltaX = (int)Math.abs(touchX - (float)this.downX);
            if((float)deltaY > this.touchSlop || (float)deltaX > this.touchSlop) {
               this.dragging = true;
            }

            if(this.calloutPressed && this.calloutView.getVisibility() == View.VISIBLE) {
               Rect topRect = new Rect();
               this.calloutView.getGlobalVisibleRect(topRect);
               if(topRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                  this.dragging = false;
                  break;
               }

               if(((MBSIndoorMapView)this.getParent()).isCalloutActive()) {
                  this.dragging = false;
                  break;
               }
            }
            break;
         default:
         }

         intercept = this.dragging;
         return intercept;
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      if(this.inputLocked) {
         return false;
      } else if(this.gestureDetector.onTouchEvent(event)) {
         return true;
      } else if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
         return false;
      } else {
         if(this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
         }

         this.velocityTracker.addMovement(event);
         switch(event.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            if(!this.scroller.isFinished()) {
               this.scroller.abortAnimation();
               // Stamping the time makes animateScrollBy ignore requests for one debounce window
               // after a fling is stopped.
               this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
            }

            // A zero span blocks pinch steps until ACTION_POINTER_DOWN records a real one.
            this.lastPinchSpan = 0.0F;
            this.touchState = 1;
            this.lastRawX = (int)event.getRawX();
            this.lastRawY = (int)event.getRawY();
            // Example: raw x 400 at offset -100 gives 500; a move to raw x 350 then sets the
            // offset to -150, so the floor follows the finger.
            this.dragOffsetX = this.lastRawX - this.contentOffsetX;
            this.dragOffsetY = this.lastRawY - this.contentOffsetY;
            this.downX = (int)event.getX();
            this.downY = (int)event.getY();
            break;
         case MotionEvent.ACTION_UP:
            this.pinching = false;
            float animFactor;
            // Snap back from a pinch past maxScale. Example: zoomScale 3.5 with maxScale 3 zooms
            // by 3 / 3.5, and the layers animate from 3.5 / 3 ≈ 1.17 to 1, so nothing jumps.
            // Visible highlight views get the same animation.
            if(this.zoomScale > this.maxScale) {
               float prevScale = this.zoomScale;
               PointF viewCenter = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
               animFactor = this.maxScale / this.zoomScale;
               this.applyZoom(animFactor, this.zoomScale, viewCenter);
               if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
                  this.animateScaleView(this.focusedOverlay, prevScale / this.maxScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               } else if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
                  this.animateScaleView(this.previousOverlay, prevScale / this.maxScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               }

               this.animateScaleView(this.floorImage, prevScale / this.maxScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               if(this.mapModel.selectedFeature != null) {
                  LabelView selectedLabel = (LabelView)this.calloutViews.get(this.mapModel.selectedFeature.featureId);
                  if(selectedLabel != null && selectedLabel.getVisibility() == View.VISIBLE) {
                     Iterator keyIterator = this.calloutViews.keySet().iterator();

                     while(keyIterator.hasNext()) {
                        Long featureId = (Long)keyIterator.next();
                        VectorShape area = this.findAreaById(featureId.longValue());
                        if(area != null) {
                           Rect calloutRect = MapUtils.parseRect(area.iconUrl, this.zoomScale);
                           // The highlight view's pivot is given in its own coordinates: the
                           // distance from its on-screen center to the view center, plus half its
                           // size.
                           float offsetX = viewCenter.x - (float)(calloutRect.left - this.getScrollX() + (calloutRect.right - calloutRect.left) / 2);
                           float offsetY = viewCenter.y - (float)(calloutRect.top - this.getScrollY() + (calloutRect.bottom - calloutRect.top) / 2);
                           this.animateScaleOverlay(prevScale / this.maxScale, 1.0F, offsetX + (float)((calloutRect.right - calloutRect.left) / 2) - 1.0F, (float)((calloutRect.bottom - calloutRect.top) / 2) + offsetY - 1.0F, (View)this.calloutViews.get(featureId));
                        }
                     }
                  }
               }
            } else if(this.zoomScale < this.minScale) {
               float prevScale = this.zoomScale;
               PointF viewCenter = new PointF((float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
               // The previous layer goes first so that only the layer built at minScale remains.
               this.removeOverlay(this.previousOverlay);
               this.previousOverlay = null;
               animFactor = this.minScale / this.zoomScale;
               this.applyZoom(animFactor, this.zoomScale, viewCenter);
               this.showOverlay();
               if(this.focusedOverlay != null && this.focusedOverlay.getVisibility() == View.VISIBLE) {
                  this.animateScaleView(this.focusedOverlay, prevScale / this.minScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               } else if(this.previousOverlay != null && this.previousOverlay.getVisibility() == View.VISIBLE) {
                  this.animateScaleView(this.previousOverlay, prevScale / this.minScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               }

               this.animateScaleView(this.floorImage, prevScale / this.minScale, 1.0F, viewCenter.x + (float)this.getScrollX(), viewCenter.y + (float)this.getScrollY());
               if(this.mapModel.selectedFeature != null) {
                  LabelView selectedLabel = (LabelView)this.calloutViews.get(this.mapModel.selectedFeature.featureId);
                  if(selectedLabel != null && selectedLabel.getVisibility() == View.VISIBLE) {
                     Iterator keyIterator = this.calloutViews.keySet().iterator();

                     while(keyIterator.hasNext()) {
                        Long featureId = (Long)keyIterator.next();
                        // The loop stops at the first hidden highlight view, leaving later ones
                        // unanimated.
                        if(((LabelView)this.calloutViews.get(featureId)).getVisibility() != View.VISIBLE) {
                           break;
                        }

                        VectorShape area = this.findAreaById(featureId.longValue());
                        if(area != null) {
                           Rect scaledRect = MapUtils.parseRect(area.iconUrl, this.zoomScale);
                           float offsetX = viewCenter.x - (float)(scaledRect.left - this.getScrollX() + (scaledRect.right - scaledRect.left) / 2);
                           float offsetY = viewCenter.y - (float)(scaledRect.top - this.getScrollY() + (scaledRect.bottom - scaledRect.top) / 2);
                           this.animateScaleOverlay(prevScale / this.minScale, 1.0F, offsetX + (float)((scaledRect.right - scaledRect.left) / 2) - 1.0F, (float)((scaledRect.bottom - scaledRect.top) / 2) + offsetY - 1.0F, (View)this.calloutViews.get(featureId));
                        }
                     }
                  }
               }
            } else if(this.touchState == 1) {
               VelocityTracker tracker = this.velocityTracker;
               // Velocities are in pixels per second, capped at maxFlingVelocity.
               tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
               int velocityX = (int)tracker.getXVelocity();
               int velocityY = (int)tracker.getYVelocity();
               // Example at density 1: velocities 50 and -30 sum to 80, above 70, so the view
               // flings; otherwise it only clamps.
               if(Math.abs(velocityX) + Math.abs(velocityY) > this.flingThreshold && this.getChildCount() > 0) {
                  int flingX = -velocityX;
                  int flingY = -velocityY;
                  if(this.getChildCount() > 0) {
                     int minY = 0;
                     int minX = 0;
                     int viewH = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
                     int childViewH = this.getChildAt(0).getHeight();
                     int viewW = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
                     int childViewW = this.getChildAt(0).getWidth();
                     // A floor smaller than the view on an axis lets the fling reach the centered
                     // position, as in clampContentPosition.
                     if((float)this.contentHeight * this.zoomScale + 30.0F < (float)this.viewHeight) {
                        minY = (int)(((float)this.viewHeight - (float)this.contentHeight * this.zoomScale) / 2.0F);
                     }

                     if((float)this.contentWidth * this.zoomScale < (float)this.viewWidth) {
                        minX = (int)(((float)this.viewWidth - (float)this.contentWidth * this.zoomScale) / 2.0F);
                     }

                     // Fling bounds come from the first child, floorImage, laid out at the scaled
                     // floor size.
                     this.scroller.fling(this.getScrollX(), this.getScrollY(), flingX, flingY, -minX, childViewW - viewW, -minY, childViewH - viewH);
                     this.invalidate();
                  }
               } else {
                  this.clampContentPosition(this.recenterPending);
               }

               if(this.velocityTracker != null) {
                  this.velocityTracker.recycle();
                  this.velocityTracker = null;
               }

               this.hasDragged = false;
            } else {
               this.clampContentPosition(this.recenterPending);
               this.hasDragged = false;
            }

            this.touchState = 0;
            // The pinch result has been used by the clamp above, so it is cleared for the next
            // gesture.
            this.recenterPending = false;
            break;
         case MotionEvent.ACTION_MOVE:
            if(this.touchState == 1) {
               int prevRawX = this.lastRawX;
               int prevRawY = this.lastRawY;
               int rawX = (int)event.getRawX();
               int rawY = (int)event.getRawY();
               // The offset follows the finger on every move, but the view scrolls only when the
               // finger has moved beyond touchSlop since the last scroll, then catches up in one
               // step.
               this.contentOffsetX = rawX - this.dragOffsetX;
               this.contentOffsetY = rawY - this.dragOffsetY;
               if((float)Math.abs(rawX - prevRawX) > this.touchSlop || (float)Math.abs(rawY - prevRawY) > this.touchSlop) {
                  this.scrollTo(-this.contentOffsetX, -this.contentOffsetY);
                  if(this.scrollListener != null) {
                     this.scrollListener.onPan(this.contentOffsetX, this.contentOffsetY);
                  }

                  this.hasDragged = true;
                  this.lastRawX = rawX;
                  this.lastRawY = rawY;
               }

               this.downX = (int)event.getX();
               this.downY = (int)event.getY();
            } else if(this.touchState == 2 && event.getPointerCount() == 2) {
               float span = pointerSpan(event);
               // Skips the step when there is no previous span or it is below pinchThreshold; the
               // current span is still stored.
               if(this.lastPinchSpan != 0.0F && !(this.lastPinchSpan < this.pinchThreshold)) {
                  setMidpoint(this.pinchCenter, event);
                  // Example: spans 250 then 300 give 1.2, inside the 0.66..1.66 touch cap.
                  float scaleDelta = this.clampScale(span / this.lastPinchSpan, true);
                  // Only a step made clear of the limits marks the gesture for a new overlay on
                  // release.
                  if(scaleDelta > 0.0F && this.applyZoom(scaleDelta, this.zoomScale, this.pinchCenter)) {
                     this.recenterPending = true;
                  }
               }

               this.lastPinchSpan = span;
            }
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            if(event.getPointerCount() == 2) {
               this.pinching = true;
               this.lastPinchSpan = pointerSpan(event);
               this.touchState = 2;
               // Wall-clock time is enough here, since only the gap to the lift is compared.
               this.lastPinchTime = System.currentTimeMillis();
               setMidpoint(this.pinchStartPoint, event);
            }
            break;
         case MotionEvent.ACTION_POINTER_UP:
            if(!this.zoomLimitReached) {
               if(event.getPointerCount() == 2) {
                  // a quick two-finger tap zooms out
                  if(System.currentTimeMillis() - this.lastPinchTime < 900L) {
                     // Zooms out by up to 0.67 only when the midpoint moved less than touchSlop on
                     // both axes since the second finger went down, around that midpoint.
                     float scaleDelta = this.clampScale(0.67F, false);
                     if(scaleDelta > 0.0F) {
                        PointF midpoint = new PointF();
                        setMidpoint(midpoint, event);
                        if(Math.abs(midpoint.x - this.pinchStartPoint.x) < this.touchSlop && Math.abs(midpoint.y - this.pinchStartPoint.y) < this.touchSlop) {
                           this.zoomAt(scaleDelta, midpoint);
                        }
                     }
                  }

                  // Cleared so a later lift is not taken as a tap.
                  this.lastPinchTime = 0L;
                  this.pinchStartPoint.x = 0.0F;
                  this.pinchStartPoint.y = 0.0F;
               }

               this.lastPinchSpan = 0.0F;
            }
         }

         return true;
      }
   }

   static {
      // 0 marks the sizes as not measured yet; updateCallout sets the pin sizes on first use and
      // the callout height each time.
      pinHalfWidth = 0;
      pinHeight = 0;
      labelHeight = 0;
   }
}
