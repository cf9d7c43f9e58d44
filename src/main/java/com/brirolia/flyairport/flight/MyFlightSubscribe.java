/*
 * Shows the user's subscribed flights as two lists, current and history, first filled from the
 * local subscription database and then replaced by a server fetch whenever the fragment resumes.
 * init runs from onActivityCreated, after onCreateView has inflated rootView, and does several
 * things: it binds the views, loads both lists from the database, wires the two buttons to the
 * host activity's FlightActionListener, and builds the data handler. onResume calls the handler's
 * process. On a successful parse the handler hands the server lists to refreshListData, then
 * clears the database and rewrites it from the refreshed lists. Tapping a row of either list opens
 * FlightInfoDetail for a result, carrying the chosen entity.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBase_Subscribe_Flight;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.ListView_Help;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFlightSubscribe extends Fragment {
	public static final String TAG = MyFlightSubscribe.class
			.getSimpleName();
	protected View rootView;
	protected Context mContext;
	private BaseDataHandler dataHandler;

	private ListView currentSubList;
	private ListView historySubList;

	protected ArrayList<FlightEntity> currentArrayList;
	protected ArrayList<FlightEntity> historyArrayList;
	protected SubcribeAdapter currentListAdapter;
	protected SubcribeAdapter historyListAdapter;
	
	private Button speechQueryBtn;
	private Button flightQueryBtn;
	protected FlightEntity selectedEntity;

	protected View noHistoryListHint;
	protected View noCurrentListHint;
	protected View currentListView;
	protected View historyListView;
	/**
	 * Request code for the detail screen, passed to startActivityForResult and checked again in
	 * onActivityResult to pick out that screen's reply.
	 */
	public static final int SUBSCRIBE_REQUEST_KEY = 0x53;

	/**
	 * Set in onAttach from the host activity and used by the two query buttons, so the host must
	 * implement FlightActionListener.
	 */
	FlightActionListener mCallback;
	// 实例化宿主接口
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks the interface fails here at attach time with a clearer message, rather
		// than later on the first button tap.
		try {
			mCallback = (FlightActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMyFlightSubscribeListener");
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.myflightsubscribe, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only an OK reply to SUBSCRIBE_REQUEST_KEY is kept here, and only while a row has been
		 // selected; any other request code or result goes on to the superclass.
		 if (resultCode == Activity.RESULT_OK && requestCode == SUBSCRIBE_REQUEST_KEY) {
	    	if(selectedEntity == null) return;
	        
	    } else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	/**
	 * Reads rootView, so it must run after onCreateView; onActivityCreated guarantees that order.
	 */
	void init() {
		mContext = getActivity();
		// 设置标题
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText("我的关注");
		// 语音查询按钮
		speechQueryBtn = (Button) rootView
				.findViewById(R.id.mysubscibe_speech_query);
		// 机票查询按钮
		flightQueryBtn = (Button) rootView
				.findViewById(R.id.mysubscibe_flightquery_btn);

		currentSubList = (ListView) rootView
				.findViewById(R.id.currentFlightList_mysubscribe_listview);
		historySubList = (ListView) rootView
				.findViewById(R.id.historyFlightList_mysubscribe_listview);
		currentListView = rootView
				.findViewById(R.id.currentFlight_mysubscribe_view);
		historyListView = rootView
				.findViewById(R.id.historyFlight_mysubscribe_view);

		noHistoryListHint = rootView
				.findViewById(R.id.historyFlightList_mysubscribe_no_subscribe_hint);
		noCurrentListHint = rootView
				.findViewById(R.id.currentFlightList_mysubscribe_no_subscribe_hint);

		DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight
				.getInstance(mContext);
		// The flag picks the table part: false for current flights, true for history;
		// onParseDataSuccess writes back with the same flags.
		currentArrayList = dbf.getFlightListRecord(false);
		historyArrayList = dbf.getFlightListRecord(true);
		// The records are already copied into the two lists, so the database can be closed before
		// the adapters are built.
		dbf.close();

		// Each adapter holds the very list object that refreshListData later clears and refills,
		// so the fragment and the adapter share one list.
		currentListAdapter = new SubcribeAdapter(mContext, currentArrayList);
		historyListAdapter = new SubcribeAdapter(mContext, historyArrayList);
		currentSubList.setAdapter(currentListAdapter);
		historySubList.setAdapter(historyListAdapter);

		// Called again in refreshListData after every data change, together with
		// setListVisibility.
		ListView_Help.changeListViewHeight(currentSubList);
		ListView_Help.changeListViewHeight(historySubList);
		setListVisibility();
		
		
		// One listener serves both lists; getItemAtPosition returns the adapter's getItem, which
		// is the FlightEntity at that row.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
			 public void onItemClick(AdapterView<?> l, View arg1, int pos, long arg3){
				selectedEntity = (FlightEntity)l.getItemAtPosition(pos);
				Intent detail = new Intent(mContext, FlightInfoDetail.class);
			    detail.putExtra("bundle_key_data_object",selectedEntity);
			    detail.putExtra("bundle_key_is_subscribe", true);
			    // Started from the fragment so that the reply comes back to this fragment's
			    // onActivityResult with SUBSCRIBE_REQUEST_KEY.
			    startActivityForResult(detail, SUBSCRIBE_REQUEST_KEY);
			 }
	    };

		currentSubList.setOnItemClickListener(itemClickListener);
		historySubList.setOnItemClickListener(itemClickListener);
		speechQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onToSpeechQuery(MyFlightSubscribe.this);
			}
		});
		flightQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onToFlightQuery(MyFlightSubscribe.this);
			}
		});

		// Created last; onResume dereferences dataHandler, so init must have finished before the
		// first resume.
		dataHandler = new GetFlightSubscribeHandler(mContext);
	}



	@Override
	public void onResume() {
		// Every resume, including the first, starts a new server fetch, so the lists loaded from
		// the database are only shown until that fetch succeeds.
		dataHandler.process();
		super.onResume();
	}

	/**
	 * parseResult fills historyList and currentList from the server reply, and onParseDataSuccess
	 * reads them back; getData supplies the request.
	 */
	private class GetFlightSubscribeHandler extends BaseDataHandler {

		protected ArrayList<FlightEntity> historyList;
		protected ArrayList<FlightEntity> currentList;

		public GetFlightSubscribeHandler(Context contex) {
			super(contex);
		}

		@Override
		public Map<String, Object> parseResult(String parserContent) {
			// The anonymous parser writes into the inherited result map, and its return value
			// becomes parse_Result for this handler.
			parse_Result = new ServerData_Parser<FlightEntity>() {

				private static final String HISORYLIST = "historyList";
				private static final String CURRENTLIST = "currentList";

				@Override
				protected FlightEntity getNewEntity() {
					return new FlightEntity();
				}

				@Override
				public Map<String, Object> parser(String parseString,
						boolean isList, String key) {
					try {
						JSONObject jsonMain = new JSONObject(parseString);
						// getString throws JSONException if either key is missing, which sends the
						// whole reply to the error branch.
						final String respCode = jsonMain.getString("rspCode");
						final String respMsg = jsonMain.getString("rspMsg");
						result.put("key_response_code", respCode);
						result.put("key_response_msg", respMsg);
						// The two lists are parsed only for code "000000"; for any other code they
						// keep their previous values, yet the parse result is still marked
						// "success".
						if (respCode.equals("000000")) {
							JSONArray history = jsonMain
									.getJSONArray(HISORYLIST);
							historyList = parseList(history);
							JSONArray jsonArray = jsonMain
									.getJSONArray(CURRENTLIST);
							currentList = parseList(jsonArray);
						}
						result.put("key_parse_result", "success");

					} catch (JSONException e) {
						e.printStackTrace();
						result.put("key_parse_result", "error");
					}
					return result;
				}
			}.parser(parserContent, false, "");
			return parse_Result;
		}

		@Override
		public Map<String, Object> getData() {
			// Token and user id are read on each fetch, so a changed login is picked up at the
			// next resume.
			String token = CommonVariable.getToken(mContext);
			long userId = CommonVariable.getUserId(mContext);
			return GetDataMethod.getSubscribeList(token, userId);
		}

		@Override
		protected void onParseDataSuccess() {
			// The screen is refreshed first because the database is rewritten from
			// currentArrayList and historyArrayList, which only hold the server data after this
			// call.
			refreshListData(currentList, historyList);
			
			DataBase_Subscribe_Flight dbf = DataBase_Subscribe_Flight
					.getInstance(mContext);
			// Clearing before inserting leaves the database holding exactly the server lists, with
			// the same false/true flags that init reads back.
			dbf.clearSubscirbeDB();
			dbf.insertFlightList(currentArrayList, false);
			dbf.insertFlightList(historyArrayList, true);
			dbf.close();
			
		}

	}
	
	/**
	 * Refills the existing lists instead of replacing them, so the adapters, which hold the same
	 * objects, see the new rows. For example, a server reply of 3 current and 0 history flights
	 * leaves the history list empty, and setListVisibility then shows its hint.
	 */
	protected void refreshListData(ArrayList<FlightEntity> currentList,
			ArrayList<FlightEntity> historyList) {
		
		historyArrayList.clear();
		historyArrayList.addAll(historyList);
		historyListAdapter.setListArray(historyArrayList);
		historyListAdapter.notifyDataSetChanged();

		currentArrayList.clear();
		currentArrayList.addAll(currentList);
		currentListAdapter.setListArray(currentArrayList);
		currentListAdapter.notifyDataSetChanged();
		
		ListView_Help.changeListViewHeight(currentSubList);
		ListView_Help.changeListViewHeight(historySubList);
		setListVisibility();

		
	}

	/**
	 * Row adapter for both lists; row views are recycled, with their child lookups cached in a
	 * ViewHolder stored as the view's tag.
	 */
	class SubcribeAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<FlightEntity> subArray;
		private LayoutInflater myInflater;
		/**
		 * Each adapter owns its formatters, which use the device's default locale and time zone.
		 */
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");

		public SubcribeAdapter(Context context, ArrayList<FlightEntity> subArray) {
			mContext = context;
			this.subArray = subArray;
			this.myInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return subArray.size();
		}

		@Override
		public Object getItem(int position) {
			return subArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the lists carry no other stable key here.
			return position;
		}

		/**
		 * refreshListData passes the same list object it already holds, so the reference does not
		 * change there.
		 */
		public void setListArray(ArrayList<FlightEntity> list) {
			subArray = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A fresh row is inflated and its children looked up once; a recycled row takes the
			// cached holder from its tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = myInflater.inflate(R.layout.myflightsub_list_item,
						null);
				viewholder.companyIcon = (ImageView) convertView
						.findViewById(R.id.myflightsub_list_item_flightcompyIcon);
				viewholder.flightNum = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightNo);
				viewholder.depAirport = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightDepAirport);
				viewholder.desAirport = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightDesAirport);
				viewholder.flightDate = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightDate);
				viewholder.depTime = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightDepTime);
				viewholder.desTime = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightDesTime);
				viewholder.unReadNum = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightUnreadNum);
				viewholder.flightStatus = (TextView) convertView
						.findViewById(R.id.myflightsub_list_item_flightStatus);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// The icon name comes from the first two characters of the flight number, lowercased:
			// "CA1234" gives "ca", which looks up drawable company_icon_ca.
			FlightEntity sfe = subArray.get(position);

			// 设置航空公司图标
			String companyCode = sfe.getFlightNo().substring(0, 2)
					.toLowerCase();
			// getIdentifier resolves the full "package:drawable/name" string and returns 0 when no
			// such drawable exists.
			int indentify = getResources().getIdentifier(
					mContext.getPackageName() + ":drawable/company_icon_" + companyCode,
					null, null);

			viewholder.companyIcon.setImageResource(indentify);
			viewholder.flightNum.setText(sfe.getAirlineShortName()
					+ sfe.getFlightNo());
			viewholder.depAirport.setText(sfe.getDepAirport());
			viewholder.desAirport.setText(sfe.getDesAirport());
			viewholder.flightDate.setText(sdf_date.format(sfe.getFlightDate()));
			viewholder.depTime.setText(sdf_time.format(sfe.getDepTime()));
			viewholder.desTime.setText(sdf_time.format(sfe.getDesTime()));
			// 设置航班状态
			String status = sfe.getFlightStatus();
			// This default colour stays for any status other than the five exact strings below:
			// planned, cancelled, diverted, arrived and delayed.
			int color = 0xff27ba42;
			if (status.equals("计划")) {
				color = 0xff8fc808;
			} else if (status.equals("取消")) {
				color = 0xff696c6c;
			} else if (status.equals("备降")) {
				color = 0xff069499;
			} else if (status.equals("到达")) {
				color = 0xff197ed4;
			} else if (status.equals("延误")) {
				color = 0xffc51209;
			}
			viewholder.flightStatus.setText(status);
			viewholder.flightStatus.setTextColor(color);
			// 设置未读消息数
			if (sfe.getUnreadNum() == 0) {
				viewholder.unReadNum.setVisibility(View.GONE);
			} else {
				viewholder.unReadNum.setVisibility(View.VISIBLE);
				viewholder.unReadNum.setText("" + sfe.getUnreadNum());
			}
			return convertView;
		}

		class ViewHolder {
			ImageView companyIcon;
			TextView flightNum;
			TextView depAirport;
			TextView desAirport;
			TextView flightDate;
			TextView depTime;
			TextView desTime;
			TextView unReadNum;
			TextView flightStatus;
		}
	}

	// 设置航班列表
	protected void setListVisibility() {
		// Each list swaps with its hint view, so an empty list shows only its "no subscription"
		// hint, and a non-empty list shows only the list.
		if (historyArrayList.isEmpty()) {
			historySubList.setVisibility(View.GONE);
			noHistoryListHint.setVisibility(View.VISIBLE);
		} else {
			historySubList.setVisibility(View.VISIBLE);
			noHistoryListHint.setVisibility(View.GONE);
		}

		if (currentArrayList.isEmpty()) {
			currentSubList.setVisibility(View.GONE);
			noCurrentListHint.setVisibility(View.VISIBLE);
		} else {
			currentSubList.setVisibility(View.VISIBLE);
			noCurrentListHint.setVisibility(View.GONE);
		}
	}




}
