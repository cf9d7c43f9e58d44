/*
 * Custom View that sizes and draws a horizontal row of pageCount dot drawables. onMeasure and
 * onDraw share one slot size, the larger intrinsic size of the two drawables, so both kinds of dot
 * line up. Setters request layout when the size may change, and only redraw when just the
 * highlighted page moves. Of the pager callbacks, only page selection moves the highlight.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots under a ViewPager: the current page's dot uses the active drawable, the others
 * the inactive one. Follows the pager as its OnPageChangeListener.
 */
public class MyPageControl extends View implements ViewPager.OnPageChangeListener {

	private int pageCount = 0;
	private int currentPage = 0;
	private Drawable activeDrawable;
	private Drawable inactiveDrawable;
	private int spacing;

	public MyPageControl(Context context) {
		super(context);
		init(context);
	}

	public MyPageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Six dp between dots, converted to pixels for this screen.
		spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// The view's size does not depend on the current page, so a redraw is enough.
		invalidate();
	}

	public void setActiveDrawable(Drawable activeDrawable) {
		this.activeDrawable = activeDrawable;
		requestLayout();
		invalidate();
	}

	public void setInactiveDrawable(Drawable inactiveDrawable) {
		this.inactiveDrawable = inactiveDrawable;
		requestLayout();
		invalidate();
	}

	private int dotWidth() {
		int w = 0;
		// Starting from 0 keeps the slot at 0 or more when a drawable reports -1 for no intrinsic
		// size.
		if (activeDrawable != null) w = Math.max(w, activeDrawable.getIntrinsicWidth());
		if (inactiveDrawable != null) w = Math.max(w, inactiveDrawable.getIntrinsicWidth());
		return w;
	}

	private int dotHeight() {
		int h = 0;
		if (activeDrawable != null) h = Math.max(h, activeDrawable.getIntrinsicHeight());
		if (inactiveDrawable != null) h = Math.max(h, inactiveDrawable.getIntrinsicHeight());
		return h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 4 pages, 10 px slots and 12 px spacing the row is 4*10 + 3*12 = 76 px plus padding.
		// resolveSize then fits it to the parent's limits.
		int width = pageCount * dotWidth() + Math.max(0, pageCount - 1) * spacing
				+ getPaddingLeft() + getPaddingRight();
		int height = dotHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int dotW = dotWidth();
		int dotH = dotHeight();
		int total = pageCount * dotW + Math.max(0, pageCount - 1) * spacing;
		// The row is centred in the whole view, so unequal left and right padding does not shift
		// it.
		int left = (getWidth() - total) / 2;
		int top = (getHeight() - dotH) / 2;
		for (int i = 0; i < pageCount; i++) {
			// A currentPage outside 0..pageCount-1 leaves every dot inactive.
			Drawable d = i == currentPage ? activeDrawable : inactiveDrawable;
			if (d != null) {
				// A drawable smaller than the slot is centred within it.
				int x = left + (dotW - d.getIntrinsicWidth()) / 2;
				int y = top + (dotH - d.getIntrinsicHeight()) / 2;
				d.setBounds(x, y, x + d.getIntrinsicWidth(), y + d.getIntrinsicHeight());
				d.draw(canvas);
			}
			// Slots advance even when a drawable is null, so the spacing stays even.
			left += dotW + spacing;
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
