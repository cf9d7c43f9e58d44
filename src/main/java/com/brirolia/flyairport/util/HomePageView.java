/*
 * Lays its children out in a staggered column or row, with consecutive children on alternate
 * sides, sized to its content. onMeasure measures each child unconstrained, points ArrowButton_My
 * children toward the opposite side and records the widest or tallest child per side. When a
 * stretch mode is set, it then re-measures one side's children to fill the remaining width or
 * height. onLayout places the children so that neighbours overlap by half the largest child
 * extent. startAnimation slides each shown child off toward its own side and hides it when the
 * slide ends, then reports the first child's finish to the caller's callback.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.main.FlyAirport;

/**
 * 长度由内容决定的两侧布局
 */
public class HomePageView extends ViewGroup {
	public static final int POSITION_LEFT = 0;
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_TOP = 2;
	public static final int POSITION_BOTTOM = 3;
	public static final int STRETCH_LEFT = 0;
	public static final int STRETCH_RIGHT = 1;
	public static final int STRETCH_TOP = 2;
	public static final int STRETCH_BOTTOM = 3;
	public static final int STRETCH_NONE = 4;
	/**
	 * Which side child 0 sits on. Odd children take the other side; LEFT and RIGHT give a vertical
	 * stack, TOP and BOTTOM a horizontal one.
	 */
	private int mPosition = POSITION_LEFT;
	/**
	 * Only STRETCH_NONE leaves the unconstrained child sizes from onMeasure in place.
	 */
	private int mStretchMode = STRETCH_NONE;
	private int verticalSpace = 0;
	private int horizontalSpace = 0;
	private int leftSideWidthest = 0;
	private int rightSideWidthest = 0;
	private int topSideHeightest = 0;
	private int bottomSideHeightest = 0;
	private int childHeightest = 0;
	private int childWidthest = 0;
	private int mIntervalDelay;//延迟时间
	private int durationTime = 1500;

	public HomePageView(Context context) {
		super(context);
	}

