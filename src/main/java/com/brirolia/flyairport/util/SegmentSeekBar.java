/*
 * A horizontal range picker with two draggable points on a track, a highlighted segment between
 * them, and a row of evenly spaced scale marks with labels under it. init builds the view tree and
 * installs a default seven-mark scale. onLayout puts the points back at the ends when the size or
 * place changes, spreads the marks between the points' centers, and places the value text.
 * Touching a point only records which point is held; this view's onTouchEvent then moves that
 * point by the finger's horizontal change, keeps it inside the view and short of the other point's
 * left edge, and reports left and right fractions to the listener. The held point, the last touch
 * x and both point positions are shared by the touch listeners, onTouchEvent, onLayout and the
 * posted value-text placement.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.util.ArrayList;

/**
 * 带两个进度条控件
 * 包括刻度显示,两个进度条之间背景颜色区分，能将进度百分比传递给父控件
 */
public class SegmentSeekBar extends LinearLayout {

	/**
	 * 带两个进度条控件
	 */
	public SegmentSeekBar(Context context) {
		super(context);
		init(context);
	}
	public SegmentSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * graduationDisplayLayout holds the scale row and the value text; graduationLayout is the
	 * scale row itself and is null once labels are cleared.
	 */
	FrameLayout graduationDisplayLayout;
	FrameLayout graduationLayout;
	View seekLeft, seekSegment, seekRight;
	TextView toastView;
	LayoutInflater mInflater;
	/**
	 * Left edges, in pixels within this view, of the two points; used for the reported fractions
	 * and to center the value text.
	 */
	float leftPostion = 0;
	float rightPosition = 0;
	// 获取 上次touch 的位置
	private float mLastMotionX = 0;
	
	/**
	 * Captured in onLayout; they stay 0 until the first layout pass, so no position math is valid
	 * before it.
	 */
	int seekLeftWidth =0 ,seekRightWidth =0 ;

	private void init(Context context) {
		
		// Vertical so the track row sits on top and the scale/value row below it.
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(context);

		LinearLayout.LayoutParams fillLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout seekLayout = new FrameLayout(context);
		this.addView(seekLayout, fillLp);

		graduationDisplayLayout = new FrameLayout(context);
		this.addView(graduationDisplayLayout, fillLp);

		FrameLayout.LayoutParams seekfillLp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		seekfillLp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		FrameLayout.LayoutParams seekWrapLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		seekWrapLp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		
		View seekTracer = new ImageView(context);
		seekTracer.setBackgroundResource(R.drawable.seektracer);
		
		// 可点击拖动view，步骤：布局->绑定监听->设置拖动
		seekLeft = mInflater.inflate(R.layout.seekpoint, null);
		seekSegment = mInflater.inflate(R.layout.seeksegment, null);
		seekRight = mInflater.inflate(R.layout.seekpoint, null);

		// Order matters: FrameLayout draws later children on top, so the points are drawn over the
		// segment and the track.
		seekLayout.addView(seekTracer, seekfillLp);
		seekLayout.addView(seekSegment, seekfillLp);
		seekLayout.addView(seekLeft, seekWrapLp);
		seekLayout.addView(seekRight, seekWrapLp);

		// 绑定监听事件
		seekLeft.setOnTouchListener(onLeftTouchListener);
		seekRight.setOnTouchListener(onRightTouchListener);
		
		// Default labels: initial starts at 0 and grows by 4 for seven entries, giving 0H, 4H, 8H,
		// 12H, 16H, 20H, 24H.
		ArrayList<String> graduationLabels = new ArrayList<String>();//初始化时给默认值
	    int interval = 4;
	    int initial = 0;
	    for (int i = 0; i < 7; i++) {
	    	graduationLabels.add(new String(String.valueOf(initial) + "H"));
	    	initial +=  interval ;
		}
	    
	    setGraduation( 7,  graduationLabels);
	}
	
	OnSeekChangedListener  seekChangedListener =null;
	//注册 seek 改变 监听器
	public void setOnSeekChangedListener(OnSeekChangedListener changedListener){
		seekChangedListener = changedListener ;
	}
	
	/**
	 * 注册 seek 改变 监听器
	 */
	public interface OnSeekChangedListener {
		/**
		 * 回调接口
		 * @param left 左进度百分比
		 * @param right 右进度百分比
		 * @param tv 当前文本显示控件，可获得控件属性，以方便设置控件尺寸，背景，或者文字大小，颜色等
		 */
		public abstract void onSeekChanged(float left, float right ,TextView tv );		

	}
	
