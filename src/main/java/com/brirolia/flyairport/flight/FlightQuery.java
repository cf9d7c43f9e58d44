/*
 * Builds the flight status search screen as a fragment that turns user input into a request and
 * opens the result list. init() looks up the views, fills the departure airport from the
 * application's stored location, then builds the request handler and the listeners. Search fields
 * live in shared state (depInfo, desInfo, currentDay, fromTime, toTime) that the pickers fill
 * through onActivityResult and the handler's getData() reads when the search button calls
 * process(). Navigation to the subscription and speech screens goes through the host activity's
 * FlightActionListener callbacks.
 */
package com.brirolia.flyairport.flight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.entity.FlightEntity;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.handler.AirportListHandler;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.parser.ServerData_Parser;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.CalendarActivity;
import com.brirolia.flyairport.util.Custom_Date_View;
import com.brirolia.flyairport.util.Custom_EditText;
import com.brirolia.flyairport.util.Index_Retrieve_Activity;
import com.brirolia.flyairport.util.SegmentSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 航班动态查询界面
 */
public class FlightQuery extends Fragment {

	/**
	 * Request code for the login screen opened when the user asks for followed flights without
	 * being logged in; onActivityResult uses it to continue to that screen.
	 */
	private static final int MY_FLIGHT_SUBSCRIBE_REQUEST_CODE = 514;

	private Custom_EditText edt_start, edt_end;// 出发地、目的地输入框
	private EditText edt_num;// 航班输入框
	/**
	 * depInfo is filled in init(), while desInfo stays null until the user picks a destination,
	 * which the search button checks before an airport-based search.
	 */
	private AirportNameCode depInfo, desInfo;// 出发地、目的地数据
	private Custom_Date_View edt_flight_date_location;// 日期输入框
	/**
	 * Holds whichever airport field was last tapped, so onActivityResult knows whether the picked
	 * airport is the departure or the destination.
	 */
	private Custom_EditText edt_location;// 地点输入框
	/**
	 * 查询航班动态按钮
	 */
	private View btn_location_query;// 搜索按钮
	/**
	 * 配置默认为当天日期
	 */
	private Date currentDay = new Date();

	// 当天内查询的开始/结束时刻偏移(毫秒)
	private long fromTime = 0L;
	/**
	 * Millisecond offsets from the start of the selected day; the default range runs from 0 to
	 * 86,399,999 ms, that is 00:00:00.000 to 23:59:59.999, which covers the whole day.
	 */
	private long toTime = 86399999L;

	private final int REQUEST_CODE_LOCATION_SELECT = 2;
	private final int REQUEST_CODE_DATE_SELECT = 3;

	/**
	 * 我关注的航班按钮
	 */
	private Button mySubscribeBtn;
	/**
	 * 语音查询按钮
	 */
	private Button speechQueryBtn;
	/**
	 * 此界面主视图 rootView
	 */
	private View rootView;
	private SegmentSeekBar seekBar;// 时刻选择器

	// Handler
	protected BaseDataHandler flightInfoHandler;
	protected Context mContext;

	public FlightQuery() {
	}

	FlightActionListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FlightActionListener; otherwise the cast failure is
			// rethrown with a message naming the activity.
			mCallback = (FlightActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFlightqueryActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.flight_query, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity rather than rootView, so setup has to wait
		// until the activity's view hierarchy holds this fragment's layout.
		init(getActivity());
	}

