/*
 * Draws a tile with an optional icon beside one line of text, centred between the paddings, and a
 * small filled triangle on one edge. init sets density-scaled sizes. onMeasure sizes the view to
 * fit the icon, text and arrow, and onDraw lays them out from the actual size. The icon is
 * attached as a drawable callback, so its invalidations and this view's state changes pass between
 * them.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.brirolia.flyairport.R;

/**
 * 首页磁贴：图标（左或右）、文字，以及指向中心的箭头
 */
public class ArrowButton_My extends View {
	/**
	 * Arrow sides for arrowDirection. Any value other than LEFT, TOP or BOTTOM is drawn on the
	 * right.
	 */
	public static final int ARROW_LEFT = 0;
	public static final int ARROW_TOP = 1;
	public static final int ARROW_RIGHT = 2;
	public static final int ARROW_BOTTOM = 3;
	public static final int DRAWABLE_LEFT = 0;
	public static final int DRAWABLE_RIGHT = 1;

	private String mContent = "";
	private Drawable mDrawable;
	private int mDrawablePosition = DRAWABLE_LEFT;
	private int mArrowDirection = ARROW_RIGHT;
	private boolean mAutoScaleImage = false;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mArrowPath = new Path();
	//内边距、图文间距、箭头大小
	private int mPadding;
	private int mSpace;
	private int mArrowSize;

	public ArrowButton_My(Context context) {
		super(context);
		init(context);
	}

	public ArrowButton_My(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// Every attribute is read before recycle. setIcon runs last, with the drawable already
		// taken out of the array.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);
		if (array.hasValue(R.styleable.ArrowView_backgroundColor)) {
			setBackgroundColor(array.getColor(R.styleable.ArrowView_backgroundColor, 0));
		}
		Drawable drawable = array.getDrawable(R.styleable.ArrowView_drawable);
		String descript = array.getString(R.styleable.ArrowView_descript);
		mArrowDirection = array.getInt(R.styleable.ArrowView_arrowDirection, ARROW_RIGHT);
		mDrawablePosition = array.getInt(R.styleable.ArrowView_drawablePosition, DRAWABLE_LEFT);
		mAutoScaleImage = array.getBoolean(R.styleable.ArrowView_autoScaleImage, false);
		array.recycle();
		if (descript != null) {
			mContent = descript;
		}
		setIcon(drawable);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 this gives padding 24, space 16 and arrow 16 pixels, and text 32 pixels
		// high.
		mPadding = (int) (12 * density);
		mSpace = (int) (8 * density);
		mArrowSize = (int) (8 * density);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(16 * density);
		mArrowPaint.setColor(Color.WHITE);
		mArrowPaint.setStyle(Paint.Style.FILL);
		setClickable(true);
	}

	public void setContent(String content) {
		mContent = content == null ? "" : content;
		requestLayout();
		invalidate();
	}

	public void setDrawable(int resId, int drawablePosition) {
		mDrawablePosition = drawablePosition;
		setIcon(getResources().getDrawable(resId));
	}

	public void setArrowDirection(int arrowDirection) {
		// Only redraws. onMeasure reserves mArrowSize whatever the side, so the measured size
		// stays the same.
		mArrowDirection = arrowDirection;
		invalidate();
	}

	/**
	 * Detaches the old icon first so it can no longer invalidate this view. The new icon gets the
	 * view's current drawable state.
	 */
	private void setIcon(Drawable drawable) {
		if (mDrawable != null) {
			mDrawable.setCallback(null);
		}
		mDrawable = drawable;
		if (drawable != null) {
			drawable.setCallback(this);
			drawable.setState(getDrawableState());
		}
		requestLayout();
		invalidate();
	}

	private int iconWidth() {
		return mDrawable == null ? 0 : mDrawable.getIntrinsicWidth();
	}

