/*
 * Backs a ListView of airport transit lines, one row per entity, showing the line name with its
 * start and end points, the first and last departure times prefixed 首班 and 末班, and the ticket
 * price. The adapter holds the caller's list by reference, and setList swaps it in place, so the
 * caller must call notifyDataSetChanged afterwards, as the fragment's handler does.
 */
package com.brirolia.flyairport.routeguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.AirportTrafficEntity;

import java.util.ArrayList;

public class AirportTrafficAdapter extends BaseAdapter {

	/**
	 * Shared with the caller, not copied; a null list reports zero rows.
	 */
	private ArrayList<AirportTrafficEntity> list;
	private LayoutInflater inflater;
	private Context context;

	public AirportTrafficAdapter(Context context, ArrayList<AirportTrafficEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be bound before any data exists.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when setList replaces the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Always inflates a fresh row; the recycled view is not reused
		ViewHolder viewholder = new ViewHolder();
		convertView = inflater.inflate(R.layout.airport_traffic_list_item, null);
		viewholder.lineName = (TextView) convertView
				.findViewById(R.id.airport_traffic_list_item_linename);
		viewholder.startTime = (TextView) convertView
				.findViewById(R.id.airport_traffic_list_item_firstbustime);
		viewholder.stopTime = (TextView) convertView
				.findViewById(R.id.airport_traffic_list_item_lastbustime);
		viewholder.price = (TextView) convertView 
				.findViewById(R.id.airport_traffic_list_item_price);
		convertView.setTag(viewholder);
		AirportTrafficEntity ate = list.get(position);
		viewholder.lineName.setText(ate.getName() + ":"
				+ ate.getStartPoint() + " -- " + ate.getEndPoint());
		viewholder.startTime.setText("首班" + ate.getFirstTime());
		viewholder.stopTime.setText("末班" + ate.getLastTime());
		viewholder.price.setText(ate.getTicketPrice());
		return convertView;
	}

	public ArrayList<AirportTrafficEntity> getList() {
		return list;
	}

	/**
	 * Swaps the data without refreshing; call notifyDataSetChanged after this.
	 */
	public void setList(ArrayList<AirportTrafficEntity> list) {
		this.list = list;
	}

}
