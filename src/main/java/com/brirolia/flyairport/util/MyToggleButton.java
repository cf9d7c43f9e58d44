/*
 * Implements a two-state slider switch in which a knob label covers one of two side labels and
 * shows the current state's text. The knob sits at left margin 0 for ON and at half the track
 * width for OFF. The constructor inflates the track and reads styled attributes into fields.
 * onFinishInflate then finds the child views, applies those fields and sizes the knob to half the
 * measured track. Dragging moves the knob and flips the state at a third of that half-width, while
 * releasing or tapping a side label snaps it and reports the state through OnActionDoneCallBack.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;

public class MyToggleButton extends LinearLayout {

	// on,off,当前的 tab 的标志
	protected int currentTab = -1;
	// 宽度
	protected int widgetWidth;

	/**
	 * Text colour of the two side labels; the knob uses switcher_button_text_color.
	 */
	private int button_text_color;

	protected TextView between;
	/**
	 * State codes for setCurrentOffTab and the callbacks: ON puts the knob at the left, OFF at the
	 * right.
	 */
	public final static int TOGGLEBUTTON_ON = 1;
	public final static int TOGGLEBUTTON_OFF = 2;
	private Context context;
	private TextView txOFF;
	private TextView txON;
	private LinearLayout layout;
	private View.OnClickListener txONListener;
	private View.OnClickListener txOFFListener;
	private int switcher_bg;
	private int switcher_button_bg;
	private int switcher_button_text_color;
	private String switcher_on_text;
	private String switcher_off_text;
	private int switcher_width;
	private int switcher_all_text_size;
	private OnActionDoneCallBack cb;

	/**
	 * The child views are looked up in onFinishInflate, so they are null until inflation finishes.
	 */
	public MyToggleButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated without a parent, so the root's own layout attributes are dropped and
		// match-parent params are set explicitly.
		final FrameLayout layout = (FrameLayout) LayoutInflater.from(context)
 .inflate(R.layout.togglebutton, null);

		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		this.addView(layout);

		try {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.MyToggonButton);
			switcher_bg = typedArray.getResourceId(R.styleable.MyToggonButton_switcher_bg, 0);
			switcher_button_bg = typedArray.getResourceId(R.styleable.MyToggonButton_switcher_button_bg, 0);
			switcher_button_text_color = typedArray.getColor(R.styleable.MyToggonButton_switcher_text_color, Color.WHITE);
			button_text_color = typedArray.getColor(R.styleable.MyToggonButton_button_text_color, Color.WHITE);
			switcher_off_text = typedArray.getString(R.styleable.MyToggonButton_switcher_text_off);
			switcher_on_text = typedArray.getString(R.styleable.MyToggonButton_switcher_text_on);
			switcher_width = typedArray
					.getDimensionPixelSize(R.styleable.MyToggonButton_switcher_width, 100);
			// The default of 18 is pixels, and onFinishInflate applies it with COMPLEX_UNIT_PX, so
			// it is not scaled by density.
			switcher_all_text_size = typedArray
					.getDimensionPixelSize(R.styleable.MyToggonButton_switcher_all_text_size, 18);

			typedArray.recycle();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	// 根据tab参数设置效果
	public void setCurrentOffTab(final int curTab) {
		// Updates labels only and leaves the knob's margin alone, as a drag needs.
		setCurrentOffTab(curTab, false);
	}

	// 根据tab参数设置效果
	public void setCurrentOffTab(final int curTab, final boolean isSetLayoutParams) {
		// A repeat of the current state is ignored; because currentTab starts at -1, the first
		// call with ON or OFF always applies.
		if (currentTab != curTab) {
			currentTab = curTab;
			if (curTab == TOGGLEBUTTON_ON) {
				// The knob now shows the ON text over the left side, so the ON label is hidden and
				// the OFF label on the other side shows.
				txON.setVisibility(View.INVISIBLE);
				txOFF.setVisibility(View.VISIBLE);
				this.between.setText(txON.getText());
				if (isSetLayoutParams) {
					setLayoutParams(0);
				}
			} else if (curTab == TOGGLEBUTTON_OFF) {
				txOFF.setVisibility(View.INVISIBLE);
				txON.setVisibility(View.VISIBLE);
				this.between.setText(txOFF.getText());
				if (isSetLayoutParams) {
					setLayoutParams(width);
				}
			}
		}
	}

	// 打开 文本
	public void setOnText(int redId) {
		// A value of 0 or below is taken as no resource and leaves the label unchanged; the String
		// overloads likewise ignore null or empty text.
		if (redId > 0) {
			this.txON.setText(redId);
		}
	}

	// 打开 文本
	public void setOnText(String text) {
		if (text != null && text.length() != 0) {
			this.txON.setText(text);
		}
	}

	// 关闭 文本
	public void setOffText(int redId) {
		if (redId > 0) {
			this.txOFF.setText(redId);
		}
	}

	// 关闭 文本
	public void setOffText(String text) {
		if (text != null && text.length() != 0) {
			this.txOFF.setText(text);
		}
	}

	// 中间 文本
	public void setBetweenText(int redId) {
		if (redId > 0) {
			this.between.setText(redId);
		}
	}

	// 中间 文本
	public void setBetweenText(String text) {
		if (text != null && text.length() != 0) {
			this.between.setText(text);
		}
	}

	protected int firstX;
	protected int betweenLeft;
	protected int width;
	protected boolean right;

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Offset from where the last ACTION_DOWN landed; computed for every event but used only
		// for ACTION_MOVE.
		final int scape = (int) ev.getX() - firstX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = (int) ev.getX();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			move(scape);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_UP:

			// Snaps to the side the drag left selected, skipping the animation if the knob is
			// already there; the callback fires on every release, moved or not.
			if (this.currentTab == TOGGLEBUTTON_ON) {
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
			} else if (this.currentTab == TOGGLEBUTTON_OFF) {
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
			}
			if (cb != null) {
				cb.callback(currentTab);
			}
			break;

		default:
			break;
		}
		// Returning true for ACTION_DOWN makes this view receive the rest of the gesture.
		return true;

	}

	protected void animationStart(final int left, final int leftMargin) {
		final TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, left
						/ width, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0f);
		trans.setStartOffset(0);
		trans.setDuration(100);
		trans.setFillBefore(false);
		between.startAnimation(trans);

		// The final margin is applied right after the 100 ms translate starts, not when it ends.
		setLayoutParams(leftMargin);

	}

	private void setLayoutParams(final int leftMargin) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		params.leftMargin = leftMargin;
		between.setLayoutParams(params);
	}

	private void move(final int scape) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) between
				.getLayoutParams();
		// The knob's left from the last layout, before this move's margin applies, so the state
		// test below lags one event behind.
		betweenLeft = between.getLeft();
		if (width <= scape) {
			params.leftMargin = width;
		} else if (scape <= 0) {
			// Once the knob rests at an end, that end decides how a leftward drag is read; in
			// between the previous choice is kept. Example: width 120, knob at 120, scape -50
			// gives margin 70.
			if (betweenLeft == width) {
				right = true;
			} else if (betweenLeft == 0) {
				right = false;
			}

			if (right) {
				params.leftMargin = width + scape;
				if (params.leftMargin <= 0) {
					params.leftMargin = 0;
				}
			} else {
				params.leftMargin = scape;
				if (params.leftMargin <= 0) {
					params.leftMargin = 0;
				}
			}

		} else if (scape > 0) {
			// A rightward drag from the left puts the knob at scape; a knob already at width stays
			// there.
			if (width > scape) {
				params.leftMargin = scape;
				if (betweenLeft == width) {
					params.leftMargin = width;
				}
			}
		}

		// Example: width 120 gives a threshold of 40, so betweenLeft 50 is OFF, 30 is ON, and
		// exactly 40 counts as OFF.
		if (widgetWidth / 3 <= betweenLeft) {
			setCurrentOffTab(TOGGLEBUTTON_OFF);
		} else if (widgetWidth / 3 >= betweenLeft) {
			setCurrentOffTab(TOGGLEBUTTON_ON);
		}
		between.setLayoutParams(params);
	}

	@Override
	protected void onFinishInflate() {
		txON = (TextView) findViewById(R.id.tvOn);
		txOFF = (TextView) findViewById(R.id.tvOff);
		between = (TextView) findViewById(R.id.between);
		layout = (LinearLayout) findViewById(R.id.toggle_button_bg_linerlayout);

		txOFF.setText(this.switcher_off_text);
		txON.setText(this.switcher_on_text);
		between.setText(this.switcher_off_text);

		txOFF.setTextColor(this.button_text_color);
		txON.setTextColor(this.button_text_color);

		between.setTextColor(this.switcher_button_text_color);
		between.setBackgroundResource(this.switcher_button_bg);
		layout.setBackgroundResource(this.switcher_bg);

		txOFF.setTextSize(TypedValue.COMPLEX_UNIT_PX, switcher_all_text_size);
		txON.setTextSize(TypedValue.COMPLEX_UNIT_PX, switcher_all_text_size);
		between.setTextSize(TypedValue.COMPLEX_UNIT_PX, switcher_all_text_size);

		// measure(0, 0) passes UNSPECIFIED both ways, so w is the track's natural width from its
		// content.
		layout.measure(0, 0);
		final int w = layout.getMeasuredWidth();
		final int xx = w / 2;
		// Example: a 240 px track gives a 120 px knob at margin 120, the OFF side, while
		// currentTab stays -1 until a drag, click or setCurrentOffTab sets it.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				xx, LayoutParams.MATCH_PARENT);
		params.leftMargin = xx;
		widgetWidth = xx;
		width = widgetWidth;
		between.setLayoutParams(params);
	}

	public static int dip2px(final Context context, final float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
		// 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(final Context context, final float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding: 5 px at density 1.5 gives 3.33 + 0.5, cast to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Overloads View.setOnClickListener by parameter type and listens on the ON label only,
	 * passing TOGGLEBUTTON_ON to cb.
	 */
	public void setOnClickListener(final OnActionDoneCallBack cb) {
		this.txONListener = new MyOnClickListener(cb, TOGGLEBUTTON_ON);
		this.txON.setOnClickListener(this.txONListener);
	}

	public void setOffClickListener(final OnActionDoneCallBack cb) {
		this.txOFFListener = new MyOnClickListener(cb, TOGGLEBUTTON_OFF);
		this.txOFF.setOnClickListener(this.txOFFListener);

	}

	/**
	 * Bound to one state: a click reads the knob's position, applies the state, snaps the knob if
	 * needed and then calls cb.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private OnActionDoneCallBack cb;
		private int currentTab;

		public MyOnClickListener(final OnActionDoneCallBack cb, final int currentTab) {
			this.cb = cb;
			this.currentTab = currentTab;
		}

		@Override
		public void onClick(final View v) {
			betweenLeft = between.getLeft();

			MyToggleButton.this.setCurrentOffTab(currentTab);

			if (currentTab == TOGGLEBUTTON_ON) {
				if (betweenLeft != 0) {
					animationStart(-betweenLeft, 0);
				}
			} else if (currentTab == TOGGLEBUTTON_OFF) {
				if (betweenLeft != width) {
					animationStart(betweenLeft, width);
				}
			}
			cb.callback(currentTab);
		}
	}

	/**
	 * Called on every ACTION_UP with the state reached, even when it did not change.
	 */
	public void setMoveActionDownListener(final OnActionDoneCallBack cb) {
		this.cb = cb;
	}

	/**
	 * Stores the value only; onFinishInflate is where these fields reach the child views, so a
	 * call after inflation changes nothing on screen.
	 */
	public void setSwitcher_bg(final int switcher_bg) {
		this.switcher_bg = switcher_bg;
	}

	public void setSwitcher_button_bg(final int switcher_button_bg) {
		this.switcher_button_bg = switcher_button_bg;
	}

	public void setButton_text_color(final int button_text_color) {
		this.button_text_color = button_text_color;
	}

	public void setSwitcher_button_text_color(
			final int switcher_button_text_color) {
		this.switcher_button_text_color = switcher_button_text_color;
	}

	public void setSwitcher_on_text(final String switcher_on_text) {
		this.switcher_on_text = switcher_on_text;
	}

	public void setSwitcher_off_text(final String switcher_off_text) {
		this.switcher_off_text = switcher_off_text;
	}

	public void setSwitcher_width(final int switcher_width) {
		this.switcher_width = switcher_width;
	}

	public void setSwitcher_all_text_size(final int switcher_all_text_size) {
		this.switcher_all_text_size = switcher_all_text_size;
	}
}
