/*
 * A horizontal pager: each child is measured to this view's width and the children are laid side
 * by side, so page i starts at x = i * width. Touch handling intercepts horizontal drags and
 * follows the finger. On release a Scroller animation snaps to a page, and computeScroll advances
 * it frame by frame. curScreen is the page index shared by measuring, snapping and the page
 * indicator. snapToScreen also swaps the dimmed and highlighted bitmaps on the indicator's
 * ImageViews. setPageIndexerSize must precede setFactor, and setPageLayoutId names the indicator
 * layout.
 */
package com.melridex.mbsmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class FacilityScrollLayout extends ViewGroup {
    private Context context;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Index of the page shown or being snapped to; set only by setToScreen and snapToScreen, both
     * of which clamp it to 0..childCount-1 (0 when there are no children).
     */
    private int curScreen;
    private int scrollDirection = 0;
    /**
     * In onInterceptTouchEvent this stays at the down point, so the slop check there measures
     * total drag distance; onTouchEvent updates it on every move.
     */
    private float lastTouchX;

    /**
     * 0 while resting, 1 while a drag is in progress or a snap is still running; a nonzero value
     * makes onInterceptTouchEvent take events from the children.
     */
    private int touchState = 0;
    private int touchSlop;

    public FacilityScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public FacilityScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        scroller = new Scroller(context);
        curScreen = 0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; as long as the Scroller is running, each frame moves to its
        // current offset and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public int getCurScreen() {
        return curScreen;
    }

    private Bitmap dimmedBitmap = null;
    private Bitmap highlightBitmap = null;

    private Canvas dimmedCanvas = null;
    private Canvas highlightCanvas = null;

    @Override
    protected void onDetachedFromWindow() {
        // The fields are nulled along with the recycling, so updateScrollBar returns early until
        // setFactor builds new bitmaps.
        if (this.dimmedBitmap != null) {
            this.dimmedBitmap.recycle();
            this.dimmedBitmap = null;
        }
        if (this.highlightBitmap != null) {
            this.highlightBitmap.recycle();
            this.highlightBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = true;

        int action = ev.getAction();
        // A move during an active drag skips the switch and is intercepted at once; every other
        // event updates touchState first.
        if ((action != MotionEvent.ACTION_MOVE)
                || (touchState == 0)) {
            float x = ev.getX();
            float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = x;
                    // A down while a snap is still animating is intercepted, so the user can catch
                    // the page mid-scroll.
                    touchState = scroller.isFinished() ? 0 : 1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int xDiff = (int) Math.abs(lastTouchX - x);
                    if (xDiff > touchSlop)
                        touchState = 1;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchState = 0;
                    break;
            }
            intercept = touchState != 0;
        }
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed on every layout pass, so pages added or resized later get their
        // bounds too. GONE children take no space.
        int childLeft = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth,
                        childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // update view
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets this view's own specs, so with an exact width every page is as wide
            // as the view, which onLayout and the page math rely on.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-aligns to the current page after a size change, e.g. width 480 on page 2 scrolls to x
        // 960.
        scrollTo(curScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;
                scrollBy(deltaX, 0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                final int minSpeed = 600;
                VelocityTracker tracker = velocityTracker;
                // Units of 1000 give pixels per second; a positive X velocity means the finger
                // moved right.
                tracker.computeCurrentVelocity(1000);

                int tmpXVelocity = (int) tracker.getXVelocity();
                // A fling faster than 600 px/s moves exactly one page whatever the distance, e.g.
                // +800 px/s on page 2 goes to page 1; slower releases snap to the nearest page.
                if ((tmpXVelocity > minSpeed) && (curScreen > 0)) {
                    snapToScreen(curScreen - 1);
                } else if ((tmpXVelocity < -minSpeed)
                        && (curScreen < getChildCount() - 1)) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                touchState = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                touchState = 0;
                break;
            }
        }

        return true;
    }

    /**
     * Both bitmaps are indexerWidth x indexerHeight scaled by factor, e.g. 10x10 at 1.5 gives
     * 15x15, and are filled with the same gray at alpha 48 for other pages and 192 for the current
     * one. Bitmap.createBitmap throws for a zero width or height, so the indexer size must be set
     * first.
     */
    public void setFactor(float factor) {
        this.dimmedBitmap = Bitmap.createBitmap(
                (int) (this.indexerWidth * factor),
                (int) (this.indexerHeight * factor), Bitmap.Config.ARGB_8888);
        this.dimmedCanvas = new Canvas(this.dimmedBitmap);

        this.highlightBitmap = Bitmap.createBitmap(
                (int) (this.indexerWidth * factor),
                (int) (this.indexerHeight * factor), Bitmap.Config.ARGB_8888);
        this.highlightCanvas = new Canvas(this.highlightBitmap);

        this.dimmedCanvas.drawARGB(48, 128, 128, 128);
        this.highlightCanvas.drawARGB(192, 128, 128, 128);
    }

    private int indexerWidth, indexerHeight;

    public void setPageIndexerSize(int width, int height) {
        this.indexerWidth = width;
        this.indexerHeight = height;
    }

    private int pageLayoutId;

    public void setPageLayoutId(int layoutId) {
        this.pageLayoutId = layoutId;
    }

    /**
     * Jumps with no animation and leaves the indicator bitmaps as they were.
     */
    public void setToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        curScreen = whichScreen;
        scrollTo(whichScreen * getWidth(), 0);
    }

    public void snapToDestination() {
        final int screenWidth = getWidth();
        // Adding half a page before the division rounds to the nearest page: width 480 and scrollX
        // 700 give (700 + 240) / 480 = 1, while scrollX 730 gives 2.
        int whichScreen = (getScrollX() + (screenWidth / 2)) /
                screenWidth;
        this.snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // When the view is already aligned nothing happens, so curScreen and the indicator change
        // only when a scroll actually starts.
        if (getScrollX() != (whichScreen * getWidth())) {
            final int delta = (whichScreen * getWidth()) - getScrollX();
            // Duration is twice the distance in milliseconds, e.g. 480 px takes 960 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0,
                    Math.abs(delta) << 1);

            // Offset from the new page back to the old one, taken before curScreen changes;
            // updateScrollBar adds it back to find the old page.
            int scrollTo = curScreen - whichScreen;
            curScreen = whichScreen;

            updateScrollBar(scrollTo);
            invalidate();
        }
    }

    /**
     * The LinearLayout found by pageLayoutId must hold one ImageView per page, in page order, and
     * context must be an Activity. Moving from page 2 to page 3 gives scrollTo -1, so child 3 +
     * (-1) = 2 is dimmed and child 3 is highlighted.
     */
    void updateScrollBar(int scrollTo) {
        if ((this.dimmedBitmap == null) || (this.highlightBitmap == null))
            return;

        LinearLayout scrollBar = (LinearLayout) ((Activity) this.context)
                .findViewById(this.pageLayoutId);
        ImageView iv = (ImageView) scrollBar.getChildAt(curScreen + scrollTo);
        iv.setImageBitmap(dimmedBitmap);
        iv = (ImageView) scrollBar.getChildAt(curScreen);
        iv.setImageBitmap(highlightBitmap);
    }
}
