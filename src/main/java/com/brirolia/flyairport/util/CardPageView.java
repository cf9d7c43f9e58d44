/*
 * Draws a card-shaped background behind a vertical layout: a rounded rectangle filled with a tiled
 * bitmap, with a shallow notch cut into each side at the bottom of a header row, and a two-tone
 * line joining the notches. init scales the dimensions by screen density, builds the paints, sets
 * padding and inflates the header, whose back button finishes the hosting Activity. Whenever
 * onLayout reports a change, the header's bottom becomes the notch height, makePath builds the
 * outline, and the outline and line are rendered into a new bitmap that replaces the view's
 * background.
 */
package com.brirolia.flyairport.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brirolia.flyairport.R;

public class CardPageView extends LinearLayout {
	/**
	 * 卡片页面相关变量
	 */
	private Context mContext;
	//背景
	private Shader mCardPageShader;
	/**
	 * Fills the outline using the tiled bitmap shader set up in init.
	 */
	private Paint mBGPaint;
	//圆角半径
	private int mCornerRadius;
	//圆形半径
	private int mCircleRadius;
	
	//圆距离顶部距离
	private int mCircleToTopDistance;
	
	//图标--页面边缘距离
	private int mIconMargingEdge;
	
	//路径
	private Path mBackgroundPath;
	//背景
	private Drawable mBGDrawable;
	
	//环绕线部分颜色
	private int lineTopPartColor;
	private int lineBottomPartColor;
	
	//线与圆的距离
	private int mLineCirclePadding;
	
	//起始终点
	private Point lineStartPoint;
	/**
	 * Line endpoints, recomputed on every changed layout from the current width and notch height.
	 */
	private Point lineEndPoint;
	
	//画笔
	private Paint linePaint;
	
	//密度值
	private float mDensityScale;
	
	/**
	 * These defaults are unscaled units until init multiplies them by density, and
	 * mCircleToTopDistance stays 0 until the first layout measures the header.
	 */
	public CardPageView(Context context) {
		super(context);
		mCornerRadius = 10;
		mCircleRadius = 4;
		mCircleToTopDistance = 0;
		mIconMargingEdge = -5;
		mBackgroundPath = null;
        mBGDrawable = null;
        lineTopPartColor = 0xff929292;
        lineBottomPartColor = Color.WHITE;
        mLineCirclePadding = 3;
        lineStartPoint = null;
        lineEndPoint = null;
        linePaint = null;
        mDensityScale = 1;
        init(context);
	}
	
