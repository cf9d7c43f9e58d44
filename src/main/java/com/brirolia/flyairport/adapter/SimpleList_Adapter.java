/*
 * Builds one TextView row per title, with the icon at the same index on its left. The titles
 * decide the row count, and the icon array may be shorter or null.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolia.flyairport.R;

/**
 * Rows of an icon and a title (layout list_item_simple, a TextView with the icon on its left).
 */
public class SimpleList_Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] iconResources;
	private String[] titles;

	public SimpleList_Adapter(Context context, int[] iconResources, String[] titles) {
		mInflater = LayoutInflater.from(context);
		this.iconResources = iconResources;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.list_item_simple, parent, false));
		row.setText(titles[position]);
		// A missing array or an index past its end gives 0, which clears the left drawable so a
		// recycled row keeps no old icon. With 5 titles and 3 icons, rows 3 and 4 show text only.
		int icon = iconResources != null && position < iconResources.length ? iconResources[position] : 0;
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return row;
	}
}
