/*
 * Fragment listing the bus or subway lines of the current airport, filtered by the type given at
 * construction and by travel direction. init reads the airport from the application's location
 * info, uses the supported-airport table to choose which mode buttons to show, then calls
 * processData. processData either shows the lines cached in the local database or fetches them
 * through AirportTrafficInfoHandler, which writes them back to the database. Every refresh goes
 * through the Handler: a DIRTOURBAN or DIRTOAIRPORT message filters list into listSort and hands
 * it to the adapter. The host activity must implement RouteGuidanceActionListener, and tapping a
 * row opens AirportTrafficBusDetail.
 */
package com.brirolia.flyairport.routeguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBaseAIrportTraffic;
import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.AirportTrafficEntity;
import com.brirolia.flyairport.entity.SupportedAirportEntity;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.util.MyToggleButton;
import com.brirolia.flyairport.util.ToggleButton_My;

import java.util.ArrayList;
import java.util.Map;

public class BaseAirportTrafficActivity extends Fragment {

	/**
	 * Compared with each entity's getTrafficType; the fragment keeps only the rows whose type
	 * equals its own.
	 */
	public static final int TYPE_BUS = 0;
	public static final int TYPE_SUBWAY = 1;
	/**
	 * 市区->机场
	 */
	public static final int DIRTOAIRPORT = 1;
	/**
	 * 机场->市区
	 */
	public static final int DIRTOURBAN = 0;
	
	/**
	 * Direction switch: checked means airport to city (DIRTOURBAN), unchecked means city to
	 * airport.
	 */
	private ToggleButton_My mytb;
	private View titleLayout;
	private View head_right_occupy_position;
	private View view;

	protected Button busBtn;
	protected Button subBtn;
	protected Button mainBtn;
	
	protected AirportTrafficInfoHandler dataHandler;
	protected Handler handler;
	/**
	 * Airport code used as the database key; it stays empty when the application has no location
	 * info.
	 */
	protected String location = "";
	/**
	 * Airport id sent in the server request, unlike location, which keys the database.
	 */
	protected String airportId = "";
	protected String titleStr;
	/**
	 * Set by processData; true makes the fetch update the existing rows instead of inserting new
	 * ones.
	 */
	protected boolean isExpired = false;
	/**
	 * Stay false unless the supported-airport table has a row for location, and a false flag hides
	 * that mode's button.
	 */
	protected boolean isHasBus = false;
	protected boolean isHasSub = false;
	protected ListView listview;
	/**
	 * 数据源
	 */
	protected ArrayList<AirportTrafficEntity> list;
	/**
	 * 排序后的数据
	 */
	protected ArrayList<AirportTrafficEntity> listSort;
	protected AirportTrafficAdapter adapter;
	protected int type;
	protected MyToggleButton toggleButton;
	private Context mContext;
	/**
	 * The host activity, cast in onAttach; it receives the three navigation button clicks.
	 */
	RouteGuidanceActionListener mCallback;

