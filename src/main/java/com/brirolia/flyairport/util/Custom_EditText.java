/*
 * Shows a labelled text field: a title above a content line, each with its own text, colour and
 * hint, taken from an inflated layout. The XML constructor overwrites the field defaults from
 * attributes before init inflates the layout and copies the fields into the two text views. Later
 * setters write straight to those views, and getContent reads back the content view's current
 * text.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;

public class Custom_EditText extends LinearLayout {
	private String title = "";
	/**
	 * Grey default, also passed as the fallback when the colour attribute is absent.
	 */
	private int title_color = 0xff999999;
	private String content = "";
	private int content_color = Color.BLACK;
	private String title_hit = "";
	private String content_hit = "";
	private TextView tv_name, tv_content;
	private LayoutInflater mInflater;

	public Custom_EditText(Context context) {
		super(context);
		init(context);
	}

	public Custom_EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If reading throws, fields already read keep their new values, the rest keep their
		// defaults, and init still runs.
		try {
			// A missing string replaces the "" default with null.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
			title = a.getString(R.styleable.CustomEditText_title);
			title_color = a.getColor(R.styleable.CustomEditText_title_color, 0xff999999);
			content = a.getString(R.styleable.CustomEditText_content);
			content_color = a.getColor(R.styleable.CustomEditText_content_color, Color.BLACK);
			title_hit = a.getString(R.styleable.CustomEditText_title_hint);
			content_hit = a.getString(R.styleable.CustomEditText_content_hint);
			a.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		View view = mInflater.inflate(R.layout.custom_edittext, null);
		addView(view);
		setGravity(Gravity.CENTER);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_content = (TextView) view.findViewById(R.id.content);
		tv_name.setText(title);
		tv_name.setTextColor(title_color);
		tv_name.setHint(title_hit);
		tv_content.setText(content);
		tv_content.setTextColor(content_color);
		tv_content.setHint(content_hit);

	}

	public void setTitle(String title) {
		tv_name.setText(title);
	}

	public void setTitleColor(int color) {
		tv_name.setTextColor(color);
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void setContentColor(int color) {
		tv_content.setTextColor(color);
	}

	/**
	 * Reads the view rather than the content field, so it reflects edits made since construction.
	 */
	public String getContent() {
		return tv_content.getText().toString();
	}

}
