/*
 * Shows a named object with a description, an image and a loading spinner, taken from an inflated
 * layout and filled from XML attributes or setters. The XML constructor reads the name,
 * description, image and background resource into fields, then init inflates the layout, finds the
 * four child views and copies those fields into them; init has to come after the attribute read.
 * isImageSet is raised by the drawable image setter and by hiding the progress bar, and cleared by
 * showing it.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolia.flyairport.R;

public class ChatObjectView extends LinearLayout {
	private String chat_object_name;
	private String chat_object_discription;
	private int chat_object_image;
	private int chat_object_bg;
	private TextView discription,name;
	private ImageView image;
	private ProgressBar pb;
	private boolean isImageSet=false;
	
	private LayoutInflater myInflater;
	/**
	 * No attributes are read here, so the texts start null and both resource IDs stay 0.
	 */
	public ChatObjectView(Context context) {
		super(context);
		init(context);
	}
	
	public ChatObjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// If reading the attributes throws, the exception is printed and init still runs, with any
		// field not yet read left null or 0.
		try {
			// Missing attributes leave null or 0.
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChatObjectView);
			chat_object_name=array.getString(R.styleable.ChatObjectView_chat_object_name);
			chat_object_discription=array.getString(R.styleable.ChatObjectView_chat_object_discription);
			chat_object_image = array.getResourceId(R.styleable.ChatObjectView_chat_object_image, 0);
			chat_object_bg = array.getResourceId(R.styleable.ChatObjectView_chat_object_background, 0);
			array.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		init(context);
	}
	
	private void init(Context context) {
		myInflater=LayoutInflater.from(context);
		this.setOrientation(LinearLayout.VERTICAL);
		View chat_object_view=myInflater.inflate(R.layout.base_chat_object_view, null);
		this.addView(chat_object_view);
		this.setGravity(Gravity.CENTER);
		name=(TextView) chat_object_view.findViewById(R.id.base_chat_object_view_object_name);
		discription=(TextView) chat_object_view.findViewById(R.id.base_chat_object_view_object_discription);
		image=(ImageView) chat_object_view.findViewById(R.id.base_chat_object_view_object_image);
		pb=(ProgressBar) chat_object_view.findViewById(R.id.base_chat_object_view_object_progressBar);
		name.setText(chat_object_name);
		discription.setText(chat_object_discription);
		// A resource ID of 0 makes setBackgroundResource remove the background instead of loading
		// one.
		image.setBackgroundResource(chat_object_image);
		setBackground(chat_object_bg);
	}
	
	//设置对象名称
	public void setName(String name) {
		this.name.setText(name);
	}
	
	//设置对象描述
	public void setDiscription(String discription) {
		this.discription.setText(discription);
	}
	
	//设置对象图片（普通）
	public void setImage(int imageID) {
		// Unlike the drawable overload, this one leaves isImageSet unchanged.
		image.setBackgroundResource(imageID);
	}
	
	//设置对象图片（作为背景）
	public void setImage(Drawable bg) {
		isImageSet=true;
		image.setBackgroundDrawable(bg);
	}
	
	//设置进度条是否可见
	public void setProgressBarVisibility(boolean visibility) {
		//是否隐藏进度条
		if(!visibility) {
			isImageSet=true;
			pb.setVisibility(GONE);
			image.setVisibility(VISIBLE);
		} else {
			isImageSet=false;
			pb.setVisibility(VISIBLE);
			image.setVisibility(GONE);
		}
	}
  //判断图片是否设置
	public boolean isImageSet() {
		return isImageSet;
	}
	//设置ChatObjectView的背景
	@SuppressWarnings("deprecation")
	public void setBackground(int id) {
		this.setBackgroundResource(id);
	}
}