	/**
	 * 初始化
	 */
	private void init(final Context context) {
		mContext = context;
		((TextView) getActivity().findViewById(R.id.title)).setText("航班动态");
		edt_num = (EditText) getActivity().findViewById(R.id.edt_number);
		edt_start = (Custom_EditText) getActivity().findViewById(R.id.edt_start);
		edt_end = (Custom_EditText) getActivity().findViewById(R.id.edt_end);
		// 语音输入按钮
		speechQueryBtn = (Button) getActivity()
				.findViewById(R.id.btn_speech_query);
		// 我的关注按钮
		mySubscribeBtn = (Button) getActivity().findViewById(R.id.btn_focus);

		edt_flight_date_location = (Custom_Date_View) getActivity()
				.findViewById(R.id.flight_date_location);

		seekBar = (SegmentSeekBar) getActivity().findViewById(R.id.seekbar);
		btn_location_query = getActivity().findViewById(
				R.id.btn_location_query);

		// 配置出发地信息，来源于Application单例
		LocationInfoEntity lie = ((ApplicationCrash) getActivity()
				.getApplication()).getLocationInfo();
		depInfo = new AirportNameCode();
		// The numeric airport id is turned into a string because the request sends airport ids as
		// strings.
		depInfo.setAirportId(lie.getAirportId() + "");
		depInfo.setAirportCode(lie.getAirportCode());
		depInfo.setAirportName(lie.getAirportName());
		depInfo.setShortName(lie.getShortName());

		edt_start.setContent(depInfo.getNameShort());

		initHandler();
		setListener();
		updateDisplay();
	}

