/*
 * Backs a searchable list of ThreeNodeEntity rows, each row showing the entry's name. The filter
 * from getFilter runs performFiltering on a worker thread to pick the entries whose fields contain
 * the key, then publishResults puts that pick in shownData and refreshes the view. allData is only
 * read after construction, so every new key is matched against the full list, not the previous
 * result.
 */
package com.brirolia.flyairport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.entity.ThreeNodeEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The picker's search list: the entries whose name, code, pinyin, short pinyin or short name
 * contains the typed text, ignoring case. An entry listed again in the hot group is shown once.
 */
public class SearchAapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private ArrayList<ThreeNodeEntity> allData;
	/**
	 * Starts as the same list object as allData. After the first filter pass it is a new list
	 * built by the filter.
	 */
	private ArrayList<ThreeNodeEntity> shownData;
	private Filter filter;

	public SearchAapter(Context context, ArrayList<ThreeNodeEntity> list) {
		mInflater = LayoutInflater.from(context);
		allData = list;
		shownData = list;
	}

	@Override
	public int getCount() {
		return shownData.size();
	}

	@Override
	public Object getItem(int position) {
		return shownData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_index_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.text1);
		name.setText(shownData.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// A null or blank constraint becomes the empty key, which keeps every entry.
					// Trimming and Locale.ROOT lowercasing make "  Pek " match a code of "PEK".
					String key = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
					ArrayList<ThreeNodeEntity> result = new ArrayList<ThreeNodeEntity>();
					// Holds the codes already taken. add returns false for a repeat, so only the
					// first entry with a given code, in allData order, is kept whatever the key.
					HashSet<String> codes = new HashSet<String>();
					for (ThreeNodeEntity entity : allData) {
						if ((key.length() == 0 || matches(entity.getName(), key) || matches(entity.getCode(), key)
								|| matches(entity.getPinyin(), key) || matches(entity.getPinyinShort(), key)
								|| matches(entity.getNameShort(), key)) && codes.add(entity.getCode())) {
							result.add(entity);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shownData = (ArrayList<ThreeNodeEntity>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	/**
	 * A null field never matches; otherwise this is a case-insensitive substring test.
	 */
	private static boolean matches(String value, String key) {
		return value != null && value.toLowerCase(Locale.ROOT).contains(key);
	}
}