	/**
	 * Must set the same defaults as the one-argument constructor before init, because init scales
	 * the fields in place.
	 */
	public CardPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCornerRadius = 10;
		mCircleRadius = 4;
		mCircleToTopDistance = 0;
		mIconMargingEdge = -5;
		mBackgroundPath = null;
        mBGDrawable = null;
        lineTopPartColor = 0xff929292;
        lineBottomPartColor = Color.WHITE;
        mLineCirclePadding = 3;
        lineStartPoint = null;
        lineEndPoint = null;
        linePaint = null;
        mDensityScale = 1;
        init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		//设置密度
		mDensityScale = context.getResources().getDisplayMetrics().density;
		//根据密度设置相应的尺寸
		mCornerRadius *= mDensityScale;
		mCircleRadius *= mDensityScale;
		mIconMargingEdge *= mDensityScale;
		//设置线性布局
		setOrientation(LinearLayout.VERTICAL);
		//获取图片
		Bitmap cardpagebg = BitmapFactory.decodeResource(context.getResources(), R.drawable.cardview_page_bg);
		//初始化背景渲染
		mCardPageShader = new BitmapShader(cardpagebg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		//初始化画笔
		mBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBGPaint.setStyle(Paint.Style.FILL);
		mBGPaint.setShader(mCardPageShader);
		//上下线部分初始化
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		lineStartPoint = new Point();
		lineEndPoint = new Point();
		//设置pading
		setPadding(mCircleRadius+mLineCirclePadding, 0, mCircleRadius+mLineCirclePadding, mCircleRadius);
		//加入头布局
		View head = LayoutInflater.from(context).inflate(R.layout.cardpageview_head, null);
		//获取返回按钮
		View btn_back = head.findViewById(R.id.btn_back);
		// The view's context is checked first, so the Activity is finished only when that context
		// is an Activity; otherwise the click does nothing.
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				if(context instanceof Activity) {
					Activity activity = (Activity)context;
					activity.finish();
				}
			}
		});
		//获取参数
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A bottom margin of three circle radii pushes the next child below the notch line.
		lp.setMargins(mCircleRadius/2, 0, 0, mCircleRadius*3);
		//加入头部局
		addView(head, lp);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//当自身发生变化时
		if(changed) {
			//获取head的高度
			if(getChildCount()>0) {
				View headview = getChildAt(0);
				// getBottom is in this view's coordinates, so the notch and the line start exactly
				// where the header ends.
				mCircleToTopDistance = headview.getBottom();
			}
			//更新背景
			mBackgroundPath = makePath();
			// The bitmap matches the current view size, so it is rebuilt only on changed layouts;
			// ARGB_4444 stores 16 bits per pixel.
			Bitmap bg = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bg);
			canvas.drawPath(mBackgroundPath, mBGPaint);
			//设置环绕线的尺寸
			lineStartPoint.set(mCircleRadius+mLineCirclePadding, mCircleToTopDistance+mCircleRadius);
			lineEndPoint.set(getWidth()-mCircleRadius-mLineCirclePadding, mCircleToTopDistance+mCircleRadius);
			//将线的顶部颜色背景绘制到图片
			linePaint.setColor(lineTopPartColor);
			canvas.drawLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y, linePaint);
			//将线的底部颜色绘制到图片
			linePaint.setColor(lineBottomPartColor);
			// A second line one pixel lower in the bottom colour gives a grey-over-white groove.
			canvas.drawLine(lineStartPoint.x, lineStartPoint.y+1, lineEndPoint.x, lineEndPoint.y+1, linePaint);
			//将新图背景设为当前背景
			if(mBGDrawable!=null) {
				mBGDrawable = null;
			}
			mBGDrawable = new BitmapDrawable(bg);
			setBackgroundDrawable(mBGDrawable);
		}
	}
	
	//路径的方法
	private Path makePath() {
		//创建path的基本属性
		float boundsLeft = 0;
		float boundsTop;
		// With the default negative margin the card's top edge starts at -mIconMargingEdge (10 px
		// at density 2), leaving a strip above it unfilled; a positive margin puts the top at 0.
		if(mIconMargingEdge>0) {
			boundsTop = 0;
		} else {
			boundsTop = -mIconMargingEdge;
		}
		
		float boundsRight = getWidth();
		float boundsBottom = getHeight();
		
		Path path = new Path();
		
		//构造Path(以左上角开始,沿左边向下)
		path.moveTo(mCornerRadius + boundsLeft, boundsTop);
	    // Each corner is a quadratic curve whose control point is the rectangle's corner, rounding
	    // it over mCornerRadius.
	    path.quadTo(boundsLeft, boundsTop, boundsLeft,
	            boundsTop + mCornerRadius);
	    
	    //左边中部的缺角
	    path.lineTo(boundsLeft, mCircleToTopDistance);
	    // The left notch bulges inward: with radius 8 and header bottom 100 it runs from (0,100)
	    // through control (12,108) to (0,116).
	    path.quadTo(boundsLeft + mCircleRadius * 1.5f, 
	    		mCircleToTopDistance + mCircleRadius, boundsLeft, 
	    		mCircleToTopDistance + mCircleRadius * 2);
	    
	    //左下角
	    path.lineTo(boundsLeft, boundsBottom - mCornerRadius);
	    path.quadTo(boundsLeft, boundsBottom, 
	            boundsLeft + mCornerRadius, boundsBottom);
	    
	    //右下角
	    path.lineTo(boundsRight - mCornerRadius, boundsBottom);
	    path.quadTo(boundsRight, boundsBottom, 
	            boundsRight, boundsBottom - mCornerRadius);
	    
	    //右边中部的缺角
	    path.lineTo(boundsRight, mCircleToTopDistance + mCircleRadius * 2);
	    // The right side is traced upward, so this mirrors the left notch from its lower end back
	    // to the header bottom.
	    path.quadTo(boundsRight - mCircleRadius * 1.5f, 
	    		mCircleToTopDistance + mCircleRadius, boundsRight, 
	    		mCircleToTopDistance);
		
	    //右上角
	    path.lineTo(boundsRight, boundsTop + mCornerRadius);
	    path.quadTo(boundsRight, boundsTop, 
	    		boundsRight - mCornerRadius, boundsTop);
	    
	    //又回到左上角
	    path.close();
		return path;
	}
}
