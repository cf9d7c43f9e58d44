/*
 * Shows a title above a date split into a two-digit month, a two-digit day and a Chinese weekday
 * label, using an inflated layout. The constructors store the context and inflate the layout,
 * keeping references to its four text views; setDate and the title setters then write into those
 * views. The getters and setters expose the inflater and the views, and replacing a view reference
 * only changes which view later calls write to.
 */
package com.brirolia.flyairport.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Custom_Date_View extends LinearLayout {
	private LayoutInflater inflater;
	private TextView title_view;
	private TextView week_view;
	private TextView month_view;
	private TextView day_view;
	private Context context;
	private DecimalFormat decimalFormat;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday 1 through Saturday
	 * 7.
	 */
	private String[] weekData = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public Custom_Date_View(Context context) {
		super(context);
		this.context = context;
		initCuston_date_view();
	}

	public Custom_Date_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initCuston_date_view();
	}

	private void initCuston_date_view() {
		// The pattern pads to at least two digits: 3 prints as "03" and 12 as "12".
		decimalFormat = new DecimalFormat("00");
		inflater = LayoutInflater.from(context);
		LinearLayout richInfoLayout = (LinearLayout) inflater.inflate(R.layout.cutom_date_view, null);
		LayoutParams layoutparm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		richInfoLayout.setLayoutParams(layoutparm);
		title_view = (TextView) richInfoLayout.findViewById(R.id.title_date_view);
		week_view = (TextView) richInfoLayout.findViewById(R.id._date_week_text);
		month_view = (TextView) richInfoLayout.findViewById(R.id._date_month_text);
		day_view = (TextView) richInfoLayout.findViewById(R.id._date_day_text);
		// Index -1 appends the inflated layout after any existing children.
		super.addView(richInfoLayout, -1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}

	public void setDate(Date display_date) {
		// Date.getMonth counts from 0, so a March date gives 2 and shows as "03"; Date and
		// Calendar.getInstance both use the default time zone, so month, day and weekday agree.
		int month = display_date.getMonth() + 1;
		int day = display_date.getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(display_date);
		// A Wednesday gives DAY_OF_WEEK 4, which selects weekData[3], "周三".
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		month_view.setText(decimalFormat.format(month));
		day_view.setText(decimalFormat.format(day));
		week_view.setText(weekData[week - 1]);
	}

	public void setTitleColor(int title_color) {
		title_view.setTextColor(title_color);
	}

	public void setTitle(String title_string) {
		title_view.setText(title_string);
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public TextView getTitle_view() {
		return title_view;
	}

	public void setTitle_view(TextView title_view) {
		this.title_view = title_view;
	}

	public TextView getweek_view() {
		return week_view;
	}

	public void setweek_view(TextView week_view) {
		this.week_view = week_view;
	}

	public TextView getMonth_view() {
		return month_view;
	}

	public void setMonth_view(TextView month_view) {
		this.month_view = month_view;
	}

	public TextView getDay_view() {
		return day_view;
	}

	public void setDay_view(TextView day_view) {
		this.day_view = day_view;
	}

}
