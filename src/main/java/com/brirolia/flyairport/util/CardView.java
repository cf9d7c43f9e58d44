/*
 * A vertical LinearLayout that keeps a hidden footer ImageView as its last child and places every
 * other child above it. addView keeps that order for children from layout XML and for fragment
 * views alike. setFooterImage reveals the footer. applyRotation uses the main-thread handler to
 * time a fragment swap between two animations.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirolia.flyairport.R;

/**
 * The card that holds a screen's pages (fragments added with this view's id, or children from the
 * layout) above an optional footer image. applyRotation turns the card edge-on, swaps the page and
 * turns it back, so one page's views are present at a time.
 */
public class CardView extends LinearLayout {

	private ImageView footer;
	/**
	 * Main-looper handler that holds the swap back until the first animation's duration has
	 * passed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CardView(Context context) {
		super(context);
		init(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		footer = new ImageView(context);
		footer.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// super.addView skips the override's repositioning, because the footer itself sets the
		// insertion point.
		super.addView(footer, -1, lp);
	}

	/**
	 * Pages go above the footer; a page asking for the full height takes what the footer leaves.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// footer is null only while init has not yet run.
		if (footer != null && child != footer) {
			int footerIndex = indexOfChild(footer);
			// Any index past the footer, or -1 for append, becomes the footer's index. With [page,
			// footer], a new page lands at 1 and pushes the footer to 2.
			if (index < 0 || index > footerIndex) {
				index = footerIndex;
			}
			// In this vertical layout, height 0 with weight 1 gives the page all the height the
			// wrap_content footer leaves. Margins are kept when the given params carry them.
			if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				LinearLayout.LayoutParams lp = params instanceof MarginLayoutParams
						? new LinearLayout.LayoutParams((MarginLayoutParams) params)
						: new LinearLayout.LayoutParams(params);
				lp.height = 0;
				lp.weight = 1;
				params = lp;
			}
		}
		super.addView(child, index, params);
	}

	public void setFooterImage(int drawableRes) {
		footer.setImageResource(drawableRes);
		footer.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the card away, swaps from for to in this container and commits ft, then turns the card
	 * back.
	 */
	public void applyRotation(final FragmentTransaction ft, final Fragment from, final Fragment to) {
		Animation gone = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_gone);
		startAnimation(gone);
		// Posting after gone's duration makes the swap happen while the card is turned away,
		// before rotate_show starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// from is removed only when it is a different fragment that is attached. A null
				// from just leads to to being added or shown.
				if (from != null && from != to && from.isAdded()) {
					ft.remove(from);
				}
				if (to.isAdded()) {
					ft.show(to);
				} else {
					// getId() serves as the container id, so this view needs an id for to to land
					// inside it.
					ft.add(getId(), to);
				}
				// commitAllowingStateLoss does not throw if this runs after the activity has saved
				// its state. ft must not have been committed before.
				ft.commitAllowingStateLoss();
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_show));
			}
		}, gone.getDuration());
	}
}
