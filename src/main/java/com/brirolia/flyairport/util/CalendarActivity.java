/*
 * Shows MONTH_COUNT month grids, starting with the current month, and finishes with the tapped
 * day. onCreate builds each grid from a copy of one month cursor, sizes the grid to its rows and
 * sends its clicks to onDatePicked. onDatePicked drops null and past days before it sets the
 * result. The "bundle_key_selected_date" extra is only handed on to the adapters, and today is
 * used when it is absent.
 */
package com.brirolia.flyairport.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.Calendar_Grid_Adapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker: the coming months as 7-column grids. A tap on a day from today on returns it as
 * RESULT_OK with the Date under "bundle_key_data_object".
 */
public class CalendarActivity extends Activity {

	private static final int MONTH_COUNT = 3;

	private Date selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		((TextView) findViewById(R.id.title)).setText(R.string.calendar);

		selectedDate = (Date) getIntent().getSerializableExtra("bundle_key_selected_date");
		if (selectedDate == null) {
			selectedDate = new Date();
		}

		LinearLayout containt = (LinearLayout) findViewById(R.id.containt);
		LayoutInflater inflater = LayoutInflater.from(this);
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
		Calendar month = Calendar.getInstance();
		// Pinning the cursor to day 1 keeps each later add(MONTH, 1) on a first day. Starting from
		// day 31, the add would clamp to shorter months, so the day would drift downward.
		month.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < MONTH_COUNT; i++) {
			View item = inflater.inflate(R.layout.item_calendar, containt, false);
			((TextView) item.findViewById(R.id.date)).setText(monthFormat.format(month.getTime()));
			GridView grid = (GridView) item.findViewById(R.id.grid);
			// The adapter moves the calendar it is given, so each month gets its own copy.
			final Calendar_Grid_Adapter adapter = new Calendar_Grid_Adapter(this,
					(Calendar) month.clone(), selectedDate);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The Date the adapter gives for the cell is checked in onDatePicked, and a
					// null item is ignored there.
					onDatePicked((Date) adapter.getItem(position));
				}
			});
			// Inside the ScrollView the grid is given the full height of its rows.
			View cell = adapter.getView(0, null, grid);
			// measure(0, 0) passes UNSPECIFIED specs, so the cell reports its natural height.
			cell.measure(0, 0);
			// Rounds the cell count up to whole weeks: 35 cells give 5 rows and 36 give 6.
			int rows = (adapter.getCount() + 6) / 7;
			ViewGroup.LayoutParams lp = grid.getLayoutParams();
			// Every row is taken to be as tall as the first cell, so 6 rows of 40 px give a height
			// of 240.
			lp.height = rows * cell.getMeasuredHeight();
			grid.setLayoutParams(lp);
			containt.addView(item);
			month.add(Calendar.MONTH, 1);
		}
	}

	private void onDatePicked(Date date) {
		if (date == null) {
			return;
		}
		// Midnight today: any moment before it is a past day, and any time on today still passes.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// A past day leaves the picker open with no result set.
		if (date.before(today.getTime())) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("bundle_key_data_object", date);
		setResult(RESULT_OK, intent);
		finish();
	}
}