	/**
	 * init treats TYPE_BUS as bus and any other value as subway, but filtering matches the exact
	 * value.
	 */
	public BaseAirportTrafficActivity(int type) {
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a clear message if the host does not implement the
			// callback interface.
			mCallback = (RouteGuidanceActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement RouteGuidanceActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because init looks up every widget in it; onActivityCreated runs after
		// onCreateView, so it is set by then.
		view = inflater.inflate(R.layout.airport_traffic_bus, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(getActivity());
	}

	protected void init(Context context) {

		mContext = context;
		listview = (ListView) view
				.findViewById(R.id.airport_traffic_bus_list_view);
		busBtn = (Button) view.findViewById(R.id.airport_traffic_bus_btn);
		subBtn = (Button) view.findViewById(R.id.airport_traffic_sub_btn);
		mainBtn = (Button) view.findViewById(R.id.airport_traffic_main_btn);
		TextView title = (TextView) view.findViewById(R.id.title);

		titleLayout = view.findViewById(R.id.headright_toggle_layout);
		head_right_occupy_position = view
				.findViewById(R.id.head_right_occupy_postion);
		mytb = (ToggleButton_My) view.findViewById(R.id.mytb);

		ApplicationCrash application = (ApplicationCrash) getActivity().getApplication();
		if (application.getLocationInfo() != null) {

			location = application.getLocationInfo().getAirportCode();
			airportId = application.getLocationInfo().getAirportId();
		}
		// The button for the current mode is removed and the other mode's button is shown as a
		// switch.
		if (type == TYPE_BUS) {
			titleStr = "机场大巴";
			busBtn.setVisibility(View.GONE);
			subBtn.setVisibility(View.VISIBLE);
		} else {
			titleStr = "地铁";
			subBtn.setVisibility(View.GONE);
			busBtn.setVisibility(View.VISIBLE);
		}

		// 获取当前城市对应航站支持的交通方式
		DataBase_Supported_Airport db = DataBase_Supported_Airport
				.getInstance(context);
		// Only the first returned row is used; with no rows both capability flags stay false.
		ArrayList<SupportedAirportEntity> arrayList = db.getList(location);
		db.close();
		if (arrayList != null && !arrayList.isEmpty()) {
			isHasBus = arrayList.get(0).isHasBus();
			isHasSub = arrayList.get(0).isHasSubway();
		}
		// INVISIBLE overrides the earlier GONE, so a bus fragment at an airport without bus
		// service gets its bus button's space back, left blank.
		if (!isHasBus) {
			busBtn.setVisibility(View.INVISIBLE);
		}
		if (!isHasSub) {
			subBtn.setVisibility(View.INVISIBLE);
		}
		titleLayout.setVisibility(View.VISIBLE);
		head_right_occupy_position.setVisibility(View.GONE);/* 修改右侧的占位符UI显示 */
		// Starts empty so the adapter has a non-null list before any data loads.
		list = new ArrayList<AirportTrafficEntity>();
		adapter = new AirportTrafficAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		title.setText(titleStr);
		// Runs before setListener, so it posts no message; checked matches the DIRTOURBAN refresh
		// that processData posts.
		mytb.setChecked(true);
		
		listSort = new ArrayList<AirportTrafficEntity>();
		
		dataHandler = new AirportTrafficInfoHandler(getActivity());

		// 更新视图
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other what value skips filtering and just redisplays the current listSort.
				if (msg.what == DIRTOURBAN) {
					sortByTypeAndDir(type, DIRTOURBAN);
				} else if (msg.what == DIRTOAIRPORT) {
					sortByTypeAndDir(type, DIRTOAIRPORT);
				}
				// The adapter then holds listSort itself, so the next sortByTypeAndDir clears its
				// rows in place, and the notify below must follow every refresh.
				if (listSort != null && listSort.size() > 0) {
					adapter.setList(listSort);
				} else {
					adapter.setList(new ArrayList<AirportTrafficEntity>());
				}
				adapter.notifyDataSetChanged();
				
			}
		};
		setListener();

		processData();

	}