	/**
	 * 设置刻度，包括刻度数，文字标注，文字显示隐藏
	 * @param graduationCount 刻度数
	 * @param graduationLables 文字标注
	 */
	public void setGraduation(int graduationCount, ArrayList<String> graduationLables) {
		// Fewer than two marks leaves everything unchanged; the mark spacing in onLayout divides
		// by count - 1.
		if (graduationCount <= 1) {
			return;
		}
		// Null labels remove the whole scale row but keep the value text.
		if (graduationLables == null) {
			if (graduationLayout != null) {
				graduationDisplayLayout.removeView(graduationLayout);
				graduationLayout = null;
			}
			return;
		}
		if(graduationLables != null && graduationLables.size() != graduationCount){
			throw new RuntimeException("lable size not match the graduationCount");
		}
		// The value text is created once and reused by later calls; it starts out showing the full
		// range.
		if(toastView == null){
			LinearLayout.LayoutParams toastLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT  );
			toastLp.gravity = Gravity.CENTER_VERTICAL;
			toastView = new TextView(getContext());
			toastView.setGravity(Gravity.CENTER);
			toastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			toastView.setTextColor(Color.WHITE);
			toastView.setBackgroundResource(R.drawable.seek_toast_bg);
			toastView.setText("0.0%-100.0%");
			graduationDisplayLayout.addView(toastView,toastLp);
		}
		LinearLayout.LayoutParams fillLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		fillLp.gravity = Gravity.CENTER_VERTICAL;
		// A scale row set earlier, such as the default one, is replaced.
		if (graduationLayout != null) {
			graduationDisplayLayout.removeView(graduationLayout);
		}
		graduationLayout = new FrameLayout(getContext());
		// Index 0 puts the scale row first in the FrameLayout, so the value text is drawn over it.
		graduationDisplayLayout.addView(graduationLayout, 0,fillLp);