	public HomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.HomePageView);
		mPosition = array.getInt(R.styleable.HomePageView_firstChildPosition,
				POSITION_LEFT);
		mStretchMode = array.getInt(R.styleable.HomePageView_stretchMode,
				STRETCH_NONE);
		array.recycle();
	}

	/**
	 * Only the two vertical sides are accepted here, although the XML attribute and onMeasure also
	 * handle TOP and BOTTOM.
	 */
	public void setPositionSide(int position) {
		if (position < POSITION_LEFT || position > POSITION_RIGHT)
			throw new RuntimeException("postion error, should be one of POSITION_LEFT, POSITION_RIGHT");

		if (mPosition != position) {
			mPosition = position;
			requestLayout();
		}
	}

	public void setStretchMode(int mode) {
		if (mode < STRETCH_LEFT || mode > STRETCH_NONE)
			throw new RuntimeException("mode error, should be one of STRETCH_LEFT, STRETCH_RIGHT, STRETCH_TOP, STRETCH_BOTTOM, STRETCH_NONE");

		if (mStretchMode != mode) {
			mStretchMode = mode;
			requestLayout();
		}
	}
	
	public void startAnimation(FlyAirport.AnimationEndAction animationEndAction) {
		// Splits the 1500 ms budget across all children, capped at one second; for example, 3
		// children give 500 ms each and 2 give 750 ms.
		int animationTime = Math.min(1000, durationTime / getChildCount());
		// Two thirds of the per-child time, so 333 ms for 3 children.
		mIntervalDelay = animationTime * 2 / 3;
		Interpolator mInterpolator = new LinearInterpolator();
		boolean IsSetListener = false;
		int count = 0;
		for (int i = 0; i < getChildCount();i ++) {
			View view = getChildAt(i);
			// Hidden children are skipped but still advance count, so a child's side is always
			// decided by its index, the same way onLayout decides it.
			if (view.isShown()) {
			    boolean isLeft = false;
                if (mPosition == POSITION_LEFT) {
                    isLeft = count % 2 == 0;
                } else {
                    isLeft = count % 2 != 0;
                }
                // Moves the view by one full width of itself, left or right, toward the edge it is
                // laid out against; vertical offset stays zero.
                Animation mAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0F,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        (isLeft) ? -1F : +1F,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F,
                        TranslateAnimation.RELATIVE_TO_SELF, 0F);
                // Only the first shown child carries the caller's end action, so it runs once
                // rather than once per child.
                if (!IsSetListener) {
                    mAnimation.setAnimationListener(new ChildViewAnimationListener(view, animationEndAction));
                    IsSetListener = true;
                } else {
                    mAnimation.setAnimationListener(new ChildViewAnimationListener(view, null));
                }
                mAnimation.setDuration(animationTime);
                mAnimation.setInterpolator(mInterpolator);
                // Without fill-after the view would snap back at the end, which is why the
                // listener hides it instead.
                mAnimation.setFillAfter(false);
                view.startAnimation(mAnimation);
            }
			count ++;
		}
	}
	
	private class ChildViewAnimationListener implements Animation.AnimationListener {
		View view;
		FlyAirport.AnimationEndAction	animationEndAction;
		public ChildViewAnimationListener(View view, FlyAirport.AnimationEndAction animationEndAction) {
			this.view = view;
			this.animationEndAction = animationEndAction;
		}
		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationEnd(Animation animation) {
			// Leaves the child invisible but still taking space, so the layout does not shift.
			view.setVisibility(INVISIBLE);
			if(animationEndAction != null) {
				animationEndAction.OnAnimationEndAction();
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) return;
		int[][] childSize = new int[count][2];
		int newHeightest = 0;
		int newWidthest = 0;
		for (int i=0; i < count; i++) {
			View child = getChildAt(i);
			childSize[i][0] = child.getMeasuredWidth();
			childSize[i][1] = child.getMeasuredHeight();
			newWidthest = Math.max(newWidthest, childSize[i][0]);
			newHeightest = Math.max(newHeightest, childSize[i][1]);
		}
		if (mPosition == POSITION_LEFT || mPosition == POSITION_RIGHT) {
			// Total stack height, where each child after the first adds half of the tallest height
			// plus the spacing. For example, 4 children with a tallest height of 100 and spacing 0
			// give 250.
			int hx = verticalSpace * (count - 1) + (count + 1)
					* newHeightest / 2;
			// Centres the stack vertically but never starts above the top edge. With a height of
			// 450 and a stack of 250 it starts at 100.
			int hy = Math.max(0, (getHeight() - hx) / 2);
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				int l1, r1, t1, b1;
				// Even children hug the left edge when POSITION_LEFT and odd children when
				// POSITION_RIGHT; the rest are right-aligned.
				if (mPosition == POSITION_LEFT && i % 2 == 0 || mPosition == POSITION_RIGHT
						&& i % 2 != 0) {
					l1 = 0;
					r1 = childSize[i][0];
				} else {
					r1 = getWidth();
					l1 = r1 - childSize[i][0];
				}
				// Centres a shorter child inside the tallest child's slot.
				int s1 = (newHeightest - childSize[i][1]) / 2;
				t1 = hy + s1;
				b1 = t1 + childSize[i][1];
				view.layout(l1, t1, r1, b1);
				// Steps down by only half the tallest height, so the left and right children
				// overlap vertically. In the example above the tops are 100, 150, 200 and 250.
				hy = hy + verticalSpace + (newHeightest / 2);
			}

		} else {
			// Horizontal mirror of the vertical case: width stands in for height, and TOP and
			// BOTTOM stand in for LEFT and RIGHT.
			int wx = horizontalSpace * (count - 1) + (count + 1)
					* newWidthest / 2;
			int wy = Math.max(0, (getWidth() - wx) / 2);
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				int l1, r1, t1, b1;
				if (mPosition == POSITION_TOP && i % 2 == 0 || mPosition == POSITION_BOTTOM
						&& i % 2 != 0) {
					t1 = 0;
					b1 = childSize[i][1];
				} else {
					b1 = getHeight();
					t1 = b1 - childSize[i][1];
				}
				int s1 = (newWidthest - childSize[i][0]) / 2;
				l1 = wy + s1;
				r1 = l1 + childSize[i][0];
				view.layout(l1, t1, r1, b1);
				wy = wy + horizontalSpace + (newWidthest / 2);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int[][] childSize = new int[getChildCount()][2];
		int count = getChildCount();
		//设置箭头方向，并记录两侧子view的最大宽高
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof ArrowButton_My) {
				switch(mPosition) {
				case POSITION_LEFT:
					((ArrowButton_My) child).setArrowDirection(i % 2 == 0 ? ArrowButton_My.ARROW_RIGHT : ArrowButton_My.ARROW_LEFT);
					break;
				case POSITION_RIGHT:
					((ArrowButton_My) child).setArrowDirection(i % 2 != 0 ? ArrowButton_My.ARROW_RIGHT : ArrowButton_My.ARROW_LEFT);
					break;
				case POSITION_TOP:
					((ArrowButton_My) child).setArrowDirection(i % 2 == 0 ? ArrowButton_My.ARROW_BOTTOM : ArrowButton_My.ARROW_TOP);
					break;
				case POSITION_BOTTOM:
					((ArrowButton_My) child).setArrowDirection(i % 2 != 0 ? ArrowButton_My.ARROW_BOTTOM : ArrowButton_My.ARROW_TOP);
					break;
				}
			}
			// Measured before any stretch, so childSize holds each child's natural size.
			child.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			childSize[i][0] = child.getMeasuredWidth();
			childSize[i][1] = child.getMeasuredHeight();
			// Keeps the largest width per side for the vertical modes, or the largest height per
			// side for the horizontal ones; these set the wrap_content size below.
			switch (mPosition) {
			case POSITION_LEFT:
				if (i % 2 == 0)
					leftSideWidthest = Math.max(leftSideWidthest,
							childSize[i][0]);
				else
					rightSideWidthest = Math.max(rightSideWidthest,
							childSize[i][0]);
				break;
			case POSITION_RIGHT:
				if (i % 2 != 0)
					leftSideWidthest = Math.max(leftSideWidthest,
							childSize[i][0]);
				else
					rightSideWidthest = Math.max(rightSideWidthest,
							childSize[i][0]);
				break;
			case POSITION_TOP:
				if (i % 2 == 0)
					topSideHeightest = Math.max(topSideHeightest,
							childSize[i][1]);
				else
					bottomSideHeightest = Math.max(bottomSideHeightest,
							childSize[i][1]);
				break;
			case POSITION_BOTTOM:
				if (i % 2 != 0)
					topSideHeightest = Math.max(topSideHeightest,
							childSize[i][1]);
				else
					bottomSideHeightest = Math.max(bottomSideHeightest,
							childSize[i][1]);
				break;
			}
			childWidthest = Math.max(childWidthest, childSize[i][0]);
			childHeightest = Math.max(childHeightest, childSize[i][1]);
		}
		// With wrap_content, a vertical stack needs only the widest left child plus the widest
		// right child side by side. A horizontal one needs the staggered length that onLayout
		// uses.
		if (widthMode == MeasureSpec.AT_MOST) {
			if (mPosition == POSITION_LEFT || mPosition == POSITION_RIGHT) {
				widthSize = Math.min(widthSize, leftSideWidthest
						+ rightSideWidthest);
			} else {
				int wx = horizontalSpace * (count - 1) + (count + 1)
						* childWidthest / 2;
				widthSize = Math.min(widthSize, wx);
			}
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			if (mPosition == POSITION_LEFT || mPosition == POSITION_RIGHT) {
				int hx = verticalSpace * (count - 1) + (count + 1)
						* childHeightest / 2;
				heightSize = Math.min(heightSize, hx);
			} else {
				heightSize = Math.min(heightSize, topSideHeightest
						+ bottomSideHeightest);
			}
		}
		//=========如下：计算弹性伸缩效果
		if (mStretchMode == STRETCH_LEFT || mStretchMode == STRETCH_RIGHT) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// A stretched child may only grow into the space its wider neighbour leaves. For
				// example, a width of 600 with neighbours 200 and 250 wide gives the child 350.
				int maxW = Math.max((i > 0) ? childSize[i - 1][0] : 0,
						(i < (count - 1)) ? childSize[i + 1][0] : 0);
				int spx = MeasureSpec.makeMeasureSpec(widthSize - maxW,
						MeasureSpec.EXACTLY);
				int spy = MeasureSpec.makeMeasureSpec(childSize[i][1],
						MeasureSpec.EXACTLY);

				// Only the children on the side named by the stretch mode are re-measured. Others
				// keep their natural size.
				if (mStretchMode == STRETCH_LEFT) {
					if (mPosition == POSITION_LEFT && i % 2 == 0
							|| mPosition == POSITION_RIGHT && i % 2 != 0) {
						// measure i
						child.measure(spx, spy);
					}
				} else {
					if (mPosition == POSITION_LEFT && i % 2 != 0
							|| mPosition == POSITION_RIGHT && i % 2 == 0) {
						child.measure(spx, spy);
					}
				}
			}
		} else if (mStretchMode == STRETCH_TOP || mStretchMode == STRETCH_BOTTOM) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				int maxH = Math.max((i > 0) ? childSize[i - 1][1] : 0,
						(i < (count - 1)) ? childSize[i + 1][1] : 0);
				int spx = MeasureSpec.makeMeasureSpec(childSize[i][0],
						MeasureSpec.EXACTLY);
				int spy = MeasureSpec.makeMeasureSpec(heightSize - maxH,
						MeasureSpec.EXACTLY);

				if (mStretchMode == STRETCH_TOP) {
					if (mPosition == POSITION_TOP && i % 2 == 0
							|| mPosition == POSITION_BOTTOM && i % 2 != 0) {
						child.measure(spx, spy);
					}
				} else {
					if (mPosition == POSITION_TOP && i % 2 != 0
							|| mPosition == POSITION_BOTTOM && i % 2 == 0) {
						child.measure(spx, spy);
					}
				}
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}
}