	private int iconHeight() {
		return mDrawable == null ? 0 : mDrawable.getIntrinsicHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = (int) Math.ceil(mTextPaint.measureText(mContent));
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		int textHeight = fm.descent - fm.ascent;
		// The arrow width is added once for every direction. At density 2, with a 48-pixel icon
		// and 100-pixel text: 48 + 48 + 16 + 100 + 16 = 228.
		int width = mPadding * 2 + iconWidth() + (iconWidth() > 0 ? mSpace : 0) + textWidth + mArrowSize;
		int height = mPadding * 2 + Math.max(iconHeight(), textHeight);
		if (getBackground() != null) {
			width = Math.max(width, getBackground().getMinimumWidth());
			height = Math.max(height, getBackground().getMinimumHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		//箭头所在一侧留出空间
		int left = mPadding + (mArrowDirection == ARROW_LEFT ? mArrowSize : 0);
		int right = w - mPadding - (mArrowDirection == ARROW_RIGHT ? mArrowSize : 0);
		int iw = iconWidth();
		int ih = iconHeight();
		// Shrinks a too-tall icon to the height between the paddings and keeps its aspect ratio.
		// With h 100 and padding 24, a 60x80 icon becomes 39x52.
		if (mAutoScaleImage && ih > h - mPadding * 2 && ih > 0) {
			iw = iw * (h - mPadding * 2) / ih;
			ih = h - mPadding * 2;
		}
		float textWidth = mTextPaint.measureText(mContent);
		float contentWidth = textWidth + (mDrawable != null ? iw + mSpace : 0);
		// Centres icon and text as one block. When the block is wider than the space, it starts at
		// left and runs past right.
		float x = left + Math.max(0, (right - left - contentWidth) / 2);
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		// ascent is negative, so this centres the text box vertically. With h 100, ascent -30 and
		// descent 8, the baseline is 61.
		float baseline = (h - fm.descent - fm.ascent) / 2f;
		if (mDrawable != null) {
			int iconLeft;
			float textLeft;
			if (mDrawablePosition == DRAWABLE_RIGHT) {
				textLeft = x;
				iconLeft = (int) (x + textWidth + mSpace);
			} else {
				iconLeft = (int) x;
				textLeft = x + iw + mSpace;
			}
			int iconTop = (h - ih) / 2;
			mDrawable.setBounds(iconLeft, iconTop, iconLeft + iw, iconTop + ih);
			mDrawable.draw(canvas);
			canvas.drawText(mContent, textLeft, baseline, mTextPaint);
		} else {
			canvas.drawText(mContent, x, baseline, mTextPaint);
		}
		drawArrow(canvas, w, h);
	}

	private void drawArrow(Canvas canvas, int w, int h) {
		int s = mArrowSize;
		mArrowPath.reset();
		switch (mArrowDirection) {
		case ARROW_LEFT:
			mArrowPath.moveTo(s / 2f, h / 2f);
			mArrowPath.lineTo(s * 1.5f, h / 2f - s);
			mArrowPath.lineTo(s * 1.5f, h / 2f + s);
			break;
		case ARROW_TOP:
			mArrowPath.moveTo(w / 2f, s / 2f);
			mArrowPath.lineTo(w / 2f - s, s * 1.5f);
			mArrowPath.lineTo(w / 2f + s, s * 1.5f);
			break;
		case ARROW_BOTTOM:
			mArrowPath.moveTo(w / 2f, h - s / 2f);
			mArrowPath.lineTo(w / 2f - s, h - s * 1.5f);
			mArrowPath.lineTo(w / 2f + s, h - s * 1.5f);
			break;
		default:
			// Right arrow: the tip is at w - s/2 and the base at w - 1.5s, spanning h/2 ± s. With
			// s 16 and w 228, the tip is at x 220 and the base at x 204.
			mArrowPath.moveTo(w - s / 2f, h / 2f);
			mArrowPath.lineTo(w - s * 1.5f, h / 2f - s);
			mArrowPath.lineTo(w - s * 1.5f, h / 2f + s);
			break;
		}
		mArrowPath.close();
		canvas.drawPath(mArrowPath, mArrowPaint);
	}

	/**
	 * Passes pressed and other view states on to a stateful icon, then redraws.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mDrawable != null && mDrawable.isStateful()) {
			mDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	/**
	 * Lets the icon's invalidations through to this view.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mDrawable || super.verifyDrawable(who);
	}
}
