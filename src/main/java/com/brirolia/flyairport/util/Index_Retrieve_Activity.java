/*
 * Lets the user pick one entry from a list whose kind is given by an integer intent extra, and
 * returns the chosen ThreeNodeEntity to the caller with RESULT_OK. The list comes from a local
 * cached database, or from AirportListHandler when the cache is expired or empty. Grouped types
 * are bucketed by group name or first pinyin letter, and a tappable index bar is built for them.
 * The buckets are flattened into header and entry rows on a worker thread, and a Handler then
 * installs the adapter on the UI thread. Typing in the search field swaps the main list for a
 * filtered list backed by SearchAapter.
 */
package com.brirolia.flyairport.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.SearchAapter;
import com.brirolia.flyairport.database.DataBase_Info_All_AirPort;
import com.brirolia.flyairport.database.DataBase_Search_Index;
import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.handler.AirportListHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Index_Retrieve_Activity extends Activity {

	private LayoutInflater inflater;
	private View selected_layout;
	private ListView listView;
	private LinearLayout index_layout;
	private EditText searchFilter;
	private ListView filterList;

	private SearchAapter searchAapter;

	/**
	 * Keeps buckets in the order they are first met. Keys are group names, single pinyin letters,
	 * or the recent-records key.
	 */
	private LinkedHashMap<String, ArrayList<ThreeNodeEntity>> nameGroup = new LinkedHashMap<String, ArrayList<ThreeNodeEntity>>();
	private ArrayList<String> indexList = new ArrayList<String>();
	/**
	 * Flat rows for the main list. Each header row is followed by its entries, and each row's
	 * position equals its index.
	 */
	private ArrayList<ListElement> listData = new ArrayList<ListElement>();

	// Filled by the sorting thread while the letter bar can already be tapped.
	private ConcurrentHashMap<String, Integer> indexPositionMap = new ConcurrentHashMap<String, Integer>();

	private AirportListHandler soapdata_getList;
	private int mType = -1;
	private Context mContext;
	private HashSet<String> nameAlreadySlected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_list);
		init();

	}

	private void init() {
		mContext = this;
		inflater = LayoutInflater.from(this);
		TextView title = (TextView) findViewById(R.id.title);
		selected_layout = findViewById(R.id.select_layout);
		listView = (ListView) findViewById(R.id.list);
		index_layout = (LinearLayout) findViewById(R.id.index_layout);
		searchFilter = (EditText) findViewById(R.id.search);
		filterList = (ListView) findViewById(R.id.filter_list);
		// The type selects the data source and title. A missing extra reads as -1 and stops the
		// activity.
		mType = getIntent().getIntExtra("bundle_key_data_object", -1);
		if(mType == -1) {
			throw new RuntimeException("**********miss type****************");
		}
		// Data fetched by the handler arrives through handleData and goes straight into the same
		// adapter setup as cached data.
		soapdata_getList = new AirportListHandler(this, mType) {
			@Override
			protected void handleData(
					ArrayList<ThreeNodeEntity> arrayList, boolean isGroup) {
				Index_Retrieve_Activity.this.setListAdapter(arrayList, isGroup);
			}
		};
		String titleString = soapdata_getList.getTitleByType(mType);
		title.setText(titleString);
		DataBase_Search_Index db = soapdata_getList.openDataBase(mContext, mType);
		// Cached rows are used only if the cache has not expired and is not empty. Otherwise the
		// handler is asked to fetch again.
		if (db.isExpire()) {
			soapdata_getList.process(true);
			db.close();
		} else {
			ArrayList<ThreeNodeEntity> list = (ArrayList<ThreeNodeEntity>) db.getList();
			db.close();
			if (list == null || list.size() == 0) {
				soapdata_getList.process(true);
			} else {
				// The Wi-Fi coverage list is flat, with no index headers. Every other type is grouped.
				boolean isGroup = mType != AirportListHandler.TYPE_WIFI_COVER_AREA;
				setListAdapter(list, isGroup);
			}
		}
	}

	AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The filter list holds entities directly, so the tapped item is returned as is.
			ThreeNodeEntity threeNodeEntity = 
					(ThreeNodeEntity) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("bundle_key_data_object", threeNodeEntity);
			Index_Retrieve_Activity.this.setResult(Activity.RESULT_OK, intent);
			Index_Retrieve_Activity.this.finish();
		}
	};

	AdapterView.OnItemClickListener selectedItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//只能添加有内容的index item
			ListElement le = (ListElement) parent.getItemAtPosition(position);
			// Header rows are not selectable.
			if (!le.isIndex) {
				ThreeNodeEntity threeNodeEntity = le.entity;
				Intent intent = new Intent();
				intent.putExtra("bundle_key_data_object", threeNodeEntity);
				Index_Retrieve_Activity.this.setResult(Activity.RESULT_OK, intent);
				Index_Retrieve_Activity.this.finish();
				//记录最近查询的记录
				if(mType == AirportListHandler.TYPE_AIRPORT_LIST) {
					DataBase_Info_All_AirPort db = 
							DataBase_Info_All_AirPort.getInstance(mContext);
			        // For the airport list the entity is cast to AirportNameCode before it is stored.
			        db.insertFlightRecord((AirportNameCode) le.entity);
					db.close();
				}
			}
		}
	};

	/**
	 * Wires the search box and filter list first. It then builds either grouped rows
	 * asynchronously or a flat list at once.
	 */
	private void setListAdapter(final ArrayList<ThreeNodeEntity> list,boolean isGroup) {
		searchAapter = new SearchAapter(this, list);
		filterList.setAdapter(searchAapter);
		filterList.setOnItemClickListener(filterItemClickListener);
		searchFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text shows the filtered list and hides the main layout. Clearing the text
				// restores the main layout.
				if (s.length() > 0) {
					if (!Index_Retrieve_Activity.this.filterList.isShown()) {
						Index_Retrieve_Activity.this.filterList
								.setVisibility(View.VISIBLE);
						Index_Retrieve_Activity.this.selected_layout
								.setVisibility(View.GONE);
					}
					Index_Retrieve_Activity.this.searchAapter.getFilter()
							.filter(s);
				} else {
					Index_Retrieve_Activity.this.filterList
							.setVisibility(View.GONE);
					Index_Retrieve_Activity.this.selected_layout
							.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		if(isGroup){
			//首先按照首字母进行分组
			for(ThreeNodeEntity entity: list) {
				String index = entity.getGroupName();
				// Entities without a group name are bucketed by the first character of their
				// pinyin.
				if(index == null || index.equals("")) {
					index = entity.getPinyin().substring(0, 1);
				}
				ArrayList<ThreeNodeEntity> groupList = nameGroup.get(index);
				if(groupList == null) {
					groupList = new ArrayList<ThreeNodeEntity>();
					nameGroup.put(index, groupList);
				}
				groupList.add(entity);
			}

			Set<String> indexSet = nameGroup.keySet();
			String hotIndexName = "";
			for(String iname:indexSet) {
				// Any key longer than one character is taken as the hot group. If there are
				// several, the last one met wins.
				if(iname.length() != 1) {//记录热门分组
					hotIndexName = iname;
				}
				indexList.add(iname);

			}
			//索引排序
			Collections.sort(indexList);
			// Sorting puts letters in order, and the hot group is then moved to the front. For
			// example, keys B, Hot, A sort to A, B, Hot and become Hot, A, B.
			int hotPosition = indexList.indexOf(hotIndexName);
			if (hotPosition != -1) {
				indexList.remove(hotPosition);
				indexList.add(0, hotIndexName);
			}
            
            // Only the airport list gets a recent group. It is inserted at position 0, ahead of
            // the hot group.
            if(mType == AirportListHandler.TYPE_AIRPORT_LIST) {
            	DataBase_Info_All_AirPort db = DataBase_Info_All_AirPort.getInstance(mContext);
				ArrayList<ThreeNodeEntity> recordlist = (ArrayList<ThreeNodeEntity>) db.getRecordList(); 
				db.close();
				if(recordlist != null && recordlist.size() > 0) {
					String recentIndex = "最近";
					indexList.add(0, recentIndex);
					nameGroup.put(recentIndex, recordlist);
				}
            }
            
			// The bar is built before the rows are sorted, so a tap can come before its header
			// position is known.
			createIndexLayout();

			// Created on the UI thread, so handleMessage sets the adapter there once the worker
			// thread has filled listData.
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					IndexAdapter adapter = new IndexAdapter(listData);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(selectedItemClickListener);
				};
			};

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					sortGroupData();
					handler.sendEmptyMessage(1);
				}
			};
			Thread thread = new Thread(runnable);
			thread.start(); 
		}else{
			// Flat types get entry rows only, so the main list has no headers and the index bar
			// stays empty.
			int count = 0;
			for(ThreeNodeEntity entity: list) {
				ListElement le = new ListElement();
				le.content = entity.getName();
				le.isIndex = false;
				le.position = count ++;
				le.entity = entity;
				listData.add(le);
			}
			IndexAdapter adapter = new IndexAdapter(listData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(selectedItemClickListener);
		}
	}

	private void createIndexLayout() {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
			for(String index: indexList) {
				TextView tv =(TextView) inflater.inflate(R.layout.list_item_index, null);
				tv.setText(index.toUpperCase());
				index_layout.addView(tv,layoutParams );
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String index = ((TextView)v).getText().toString();
						// The bar text is upper-cased, which matches how sortGroupData stores
						// keys.
						Integer listPosition = indexPositionMap.get(index);
						// A group the sorting thread has not reached yet has no position to go to.
						if (listPosition != null) {
							Index_Retrieve_Activity.this.listView.setSelection(listPosition);
						}
					}
				});
			}
	}

	private void sortGroupData() {
		int count = 0;
		ThreeNodeComparator ng = new ThreeNodeComparator();
		for(String index: indexList) {
			ArrayList<ThreeNodeEntity> list = nameGroup.get(index);
			// Only single-letter buckets are sorted, by short pinyin. The hot and recent groups
			// keep their original order.
			if(index.length() == 1) {
				Collections.sort(list,ng);
			}
			ListElement le = new ListElement();
			le.content = index.toUpperCase();
			le.isIndex = true;
			// Positions count headers too. For example, if A has two entries, A is row 0, its
			// entries are rows 1 and 2, and B's header is row 3.
			le.position = count ++;
			listData.add(le);
			indexPositionMap.put(index.toUpperCase(), le.position);
			for(ThreeNodeEntity entity: list) {
				le = new ListElement();
				le.content = entity.getName();
				le.isIndex = false;
				le.position = count ++;
				le.entity = entity;
				listData.add(le);
			}
        }   
	}
    
	private class ThreeNodeComparator implements Comparator<ThreeNodeEntity>{
		@Override
		public int compare(ThreeNodeEntity object1, ThreeNodeEntity object2) {
			// Plain string order of the short pinyin forms.
			return object1.getPinyinShort().compareTo(object2.getPinyinShort());
		}
	}

	private class IndexAdapter extends BaseAdapter {
		private ArrayList<ListElement> listdata;

		public IndexAdapter(ArrayList<ListElement> listdata) {
			this.listdata = listdata;
		}
		@Override
		public int getCount() {
			// Reads the activity's listData, so it reflects the rows built by sortGroupData or the
			// flat branch.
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
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_index_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ListElement le = listData.get(position);
			vh.name.setText(le.content);
			// Header rows get a grey band, and entry rows a transparent background.
			if(le.isIndex) {
				vh.name.setBackgroundColor(0xff999999);
			} else {
				vh.name.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		class ViewHolder {
			TextView name;
		}
	}

	/**
	 * One main-list row. A header has isIndex true, upper-cased content and no entity; an entry
	 * carries its entity and display name.
	 */
	private class ListElement {
		private boolean isIndex;
		private String content;
		private int position;
		private ThreeNodeEntity entity;
	}
}
