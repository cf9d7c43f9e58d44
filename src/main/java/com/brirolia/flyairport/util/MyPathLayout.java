/*
 * Draws a curved route across the layout and moves an image along it as progress changes. An inner
 * view builds a quadratic Bezier arc from the bottom-left to the bottom-right corner, inset by
 * half the image size. It paints the finished part solid and the rest dashed into a bitmap
 * background. setPosition clamps progress to 0..1, repaints that split, and hands the move to a
 * Handler that chains ten 100 ms translate animations on the image. onLayout passes the image size
 * in as padding and repaints, so a position set before the first layout is drawn once the view has
 * a size.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirolia.flyairport.R;

public class MyPathLayout extends FrameLayout {

	private SampleView sampleView;
	private ImageView imageView;
	/**
	 * Splits one move into segmentCount equal steps by posting message 1 to itself: each message
	 * starts one segment animation and reposts after segmentDuration, until i reaches
	 * segmentCount.
	 */
	class MyAnimationHandler extends Handler {

		float delta;
		int segmentDuration;
		int i = 0;
		float startPoint = 0;
		float endPoint = 0;
		float currentPoint = 0;

		public void startAnimation(float startPoint, float endPoint) {
			// A move still running is dropped, so only the new chain of segments runs.
			removeMessages(1);
			i = 0;
			this.startPoint = startPoint;
			this.currentPoint = startPoint;
			this.endPoint = endPoint;
			// Example: moving from 0.2 to 0.7 gives delta 0.05 and segmentDuration 1000 / 10 = 100
			// ms, so ten segments run 0.2 to 0.25, then 0.25 to 0.3, up to 0.65 to 0.7.
			this.delta = (endPoint - startPoint) / segmentCount;
			this.segmentDuration = animationDuration / segmentCount;
			sendEmptyMessage(1);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 1) {
				// The eleventh message arrives after the last segment's delay and ends the chain,
				// resetting i for the next move.
				if (i >= segmentCount) {
					handler.removeMessages(1);
					i = 0;
				} else {
					startSegmentAnimation(currentPoint, currentPoint + delta,
							segmentDuration);
					i++;
					currentPoint += delta;
					// The image holds each segment's end point because of setFillAfter, so the
					// next segment starts where this one stopped.
					handler.sendEmptyMessageDelayed(1, segmentDuration);
				}
			}
		}
	};

	MyAnimationHandler handler = new MyAnimationHandler();
	private final int segmentCount = 10;
	private final int animationDuration = 1000;

	private float currentPosition = 0;
	private int resourceId = 0;
	/**
	 * In dp; the 1.5 default holds only for the single-argument constructor, because the attribute
	 * constructor overwrites it with a default of 1 dp.
	 */
	private float strokeWidth = 1.5f;
	private int lineColor = 0xff999999;
	private int dashColor = 0xff999999;
	private float mDensityScale = 1.0f;

	public MyPathLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * init runs later in onFinishInflate, after these values are read.
	 */
	public MyPathLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.MyPathLayout);
			resourceId = typedArray.getResourceId(R.styleable.MyPathLayout_animation_image, 0);
			// Read in pixels and kept in dp, as init multiplies strokeWidth by the density.
			float density = context.getResources().getDisplayMetrics().density;
			// Example: a line_width of 2dp on a density-3 screen reads as 6 px and is stored as 2;
			// with the attribute absent the default of density px becomes 1.
			strokeWidth = typedArray.getDimension(R.styleable.MyPathLayout_line_width, density) / density;
			lineColor = typedArray.getColor(R.styleable.MyPathLayout_line_color, 0xff999999);
			dashColor = typedArray.getColor(R.styleable.MyPathLayout_dash_color, 0xff999999);
			typedArray.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(getContext());
	}

	private void init(final Context context) {
		// Must be set before SampleView is created, because its dash effect field reads
		// mDensityScale at construction.
		mDensityScale = context.getResources().getDisplayMetrics().density;

		sampleView = new SampleView(context, strokeWidth * mDensityScale);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(sampleView, params);

		imageView = new ImageView(context);
		imageView
				.setBackgroundResource(resourceId == 0 ? R.drawable.plane_yellow
						: resourceId);
		final FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored bottom-left so the image centre sits on the curve's start point, which is inset
		// by half the image width and height; segment offsets are measured from there.
		imgParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addView(imageView, imgParams);
	}

	private void startSegmentAnimation(final float fromPosition,
			final float endPosition, final long duration) {

		// Both points are offsets from the curve's start, matching the image's bottom-left anchor.
		final Point destPoint = sampleView.getPointAtPath(fromPosition);
		final Point toPoint = sampleView.getPointAtPath(endPosition);

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, destPoint.x, Animation.ABSOLUTE, toPoint.x,
				Animation.ABSOLUTE, destPoint.y, Animation.ABSOLUTE, toPoint.y);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(duration);
		final LinearInterpolator linearInterpolator = new LinearInterpolator();
		translateAnimation.setInterpolator(linearInterpolator);

		imageView.startAnimation(translateAnimation);
	}

	public void setPosition(float position) {
		// An unchanged value after clamping does nothing, so a running animation is not restarted.
		position = Math.min(1f, Math.max(0f, position));

		if (position != currentPosition) {
			// The image animates from the old position while the solid and dashed split jumps
			// straight to the new one.
			handler.startAnimation(currentPosition, position);
			currentPosition = position;
			sampleView.setCompletedPercent(position);
		}
	}

	public float getCurrentPosition() {
		return currentPosition;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Image size is known only after layout; setCompletedPercent returns early while this view
		// still has zero size.
		sampleView.setPadding(imageView.getWidth(), imageView.getHeight());
		sampleView.setCompletedPercent(currentPosition);
	}

	private class SampleView extends View {
		private Paint drawPaint;
		private float mPathLength;
		private float mWidth, mHeight, mx;

		private float paddingHorizon = 0;
		private float paddingVertical = 0;

		/**
		 * Dashes of 8 dp drawn and 2 dp gaps, with phase 2.
		 */
		private PathEffect pathEffect = new DashPathEffect(
				new float[] { 8 * mDensityScale, 2 * mDensityScale }, 2);
		private Path mTotalPath, mCompletedPath, mUncompletedPath;
		/**
		 * Start, control and end points of the curve as x,y pairs; getPointAtPath reads them too.
		 */
		private float[] bezierPoint = new float[6];

		public SampleView(final Context context, final float strokeWidth) {
			super(context);
			setFocusable(true);
			drawPaint = new Paint();
			drawPaint.setAntiAlias(true);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeWidth(strokeWidth);
		};

		private void makePath(final Path p) {
			bezierPoint[0] = paddingHorizon;
			bezierPoint[1] = mHeight - paddingVertical;
			bezierPoint[2] = mx;
			// Puts the curve's peak at y = paddingVertical: at t = 0.5 the y is half the end y
			// plus half the control y. Example: height 200 and padding 20 give control y -140 and
			// peak (180 - 140) / 2 = 20.
			bezierPoint[3] = 3 * paddingVertical - mHeight;
			bezierPoint[4] = mWidth - paddingHorizon;
			bezierPoint[5] = mHeight - paddingVertical;
			p.moveTo(bezierPoint[0], bezierPoint[1]);
			p.quadTo(bezierPoint[2], bezierPoint[3], bezierPoint[4],
					bezierPoint[5]);
			final PathMeasure pathmeasure = new PathMeasure(p, false);
			mPathLength = pathmeasure.getLength();
		}

		/**
		 * Evaluates the curve at parameter percent, not at that share of its length. Example:
		 * percent 0 gives (0, 0) and percent 1 gives (mWidth - 2 * paddingHorizon, 0).
		 */
		public Point getPointAtPath(final float percent) {
			int x = (int) bezier(bezierPoint[0], bezierPoint[2],
					bezierPoint[4], percent);
			int y = (int) bezier(bezierPoint[1], bezierPoint[3],
					bezierPoint[5], percent);
			x = (int) (x - bezierPoint[0]);
			y = (int) (y - bezierPoint[1]);
			return new Point(x, y);
		}

		double bezier(final double A, final double B, final double C,
				final double t) {
			// Expands (1 - t)²A + 2(1 - t)tB + t²C into powers of t, so t = 0 gives A and t = 1
			// gives C.
			final double squareFactor = C - 2 * B + A;
			final double linearFactor = 2 * (B - A);
			return squareFactor * t * t + linearFactor * t + A;
		}

		public void setPadding(final float horizonWidth,
				final float verticalHeight) {
			paddingHorizon = horizonWidth / 2;
			paddingVertical = verticalHeight / 2;
		}

		public void setCompletedPercent(final float percent) {

			if (getWidth() == 0 || getHeight() == 0)
				return;
			// Built once, on the first call with a size, and reused; later padding or size changes
			// do not rebuild it.
			if (mTotalPath == null) {
				mTotalPath = new Path();
				makePath(mTotalPath);
				mCompletedPath = new Path();
				mUncompletedPath = new Path();
			}
			mCompletedPath.reset();
			mUncompletedPath.reset();

			final PathMeasure pathmeasure = new PathMeasure(mTotalPath, false);

			// Cuts by length: percent 0.25 of a 400 px path gives a 100 px solid part and a 300 px
			// dashed part.
			pathmeasure.getSegment(0, mPathLength * percent, mCompletedPath,
					true);
			pathmeasure.getSegment(mPathLength * percent, mPathLength,
					mUncompletedPath, true);

			final Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_4444);
			final Canvas canvas = new Canvas(bmp);

			// Cleared first because the shared Paint still carries the dash effect from the
			// previous call.
			drawPaint.setPathEffect(null);
			drawPaint.setColor(lineColor);
			canvas.drawPath(mCompletedPath, drawPaint);

			drawPaint.setColor(dashColor);
			drawPaint.setPathEffect(pathEffect);
			canvas.drawPath(mUncompletedPath, drawPaint);

			setBackgroundDrawable(new BitmapDrawable(bmp));
			invalidate();
		}

		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw,
				final int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			mx = (float) (w * 0.5);
			mWidth = w;
			mHeight = h;
		}
	}
}