	private void initHandler() {

		// 在解析框架中, 需要 返回 BaseDataHandler 的子类
		// 该类负责 获取请求信息, 解析数据, 处理成功或失败的回调的catch
		// 只需要根据自己的需求, 重写相应方法即可
		flightInfoHandler = new BaseDataHandler(mContext) {
			@SuppressWarnings({ "unchecked" })
			@Override
			public Map<String, Object> parseResult(String result) {
				// 将获取到的JSon字符串解析为FlightEntity实体类列表
				// 存入parse_Result以便在onParseDataSuccess()中获取该List
				parse_Result = new ServerData_Parser<FlightEntity>() {
					@Override
					protected FlightEntity getNewEntity() {
						return new FlightEntity();
					}
				}.parser(result, true, "FlightList");
				return parse_Result;
			}

			@Override
			public Map<String, Object> getData() {
				// 请求数据, 并返回 该请求的结果
				String token = CommonVariable.getToken(mContext);
				// A non-empty flight number takes priority, and in that case both airport ids are
				// sent as empty strings.
				String flightNo = edt_num.getText().toString();
				// 从滑动条拖动的开始/结束时间
				SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
				// Formatting to yyyy/MM/dd and parsing back drops the time of day, so the seek bar
				// offsets are added to the start of the selected day.
				Date date = new Date(sdf_date.format(currentDay));
				Date time_start = new Date(date.getTime() + fromTime);
				Date time_end = new Date(date.getTime() + toTime);

				// 航班号优先
				if (!flightNo.equals("")) {
					return GetDataMethod.getFlightInfo(token, flightNo, "", "",
							currentDay, time_start, time_end);
				} else {
					return GetDataMethod.getFlightInfo(token, "",
							depInfo.getAirportId(), desInfo.getAirportId(),
							currentDay, time_start, time_end);
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onParseDataSuccess() {
				ArrayList<FlightEntity> entityList;
				// 解析完成, 进行页面跳转
				// 进入航班查询结果界面
				entityList = (ArrayList<FlightEntity>) parse_Result
						.get("key_response_data");
				// An empty or missing list only shows a toast; any other result opens FlightList
				// with the list passed as parcelable extras.
				if (entityList == null || entityList.size() == 0) {
					Toast.makeText(mContext, "未找到相关航班信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(mContext, FlightList.class);
					intent.putParcelableArrayListExtra(
							"bundle_key_data_object", entityList);
					startActivity(intent);
				}
			}
		};
	}
	private void setListener() {

		SegmentSeekBar.OnSeekChangedListener changedListener = new SegmentSeekBar.OnSeekChangedListener() {
			// The seek bar range is 86,400,000 − 1,000 = 86,399,000 ms, so its right end is
			// 23:59:59. For example, leftPercent 0.25 gives fromTime 21,599,750 ms, shown as
			// 05:59, and rightPercent 1.0 gives 86,399,000 ms, shown as 23:59.
			final int TOTAL_TIME = (24 * 60 * 60 * 1000) - 1000;
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
			// The base day is taken once, when the listener is built; it only affects the label
			// text, since getData() rebuilds its own base date from currentDay.
			private Date date = new Date(sdf_date.format(currentDay));

			@Override
			public void onSeekChanged(float leftPercent, float rightPercent,
					TextView dispalyView) {
				// The result is cast to int and then widened to long, so these values replace the
				// full-day defaults once the user drags the bar.
				fromTime = (int) (TOTAL_TIME * leftPercent);
				toTime = (int) (TOTAL_TIME * rightPercent);
				Date startTime = new Date(date.getTime() + fromTime);
				Date endTime = new Date(date.getTime() + toTime);
				dispalyView.setText(sdf.format(startTime) + "-"
						+ sdf.format(endTime));

			}
		};
		seekBar.setOnSeekChangedListener(changedListener);

		// 点击EditText时跳转日期选择界面
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					startActivityForResult(intent, REQUEST_CODE_DATE_SELECT);
				}
			}
		};
		edt_flight_date_location
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								CalendarActivity.class);
						intent.putExtra("bundle_key_selected_date", currentDay);
						startActivityForResult(intent, REQUEST_CODE_DATE_SELECT);
					}
				});
		// Both focus and click open the calendar, but only the click path passes the current date
		// along.
		edt_flight_date_location.setOnFocusChangeListener(focusChangeListener);

		// 触摸EditText时先获取焦点
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocus();
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after focus is taken.
				return false;
			}
		};
		edt_start.setOnTouchListener(touchListener);
		edt_end.setOnTouchListener(touchListener);

		// 点击EditText时跳转机场选择界面
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_location = (Custom_EditText) v;

				// 跳转Index_Retrieve_Activity
				Intent intent = new Intent(mContext,
						Index_Retrieve_Activity.class);
				// The airport list type tells the picker which index to show; the result comes
				// back as a ThreeNodeEntity.
				intent.putExtra("bundle_key_data_object", AirportListHandler.TYPE_AIRPORT_LIST);
				startActivityForResult(intent, REQUEST_CODE_LOCATION_SELECT);
			}
		};

		edt_start.setOnClickListener(onClickListener);
		edt_end.setOnClickListener(onClickListener);

		btn_location_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 若航班号非空，
				if (!edt_num.getText().toString().equals("")) {
					// 开始联网请求数据
					flightInfoHandler.process();
				}
				// 否则判断出发地目的地是否齐全
				else {
					// The same handler serves both search modes; getData() decides which
					// parameters to send from the flight number field.
					if (depInfo == null || desInfo == null) {
						Toast.makeText(mContext, "您未填写完整的搜索条件",
								Toast.LENGTH_SHORT).show();
					} else {
						// 将设置的出发地/目的地传入
						flightInfoHandler.process();
					}
				}
			}

		});

		mySubscribeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonVariable.isLogin(mContext)) {
					// 转入登录界面
					Intent login = new Intent(mContext, Login.class);
					// After a successful login, onActivityResult uses this request code to move on
					// to the subscription screen.
					startActivityForResult(login, MY_FLIGHT_SUBSCRIBE_REQUEST_CODE);
				} else {
					// 转入我关注的航班界面
					mCallback.onToSubscribe(FlightQuery.this);

				}
			}
		});

		speechQueryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onToSpeechQuery(FlightQuery.this);
			}
		});
	}
	/**
	 * 刷新显示
	 */
	private void updateDisplay() {
		edt_flight_date_location.setDate(currentDay);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_LOCATION_SELECT) {
				ThreeNodeEntity entity = (ThreeNodeEntity) data
						.getSerializableExtra("bundle_key_data_object");
				if (edt_location.equals(edt_start)) {
					// The picked entity is cast to AirportNameCode because depInfo and desInfo
					// hold that type and their ids are read in getData().
					depInfo = (AirportNameCode) entity;
				} else {
					desInfo = (AirportNameCode) entity;
				}
				edt_location.setContent(entity.getNameShort());
			} else if (requestCode == REQUEST_CODE_DATE_SELECT) {
				currentDay = (Date) data
						.getSerializableExtra("bundle_key_data_object");
				// The date field is refreshed from the new currentDay; the next search uses it for
				// both the date and the time range.
				updateDisplay();
			}
			// 完成登录，索引为我的关注的请求码
			else if (requestCode == MY_FLIGHT_SUBSCRIBE_REQUEST_CODE
					&& resultCode == Activity.RESULT_OK) {
				// 执行查询我的关注航班
				mCallback.onToSubscribe(this);
			}
		}
	}
}