	private void setListener() {
		
		busBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onToRouteGuidanceBus(BaseAirportTrafficActivity.this);
			}
		});
		
		subBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onToRouteGuidanceSub(BaseAirportTrafficActivity.this);
			}
		});
		
		mainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallback.onToRouteGuidanceMain(BaseAirportTrafficActivity.this);
			}
		});
		
		// A change only posts a message; the filtering happens in handleMessage.
		mytb.setOnCheckedChangedListener(new ToggleButton_My.OnCheckedChangedListener() {
			@Override
			public void OnCheckedChanged(boolean checked) {
				if (checked) {
					handler.sendEmptyMessage(DIRTOURBAN);
				} else {
					handler.sendEmptyMessage(DIRTOAIRPORT);
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The entity goes in as a parcelable extra under the key the detail activity
				// reads, and the title goes under "traffic_type".
				Intent intent = new Intent(getActivity(), AirportTrafficBusDetail.class);
				intent.putExtra("bundle_key_data_object", (AirportTrafficEntity) parent.getItemAtPosition(position));
				intent.putExtra("traffic_type", titleStr);
				startActivity(intent);
			}
		});
	}

	protected void processData() {
		DataBaseAIrportTraffic db = DataBaseAIrportTraffic.getInstance(mContext);
		// Expired data is fetched again and updated on success. Fresh cached data is shown
		// directly. Fresh but missing data (null) is fetched and inserted.
		if (db.isExpire()) {
			isExpired = true;
			dataHandler.process();
		} else {
			list = db.getList(location);
			if (list == null) {
				isExpired = false;
				dataHandler.process();
			}
			// Redraws the airport-to-city direction. With no cached rows it shows an empty list
			// until the fetch posts again.
			handler.sendEmptyMessage(DIRTOURBAN);
		}
		// Closed here after the reads; onParseDataSuccess opens its own instance when the fetch
		// succeeds.
		db.close();
	}

	/**
	 * 按指定方式和方向刷新显示列表数据
	 * 
	 * @param trafficType
	 * @param direction
	 */
	protected void sortByTypeAndDir(int trafficType, int direction) {
		// Cleared first so each call rebuilds from scratch; with a null list it stays empty.
		listSort.clear();
		if (list == null) {
			return;
		}
		// For example, with TYPE_BUS and DIRTOURBAN only bus rows whose direction is 0 are kept.
		for (AirportTrafficEntity ate : list) {
			if (ate.getTrafficType() == trafficType
					&& ate.getDirection() == direction) {
				listSort.add(ate);
			}
		}
	}

	/**
	 * 根据指定name返回唯一的AirportTrafficEntity对象
	 * 
	 * @param trafficType
	 * @param direction
	 * @param name
	 */
	protected AirportTrafficEntity sortOneByName(int trafficType,
			int direction, String name) {
		// Returns the first row matching type and direction whose name equals name ignoring case,
		// or null when none matches; list must be non-null.
		AirportTrafficEntity ate = null;
		for (AirportTrafficEntity a : list) {
			if (a.getTrafficType() == trafficType
					&& a.getDirection() == direction
					&& a.getName().equalsIgnoreCase(name)) {
				ate = a;
				break;
			}
		}
		return ate;
	}

	/**
	 * Gives BaseDataHandler the request, the parser and the success step for the traffic list;
	 * processData starts it with process().
	 */
	class AirportTrafficInfoHandler extends BaseDataHandler {

		public AirportTrafficInfoHandler(Context context) {
			super(context);
		}

		@Override
		public Map<String, Object> getData() {
			// Requests by airportId together with the stored token, while the cache is keyed by
			// location.
			return GetDataMethod.getAirportTraffic(BaseAirportTrafficActivity.this.airportId,
					CommonVariable.getToken(mContext));
		}

		@Override
		public Map<String, Object> parseResult(String parserContent) {
			ServerData_Parser<AirportTrafficEntity> parser = new ServerData_Parser<AirportTrafficEntity>() {
				@Override
				protected AirportTrafficEntity getNewEntity() {
					return new AirportTrafficEntity();
				}
			};
			// Parses the "trafficList" array into new AirportTrafficEntity objects and keeps the
			// result in the inherited parse_Result.
			parse_Result = parser.parser(parserContent, true, "trafficList");
			return parse_Result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onParseDataSuccess() {
			// Replaces the whole data source with the parsed rows stored under
			// "key_response_data".
			BaseAirportTrafficActivity.this.list = (ArrayList<AirportTrafficEntity>) parse_Result
					.get("key_response_data");
			DataBaseAIrportTraffic db = DataBaseAIrportTraffic
					.getInstance(mContext);
			// isExpired, set by processData, decides between updating the existing rows and
			// inserting new ones for this location.
			if (!BaseAirportTrafficActivity.this.isExpired) {
				db.insertDatas(BaseAirportTrafficActivity.this.list, BaseAirportTrafficActivity.this.location);
			} else {
				db.updateDatas(BaseAirportTrafficActivity.this.list, BaseAirportTrafficActivity.this.location);
			}
			db.close();
			// Redraws the direction the toggle shows.
			BaseAirportTrafficActivity.this.handler.sendEmptyMessage(mytb.isChecked() ? DIRTOURBAN : DIRTOAIRPORT);
		}

	}

}
