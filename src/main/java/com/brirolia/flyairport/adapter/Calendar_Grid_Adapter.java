/*
 * Builds the day cells for one month and binds them to grid items. The constructor runs
 * generateData once. That fills calendarDates with a Date for each day of the month and null for
 * each blank cell, starting at the Sunday of the row that holds the 1st. getView then colours each
 * cell by comparing it with today and with the selected date. generateData moves the passed
 * Calendar, so the caller's Calendar no longer holds its original value.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolia.flyairport.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Calendar_Grid_Adapter extends BaseAdapter {

	private Date selectedDate;
	private ArrayList<Date> calendarDates = new ArrayList<Date>();
	@SuppressWarnings("deprecation")
	private Date calToday = Calendar.getInstance().getTime();
	private int iYear = 0;
	private int iMonthViewCurrentMonth = 0; // 当前的月份
	/**
	 * Day of month from which cells are drawn black; earlier days are grey, and 0 makes every day
	 * black.
	 */
	private int iMonthViewAvaiableDay = 1;
	   
	  
	private LayoutInflater inflater;

	public Calendar_Grid_Adapter(Context context, Calendar monthCalendar,
			Date selectedDate) {
		this.selectedDate = selectedDate;
		inflater = LayoutInflater.from(context);
		generateData(monthCalendar);
	}

	private void generateData(Calendar monthCalendar) {
		
		iYear = monthCalendar.get(Calendar.YEAR);
		iMonthViewCurrentMonth = monthCalendar.get(Calendar.MONTH);
		
		// Only the month number is compared with today's; e.g. viewing the current month when
		// today is the 15th sets 15, so days 1 to 14 turn grey.
		if (iMonthViewCurrentMonth == calToday.getMonth()) {
			iMonthViewAvaiableDay = calToday.getDate();
		} else {
			iMonthViewAvaiableDay = 0;
		}
		
		// 将当前的日期设时该月的第一天
		monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// 获取一号是星期几
		int iFirstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK counts Sunday as 1, so this is the number of cells before the 1st;
		// e.g. a Wednesday 1st gives 4 - 1 = 3 leading cells.
		int iBetween = iFirstDayOfWeek - 1;
		// 回到该周的第一天

		monthCalendar.add(Calendar.DATE, -iBetween);
		
		calendarDates.clear();
		// [0~41]为日历显示最大日期
		for (int i = 0; i < 42; i++) {
			//取得当前日期
			Date date = monthCalendar.getTime();
			//判断是否是当前月
			if(iMonthViewCurrentMonth == monthCalendar.get(Calendar.MONTH)){
				//设置对应的日期显示数组
				calendarDates.add(date);
				//增加一天
				monthCalendar.add(Calendar.DATE,1);
			}else{
				//当前月之后的日期：在新的一行开始时结束
				// Past the month means a later month of the same year or any month of a later year
				// (December is followed by January).
				if((iYear < monthCalendar.get(Calendar.YEAR))||((iMonthViewCurrentMonth <= monthCalendar.get(Calendar.MONTH))&&(iYear == monthCalendar.get(Calendar.YEAR)))){
					// Once past the month, the grid stops at the next row boundary, so the cell
					// count is a multiple of 7 up to 42; e.g. a 30-day month starting on Wednesday
					// gives 3 + 30 = 33 cells, nulls at 33 and 34, then a break at 35.
					if(((i)%7 == 0)){
						break;
					}
				}else{
					//增加一天
					monthCalendar.add(Calendar.DATE,1);
				}
				// Days before the 1st and the trailing days of the last row are stored as null,
				// which getView shows as an empty cell.
				calendarDates.add(null);//设置对应的日期显示数组为空
			}
		}	
	}

	public int getCount() {
		return calendarDates.size();
	}

	public Object getItem(int position) {
		return calendarDates.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_cal, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date date = calendarDates.get(position);

		// The background is reset on every bind because a recycled view may still carry the
		// selected-day drawable.
		holder.name.setBackgroundResource(R.drawable.calendar_grid_item);

		// 设置数值
		if (date != null)
		{
			int tmp = date.getDate();
			if (tmp >= iMonthViewAvaiableDay)
			{
				holder.name.setTextColor(Color.BLACK);			
			}
			else
			{
				holder.name.setTextColor(Color.rgb(0xa2, 0xa2, 0xa2));		
			}
			holder.name.setText(date.getDate() + "");
		}
		else {
			holder.name.setText("");			
		}

		if (date != null) {
			// 判断是否为当前选择日期
			if (equalsDate(date, selectedDate)) {
				// The selected date wins over today's orange; selectedDate must not be null
				// because equalsDate reads its fields.
				holder.name.setTextColor(Color.WHITE);		
				holder.name.setBackgroundResource(R.drawable.calendar_selected);

			} else if (equalsDate(date, calToday)) {// 设置当前日期
				holder.name.setTextColor(0xfff27903);			
			}
		}
		
		return convertView;
	}

	/**
	 * Compares only year, month and day of month, so two times on the same day count as equal.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate()) {
			return true;
		} else {
			return false;
		}
	}

	private class ViewHolder {
		TextView name;
	}
}
