/*
 * A two-state switch made of an inflated row with an "off" and an "on" label, plus a slider text
 * view laid over one half. Tapping a label, setChecked and toggle all go through changeState,
 * which sets the flag, changes the slider text, animates the slider to its half and notifies the
 * listener. Dragging the slider moves it under the finger; the slider text flips when it crosses a
 * quarter of the width, and on release slideToEdge settles the state from the slider's left edge
 * and animates it home. isAnimation, set and cleared by the animation listener, blocks state
 * changes and touches while the slider moves; onLayout sizes each label and the slider to half the
 * width.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;

public class ToggleButton_My extends FrameLayout implements Checkable{
	private int switcher_bg,switcher_button_bg,switcher_button_text_color = Color.WHITE,button_text_color = 0xFF959595;
  
    private String tv_off_text = "Off",tv_on_text = "On";
    private TextView tv_on,tv_off,tv_slide;
    private View rootView;
      
    /**动画执行时间*/
    final int ANIMATION_DURATION = 300;
    
    /**拖动状态 1:按住滑块 ;-1 无效*/
     final int HOLDING_ON = 1;
     final int HOLDING_INVALID = -1;
     /**
      * Set when the slider is touched and cleared on release; onTouchEvent ignores all events
      * while it is invalid.
      */
     int holdingPosition = HOLDING_INVALID;
     
    /**标志动画执行中*/
    boolean isAnimation = false ;
    
    /**标志按钮状态*/
    boolean isChecked = false ;
      
      
    private Context mContext ;
    public ToggleButton_My(Context context) {
		super(context);
		mContext = context ;
		init(mContext);
	}

    public ToggleButton_My(Context context, AttributeSet attrs ) {
	    super(context, attrs);
	    mContext = context ;
	    // Any exception while reading attributes is printed, and fields keep the values they held
	    // at that point.
	    try {
	        // The colors fall back to white and grey, and the texts fall back to "Off"/"On" just
	        // below.
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyToggonButton);
	        switcher_bg = a.getResourceId(R.styleable.MyToggonButton_switcher_bg, 0);
	        switcher_button_bg = a.getResourceId(R.styleable.MyToggonButton_switcher_button_bg, 0);
	        switcher_button_text_color = a.getColor(R.styleable.MyToggonButton_switcher_text_color, Color.WHITE);
	        button_text_color = a
	                .getColor(R.styleable.MyToggonButton_button_text_color, 0xFF959595);
	        tv_off_text = a.getString(R.styleable.MyToggonButton_switcher_text_off);
	        tv_on_text  = a.getString(R.styleable.MyToggonButton_switcher_text_on);
	        a.recycle();
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        
        if(tv_off_text ==null ){
	        tv_off_text  ="Off";
        }
        if( tv_on_text ==null){
	        tv_on_text  = "On";
        }
	    // init runs after the attributes are read, so the labels and colors use them.
	    init(mContext);
	}

    private OnCheckedChangedListener checkedChangedListener;
	public void setOnCheckedChangedListener( OnCheckedChangedListener checkedChangedListener) {
		this.checkedChangedListener =  checkedChangedListener ;
	}
	
	/**
	 * Called with the new state after a change made by tap, setChecked, toggle or a drag that ends
	 * on the other half.
	 */
	public  interface OnCheckedChangedListener {
		public void OnCheckedChanged( boolean isChecked );
	}
	
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The row is added first and the slider second, so the slider is drawn over the labels.
		rootView = inflater.inflate(R.layout.toggle_button_layout, null);
		
        tv_on = (TextView) rootView.findViewById(R.id.tv_on);
        tv_off = (TextView) rootView.findViewById(R.id.tv_off);
        tv_slide  = (TextView)inflater .inflate(R.layout.toggle_button_slider, null);
        
        addView(rootView);
        addView(tv_slide);
        
        tv_off.setText(tv_off_text);
        tv_on.setText(tv_on_text);  
        
        tv_on.setTextColor(button_text_color);
        tv_off.setTextColor(button_text_color);
        
        tv_slide.setTextColor(switcher_button_text_color);
        setListener();
        // Unchecked at start, so the slider shows the off text; changeState(false) returns at once
        // because the state already matches.
        changeText(isChecked);
        changeState(isChecked);
      }
      public void setText(String offText,String onText){
    	// Only the fields change; the slider picks them up on its next changeText call, while the
    	// labels keep the texts set in init.
    	tv_off_text = offText ;
    	tv_on_text = onText;
      }
      
      
      private void setListener() {
          tv_on.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  changeState(true);
              }
          });
          tv_off.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  changeState(false);
              }
          });
          
          // Touching the slider starts a drag and forwards the event to this view's onTouchEvent
          // by hand; returning false leaves the slider's own handling in place.
          tv_slide .setOnTouchListener(new OnTouchListener() {
  			
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				holdingPosition = HOLDING_ON ;
  				onTouchEvent(event);
  				return false;
  			}
  		});
          
          // Label touches are forwarded too but do not set holdingPosition, so they only count
          // while a slider drag is active; returning false lets the click listeners still run.
          OnTouchListener touchListener = new OnTouchListener() {
  			
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				onTouchEvent(event);
  				return false;
  			}
  		};
          tv_on.setOnTouchListener(touchListener);
          tv_off.setOnTouchListener(touchListener );
          
      }
      /**
       * Does nothing while the slider animates or when the state already matches; otherwise the
       * slide starts from the slider's current left edge.
       */
      private void changeState( boolean checked) {
          /**动画执行，或状态未改变，不作改变*/
    	  if(isAnimation || isChecked == checked ){
    		  return ;
    	  }
          isChecked =  checked;
          changeText(isChecked);
          startSlideAnimation(isChecked, tv_slide.getLeft());

          if (checkedChangedListener != null) {
        	  checkedChangedListener.OnCheckedChanged(isChecked);
          }
      }
  	
      
      /**
       * With an AT_MOST width (wrap_content) the labels are measured unconstrained and the switch
       * is twice the wider label, e.g. off 60 and on 48 gives 120; the height comes from the off
       * label only when it is also AT_MOST. Any other width mode uses the default FrameLayout
       * measuring.
       */
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
    	    int width = MeasureSpec.getSize(widthMeasureSpec);  
    	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);  
    	    int height = MeasureSpec.getSize(heightMeasureSpec);  
    	    int heightMode =  MeasureSpec.getMode(heightMeasureSpec);  
    	    if(widthMode == MeasureSpec.AT_MOST){  
    	    	 tv_off.measure(0, 0);
        		tv_on.measure(0, 0);
        		int width_off = tv_off.getMeasuredWidth();
        		int width_on = tv_on.getMeasuredWidth();
        		int max_Width = Math.max(width_off, width_on) ;
      	    	// 设置自定义组件宽为最大控件宽的2倍
        		widthMeasureSpec =  MeasureSpec.makeMeasureSpec(max_Width*2, widthMode);
      	    	if(heightMode == MeasureSpec.AT_MOST  ){
      	    		  height = tv_off.getMeasuredHeight();
      	    	}
      	    	rootView.measure(max_Width*2, height);
      	    	tv_slide.measure(max_Width, height);
      	    	this.setMeasuredDimension(max_Width*2, height);
    	    }
    	    else{
       	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      	    	rootView.measure(widthMeasureSpec, heightMeasureSpec);
    	    }
    	  }
    
      private float mLastMotionX =0;
      @Override
      protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	
    	super.onLayout(changed, left, top, right, bottom);
		// The labels sit inside the inflated LinearLayout, so their params are LinearLayout ones;
		// the same half-width, full-height object is given to both labels.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_on.getLayoutParams();
		lp.width =   (getWidth()/2);
		lp.height =   ( getHeight() );
		// Children are placed in this view's own coordinates.
		rootView.layout(0, 0, getWidth(), getHeight());

		// Layout is requested again only when the size changed; asking on every pass never ends.
		if (changed) rootView.requestLayout();//一定要说明是对自身的大小的改变进行一次重新布局
		
    	if (changed) tv_off.setLayoutParams(lp);
		tv_off.layout(0, 0, (getWidth()/2), getHeight());
		if (changed) tv_on.setLayoutParams(lp);
		tv_on.layout((getWidth()/2), 0, getWidth(), getHeight());
				
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_slide.getLayoutParams();
		layoutParams.width = (getWidth()/2);
		layoutParams.height = (getHeight());
		if (changed) tv_slide.setLayoutParams(layoutParams);
		
		// Each layout pass puts the slider squarely on the half that matches isChecked.
		if(isChecked){
			tv_slide.layout((getWidth()/2), 0, getWidth(), getHeight());
		}
		else{
			tv_slide.layout(0, 0, (getWidth()/2), getHeight());
		}
	}
      
      
      
      @Override
      public boolean onTouchEvent(MotionEvent event) {
    	  if(isAnimation || holdingPosition== HOLDING_INVALID){
    		  return true;
    	  }
    	  
  		int act = event.getAction();
  		float x = event.getX();

  		switch (act) {
  		case MotionEvent.ACTION_DOWN:
  			
  			break;
  		case MotionEvent.ACTION_MOVE:
  			// Horizontal change since the previous handled event.
  			float detlaX = x - mLastMotionX;
			
			// 只能左右移动
			float l = tv_slide.getLeft() + detlaX;


			l = Math.min(Math.max(0F, l), getWidth() - tv_slide.getWidth());
			
			int r = ((int) l + tv_slide.getWidth());
			int t = tv_slide.getTop();
			int b = tv_slide.getBottom();
			tv_slide.layout((int) l, t, r, b);
			
			// Crossing a quarter of the width flips only the slider text, e.g. width 200 gives a
			// threshold of 50; isChecked stays as it is until release.
			if(isChecked && (l<(getWidth()/4)) ){
	  			changeText(false);
			}
			else{
				if(!isChecked && (l>=(getWidth()/4)) ){
					changeText(true);
				}
			}
			
  			break;
  		case MotionEvent.ACTION_UP:
  			holdingPosition = HOLDING_INVALID ;
  			if( isChecked && tv_slide.getLeft() < (getWidth()/4)){
  				changeText(false);
  			}
  			else{
  				if(!isChecked && tv_slide.getLeft() >=(getWidth()/4) ){
  					changeText(true);
  				}
  			}
  			// The release settles the state and animates the slider to that half.
  			slideToEdge();
  			break;
  		}
  		mLastMotionX = x;
    	return true;
      }
      //滑向边界
      private void slideToEdge() {
    	  int slide_left = tv_slide.getLeft();
    	  boolean finalChecked ;
    	  if (slide_left < (getWidth()/4)) {
    		  finalChecked = false;
		}
    	  else{
    		   finalChecked = true ;
    	  }
    	  /**重新赋值，即通知状态改变*/
    	  if(finalChecked != isChecked){
    		 isChecked = finalChecked ;
    		 
 			 changeText(isChecked);
 			 
     		 if(checkedChangedListener != null){
     			 checkedChangedListener . OnCheckedChanged(isChecked);
     		 }
    	  }
    	  startSlideAnimation(isChecked, slide_left);
		
	}
	/**
	 * TranslateAnimation only shifts the drawing, so the slider is laid out at its target when the
	 * animation ends. E.g. width 200, checked, left 30: it moves 70 and ends at 100..200;
	 * unchecked from 30 moves -30 and ends at 0..100.
	 */
	private void startSlideAnimation(boolean isChecked, int slide_left) {

    	  /**distance ，用作动画移动动画距离*/
    	  int distance ; 
    	  int left;
	  /**动画播放完的终值*/
    	  int right;
    	  if(isChecked ){
    		  distance =   ((getWidth()/2) - slide_left);
    		  left = (getWidth()/2);
    		  right = getWidth();
    	  }
    	  else{
    		  distance =  ( 0 - slide_left );
    		  left = 0;
    		  right = (getWidth()/2);
    	  }    	 
    	  final int targetLeft = left;
    	  final int targetRight = right;
		 Animation animation = new TranslateAnimation(0F, distance, 0F, 0F);
		 Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				 // From here until the end, changeState returns early and touches are ignored.
				 isAnimation = true ;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 isAnimation = false ;
				 // Without this layout the slider would jump back to its pre-animation spot once
				 // the animation is done.
				 tv_slide.layout(targetLeft, tv_slide.getTop(), targetRight, tv_slide.getBottom());
			}
		};
		animation.setAnimationListener(animationListener);
		animation.setDuration(ANIMATION_DURATION);
		tv_slide.startAnimation(animation);
		
	}
	private void changeText(boolean isChecked) {
		if(isChecked){
			tv_slide.setText(tv_on_text);
		}
		else{
			tv_slide.setText(tv_off_text);
		}
		
	}
	@Override
	public boolean isChecked() {
		return isChecked ;
	}
	@Override
	public void setChecked(final boolean checked) {
		//动画执行中时延时一个动画时长再改变状态
		this.post(new Runnable() {
			@Override
			public void run() {
				if(isAnimation){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						changeState(checked);
					}
					}, ANIMATION_DURATION);
				}
				else{
					changeState(checked);
				}
			}
		});
	}
	@Override
	public void toggle() {
		// Uses isChecked as it is now; a change already posted by setChecked but not yet run is
		// not taken into account.
		setChecked(!isChecked);
	}

}
