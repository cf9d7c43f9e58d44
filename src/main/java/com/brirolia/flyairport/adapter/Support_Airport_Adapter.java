/*
 * Lists airports by name, each with a checkbox drawn as checked only for the airport whose id
 * equals selectedAirportId. The id starts at -1, so no row is checked until setCheckedAiportId is
 * given an id that some airport has.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.ConfigurationEntity;

import java.util.ArrayList;

public class Support_Airport_Adapter extends BaseAdapter {

	int selectedAirportId;
	LayoutInflater mInflater;
	ArrayList<ConfigurationEntity> listData;

	public Support_Airport_Adapter(Context context,
			ArrayList<ConfigurationEntity> listData) {
		selectedAirportId = -1;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
	}

	/**
	 * Only stores the id; the rows show the change after the adapter is notified, e.g. via
	 * notifyDataSetChanged.
	 */
	public void setCheckedAiportId(int selectedId)
	{
		this.selectedAirportId = selectedId;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_support_airport,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.chb = convertView.findViewById(R.id.chb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConfigurationEntity entity = listData.get(position);

		holder.name.setText(entity.getAirportName());
		// The checkbox background is set in both branches, so a recycled row never keeps a stale
		// check.
		if (selectedAirportId == entity.getAirportId()) {
			holder.chb.setBackgroundResource(R.drawable.home_page_checkbox_checked);
		}
		else
		{
			holder.chb.setBackgroundResource(R.drawable.home_page_checkbox_unchecked);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private View chb;
	}
}