		LayoutParams graduationLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams graduationWrapLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < graduationCount; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(R.drawable.seekgraduation);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			layout.addView(imageView, graduationLP);
			if (graduationLables != null) {
				TextView graduationLabel = new TextView(getContext());
				graduationLabel.setTextColor(0xFF7C7C7C);
				graduationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				graduationLabel.setText(graduationLables.get(i));
				layout.addView(graduationLabel, graduationLP);
			}
			// Every mark is added at the left; onLayout moves each one to its real x.
			graduationLayout.addView(layout, graduationWrapLp);
		}
	}
	
	/**
	 * A layout pass with a new size or place puts both points back at the ends and reports 0 and 1
	 * to the listener, so such a relayout clears any dragged range.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//布局完成后才能取到左右点的宽度，后续位置计算都依赖它
		seekLeftWidth = seekLeft.getWidth();
		seekRightWidth = seekRight.getWidth();
		// The children are placed in this view's own coordinates, from 0 to its width.
		int w = r - l;
		
		// Only a new size or place resets the range. The value text asks for a relayout whenever
		// it changes, and resetting then would undo every drag (and loop forever).
		if (changed) {
		/*初始化左右两个原点位置*/
		leftPostion = 0;
		// The right point's right edge lines up with this view's right edge.
		rightPosition = (w - seekRightWidth);
		
		//初始化显示 0 -1（这里方便测量控件参数，只能放到这里，置于0.0-1.0之间去显示理解）
		if(seekChangedListener != null){
			// The listener gets 0 and 1 together with the value text view.
			seekChangedListener.onSeekChanged(0, 1 , toastView);
		}
		
		/*初始化中间区域位置参数*/
		seekSegment.layout((seekLeftWidth / 2), seekSegment.getTop(),
				(w - seekRightWidth / 2), seekSegment.getBottom());

		/*初始化右点位置参数*/
		seekRight.layout((w - seekRightWidth), seekRight.getTop(), w, seekRight.getBottom());
		}
		
		/*初始化刻度 ，首先根据左右点位置参数重算一下宽度以便知道坐标点之间的距离*/
		if (graduationLayout != null) {
			int displayHeight = graduationDisplayLayout.getHeight();
			int graduationLayoutHeight = graduationLayout.getHeight();
			// Centers the scale row vertically in its container, e.g. container 60 high and row 40
			// high gives an offset of 10.
			int heightOffset = (displayHeight - graduationLayoutHeight) / 2;
			int top = heightOffset + graduationLayout.getTop();
			graduationLayout.layout(graduationLayout.getLeft(), top, graduationLayout.getRight(), top + graduationLayoutHeight);

			// do arrangement
			int graduationCount = graduationLayout.getChildCount();
			// Marks run from the left point's center to the right point's end center. E.g. width
			// 700, both points 40 wide, 7 marks: start 20, step (700-40)/6 = 110, so the centers
			// are 20, 130, ... 680.
			float startPosition = seekLeftWidth / 2f;
			float increaseStep = (float) (r - l - (seekLeftWidth +seekRightWidth)/2) / (graduationCount - 1);
			
			//根据计算的间距以及方向等重新赋值左边距
			int cLeft ;
			for (int i = 0; i < graduationCount; i++) {
				View childView = graduationLayout.getChildAt(i);
				// Each mark's own center sits on startPosition, so half its width is taken off.
				cLeft = (int) (startPosition - childView.getWidth() / 2);
				childView.layout(cLeft , childView.getTop(), cLeft + childView.getWidth(),
						childView.getBottom());
				startPosition += increaseStep;
			}

			// The value text is placed again after every layout so it follows the current point
			// positions.
			placeToastView();
		}
	}
	
	
	/**
	 * Centers the value text midway between the two points' centers, using leftPostion and
	 * rightPosition as they are when the posted task runs. E.g. left 0, right 660, both points 40
	 * wide gives center (0+20+660+20)/2 = 350, and a text 100 wide gets left 300.
	 */
	private void placeToastView() {
		//因为计算需要获取测量宽高，所以将对位置的控制延后到消息队列中执行
		if (toastView != null) {
			toastView.post(new Runnable() {

				@Override
				public void run() {
					float toastCenterPosition = (leftPostion + seekLeftWidth / 2 + rightPosition +  seekRightWidth /2 ) /2;
					
					// 				(中心 - toast 宽度一半) toast 矩形坐标左边距
					int toastLeft = (int) (toastCenterPosition - toastView.getWidth() / 2);
					toastView.layout(toastLeft, toastView.getTop(), toastLeft + toastView.getWidth(),
							toastView.getBottom());
				}
			});

		}
	}
	
	// 处理左拖动
	View.OnTouchListener onLeftTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Set on every action reaching the point, including the first down.
			holdingPosition = HOLDING_LEFT;
			return false;
		}
	};
	
	// 右拖动
	View.OnTouchListener onRightTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			holdingPosition = HOLDING_RIGHT;
			return false;
		}
	};

	final int HOLDING_LEFT = 1;
	final int HOLDING_RIGHT = 2;
	final int HOLDING_INVALID = -1;
	/**
	 * Shared between the point listeners and onTouchEvent; HOLDING_INVALID makes moves do nothing.
	 */
	int holdingPosition = HOLDING_INVALID;
	
	// touch 事件处理
	@SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getAction();
		float x = event.getX();
		
		//事件处理 目前只有：left 、right 、INVALID 三种
		View holdingView = null;
		if (holdingPosition == HOLDING_LEFT) {
			holdingView = seekLeft;
		}
		else if (holdingPosition == HOLDING_RIGHT) {
			holdingView = seekRight;
		}

		switch (act) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			//当前为移动状态且处理 参数不为空
			if (holdingPosition != HOLDING_INVALID) {
				
				//计算相对上一个触摸点的水平移动距离
				float detlaX = x - mLastMotionX;
				
				float l = holdingView.getLeft() + detlaX;
								
				//根据当前拖动点的不同对当前点与另一交点位置进行比较
				/**取出另一交点位置*/
				if (holdingPosition == HOLDING_LEFT) {
					// The left point may go right only until its left edge reaches the right
					// point's left edge.
					int seekLeftEdage = seekRight.getLeft();
					if(l >= seekLeftEdage){
						l = seekLeftEdage ;
					}
					// This stored value is taken before the bounds clamp just below; the reporting
					// block clamps it again to 0..avaliableLength.
					leftPostion = l;//刷新此时的坐标位置l，别丢掉了哦，拖动后松手，其它地方用得着
				} 
				else {
					// The right point may go left only until it reaches the left point's left
					// edge.
					int seekLeftEdage = seekLeft.getLeft();
					if(l <= seekLeftEdage){
						l = seekLeftEdage ;
					}  
					rightPosition = l;
				}
				l = Math.min(Math.max(0F, l), getWidth() - holdingView.getWidth());//边界控制，防止拖动超出左右边界
				int r = ((int) l + holdingView.getWidth());
				int t = holdingView.getTop();
				int b = holdingView.getBottom();
				holdingView.layout((int) l, t, r, b);
				
				/**拖动过程中不断回调*/
				if (seekChangedListener != null) {
					// Usable length is the width minus the average point width. E.g. width 700,
					// points 40: length 660; the right point at 660 gives (660-20+20)/660 = 1, the
					// left point at 330 gives 0.5.
					float avaliableLength = getWidth() - (seekLeftWidth + seekRightWidth)/2;
					if(leftPostion<0 ||leftPostion > avaliableLength){
						leftPostion = Math.max(0 , Math.min(leftPostion, avaliableLength));
						
					}
					if(rightPosition <0 ||rightPosition  > avaliableLength){
						rightPosition= Math.max(0 , Math.min(rightPosition, avaliableLength));
					}
					float left = leftPostion  / avaliableLength ;
					float right = (rightPosition - seekLeftWidth /2 + seekRightWidth/2) / avaliableLength;
					seekChangedListener.onSeekChanged( left, right, toastView);
				}

				//布局移动 seekSegment, toastView
				int segLeft = seekLeft.getLeft() + seekLeftWidth / 2;
				int segRight = seekRight.getLeft() + seekRightWidth / 2;
				int xt = seekSegment.getTop();
				int xb = seekSegment.getBottom();
				seekSegment.layout(segLeft, xt, segRight, xb);
				placeToastView();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing clears the hold, so a later move that does not start on a point does
			// nothing.
			holdingPosition = HOLDING_INVALID;
			break;
		}

		mLastMotionX = x;
		// Returning true for every action keeps this view receiving the rest of the gesture.
		return true;
	}

}
