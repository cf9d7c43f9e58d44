/*
 * ListView, built from layout XML, that forwards each size change to one optional listener.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that tells a listener when its size changes, e.g. when the soft keyboard opens.
 */
public class ResizeListView extends ListView {

	public interface SizeChangedListener {
		void onSizeChanged();
	}

	private SizeChangedListener listener;

	public ResizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResizeListener(SizeChangedListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called after super has recorded the new size. The listener is not given the old or new
		// dimensions.
		if (listener != null) {
			listener.onSizeChanged();
		}
	}
}
